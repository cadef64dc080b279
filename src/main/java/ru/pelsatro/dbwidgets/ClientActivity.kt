/*
 * Shows one client's card: onCreate loads the client named by the "ClientId" intent extra, fills
 * two tabs (contacts and finance), and wires buttons to dial, to save the current GPS fix as the
 * client's coordinates, to open a map and to launch route apps. setContent must run before any
 * findViewById, and the client must be loaded before any view is filled. After coordinates are
 * written, updateGpsViews reloads the client so the labels and the map and route views match the
 * database. Every return to the screen runs onResume, which rebuilds the client's message list.
 */
package ru.pelsatro.dbwidgets

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TabHost
import android.widget.TableLayout
import android.widget.TextView
import android.widget.Toast

import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.divider.MaterialDivider
import com.huawei.hms.push.AgentSettings

import java.util.Calendar

import ru.drarilix.catalog.app.profile.createRouteProviderButton
import ru.drarilix.catalog.app.profile.getGoogleMapsRouteIntent
import ru.drarilix.catalog.app.profile.getYandexMapsRouteIntent
import ru.drarilix.catalog.app.profile.getYandexNaviRouteIntent
import ru.drarilix.catalog.app.profile.getTimeLastUsed
import ru.drarilix.catalog.huawei.R
import ru.drarilix.common.Log
import ru.drarilix.common.Formatter
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.DrariLixMaterialActivity
import ru.drarilix.multiversion.dbobjects.Client
import ru.drarilix.multiversion.documents.DrariLixContext
import ru.drarilix.multiversion.gps.GPSService
import ru.drarilix.multiversion.messages.MessageItemAdapter
import ru.drarilix.multiversion.photo.CarouselPhotosWidget

/**
 * Open so a subclass can swap the layout through setContent or the contract rows through
 * fillContractsTable; onResume is final, so every subclass builds the message list the same way.
 */
open class ClientActivity : DrariLixMaterialActivity() {

    /**
     * First set in onCreate and replaced on every updateGpsViews call; reading it before onCreate
     * loads it throws UninitializedPropertyAccessException.
     */
    lateinit var client: Client
    /**
     * Built when the activity object is constructed, from whatever Globals.CurrentDatabase is at
     * that moment; its db serves every query and write on this screen, and its locale and currency
     * format the document sums.
     */
    @JvmField
    val contextDrariLix: DrariLixContext = DrariLixContext(this, Globals.CurrentDatabase, Globals.CurrentDatabase.Database)

    /**
     * Called first in onCreate; an override must supply a layout with the same view ids, because
     * every later lookup assumes them.
     */
    open fun setContent() {
        setContentView(R.layout.client_54)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // init vars
        setContent()

        // init controls
        val tabs = findViewById<View>(android.R.id.tabhost) as TabHost
        // setup() is required before adding tabs to a TabHost obtained with findViewById rather
        // than hosted by a TabActivity.
        tabs.setup()
        var spec: TabHost.TabSpec = tabs.newTabSpec("tab1")
        spec.setIndicator(getString(R.string.contacts))
        spec.setContent(R.id.viewContacts)
        tabs.addTab(spec)
        spec = tabs.newTabSpec("tab2")
        spec.setIndicator(getString(R.string.finance))
        spec.setContent(R.id.viewFinance)
        tabs.addTab(spec)
        // Both tab indicators are forced to 40 dp: density 2.0 gives 80 px and 1.5 gives 60 px;
        // toInt drops any fraction.
        val density: Float = resources.displayMetrics.density
        var lp: ViewGroup.LayoutParams = tabs.tabWidget.getChildAt(0).layoutParams
        lp.height = (40.0f * density).toInt()
        tabs.tabWidget.getChildAt(0).layoutParams = lp
        lp = tabs.tabWidget.getChildAt(1).layoutParams
        lp.height = (40.0f * density).toInt()
        tabs.tabWidget.getChildAt(1).layoutParams = lp

        // read bundle
        val clientId: String? = intent.getStringExtra("ClientId")

        // read DB
        client = Client.load(clientId!!, contextDrariLix)

        // The same name is written to two views.
        findViewById<TextView>(R.id.textFullName1).text = client.Descr
        findViewById<TextView>(R.id.textFullName2).text = client.Descr
        findViewById<TextView>(R.id.textAddress).text = client.internalProps.address
        findViewById<TextView>(R.id.textOfficialAddress).text = client.internalProps.officialAddress
        // Debt and the long description are stored as HTML and rendered through Html.fromHtml, so
        // their tags show as formatting rather than text.
        findViewById<TextView>(R.id.textDebt).text = Html.fromHtml(client.internalProps.debt)
        findViewById<TextView>(R.id.textComment).text = client.internalProps.comment
        // LinkMovementMethod makes links in the rendered long description respond to taps; it is
        // set on the same view that receives the HTML text next.
        findViewById<TextView>(R.id.textLongDescr).movementMethod = LinkMovementMethod.getInstance()
        findViewById<TextView>(R.id.textLongDescr).text = Html.fromHtml(client.internalProps.longDescr)
        findViewById<TextView>(R.id.textPaymentReq).text = client.internalProps.paymentReq
        findViewById<TextView>(R.id.textINN).text = client.internalProps.inn
        findViewById<TextView>(R.id.textKPP).text = client.internalProps.kpp
        findViewById<TextView>(R.id.textOKPO).text = client.internalProps.okpo
        // Phones are stored comma-separated, so "111,222" shows as two lines.
        findViewById<TextView>(R.id.textPhones).text = client.internalProps.phone.replace(",", "\n")

        findViewById<TextView>(R.id.textLatitude).text = Log.formatDoubleTrimZeros(client.internalProps.latitude)
        findViewById<TextView>(R.id.textLongitude).text = Log.formatDoubleTrimZeros(client.internalProps.longitude)

        val btnDial = findViewById<View>(R.id.buttonDial)
        // The button is hidden only for an empty string; a phone of spaces keeps it visible, and
        // the click handler then shows the no-phone message because it trims first.
        if (client.internalProps.phone.isEmpty()) btnDial.visibility = View.GONE
        btnDial.setOnClickListener {
            val phone = client.internalProps.phone
            if (phone.trim { it <= ' ' }.isEmpty()) {
                // Whether the theme resolves actionBarStyle decides between Material and platform
                // dialogs; every dialog on this screen repeats this test.
                if (theme.resolveAttribute(R.attr.actionBarStyle, TypedValue(), true)) {
                    MaterialAlertDialogBuilder(this).setMessage(R.string.msgClientHasNoPhone).create().show()
                } else {
                    AlertDialog.Builder(this).setMessage(R.string.msgClientHasNoPhone).also { dlgBuilder ->
                        dlgBuilder.create().show()
                    }
                }
            } else {
                // Splitting "111,222," gives ["111","222",""]; dropLastWhile strips the trailing
                // empty entries so the chooser lists only numbers, though an empty entry in the
                // middle stays.
                val phones = phone.split(",").dropLastWhile { it.isEmpty() }.toTypedArray()
                // which is the index of the tapped item, so it selects the matching entry of
                // phones; ACTION_DIAL opens the dialer with the number filled in and does not
                // place the call.
                val onPhone = DialogInterface.OnClickListener { _, which ->
                    startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phones[which])))
                }
                if (theme.resolveAttribute(R.attr.actionBarStyle, TypedValue(), true)) {
                    MaterialAlertDialogBuilder(this)
                        .setItems(phones, onPhone)
                        .setTitle(R.string.phones)
                        .create()
                        .show()
                } else {
                    AlertDialog.Builder(this)
                        .setItems(phones, onPhone)
                        .setTitle(R.string.phones)
                        .create()
                        .show()
                }
            }
        }
        findViewById<View>(R.id.buttonTakeCoordinates).setOnClickListener {
            // Coordinates may be taken when none are stored (both 0.0), or whenever
            // AgentSettings.isGetClientCoordinatesEnabled returns true. Otherwise an error dialog is shown.
            if ((client.internalProps.latitude == 0.0 && client.internalProps.longitude == 0.0) || AgentSettings.isGetClientCoordinatesEnabled(contextDrariLix.db)) {
                // 5 * 60 * 1000 = 300000 ms; if the fix was last used 6 minutes ago (360000 ms),
                // the no-signal dialog is shown and nothing is saved.
                if (Calendar.getInstance().timeInMillis - getTimeLastUsed() > 5 * 60 * 1000) { // если сигнал спутника не поступал более 5 минут
                    if (theme.resolveAttribute(R.attr.actionBarStyle, TypedValue(), true)) {
                        val dlgBuilder = MaterialAlertDialogBuilder(this)
                        dlgBuilder.setMessage(R.string.msgNoGpsSignal)
                        dlgBuilder.setPositiveButton(R.string.ok, null)
                        dlgBuilder.create().show()
                    } else {
                        val dlgBuilder = AlertDialog.Builder(this)
                        dlgBuilder.setMessage(R.string.msgNoGpsSignal)
                        dlgBuilder.setPositiveButton(R.string.ok, null)
                        dlgBuilder.create().show()
                    }
                } else {
                    // A recent timestamp is not enough on its own: if GPSService holds no
                    // location, the run branch shows the same no-signal dialog.
                    GPSService.locationLastUsed?.let {
                        // INSERT OR REPLACE keeps a single row per ID, so a second capture
                        // overwrites the first.
                        val sql = "INSERT OR REPLACE INTO ClientsGPS(ID,Latitude,Longitude) VALUES(?,?,?)"
                        contextDrariLix.db.execSQL(sql, arrayOf<Any?>(client.Id, it.latitude, it.longitude))
                        // Reloads the client so the new coordinates appear and the map and route
                        // views become visible.
                        updateGpsViews()
                        Toast.makeText(this, R.string.msgClientCoordinatesSaved, Toast.LENGTH_SHORT).show()
                    }?:run {
                        if (theme.resolveAttribute(R.attr.actionBarStyle, TypedValue(), true)) {
                            val dlgBuilder = MaterialAlertDialogBuilder(this)
                            dlgBuilder.setMessage(R.string.msgNoGpsSignal)
                            dlgBuilder.setPositiveButton(R.string.ok, null)
                            dlgBuilder.create().show()
                        } else {
                            val dlgBuilder = AlertDialog.Builder(this)
                            dlgBuilder.setMessage(R.string.msgNoGpsSignal)
                            dlgBuilder.setPositiveButton(R.string.ok, null)
                            dlgBuilder.create().show()
                        }
                    }
                }
            } else {
                // Reached when the client already has non-zero coordinates and AgentSettings
                // disallows taking them.
                if (theme.resolveAttribute(R.attr.actionBarStyle, TypedValue(), true)) {
                    MaterialAlertDialogBuilder(this).setTitle(R.string.error).setMessage(R.string.msgClientCoordinatesExists).create().show()
                } else {
                    AlertDialog.Builder(this).setTitle(R.string.error).setMessage(R.string.msgClientCoordinatesExists).show()
                }
            }
        }
        // The button's visibility is decided once, here, from AgentSettings.
        findViewById<View>(R.id.buttonTakeCoordinates).visibility = if (AgentSettings.isGetClientCoordinatesEnabled(contextDrariLix.db)) View.VISIBLE else View.GONE
        findViewById<View>(R.id.buttonShowOnMap).setOnClickListener {
            // For latitude 55.75, longitude 37.61 and name Shop, the URI becomes
            // geo:55.75,37.61?q=55.75%2C37.61(Shop)&z=18; the parenthesised name labels the pin,
            // and z=18 sets the zoom.
            val mapTag = client.internalProps.latitude.toString() + "," + client.internalProps.longitude.toString() + "(" + client.Descr + ")"
            val geo = "geo:" + client.internalProps.latitude.toString() + "," + client.internalProps.longitude.toString() + "?q=" + Uri.encode(mapTag) + "&z=18"
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(geo)))
        }
        // Contract rows are filled before the payment documents below, which are read straight
        // from DocReasons.
        fillContractsTable()
        val svPayment: TableLayout = findViewById(R.id.tableDocuments)
        // Rows are copied into a list first, so the list's size is known when deciding where
        // dividers go.
        val cursor = contextDrariLix.db.rawQuery("SELECT DESCR, Sum FROM DocReasons WHERE Client=?", arrayOf(client.Id))
        val documents: MutableList<Pair<String?, Double?>> = ArrayList()
        while (cursor.moveToNext()) {
            val document = cursor.getString(0)
            val sum = cursor.getDouble(1)
            documents.add(Pair(document, sum))
        }
        cursor.close()

        for ((k, record) in documents.withIndex()) {
            val row = layoutInflater.inflate(R.layout.doc_sum_54, null)

            row.findViewById<TextView>(R.id.textDoc).text = Html.fromHtml(record.first)
            // Unlike contract debts, which are rendered as HTML, these sums are formatted as money
            // with the context's locale and currency.
            row.findViewById<TextView>(R.id.textSum).text = Log.formatSum(contextDrariLix.locale, contextDrariLix.currency, record.second!!, true, false)

            svPayment.addView(row)
            // Dividers go only between rows: with 3 documents, dividers follow k=0 and k=1 but not
            // the last row.
            if (k < documents.size - 1) svPayment.addView(MaterialDivider(this, null))
        }

        // Photos
        val wdgPhotoStack = findViewById<CarouselPhotosWidget>(R.id.widgetPhotos)
        // The carousel is bound to this client, and every selection in it saves the photos
        // immediately.
        wdgPhotoStack.set(client)
        wdgPhotoStack.setOnSelectedListener { wdgPhotoStack.save() }

        // Route buttons
        val bRoute = findViewById<ViewGroup>(R.id.viewRoute)
        // Route buttons get 10 dp margins on every side, rounded to pixels: at density 2.625 that
        // is 26 px.
        val dpd = resources.displayMetrics.density
        val lpRouteButton = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        lpRouteButton.setMargins(Math.round(10 * dpd), Math.round(10 * dpd), Math.round(10 * dpd), Math.round(10 * dpd))

        // The helper may return no intent, and then no button is built; getActivityIcon throws
        // when no installed activity handles the intent, and the catch turns that into no button.
        val btnGoogle: MaterialButton? = getGoogleMapsRouteIntent(client.internalProps.latitude, client.internalProps.longitude)?.let { // build button for Google Maps
            try {
                val iconRoute = packageManager.getActivityIcon(it)
                createRouteProviderButton(this, it, iconRoute, "Google", R.id.id_req_0)
            } catch (e: Throwable) {
                null
            }
        }

        val btnYandex: MaterialButton? = getYandexMapsRouteIntent(client.internalProps.latitude, client.internalProps.longitude)?.let { // build button for Yandex Maps
            try {
                val iconRoute = packageManager.getActivityIcon(it)
                createRouteProviderButton(this, it, iconRoute, "Yandex", R.id.id_req_6)
            } catch (e: Throwable) {
                null
            }
        }

        val btnYandexNavi: MaterialButton? = getYandexNaviRouteIntent(client.internalProps.latitude, client.internalProps.longitude)?.let { // build button for Yandex Navigator
            try {
                val iconRoute = packageManager.getActivityIcon(it)
                createRouteProviderButton(this, it, iconRoute, "Yandex navigator", R.id.id_req_7)
            } catch (e: Throwable) {
                null
            }
        }

        // Only providers that produced a button are added, in the order Google, Yandex, Yandex
        // navigator, all sharing one LayoutParams object.
        listOf(btnGoogle, btnYandex, btnYandexNavi).filterNotNull().forEach {
            bRoute.addView(it, lpRouteButton)
        }

        // hide/show GPS buttons
        updateGpsViews()

        title = getString(R.string.client)
    }

    /**
     * Reloads the client by Id instead of trusting the object in memory, so it reflects a
     * ClientsGPS write made just before. Only when both coordinates are 0.0 do the map button and
     * route buttons hide; a single zero coordinate keeps them shown.
     */
    fun updateGpsViews(){
        client = Client.load(client.Id, contextDrariLix)
        findViewById<TextView>(R.id.textLatitude).text = Log.formatDoubleTrimZeros(client.internalProps.latitude)
        findViewById<TextView>(R.id.textLongitude).text = Log.formatDoubleTrimZeros(client.internalProps.longitude)
        val visible = if (client.internalProps.latitude == 0.0 && client.internalProps.longitude == 0.0) View.GONE else View.VISIBLE
        findViewById<View>(R.id.buttonShowOnMap).visibility = visible
        findViewById<View>(R.id.viewRoute).visibility = visible
    }

    /**
     * Contracts are ordered by DESCR, and Debt is read as a string rendered as HTML; use closes
     * the cursor even if building a row throws.
     */
    open fun fillContractsTable() {
        val inflater = layoutInflater
        val layout = findViewById<TableLayout>(R.id.tableContracts)
        contextDrariLix.db.rawQuery("SELECT DESCR, Debt FROM Contracts WHERE Client=? Order By DESCR", arrayOf(client.Id)).use { cursor ->
            while (cursor.moveToNext()) {
                val row = inflater.inflate(R.layout.doc_sum_vert_54, null) as LinearLayout

                row.findViewById<TextView>(R.id.textDoc).text = Html.fromHtml(cursor.getString(0))
                row.findViewById<TextView>(R.id.textSum).text = Html.fromHtml(cursor.getString(1))

                layout.addView(row)
            }
        }
    }

    /**
     * Runs after onCreate, so client is already loaded; the layout is cleared first so that
     * repeated resumes don't stack duplicate messages.
     */
    final override fun onResume() {
        super.onResume()

        val messages = ArrayList<MessageItemAdapter.MessageItem>()
        // The join keeps only messages whose ObjectID equals this client's ID; they are sorted by
        // TableID descending, the same column that is read as the message type.
        contextDrariLix.db.rawQuery("SELECT Messages.ID, Messages.TableID,Clients.DESCR, Messages.Body, Messages.Status\n" + "FROM Messages\n" + "  INNER JOIN Clients ON (Clients.ID=Messages.ObjectID)\n" + "WHERE Clients.ID=?\n" + "ORDER BY Messages.TableID DESC", arrayOf(client.Id)).use { cursor ->
            while (cursor.moveToNext()) {
                // unknown message types are skipped
                val mt = MessageItemAdapter.MessageTypes.fromInt(cursor.getInt(1)) ?: continue

                val id = cursor.getString(0)
                val description = cursor.getString(2)
                // Vertical tab characters stored in message bodies are shown as line breaks.
                val body = cursor.getString(3).replace("\u000b", "\n")
                val status = MessageItemAdapter.MessageStatuses.fromInt(cursor.getInt(4))
                messages.add(MessageItemAdapter.MessageItem(mt, status, id, description, body))
            }
        }

        // The callback sets Status to 1 for the given message ID in the database; the list itself
        // is rebuilt only on the next onResume.
        val adapter = MessageItemAdapter(messages, R.layout.client_message_item_54) { id: String ->
            contextDrariLix.db.execSQL("UPDATE Messages SET Status=1 WHERE ID=?", arrayOf(id))
        }

        findViewById<LinearLayout>(R.id.layoutMessages).also { layout ->
            layout.removeAllViews()
            // View holders are created and bound by hand into a plain LinearLayout, each followed
            // by a 4 dp spacer view, so the adapter's item count decides how many rows appear.
            for (i in 0 until adapter.itemCount) {
                val holder = adapter.onCreateViewHolder(layout, 0)
                adapter.onBindViewHolder(holder, i)
                layout.addView(holder.itemView)
                layout.addView(View(this), ViewGroup.LayoutParams.MATCH_PARENT, Log.dpToPixels(this, 4f))
            }
        }
        // The header hides when no message survived the type filter.
        findViewById<View>(R.id.textMessagesHeader).visibility = if (messages.isEmpty()) View.GONE else View.VISIBLE
    }
}
