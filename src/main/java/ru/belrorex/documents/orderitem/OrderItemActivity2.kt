/*
 * Edits one order line for a good on a tabbed screen and returns the edited values to the caller
 * as result extras when the screen closes. onCreate gets the view model from the launching intent,
 * inflates the tab layout and installs the pager adapter. When series are used, it also keeps the
 * labels tab title in step with labels, count and bonus. Labels are added or removed either
 * through the camera activity, whose final list comes back in onActivityResult, or through an
 * external scanner whose active listener the menu and bottom bar swap. finish validates the
 * entered values and packs the result, skipping validation when removal was confirmed.
 */
package ru.belrorex.documents.orderitem

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Messenger
import android.util.TypedValue
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.google.android.material.textfield.TextInputEditText
import com.huawei.hms.hatool.g0
import com.huawei.hms.hatool.OrderItemModelFactory
import androidx.compose.ui.geometry.findGoodsByLabel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.math.roundToInt
import ru.drarilix.catalog.huawei.R
import ru.drarilix.common.Formatter
import ru.drarilix.common.Log
import ru.drarilix.multiversion.DecimalKeyboardWidget
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.DrariLixMaterialActivity
import ru.drarilix.multiversion.barcode.Barcode
import ru.drarilix.multiversion.barcode.BarcodeListener
import ru.drarilix.multiversion.barcode.BarcodeUtils
import ru.drarilix.multiversion.barcode.ExternalBarcodeSource
import ru.drarilix.multiversion.dbwidgets.RequisitesWidget
import ru.drarilix.multiversion.documents.DrariLixContext
import ru.drarilix.multiversion.documents.PageChangeDispatcher
import ru.drarilix.multiversion.photo.CameraActivity
import ru.drarilix.print.international.KirgizNumberWords

class OrderItemActivity2 : DrariLixMaterialActivity() {

    /**
     * Handed to the pager adapter in onCreate as its removeRowListener, so one instance serves the
     * adapter for the activity's lifetime.
     */
    private val removeRowListener = KirgizNumberWords(5)
    /**
     * Normal add mode for the external scanner. Each scan goes through addLabel with true as the
     * last argument, using a fresh barcode state built from the model. The returned state and scan
     * result are then applied back to the screen and model. It is attached in onCreate when series
     * are used, and again by the bottom bar button.
     */
    private val onExternalBarcodeAdd = object : BarcodeListener{
        override fun onBarcodeScanned(barcode: Barcode) {
            val pair = addLabel(model.good, createBarcodeState(model), barcode.barcode, true)
            val barcodeState = pair.first
            val labelScanResult = pair.second
            applyBarcodeState(this@OrderItemActivity2, labelScanResult, barcodeState, model)
        }
    }
    /**
     * Same flow as onExternalBarcodeAdd but passes false to addLabel. It is attached only from the
     * menuBarcodeAddBad item when the external scanner is enabled.
     */
    private val onExternalBarcodeAddBad = object : BarcodeListener{
        override fun onBarcodeScanned(barcode: Barcode) {
            val pair = addLabel(model.good, createBarcodeState(model), barcode.barcode, false)
            val barcodeState = pair.first
            val labelScanResult = pair.second
            applyBarcodeState(this@OrderItemActivity2, labelScanResult, barcodeState, model)
        }
    }
    /**
     * Remove mode for the external scanner, attached from the menuBarcodeRemove item.
     */
    private val onExternalBarcodeRemove = object : BarcodeListener{
        override fun onBarcodeScanned(barcode: Barcode) {
            val pair = removeLabel(model.good, createBarcodeState(model), barcode.barcode)
            val barcodeState = pair.first
            val labelScanResult = pair.second
            applyBarcodeState(this@OrderItemActivity2, labelScanResult, barcodeState, model)
            // Once the labels become null or empty, the listener switches the scanner back to add
            // mode on its own, so the next scan adds instead of removing.
            if (model.labels.value.isNullOrEmpty()) {
                ExternalBarcodeSource.attachBarcodeListener(onExternalBarcodeAdd)
            }
        }
    }

    /**
     * Assigned in onCreate only after the required child views are found; pager and tabs are read
     * from it through casts.
     */
    lateinit var binding: g0
    /**
     * Set only by the confirm button of the remove dialog; finish then skips every check and adds
     * the REMOVE extra.
     */
    private var isRemovePressed = false

    private lateinit var model: OrderItemActivity2Model
    private lateinit var intentCamera : Intent

    private var viewBarcodeTarget : View? = null

    /**
     * Launches CameraActivity for a batch scan. A Messenger wraps an add or remove handler, each
     * built on a fresh barcode state, and the final list of scanned labels comes back through
     * onActivityResult under the request code chosen here.
     */
    private fun startCameraScanner(viewBarcodeTarget: View?, addAction: Boolean, reportUnknownBarcodes: Boolean){
        // 3 - добавление марок, 4 - удаление марок
        val requestCode = if (addAction) 3 else 4
        this.viewBarcodeTarget = viewBarcodeTarget
        intentCamera.action = "ru.drarilix.CameraActivity.SCAN_BARCODES"
        val barcodeState = createBarcodeState(model)
        val handler : Handler = if (addAction) { BarcodeAddHandler(model.good, barcodeState, reportUnknownBarcodes) } else { BarcodeRemoveHandler(model.good, barcodeState) }
        intentCamera.putExtra("BarcodeMessenger", Messenger(handler))
        // The skip list is built only when adding to a document whose id starts with Invoices_.
        // The part after the last underscore, or 0 if it is not a number, selects the labels
        // already used, and these are joined with otherLabels. Example: Invoices_12 queries with
        // 12, while Invoices_x queries with 0. Removal and other documents pass an empty array.
        val barcodeList = if (addAction && model.idDoc.startsWith("Invoices_")) {
            val saledLabels = model.contextDrarilix.getUsedLabels(model.idTable, model.idDoc.split("_").last().toIntOrNull() ?: 0)
            (model.otherLabels.value ?: emptyArray()).let { labels ->
                val array = ArrayList<String>(saledLabels.size + labels.size).apply {
                    addAll(saledLabels)
                    addAll(labels)
                }.toTypedArray()
                array
            }
        } else {
            emptyArray()
        }
        intentCamera.putExtra("BarcodesToSkip", barcodeList)
        intentCamera.putExtra("BarcodeTypes", intArrayOf(5))
        startActivityForResult(intentCamera, requestCode)
    }

    override fun finish() {
        // Gets the view model from this activity's own store, so ViewModelProvider hands back the
        // instance created in onCreate, and the values edited on screen are the ones checked and
        // returned.
        val model = ViewModelProvider(
            viewModelStore,
            OrderItemModelFactory(DrariLixContext(this, Globals.CurrentDatabase!!, Globals.CurrentDatabase!!.Database), intent)
        ).get(OrderItemActivity2Model::class.java)

        with(model){
            // Read-only documents close with RESULT_CANCELED and no extras, whatever was edited.
            if (!isEditable) {
                setResult(Activity.RESULT_CANCELED)
                super.finish()
                return
            }
            // Checks run only when the item is kept, so a confirmed removal can close even an
            // incomplete line.
            if (!isRemovePressed) {
                // проверка обязательных полей
                val widget = findViewById<RequisitesWidget>(R.id.viewReq)
                val emptyField = widget?.checkRequiredFields()
                // A non-null result is formatted into the error message, and the return keeps the
                // screen open.
                if (emptyField != null) {
                    Log.alertError(
                        this@OrderItemActivity2,
                        String.format(getString(R.string.msgFieldEmpty), emptyField)
                    )
                    return
                }

                // With client rest checking on, entering count, bonus or facing without a client
                // rest blocks closing. A line with none of the three may close without it.
                if (clientRest.value == null && model.isCheckClientRest && (count.value != null || bonus.value != null || clientFacing.value != null)) {
                    Log.alertError(
                        this@OrderItemActivity2,
                        getString(R.string.msgMustTakeGoodRests)
                    )
                    return
                }

                // The minimum sale quantity is looked up for the chosen unit, or for the good's
                // default unit when none is chosen. Only a positive count below a positive minimum
                // is rejected: with minE 6, count 4 fails, while count 0, null or 6 passes.
                val minE = good.getMinEdProd(unit.value ?: good.defaultUnit)
                val cnt = count.value
                if (minE > 0 && cnt != null && cnt > 0 && cnt < minE) {
                    Log.alertError(this@OrderItemActivity2, String.format(
                        getString(R.string.msgMinEdProdRestriction),
                        Formatter.formatDoubleTrimZeros(minE) + " " + (unit.value?.Descr ?: "")
                    ))
                    return
                }
            }

            // закрываем окно с возвратом кода результата
            val intent = Intent()
            // REMOVE is added only after confirmation; all other extras are written in both cases.
            if (isRemovePressed) {
                intent.putExtra("REMOVE", true)
            }
            // Missing values fall back to 0.0 or an empty string, so HAS_COUNT is what lets the
            // reader tell a count left blank from an entered zero.
            intent.putExtra("SERIES", labels.value)
            intent.putExtra("BASE_PRICE", priceBase.value ?: 0.0)
            intent.putExtra("HAS_COUNT", count.value != null)
            intent.putExtra("COUNT", count.value ?: 0.0)
            intent.putExtra("BONUS", bonus.value ?: 0.0)
            // CLIENT_REST and CLIENT_FACING are left out when not entered, so their absence means
            // no value rather than zero.
            if (clientRest.value != null) {
                intent.putExtra("CLIENT_REST", clientRest.value ?: 0.0)
            }
            if (clientFacing.value != null) {
                intent.putExtra("CLIENT_FACING", clientFacing.value ?: 0.0)
            }
            intent.putExtra("UNIT_ID", unit.value?.Id ?: "")
            intent.putExtra("PRICE_TYPE_ID", priceType.value?.Id ?: "")
            intent.putExtra("REQUISITES", requisites.value ?: "")
            intent.putExtra("STORAGE_ID", storage.value?.Id ?: "")
            intent.putExtra("DISCOUNT_ID", discount.value?.Id ?: "")
            setResult(Activity.RESULT_OK, intent)
            super.finish()
        }
    }

    /**
     * Count plus bonus is rounded to the nearest whole number for the caption. Example: 3 labels,
     * count 4.5 and bonus 1 give 3 of 6, since 5.5 rounds up to 6.
     */
    fun getLabelsTabTitle() : String {
        val labelsCount = model.labels.value?.size ?: 0
        val requiredCount = (model.count.value ?: 0.0) + (model.bonus.value ?: 0.0)
        return "Марки ( $labelsCount из ${requiredCount.roundToInt()} )"
    }

    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled or failed scan leaves labels, count and unit unchanged.
        if (resultCode != Activity.RESULT_OK) return
        when(requestCode){
            3 -> {
                if (data != null){
                    val result = data.getStringArrayExtra("SCAN_RESULT")
                    if (result != null){
                        // Scanned labels are appended to the current list with no check for
                        // duplicates.
                        model.labels.value = (model.labels.value ?: emptyArray()) + result
                        val requiredQuantity = (model.count.value ?: 0.0) + (model.bonus.value ?: 0.0)
                        val suppliedQuantity = model.labels.value!!.size.toDouble()
                        // When there are more labels than count plus bonus, count grows by the
                        // excess so every label is covered. Example: count 2, bonus 1 and 5 labels
                        // make count 4.
                        if (suppliedQuantity>requiredQuantity){
                            model.count.value = (model.count.value ?: 0.0) + suppliedQuantity - requiredQuantity
                        }
                        // Only the first scanned label is looked up; if one of its matches is this
                        // good, the unit found for it replaces the chosen unit.
                        if (result.isNotEmpty())
                            findGoodsByLabel(
                                DrariLixContext(Globals.context, Globals.CurrentDatabase!!, Globals.CurrentDatabase!!.Database),
                                emptyList(), result[0], true
                            ).firstOrNull { it.good == model.good }?.let {
                                model.unit.value = it.unit
                            }
                        // The model is updated above, but the series list is refreshed by hand
                        // through the adapter's seriesView. The casts rely on the adapter
                        // installed in onCreate.
                        val adapter = ((binding.pager as ViewPager2).adapter as OrderItemActivity2TabAdapter)
                        adapter.seriesView?.adapter?.notifyDataSetChanged()
                    }
                }
            }
            4 -> {
                if (data != null){
                    val result = data.getStringArrayExtra("SCAN_RESULT")
                    if (result != null){
                        // Removal is a set difference, so duplicates left in the list collapse to
                        // one and every copy of a scanned label is dropped. Count is not reduced.
                        model.labels.value = ((model.labels.value ?: emptyArray()) subtract result.toList()).toTypedArray()
                        val adapter = ((binding.pager as ViewPager2).adapter as OrderItemActivity2TabAdapter)
                        adapter.seriesView?.adapter?.notifyDataSetChanged()
                    }
                }
            }
            else -> return
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Created once and reused; startCameraScanner rewrites its action and extras before every
        // launch.
        intentCamera = Intent(this, CameraActivity::class.java)

        // The factory receives the launching intent. On recreation the same store returns the
        // existing model instead of building a new one.
        model = ViewModelProvider(
            viewModelStore,
            OrderItemModelFactory(DrariLixContext(this, Globals.CurrentDatabase!!, Globals.CurrentDatabase!!.Database), intent)
        ).get(OrderItemActivity2Model::class.java)

        // A void client only shows an error; setup continues, and dismissing the dialog closes the
        // screen through finish.
        if (model.client.isVoid) {
            AlertDialog.Builder(this).apply {
                setTitle(R.string.error)
                setMessage(R.string.msgClientEmpty)
                setNegativeButton(R.string.ok, null)
                show().setOnDismissListener { finish() }
            }
        }

        // разметка order_item_tab с проверкой обязательных элементов
        val root = layoutInflater.inflate(R.layout.order_item_tab, null, false)
        val tabs: TabLayout? = ViewBindings.findChildViewById(root, R.id.tabs)
        val viewpager: ViewPager2? = ViewBindings.findChildViewById(root, R.id.viewpager)
        // The views are checked in a fixed order and only the first missing one is reported. The
        // exception stops onCreate before binding is assigned.
        val missingId = when {
            ViewBindings.findChildViewById<Button>(root, R.id.buttonFinish) == null -> R.id.buttonFinish
            ViewBindings.findChildViewById<LinearLayout>(root, R.id.layoutBottomBar) == null -> R.id.layoutBottomBar
            tabs == null -> R.id.tabs
            ViewBindings.findChildViewById<TextView>(root, R.id.textOper) == null -> R.id.textOper
            viewpager == null -> R.id.viewpager
            else -> null
        }
        if (missingId != null) {
            throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(missingId))
        }
        // The non-null assertions hold because a missing tabs or viewpager was rejected above.
        binding = g0(root as LinearLayout, tabs!!, viewpager!!)
        setContentView(root)

        (binding.pager as ViewPager2).adapter = OrderItemActivity2TabAdapter(model, this).apply {
            removeRowListener = this@OrderItemActivity2.removeRowListener
        }

        (binding.pager as ViewPager2).adapter?.let { adapter ->
            val createdViewHolders = (adapter as OrderItemActivity2TabAdapter).pageSeries?.itemView?.findViewById<RecyclerView>(R.id.recycler_view)
            val rvAdapter = createdViewHolders?.adapter
            if (rvAdapter is SeriesRowAdapter) {
            } else {}
        }


        (binding.pager as ViewPager2).registerOnPageChangeCallback(PageChangeDispatcher(2, this))

        if (model.isUseSeries){
            // Titles are captured once when the mediator attaches. Afterwards the observers below
            // rewrite the text of tab 1 whenever labels, count or bonus change.
            val tabTitles = listOf("Основное", getLabelsTabTitle()).toTypedArray()
            // The title array has two entries indexed by page position and is captured once when
            // the mediator is attached.
            TabLayoutMediator(binding.tabs as TabLayout, binding.pager as ViewPager2) { tab, position ->
                tab.text = tabTitles[position]
            }.attach()
            model.labels.observe(this@OrderItemActivity2) {
                findViewById<TabLayout>(R.id.tabs).getTabAt(1)?.text = getLabelsTabTitle()
            }
            model.count.observe(this@OrderItemActivity2) {
                findViewById<TabLayout>(R.id.tabs).getTabAt(1)?.text = getLabelsTabTitle()
            }
            model.bonus.observe(this@OrderItemActivity2) {
                findViewById<TabLayout>(R.id.tabs).getTabAt(1)?.text = getLabelsTabTitle()
            }
        } else {
            // Without series the tab strip is hidden, but the pager keeps the same adapter.
            findViewById<TabLayout>(R.id.tabs).visibility = View.GONE
        }

        val contentView = findViewById<View>(android.R.id.content)

        // Runs on every focus move to choose between the in-screen decimal keyboard and the system
        // keyboard. A disabled focused view leaves the decimal keyboard visible. An enabled one
        // shows it only for the listed numeric fields, and in that case hides the soft keyboard so
        // the two are not shown together. Nothing changes if the layout has no keybMain or focus
        // is cleared.
        contentView.viewTreeObserver.addOnGlobalFocusChangeListener { oldFocus, newFocus ->
            val keyboard = findViewById<DecimalKeyboardWidget>(R.id.keybMain)
            if (keyboard != null && newFocus != null) {
                if (!newFocus.isEnabled){
                    keyboard.visibility = View.VISIBLE
                } else {
                    val showKeyboardOn = (newFocus is EditText || newFocus is TextInputEditText) && arrayOf(R.id.EditCount, R.id.EditBonus, R.id.EditClientRest, R.id.EditClientFacing, R.id.editPrice).contains(newFocus.id)
                    keyboard.visibility = if (showKeyboardOn) View.VISIBLE else View.GONE
                    if (showKeyboardOn){
                        val imm = newFocus.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        imm.hideSoftInputFromWindow(newFocus.windowToken, 0)
                    }
                }
            }
        }

        supportActionBar?.run {
            subtitle = model.good.Descr
            setDisplayShowTitleEnabled(true)
            elevation = 0f
        }

        // The scanner starts in add mode only when series are used; the menu items switch the
        // listener later.
        if (model.isUseSeries){
            ExternalBarcodeSource.attachBarcodeListener(onExternalBarcodeAdd)
        }
        Log.logUserAction(getString(R.string.msgEditingGood) + " " + model.good.Descr)

        // Every message stored for this good is shown in its own dialog, so several rows open
        // several stacked dialogs.
        val cursor = Globals.CurrentDatabase!!.Database!!.rawQuery(
            "SELECT Author, Body FROM Messages WHERE TableID=4 AND ObjectID=?",
            arrayOf(model.good.Id ?: "")
        )
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // If the theme resolves actionBarStyle, the Material dialog builder is used;
                // otherwise the platform builder is used.
                val isML = theme.resolveAttribute(R.attr.actionBarStyle, TypedValue(), true)
                val title = getString(R.string.msgMessageFrom) + " " + cursor.getString(0)
                val message = cursor.getString(1)
                if (isML) {
                    MaterialAlertDialogBuilder(this@OrderItemActivity2)
                        .setTitle(title)
                        .setMessage(message)
                        .show()
                } else {
                    AlertDialog.Builder(this@OrderItemActivity2)
                        .setTitle(title)
                        .setMessage(message)
                        .show()
                }
            }
            // Closed only after all rows have been read, since each dialog takes its text from the
            // current row.
            cursor.close()
        }

    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        menuInflater.inflate(R.menu.order_item2, menu)
        return true
    }

    /**
     * Every branch falls through to the superclass call, so handled items still return what the
     * base activity returns.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId){
            R.id.menuRemove -> {
                AlertDialog.Builder(this).apply {
                    setMessage("Удалить товар?")
                    setCancelable(false)
                    // The flag must be set before finish, so that finish skips validation and
                    // reports REMOVE. setCancelable(false) means only the two buttons close the
                    // dialog.
                    setPositiveButton(R.string.yes) { _, _ ->
                        isRemovePressed = true
                        finish()
                    }
                    setNegativeButton(R.string.cancel) { _, _ -> }
                    show()
                }
            }
            R.id.menuBarcodeAdd -> {
                lifecycleScope.launch(Dispatchers.Main) {
                    startCameraScanner(viewBarcodeTarget, true,true)
                }
            }
            // Warns the user first. With the external scanner, it swaps in onExternalBarcodeAddBad
            // and shows the bottom bar; otherwise it opens the camera with reportUnknownBarcodes
            // set to false.
            R.id.menuBarcodeAddBad -> {
                Toast.makeText(this, "Осторожно!!! Внимательно выбирайте марку для сканирования", Toast.LENGTH_LONG).show()
                val prefs = Globals.context.getSharedPreferences("Global", Context.MODE_PRIVATE)
                // getBoolean throws if the key holds a value of another type; that case is treated
                // as the scanner being off.
                val useExternalBarcodeScanner = try { prefs.getBoolean("UseExternalBarcodeScanner", false) } catch (e: Exception) { false }
                if (useExternalBarcodeScanner){
                    val layoutBottomBar = findViewById<ViewGroup>(R.id.layoutBottomBar)
                    val textOper = findViewById<TextView>(R.id.textOper)
                    val buttonFinish = findViewById<Button>(R.id.buttonFinish)
                    textOper.text = "Сканирование без контроля"
                    // The finish button brings back the normal add listener.
                    buttonFinish.setOnClickListener {
                        ExternalBarcodeSource.attachBarcodeListener(onExternalBarcodeAdd)
                    }
                    layoutBottomBar.visibility = View.VISIBLE
                    ExternalBarcodeSource.attachBarcodeListener(onExternalBarcodeAddBad)
                } else {
                    lifecycleScope.launch(Dispatchers.Main) {
                        startCameraScanner(viewBarcodeTarget, true,false)
                    }
                }
            }
            R.id.menuBarcodeRemove -> {
                val prefs = Globals.context.getSharedPreferences("Global", Context.MODE_PRIVATE)
                val useExternalBarcodeScanner = try { prefs.getBoolean("UseExternalBarcodeScanner", false) } catch (e: Exception) { false }
                if (useExternalBarcodeScanner){
                    val layoutBottomBar = findViewById<ViewGroup>(R.id.layoutBottomBar)
                    val textOper = findViewById<TextView>(R.id.textOper)
                    val buttonFinish = findViewById<Button>(R.id.buttonFinish)
                    textOper.text = "Удаление марок"
                    buttonFinish.setOnClickListener {
                        ExternalBarcodeSource.attachBarcodeListener(onExternalBarcodeAdd)
                    }
                    layoutBottomBar.visibility = View.VISIBLE
                    // This listener switches back to add mode by itself once no labels remain.
                    ExternalBarcodeSource.attachBarcodeListener(onExternalBarcodeRemove)
                } else {
                    lifecycleScope.launch(Dispatchers.Main) {
                        startCameraScanner(viewBarcodeTarget, false,true)

                    }
                }
            }
            R.id.menuBarcodeRemoveAll -> {
                AlertDialog.Builder(this)
                    .setMessage("Удалить все отсканированные марки?")
                    .setPositiveButton(R.string.yes) { _, _ ->
                        model.labels.value = emptyArray()
                        val boardBarcodes = ((binding.pager as ViewPager2).adapter as OrderItemActivity2TabAdapter).seriesView
                        boardBarcodes?.adapter?.notifyDataSetChanged()
                    }
                    .setNegativeButton(R.string.cancel, null)
                    .show()
            }
            else -> {}
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Every barcode item needs series and an editable document, while removing the good needs only
     * an editable document. The findItem results are used without null checks, so the order_item2
     * menu must contain all five ids.
     */
    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        super.onPrepareOptionsMenu(menu)
        if (menu == null) return true
        val menuAdd = menu.findItem(R.id.menuBarcodeAdd)
        menuAdd.isVisible = model.isUseSeries && model.isEditable

        val menuAddBad = menu.findItem(R.id.menuBarcodeAddBad)
        menuAddBad.isVisible = model.isUseSeries && model.isEditable

        val menuRemove = menu.findItem(R.id.menuBarcodeRemove)
        menuRemove.isVisible = model.isUseSeries && model.isEditable

        val menuRemoveAll = menu.findItem(R.id.menuBarcodeRemoveAll)
        menuRemoveAll.isVisible = model.isUseSeries && model.isEditable

        val menuRemoveGood = menu.findItem(R.id.menuRemove)
        menuRemoveGood.isVisible = model.isEditable
        return true
    }

    /** The result extras of this editor by name (the buy screen reads them back). */
    enum class IntentOutput { COUNT, BONUS, UNIT_ID, BASE_PRICE, REQUISITES, SERIES, STORAGE_ID, REMOVE }
}
