/*
 * Shows the client list from the current database in a RecyclerView, filtered by a
 * ClientSegmentWidget that offers a typed search, clients near the last GPS fix, all clients,
 * today's route or a client segment. Filter changes, resumes and intent-driven searches all go
 * through updateList. It builds one SQL query, wraps the cursor in a new ClientsAdapter and closes
 * the previous adapter's cursor. The intent action picks the mode: with no action a tapped client
 * is opened, "Select" sends one client id back through a ResultReceiver and finishes, and
 * "Multiselect" shows checkboxes with OK and Cancel buttons. The filter, the last search text and
 * the last tapped row are kept in the "ClientsActivity" shared preferences and read back in
 * onCreate and on the first updateList, while indexFirstVisibleLine carries a scroll position from
 * onPause or an intent to the next onResume.
 */
package ru.pelsatro.dbwidgets


import ru.drarilix.multiversion.dbobjects.Client
import android.app.Activity
import android.app.SearchManager
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.location.Location
import android.os.Bundle
import android.os.ResultReceiver
import android.util.TypedValue
import android.view.ContextMenu
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.huawei.hms.push.AgentSettings

import java.io.Closeable
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.regex.Pattern

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import ru.drarilix.catalog.app.profile.getTimeLastUsed
import ru.drarilix.catalog.huawei.R
import ru.drarilix.common.Log
import ru.drarilix.common.widgets.OnSelectedListener
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.HelpBrowser
import ru.drarilix.multiversion.DrariLixMaterialActivity
import ru.drarilix.multiversion.dbobjects.ClientSegment
import ru.drarilix.multiversion.dbobjects.DbObject
import ru.drarilix.multiversion.documents.VerticalSpaceItemDecoration
import ru.drarilix.multiversion.gps.GPSService
import ru.pelsatro.documents.NewClientActivity

/**
 * Open class; onAddNewClick and onOpenClick are open and indexFirstVisibleLine is protected, so
 * subclasses can change them.
 */
open class ClientsActivity : DrariLixMaterialActivity() {
    /**
     * Search item and its SearchView are set in createOptionsMenu; updateList resets the
     * SearchView only once it is non-null.
     */
    private var itemSearch: MenuItem? = null
    private var searchView: SearchView? = null
    /**
     * Assigned in onCreate before anything reads it; its get() yields a fixed label string, a
     * search string or a ClientSegment, and updateList branches on which one it is.
     */
    private lateinit var widgetFilter: ClientSegmentWidget
    private val onFilterChanged = FilterChangedListener()
    /**
     * Row to flash as pressed when it is bound, or -1 for none; set by an ACTION_VIEW intent and
     * cleared by onBindViewHolder's posted callbacks or by a coroutine two seconds later.
     */
    private var selectedItemIndex = -1
    /** The row a long press showed the context menu for; the list itself gives the menu no row. */
    private var rowMenuInfo: AdapterView.AdapterContextMenuInfo? = null
    /**
     * True until the first updateList, which then scrolls to the row saved as LastClientIndex;
     * onNewIntent clears it so an intent-driven list does not jump there.
     */
    private var mustSelectLastClient = true
    /**
     * Row to scroll to on the next onResume, or -1; onPause fills it only while it is still -1, so
     * a value set by onAddNewClick (0) or by an ACTION_VIEW intent survives the pause.
     */
    @JvmField protected var indexFirstVisibleLine = -1

    /**
     * Connects the SearchView to this activity's searchable configuration, so a submitted query
     * comes back as an ACTION_SEARCH intent that onNewIntent handles.
     */
    override fun createOptionsMenu(menu: Menu): Menu {
        menuInflater.inflate(R.menu.clients_54, menu)
        itemSearch = menu.findItem(R.id.search_button)
        val searchManager = getSystemService(Context.SEARCH_SERVICE) as SearchManager

        searchView = itemSearch!!.actionView as SearchView
        searchView!!.setSearchableInfo(searchManager.getSearchableInfo(componentName))
        (menu.findItem(R.id.menuHelp)).run {
            isVisible =
                Globals.CurrentDatabase?.isHelpPresent(this@ClientsActivity) ?: false
            intent = Intent(Globals.context, HelpBrowser::class.java)
        }

        return menu
    }

    /**
     * Closes the adapter's cursor and saves the filter state before leaving, so the next onCreate
     * can restore it.
     */
    override fun finish() {
        val list = findViewById<RecyclerView>(R.id.listClients)
        val adapter = list.adapter as ClientsAdapter?
        adapter?.close()
        val items = widgetFilter.specialItems
        // Only the first special item can be a search string; it is stored as LastSearch unless it
        // is one of the three fixed labels.
        if (items != null && items.size > 1) {
            val preferences =
                Globals.context.getSharedPreferences("ClientsActivity", Context.MODE_PRIVATE)
            val editor = preferences.edit()
            if (items[0] != getString(R.string.showAll) && items[0] != getString(R.string.route) && items[0] != getString(
                    R.string.near
                )
            ) {
                editor.putString("LastSearch", items[0])
            }
            // A segment is stored by its Id, which onCreate feeds to ClientSegment.load; any other
            // filter is stored as its text. This overwrites the text that FilterChangedListener
            // wrote for a segment.
            val filter = widgetFilter.get()
            if (filter is ClientSegment) {
                editor.putString("LastSegment", filter.Id)
            } else {
                editor.putString("LastSegment", filter.toString())
            }
            editor.apply()
        }
        super.finish()
    }

    /**
     * Opens NewClientActivity with ACTION_NEW. Setting indexFirstVisibleLine to 0 keeps onPause
     * from recording the current position, so the list is back at the top on return.
     */
    open fun onAddNewClick() {
        indexFirstVisibleLine = 0
        val intent = Intent()
        intent.setClass(this, NewClientActivity::class.java)
        intent.action = ACTION_NEW
        startActivity(intent)
    }

    /**
     * Restores the filter from preferences, sets up the list and, for Multiselect, the OK and
     * Cancel buttons; the list is filled later by updateList from onResume.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.clients_54)

        // Связываем фильтр клиентов
        widgetFilter = findViewById(R.id.filter)
        widgetFilter.setOnSelectedListener(onFilterChanged)

        // Значения сохраняемые между вызовами activity
        val preferences =
            Globals.context.getSharedPreferences("ClientsActivity", Context.MODE_PRIVATE)
        // Значения для фильтра
        var searchString = preferences.getString("LastSearch", "") ?: ""
        // A saved search string is put first among the special items so it can be chosen again;
        // otherwise only the three fixed labels are offered.
        if (searchString.isNotEmpty()) {
            widgetFilter.specialItems = arrayOf(
                searchString,
                getString(R.string.near),
                getString(R.string.showAll),
                getString(R.string.route)
            )
        } else {
            widgetFilter.specialItems = arrayOf(
                getString(R.string.near),
                getString(R.string.showAll),
                getString(R.string.route)
            )
        }
        // Восстанавливаем последний выбранный объект
        searchString = preferences.getString("LastSegment", getString(R.string.showAll)) ?: ""
        // A fixed label is selected as it is; any other saved value is taken as a segment id and
        // loaded. A loaded segment with an empty Id was not found, and the filter falls back to
        // all clients.
        if (searchString.isNotEmpty()) {
            if (searchString == getString(R.string.showAll) || searchString == getString(R.string.route) || searchString == getString(
                    R.string.near
                )
            ) {
                widgetFilter.set(searchString)
            } else {
                val segment: DbObject =
                    ClientSegment.load(
                        Globals.CurrentDatabase!!,
                        Globals.CurrentDatabase!!.Database!!,
                        searchString
                    )
                if (segment.Id == "") {
                    widgetFilter.set(getString(R.string.showAll))
                } else {
                    widgetFilter.set(segment)
                }
            }
        } else {
            widgetFilter.set(getString(R.string.showAll))
        }
        // Список клиентов
        val list = findViewById<RecyclerView>(R.id.listClients)
        list.setHasFixedSize(true)
        list.setLayoutManager(LinearLayoutManager(this))
        // Различные функции в зависимости от параметров вызова
        val callerAction = intent.action
        // "Select" needs no buttons because a row tap returns the choice. Only "Multiselect"
        // expands the button bar to its content and wires OK and Cancel.
        if (callerAction != null && callerAction == "Select") {
            // Выбор одного клиента: кнопки не нужны
        } else if (callerAction != null && callerAction == "Multiselect") {
            findViewById<View>(R.id.layoutButtons).layoutParams.height =
                ViewGroup.LayoutParams.WRAP_CONTENT

            findViewById<View>(R.id.buttonCancel).setOnClickListener(onCancelClick)
            findViewById<View>(R.id.buttonOK).setOnClickListener(onOKClick)
        }
        val dividerDecoration =
            VerticalSpaceItemDecoration(Log.dpToPixels(this, 4.0f))
        list.addItemDecoration(dividerDecoration)

        // Registers the RecyclerView, so a long press on a row builds the menu in
        // onCreateContextMenu.
        registerForContextMenu(list)

        title = getString(R.string.clients)
    }

    /**
     * Adds "Open" for the row stored in rowMenuInfo and, when AgentSettings allows new clients for
     * the current database, "Add new".
     */
    override fun onCreateContextMenu(menu: ContextMenu, v: View, menuInfo: ContextMenu.ContextMenuInfo?) {
        super.onCreateContextMenu(menu, v, menuInfo)

        menu.add(R.string.open).apply {
            setIcon(R.drawable.info)
            setOnMenuItemClickListener { item ->
                val adapter: ClientsAdapter
                // With no recorded row or no adapter there is nothing to open, and returning true
                // consumes the click.
                val info = rowMenuInfo
                if (info != null) {
                    adapter =
                        (findViewById<RecyclerView>(R.id.listClients)).adapter as ClientsAdapter?
                            ?: return@setOnMenuItemClickListener true
                } else {
                    return@setOnMenuItemClickListener true
                }
                // rowMenuInfo.position comes from the holder's bindingAdapterPosition, so it
                // indexes this adapter's cursor.
                val clientInfo = adapter.getItem(info.position)
                if (clientInfo != null) {
                    onOpenClick(clientInfo)
                } else {
                    return@setOnMenuItemClickListener true
                }
                // Returning false leaves the item unconsumed after opening, so the normal context
                // item handling still runs.
                false
            }
        }

        // Функция недоступна, если нет соответствующего права
        if (AgentSettings.isNewClientEnabled(Globals.CurrentDatabase!!.Database)) {
            menu.add(R.string.addNew).apply {
                setIcon(R.drawable.new_client)
                setOnMenuItemClickListener {
                    onAddNewClick()
                    false
                }
            }
        }
    }

    /**
     * Handles a submitted search and a link to a single client. In both cases mustSelectLastClient
     * is cleared so the saved LastClientIndex is not applied over the result.
     */
    public override fun onNewIntent(callerIntent: Intent) {
        mustSelectLastClient = false
        val adapter: ClientsAdapter?
        if (Intent.ACTION_SEARCH == callerIntent.action) {
            val query = callerIntent.getStringExtra(SearchManager.QUERY)!!
            // Keeps only word characters and spaces: "Shop #5, north" becomes "Shop 5 north",
            // which updateList then turns into the LIKE pattern %shop%5%north%.
            val p = Pattern.compile("[^\\w\\ ]")
            val searchString = p.matcher(query).replaceAll("")
            // Результатом поиска становится новый фильтр
            val specials = arrayOf(
                searchString,
                getString(R.string.near),
                getString(R.string.showAll),
                getString(R.string.route)
            )
            // The search text replaces any earlier one as the first special item and becomes the
            // active filter.
            widgetFilter.specialItems = specials
            widgetFilter.set(searchString)
            updateList()
        } else if (Intent.ACTION_VIEW == callerIntent.action) { // Перешли по ссылке из Search
            // The intent data is the client id; an intent without data is ignored.
            val clientId = callerIntent.dataString ?: return
            val client: DbObject =
                Client.load(
                    Globals.CurrentDatabase!!,
                    Globals.CurrentDatabase!!.Database!!,
                    clientId
                )
            // Switches to all clients so the client can be located by scanning the adapter for its
            // id.
            widgetFilter.set(Globals.context.getString(R.string.showAll))
            updateList()
            var selectedClientIndex = -1
            val list = findViewById<RecyclerView>(R.id.listClients)
            adapter = list.adapter as ClientsAdapter?
            if (adapter == null) {
                return
            }
            // Linear search over every row; a null item, which means the cursor is closed, ends
            // the handling.
            for (i in 0 until adapter.getItemCount()) {
                val info = adapter.getItem(i)
                if (info == null) {
                    return
                }
                if (info.id == client.Id) {
                    selectedClientIndex = i
                    break
                }
            }
            // When the client is found, onResume scrolls to the row and onBindViewHolder flashes
            // it. The coroutine clears the mark after two seconds and rebinds that row, so a row
            // not yet bound never flashes later.
            if (selectedClientIndex >= 0) {
                indexFirstVisibleLine = selectedClientIndex
                selectedItemIndex = selectedClientIndex
                val finAdapter: ClientsAdapter = adapter
                val finClientIndex: Int = selectedClientIndex
                lifecycleScope.launch{
                    delay(2000)
                    selectedItemIndex = -1
                    finAdapter.notifyItemChanged(finClientIndex)
                }
            } else {
                // When the client is not in the list, its Descr becomes the active search filter,
                // which updateList matches against Clients.EXTRA.
                val specials = arrayOf(
                    client.Descr,
                    getString(R.string.near),
                    getString(R.string.showAll),
                    getString(R.string.route)
                )
                widgetFilter.specialItems = specials
                widgetFilter.set(client.Descr)
            }
        }
        super.onNewIntent(callerIntent)
    }

    /**
     * Opens ClientActivity for the row; clientInfo must not be null.
     */
    open fun onOpenClick(clientInfo: ClientInfo?) {
        val intent = Intent()
        intent.setClass(this, ClientActivity::class.java)
        // ClientActivity receives the client's id under the "ClientId" extra.
        intent.putExtra("ClientId", clientInfo!!.id)
        startActivity(intent)
    }

    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        return when (menuItem.itemId) {
            R.id.newClient -> {
                onAddNewClick()
                true
            }

            else -> super.onOptionsItemSelected(menuItem)
        }
    }

    override fun onPause() {
        super.onPause()
        // Запоминаем первую полностью видимую строку списка
        if (indexFirstVisibleLine < 0) {
            // Records the first fully visible row for onResume. If no row is fully visible, the
            // layout manager gives -1 and nothing is restored.
            val list = findViewById<RecyclerView>(R.id.listClients)
            val manager: LinearLayoutManager = list.layoutManager as LinearLayoutManager
            indexFirstVisibleLine = manager.findFirstCompletelyVisibleItemPosition()
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        val itemNewClient = menu.findItem(R.id.newClient)
        itemNewClient.isVisible =
            AgentSettings.isNewClientEnabled(Globals.CurrentDatabase!!.Database)
        val itemSearch = menu.findItem(R.id.search_button)
        itemSearch.isVisible = true
        return super.onPrepareOptionsMenu(menu)
    }

    /**
     * Rebuilds the list on every resume, so returning from another screen shows current data. It
     * then applies a pending scroll once and resets it to -1.
     */
    override fun onResume() {
        super.onResume()
        updateList()
        if (indexFirstVisibleLine >= 0) {
            val list = findViewById<RecyclerView>(R.id.listClients)
            list.scrollToPosition(indexFirstVisibleLine)
            indexFirstVisibleLine = -1
        }
    }

    /**
     * Every query must return the same eight columns in the same order (id, name, parent, group
     * flag, address, color, latitude, longitude), because getItem reads them by index 0 to 7.
     */
    fun updateList() {
        val list = findViewById<RecyclerView>(R.id.listClients)
        val filter = widgetFilter.get()
        var query = ""
        var queryArgs: Array<String>? = null
        // Нужно отобразить все соответствующие выбранному сегменту (или фильтру) элементы
        if (filter == getString(R.string.showAll)) {
            // Coordinates from ClientsGPS take priority over those stored on Clients wherever a
            // ClientsGPS row exists.
            query =
                "\n                SELECT Clients.ID AS ID,  Clients.DESCR AS Descr,  Clients.PARENT AS Parent,  Clients.IsGroup AS IsGroup,  Clients.Address AS Address,  Clients.Color AS Color,  COALESCE(ClientsGPS.Latitude, Clients.Latitude), COALESCE(ClientsGPS.Longitude, Clients.Longitude)\n                FROM Clients\n                    LEFT OUTER JOIN ClientsGPS ON ClientsGPS.Id=Clients.Id\n                ORDER BY Clients.Sort,Clients.Descr"
        } else if (filter == getString(R.string.near)) {
            var ready = false
            val currentDate = Date()
            val currentTime = currentDate.time
            val lastLocation: Location? = GPSService.locationLastUsed
            // The fix counts only if getTimeLastUsed() lies within ten hours (36,000,000 ms) of
            // now, in either direction.
            if (lastLocation != null && Math.abs(currentTime - getTimeLastUsed()) < 36000000L
            ) { // Координаты не старше десяти часов
                ready = true
            }
            if (ready) {
                val latitude = lastLocation!!.latitude.toString()
                val longitude = lastLocation.longitude.toString()
                // Keeps clients within 0.003 of the latitude and 0.008 of the longitude and sorts
                // them by squared distance in degrees. For example, a client 0.001 north and 0.002
                // east scores 0.000001 + 0.000004 = 0.000005. The coordinates are inlined as
                // Double.toString text.
                query =
                    "\n                    SELECT Clients.ID AS ID,  Clients.DESCR AS Descr,  Clients.PARENT AS Parent,  Clients.IsGroup AS IsGroup,  Clients.Address AS Address,  Clients.Color AS Color,  Clients.Latitude, Clients.Longitude\n                    FROM Clients\n                    WHERE abs(Clients.Latitude-($latitude))<0.003 AND abs(Clients.Longitude-($longitude))<0.008\n                    ORDER BY (Clients.Latitude-($latitude))*(Clients.Latitude-($latitude))+(Clients.Longitude-($longitude))*(Clients.Longitude-($longitude))\n                "
            } else {
                Toast.makeText(
                    this,
                    R.string.msgNoLocation,
                    Toast.LENGTH_LONG
                ).show()
                // Without a usable fix, a toast tells the user and all clients are listed in the
                // usual order, but without the ClientsGPS coordinates.
                query =
                    "\n                    SELECT Clients.ID AS ID,  Clients.DESCR AS Descr,  Clients.PARENT AS Parent,  Clients.IsGroup AS IsGroup,  Clients.Address AS Address,  Clients.Color AS Color,  Clients.Latitude, Clients.Longitude\n                    FROM Clients\n                    ORDER BY Clients.Sort,Clients.Descr\n                "
            }
        } else if (filter == getString(R.string.route)) {
            // Date.getDay numbers the days from 0 for Sunday to 6 for Saturday, so on a Wednesday
            // only Routes rows with WeekDay '3' match, in Sequence order.
            val c = Calendar.getInstance(Locale("ru", "RU"))
            val dayOfWeek = c.time.day
            // Parent is blanked and IsGroup forced to 0, so route rows show flat, without indent
            // or bold.
            query = "\n                SELECT Clients.ID AS ID,  Clients.DESCR AS Descr,  '' AS Parent,  0 AS IsGroup,  Clients.Address AS Address,  Clients.Color AS Color,  Clients.Latitude, Clients.Longitude\n                FROM Clients\n                    INNER JOIN Routes ON (Clients.ID=Routes.Client AND Routes.WeekDay='$dayOfWeek')\n                ORDER BY Routes.Sequence\n            "
        } else if (filter is ClientSegment) {
            // Lists the segment's members through ClientSegmentAssign, with the segment Id inlined
            // into the SQL.
            query = "\n                SELECT Clients.ID AS ID,  Clients.DESCR AS Descr,  Clients.PARENT AS Parent,  Clients.IsGroup AS IsGroup,  Clients.Address AS Address,  Clients.Color AS Color,  Clients.Latitude, Clients.Longitude\n                FROM Clients\n                WHERE Clients.ID IN (SELECT Client FROM ClientSegmentAssign WHERE Segment='" + filter.Id + "')\n                ORDER BY Clients.Sort,Clients.Descr"
        } else {
            // Spaces become % wildcards, and the text is lowercased and wrapped in %. For example,
            // "North Mall" gives "%north%mall%", bound as the single LIKE argument.
            val filterString = filter.toString().replace(" ", "%")
            query =
                "\n                SELECT Clients.ID AS ID,  Clients.DESCR AS Descr,  '' AS Parent,  0 AS IsGroup,  Clients.Address AS Address,  Clients.Color AS Color,  Clients.Latitude, Clients.Longitude\n                FROM Clients\n                WHERE Clients.EXTRA LIKE ?\n                ORDER BY Clients.Sort"
            queryArgs = arrayOf("%" + filterString.lowercase(Locale.getDefault()) + "%")
        }
        // Clears, unfocuses and collapses the SearchView after each rebuild, so the keyboard goes
        // away.
        if (searchView != null) {
            searchView!!.setQuery("", false); // Убираем из поиска
            searchView!!.clearFocus(); // Скрываем клавиатуру
            searchView!!.isIconified = true; // Меняем OnFocus обратно на просто иконку
        }
        // The cursor belongs to the new adapter, which closes it in close().
        val clients: Cursor = Globals.CurrentDatabase!!.Database!!.rawQuery(query, queryArgs)
        val adapter = ClientsAdapter(this, clients)
        // Если вызывали для выбора нескольких, отображаем чекбоксы.
        val callerAction = intent.action
        // Only "Multiselect" turns on the checkboxes in the rows.
        if (callerAction != null && callerAction == "Multiselect") {
            adapter.multiChoice = true
        }
        // Отображаем список
        (list.adapter as ClientsAdapter?)?.close()
        // The old adapter's cursor was closed just before this replacement, so its rows are not
        // read again.
        list.setAdapter(adapter)
        // Прокручиваем список к последнему выбранному клиенту
        if (mustSelectLastClient) {
            mustSelectLastClient = false
            val preferences =
                Globals.context.getSharedPreferences("ClientsActivity", Context.MODE_PRIVATE)
            // Only the first rebuild after onCreate scrolls to LastClientIndex, which a row tap in
            // browse or Select mode saves; the default of 0 is the top.
            val firstVisibleChild = preferences.getInt("LastClientIndex", 0)
            list.scrollToPosition(firstVisibleChild)
        }
    }

    /**
     * Snapshot of one cursor row built by getItem. position is the adapter index, and selected
     * mirrors the adapter's set of checked ids at the time of reading.
     */
    data class ClientInfo(
        @JvmField
        var position: Int = 0,
        @JvmField
        var isGroup: Boolean = false,
        @JvmField
        var id: String = "",
        @JvmField
        var descr: String = "",
        @JvmField
        var parentId: String = "",
        @JvmField
        var address: String = "",
        @JvmField
        var color: Int = 0,
        @JvmField
        var selected: Boolean = false,
        @JvmField
        var hasCoordinates: Boolean = false
    )

    /**
     * Adapter over one query cursor. Row objects are rebuilt from the cursor on every getItem, and
     * checked clients are tracked by id, so the checks survive view recycling.
     */
    inner class ClientsAdapter(context: Context, clients: Cursor) :
        RecyclerView.Adapter<ClientsAdapter.ViewHolder>(),
        Closeable {
        // Идентификаторы отмеченных клиентов
        private val selected = HashSet<String>()
        /**
         * The theme's colorForeground, used for rows whose stored color is 0.
         */
        private val colorDefault: Int

        // Слушатель отметки клиента
        private val onClientChecked: ClientCheckedListener = ClientCheckedListener()
        /**
         * Green location pin shown beside the address of a client with coordinates; mutate() gives
         * this adapter its own copy, so the color filter does not change the shared drawable.
         */
        private val gpsDrawable: Drawable

        /**
         * Null after close(); getItem then returns null, and callers stop.
         */
        private var cursor: Cursor?
        private val itemsCount: Int
        var multiChoice = false


        init {
            val typedValue = TypedValue()
            theme.resolveAttribute(android.R.attr.colorForeground, typedValue, true)
            colorDefault = typedValue.data
            gpsDrawable = ContextCompat.getDrawable(context, R.drawable.ic_baseline_location_on)!!.mutate()
            gpsDrawable.setColorFilter(context.resources.getColor(R.color.unigreen), PorterDuff.Mode.SRC_ATOP)
            cursor = clients
            // The row count is read once, so getItemCount keeps returning it after close() even
            // though getItem then returns null.
            itemsCount = cursor!!.count
        }

        override fun close() {
            if (cursor != null) {
                cursor!!.close()
                cursor = null
            }
        }

        /**
         * Moves the cursor to the position and copies the eight columns into a new ClientInfo.
         */
        fun getItem(position: Int): ClientInfo? {
            val client: ClientInfo
            if (cursor == null) {
                return null
            }
            cursor!!.moveToPosition(position)
            val id = cursor!!.getString(0)
            val descr = cursor!!.getString(1)
            val parentId = cursor!!.getString(2)
            val isGroup = cursor!!.getInt(3) > 0
            val address = cursor!!.getString(4)
            // OR with 0xFF000000 makes the stored RGB opaque: 0xFF0000 becomes 0xFFFF0000 (opaque
            // red), and 0 becomes 0xFF000000, which onBindViewHolder replaces with colorDefault.
            val color = cursor!!.getInt(5) or -0x1000000
            val selected = selected.contains(id)
            // A zero in either coordinate counts as having no coordinates.
            val hasCoordinates =
                cursor!!.getDouble(6) != 0.0 && cursor!!.getDouble(7) != 0.0
            client = ClientInfo()
            client.position = position
            client.isGroup = isGroup
            client.id = id
            client.descr = descr
            client.parentId = parentId
            client.address = address
            client.color = color
            client.selected = selected
            client.hasCoordinates = hasCoordinates
            return client
        }

        override fun getItemCount(): Int {
            return itemsCount
        }

        /**
         * Binds one row. The ClientInfo goes into the layout tag, where the click listeners read
         * it back.
         */
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val client = getItem(position) ?: return
            holder.layout.tag = client
            val descr = client.descr
            holder.textClient.text = descr
            // Groups are bold. A row with a parent is then switched to italic, which replaces the
            // bold or normal face set here, and gets the textTab indent.
            if (client.isGroup) {
                holder.textClient.setTypeface(Typeface.DEFAULT_BOLD)
            } else {
                holder.textClient.setTypeface(Typeface.DEFAULT)
            }
            val color = client.color
            // A stored color of 0 (0xFF000000 after getItem) means no color, so the theme
            // foreground is used.
            holder.textClient.setTextColor(if (color == -0x1000000) colorDefault else color)
            val cost = client.address
            holder.textAddress.text = cost
            if (client.hasCoordinates) {
                holder.textAddress.setCompoundDrawablesWithIntrinsicBounds(
                    gpsDrawable,
                    null,
                    null,
                    null
                )
            } else {
                holder.textAddress.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
            }
            val parentId = client.parentId
            if (parentId.length > 0) {
                holder.textTab.visibility = View.VISIBLE
                holder.textClient.setTypeface(null, Typeface.ITALIC)
            } else {
                holder.textTab.visibility = View.GONE
            }

            // Параметры элемента для редактирования (чекбокс)
            holder.checkMark.setOnCheckedChangeListener(onClientChecked)
            // The position tag is set before isChecked. The listener, which also fires on this
            // programmatic change, therefore writes back this row's own state rather than the
            // state of the row the recycled view showed before.
            holder.checkMark.tag = position
            if (multiChoice) {
                holder.checkMark.visibility = View.VISIBLE
                holder.checkMark.isChecked = client.selected
            } else {
                holder.checkMark.visibility = View.GONE
            }

            // Flashes the row from the ACTION_VIEW intent as pressed, from 200 to 1200 ms after
            // binding. Both callbacks clear selectedItemIndex, so later binds of that position do
            // not flash again.
            if (position == selectedItemIndex) {
                holder.layout.postDelayed(
                    {
                        holder.layout.isPressed = true
                        selectedItemIndex = -1
                    }, 200
                )
                holder.layout.postDelayed(
                    {
                        holder.layout.isPressed = false
                        selectedItemIndex = -1
                    }, 1200
                )
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            val viewGroup = inflater.inflate(
                R.layout.client_row_54,
                parent, false
            ) as ViewGroup
            return ViewHolder(viewGroup)
        }

        /**
         * Holds the row views. Each holder fixes its click behaviour from the activity's intent
         * action when it is created.
         */
        inner class ViewHolder(val layout: ViewGroup) :
            RecyclerView.ViewHolder(layout) {
            val textClient: TextView
            val textAddress: TextView
            val textTab: View
            val checkMark: CheckBox

            init {
                // Четыре поля для клиента
                textClient = layout.findViewById(R.id.textClient)
                textAddress = layout.findViewById(R.id.textAddress)
                textTab = layout.findViewById(R.id.textTab)
                checkMark = layout.findViewById(R.id.checkMark)
                // Поведение щелчка зависит от того, зачем вызвали список
                val callerAction = intent.action
                // With no action, a tap saves the row index as LastClientIndex and opens the
                // client. Multiselect rows get no click listener, so their checkboxes do the
                // choosing.
                if (callerAction == null) {
                    // Просто щелчок по клиенту в списке открывает его описание
                    layout.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {
                            val client = v.tag as ClientInfo
                            // Запоминаем строку списка на которой щелкнул пользователь
                            val preferences =
                                Globals.context.getSharedPreferences(
                                    "ClientsActivity",
                                    Context.MODE_PRIVATE
                                )
                            val editor = preferences.edit()
                            editor.putInt("LastClientIndex", client.position)
                            editor.apply()
                            // Затем открываем этого клиента
                            onOpenClick(client)
                        }
                    })
                } else if (callerAction == "Select") { // Если вызывающая функция просит выбрать клиента
                    // In "Select" mode, a tap saves LastClientIndex, sends the id under "ClientId"
                    // to the caller's ResultReceiver if one was passed, and finishes.
                    layout.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {
                            val client = v.tag as ClientInfo
                            // Запоминаем строку списка на которой щелкнул пользователь
                            val preferences =
                                Globals.context.getSharedPreferences(
                                    "ClientsActivity",
                                    Context.MODE_PRIVATE
                                )
                            val editor = preferences.edit()
                            editor.putInt("LastClientIndex", client.position)
                            editor.apply()

                            // Finish and return the result to the calling activity
                            val callerIntent = intent
                            val callerAction = callerIntent.action
                            if (callerAction != null && callerAction == "Select") {
                                val client_id = Bundle()
                                client_id.putString("ClientId", client.id)
                                val reply =
                                    callerIntent.getParcelableExtra<ResultReceiver>("ResultReceiver")
                                reply?.send(Activity.RESULT_OK, client_id)
                            }
                            finish()
                        }
                    })
                }
                // A long press on a row that opens something keeps the row for the context menu
                // and goes on to show it (false).
                if (layout.isClickable) layout.setOnLongClickListener { v ->
                    rowMenuInfo = AdapterView.AdapterContextMenuInfo(v, bindingAdapterPosition, 0)
                    false
                }
            }
        }

        // Слушатель чекбокса клиента
        internal inner class ClientCheckedListener : CompoundButton.OnCheckedChangeListener {
            /**
             * Adds or removes the client's id in the adapter's set; onBindViewHolder puts the
             * position in the tag.
             */
            override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                val position = buttonView.tag as Int
                val client = getItem(position) ?: return

                // Запоминаем отмеченных клиентов
                if (isChecked) {
                    selected.add(client.id)
                } else {
                    selected.remove(client.id)
                }
            }
        }
    }

    /**
     * Collects the ids of checked rows in list order and returns them as a string array under
     * "ClientId", the key "Select" uses for a single string. If any row cannot be read, nothing is
     * sent and the activity stays open.
     */
    private val onOKClick = View.OnClickListener { // Finish and return the result to the calling activity
        val result = ArrayList<String>()
        val adapter =
            (findViewById<View>(R.id.listClients) as RecyclerView).adapter as ClientsAdapter? ?: return@OnClickListener
        for (i in 0 until adapter.itemCount) {
            val client = adapter.getItem(i) ?: return@OnClickListener
            if (client.selected) {
                result.add(client.id)
            }
        }
        val client_id = Bundle()
        client_id.putStringArray("ClientId", result.toTypedArray<String?>())
        val callerIntent = intent
        val reply =
            callerIntent.getParcelableExtra<ResultReceiver>("ResultReceiver")
        reply?.send(Activity.RESULT_OK, client_id)
        finish()
    }

    /**
     * Cancel finishes without sending anything to the ResultReceiver.
     */
    private val onCancelClick = View.OnClickListener { finish() }

    // Фильтр сегментов
    private inner class FilterChangedListener : OnSelectedListener {
        /**
         * Runs on each filter choice: a typed search is saved as LastSearch, the filter text as
         * LastSegment, and then the list is rebuilt.
         */
        override fun onSelected(widget: View) {

            // Запоминаем фильтр или новый сегмент
            val preferences =
                Globals.context.getSharedPreferences("ClientsActivity", Context.MODE_PRIVATE)
            val editor = preferences.edit()
            val filter = widgetFilter.get()
            // "Show all", "near", "route" and segments are kept out of LastSearch.
            if (filter != getString(R.string.showAll) && filter != getString(R.string.near) && filter != getString(R.string.route) && filter !is ClientSegment) {
                editor.putString("LastSearch", filter.toString())
                editor.apply()
            }
            // For a segment this stores toString() rather than the Id; finish() later writes the
            // Id.
            editor.putString("LastSegment", filter.toString())
            editor.apply()

            updateList()
        }
    }

    companion object {
        /**
         * The action that onAddNewClick sends to NewClientActivity.
         */
        const val ACTION_NEW = "New"
    }
}
