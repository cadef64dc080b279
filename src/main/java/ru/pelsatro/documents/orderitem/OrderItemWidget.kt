/*
 * Hosts a Compose screen in a FrameLayout for editing one order item, and keeps all of its data in
 * a single MutableState that the UI, the camera launchers, the hardware barcode listener and the
 * menu helpers all read and replace. The state and both launchers are assigned only when the
 * Compose content first runs, so set, get and the menu methods must be called after that. set
 * loads the state from an Intent, get returns the edited result as an Intent, and finish validates
 * the values before calling onClose.
 */
package ru.pelsatro.documents.orderitem

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.ActivityResult
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.neverEqualPolicy
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.onPreInterceptKeyBeforeSoftKeyboard
import androidx.compose.ui.platform.ComposeView
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsAnimationCompat
import androidx.core.view.WindowInsetsCompat
import java.util.Date
import ru.drarilix.catalog.huawei.R
import ru.drarilix.common.Formatter.Companion.formatDoubleTrimZeros
import ru.drarilix.common.Log
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.barcode.Barcode
import ru.drarilix.multiversion.barcode.BarcodeListener
import androidx.compose.ui.geometry.findGoodsByLabel
import ru.drarilix.multiversion.barcode.ExternalBarcodeSource
import ru.drarilix.multiversion.dbobjects.Client
import ru.drarilix.multiversion.dbobjects.Discount
import ru.drarilix.multiversion.dbobjects.Firm
import ru.drarilix.multiversion.dbobjects.Good
import ru.drarilix.multiversion.dbobjects.GoodUnit
import ru.drarilix.multiversion.dbobjects.PriceType
import ru.drarilix.multiversion.dbobjects.Storage
import ru.drarilix.multiversion.documents.DrariLixContext
import ru.drarilix.resources.DrariLixTheme
import ru.pelsatro.documents.orderitem.OrderItemActivityCompose.Companion.Options
import ru.pelsatro.documents.orderitem.OrderItemActivityCompose.Companion.ScanLabelMode
import ru.pelsatro.documents.orderitem.OrderItemActivityCompose.Companion.State
import ru.pelsatro.documents.orderitem.OrderItemUtils.Companion.addLabels
import ru.pelsatro.documents.orderitem.OrderItemUtils.Companion.checkFields
import ru.pelsatro.documents.orderitem.OrderItemUtils.Companion.getOutputIntent
import ru.pelsatro.documents.orderitem.OrderItemUtils.Companion.onOptionItemSelected
import ru.pelsatro.documents.orderitem.OrderItemUtils.Companion.parseInputIntent
import ru.pelsatro.documents.orderitem.OrderItemUtils.Companion.prepareOptionsMenu
import ru.pelsatro.documents.orderitem.OrderItemUtils.Companion.showGoodMessages
import ru.pelsatro.documents.orderitem.OrderItemUtils.Companion.storeLastValues

class OrderItemWidget constructor(
    context: Context, attrs: AttributeSet?,
) : FrameLayout(context, attrs) {

    /**
     * Built during construction; the double !! throws if Globals.CurrentDatabase or its Database
     * is null at that point.
     */
    private val contextDrariLix = DrariLixContext(context, Globals.CurrentDatabase!!, Globals.CurrentDatabase!!.Database!!)

    /**
     * The neverEqualPolicy means every assignment recomposes the UI, even when the new State
     * equals the old one.
     */
    private lateinit var state: MutableState<State>
    /**
     * Stays null until set is called, and in that case finish stores nothing.
     */
    private var intent: Intent? = null

    var onClose: (() -> Unit)? = null

    init {
        val composeView = ComposeView(context)
        addView(composeView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)

        composeView.setContent {
            // Returned labels are appended with array plus, so a label scanned twice is kept twice
            // here, unlike in listenerBarcode, which uses a set.
            launcherCameraAdd = rememberLauncherForActivityResult(ActivityResultContracts.StartIntentSenderForResult()) { result ->
                if (result.resultCode == Activity.RESULT_OK) {
                    result.data?.getStringArrayExtra("SCAN_RESULT")?.let { barcodes ->
                        state.value = state.value.copy(labels = state.value.labels + barcodes)

                        // The count must cover every scanned label
                        val count = state.value.count ?: 0.0
                        // Example: count 2, bonus 1 and 5 labels give sum 3, so newCount is 2 + 5
                        // - 3 = 4 and count plus bonus becomes exactly 5.
                        val bonus = state.value.bonus ?: 0.0
                        val sum = count + bonus
                        val labels = state.value.labels.size.toDouble()
                        if (labels > sum) {
                            val newCount = (state.value.count ?: 0.0) + labels - sum
                            state.value = state.value.copy(count = newCount,
                                strCount = if (!state.value.options.isShowZeroCount && newCount == 0.0) "" else formatDoubleTrimZeros(newCount))
                        }

                        // Only the first barcode is looked up, and the unit changes only when one
                        // of the matches has the same good as the state.
                        if (barcodes.isNotEmpty()) {
                            findGoodsByLabel(contextDrariLix, emptyList(), barcodes[0], true)
                                .find { it.good == state.value.good }?.let {
                                    state.value = state.value.copy(unit = it.unit)
                                }
                        }
                    }
                }
            }
            // subtract returns a Set, so removing labels also drops any duplicates among the
            // remaining labels and may change their order.
            launcherCameraRemove = rememberLauncherForActivityResult(ActivityResultContracts.StartIntentSenderForResult()) { result ->
                if (result.resultCode == Activity.RESULT_OK) {
                    result.data?.getStringArrayExtra("SCAN_RESULT")?.let { barcodes ->
                        state.value = state.value.copy(labels = state.value.labels.subtract(barcodes.toSet()).toTypedArray())
                    }
                }
            }

            // Until set replaces it, remember keeps this placeholder state, with empty firm,
            // client, good and storage objects, across recompositions.
            state = remember {
                val dbParams = contextDrariLix.dbParams
                val db = contextDrariLix.db
                mutableStateOf(State(
                    Options(true, true, true, true, true, true, false, false, false, false, false, false, false, false,
                        false, false, 0, "", "", "", "", "", false),
                    Firm(dbParams, db, "", ""), Client(dbParams, db).apply { _internalProps = Client.InternalProps() },
                    Good.getEmpty(contextDrariLix), Storage(dbParams, db, "", ""), "", null, null, null, "", null, null, null,
                    "", null, "", null, GoodUnit(dbParams, db), PriceType(dbParams, db, "", ""),
                    Discount(dbParams, db, "", contextDrariLix.context.getString(R.string.no_discount)), 0.0, "", null, "",
                    emptyArray(), emptyArray(), false, Date().time, false, false, 0, false, "", null,
                    ScanLabelMode.NONE, null), neverEqualPolicy())
            }

            DrariLixTheme {
                // The Back key is intercepted before the soft keyboard sees it.
                Surface(modifier = Modifier.fillMaxSize().onPreInterceptKeyBeforeSoftKeyboard {
                    if (Key(it.nativeKeyEvent.keyCode) == Key.Back) {
                        // Back is consumed on both key down and key up, but finish runs only on
                        // key up, so one press means one finish attempt.
                        if (it.nativeKeyEvent.action == android.view.KeyEvent.ACTION_UP) finish()
                        return@onPreInterceptKeyBeforeSoftKeyboard true
                    }

                    return@onPreInterceptKeyBeforeSoftKeyboard false
                }) {
                    OrderItemUi.Content(db = contextDrariLix, state = state) {
                        finish()
                    }
                }
            }
        }

        // The menu refresh below is installed only when the widget sits directly in an
        // AppCompatActivity.
        if (context is AppCompatActivity) {
            val activity = (context as AppCompatActivity)
            ViewCompat.setWindowInsetsAnimationCallback(activity.findViewById<View>(android.R.id.content).rootView,
                object : WindowInsetsAnimationCompat.Callback(DISPATCH_MODE_STOP) {
                    // Starts as null, so the first progress event always counts as a change.
                    private var isKeyboardVisible: Boolean? = null

                    // Refresh the options menu whenever the keyboard appears or hides
                    override fun onProgress(
                        insets: WindowInsetsCompat, runningAnimations: MutableList<WindowInsetsAnimationCompat>,
                    ): WindowInsetsCompat {
                        val imeVisible = insets.isVisible(WindowInsetsCompat.Type.ime())
                        if (imeVisible != isKeyboardVisible) {
                            isKeyboardVisible = imeVisible
                            // A hidden widget does not trigger menu rebuilds.
                            if (visibility == VISIBLE) {
                                activity.invalidateOptionsMenu()
                            }
                        }

                        // The insets are returned unchanged, so this callback only observes them.
                        return insets
                    }
                })
        }
    }

    /**
     * Receives one barcode per scan from the external source attached in set. Empty codes are
     * skipped, and the set removes duplicates, so a label scanned again is not added twice.
     */
    private val listenerBarcode = object : BarcodeListener {
        override fun onBarcodeScanned(barcode: Barcode) {
            val barcodes = arrayOf(barcode.barcode)
            val current = state.value
            val listLabels = current.labels.toMutableSet()
            barcodes.forEach { barcode ->
                if (barcode.isNotEmpty()) listLabels.add(barcode)
            }
            // The state is read once into current and replaced with a copy, so no other field of
            // the state changes here.
            state.value = current.copy(labels = listLabels.toTypedArray())
        }
    }

    /**
     * Both launchers are assigned inside setContent and passed on to the menu handler, which
     * starts the scans.
     */
    lateinit var launcherCameraAdd: ManagedActivityResultLauncher<IntentSenderRequest, ActivityResult>
    lateinit var launcherCameraRemove: ManagedActivityResultLauncher<IntentSenderRequest, ActivityResult>

    // Validates and stores the edited values (when editable), then closes the widget
    private fun finish() {
        // A read-only item closes at once. An editable one closes only if remove was pressed or
        // checkFields accepts the values; otherwise finish returns and the widget stays open.
        if (state.value.options.isEditable) {
            if (state.value.isRemovePressed || contextDrariLix.checkFields(state, this)) {
                // The safe call skips storing when set was never called.
                intent?.storeLastValues(state.value)
            } else {
                return
            }
        }

        onClose?.invoke()
    }

    /**
     * Replaces the whole state with the one parsed from the intent, so any earlier edits are lost.
     */
    fun set(intent: Intent) {
        this.intent = intent
        state.value = contextDrariLix.parseInputIntent(intent)
        // The barcode listener is attached and labels are added only for items that use series;
        // addLabels runs after the new state is in place.
        if (state.value.options.isUseSeries) {
            ExternalBarcodeSource.attachBarcodeListener(listenerBarcode)

            state.addLabels()
        }

        // Logs the edit and shows the good's messages each time an item is loaded.
        Log.logUserAction("${context.getString(R.string.msgEditingGood)} ${state.value.good.Descr}")
        context.showGoodMessages(state.value.good)
    }

    fun get(): Intent? {
        // A read-only item never produces a result Intent.
        return if (state.value.options.isEditable) state.value.getOutputIntent() else null
    }

    fun onOptionItemSelected(item: MenuItem): Boolean {
        // Passes finish as a callback, so menu actions that close the screen go through the same
        // validation as the Back key; it returns false when there is no AppCompatActivity.
        return if (context is AppCompatActivity) (context as AppCompatActivity).onOptionItemSelected(contextDrariLix, state, item, launcherCameraAdd, launcherCameraRemove) {
            finish()
        } else false
    }

    fun prepareOptionsMenu(menu: Menu) {
        // Builds the menu from the current state, which is why the insets callback invalidates it
        // when the keyboard appears or hides.
        if (context is AppCompatActivity) menu.prepareOptionsMenu(state.value, context as AppCompatActivity)
    }
}
