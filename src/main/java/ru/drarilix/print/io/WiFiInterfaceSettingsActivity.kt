/*
 * Lets the user edit a network printer's address and port and returns both to the caller. onCreate
 * reads "Address" and "Port" from the launching intent, with port 9100 when absent. finish() puts
 * the current values into the result with RESULT_OK, so edits made through the dialogs in between
 * are what the caller receives. A row click runs onClick of the item at the same index in items.
 */
package ru.drarilix.print.io

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ListView
import com.huawei.hms.hatool.WiFiAddressItem
import com.huawei.hms.opendevice.m
import ru.drarilix.catalog.huawei.R
import ru.drarilix.common.CommonMaterialActivity
import ru.drarilix.common.preferences.PreferencesAdapter

class WiFiInterfaceSettingsActivity : CommonMaterialActivity(), DialogInterface.OnDismissListener {

    var address: String? = null
    var port = 0
    private var viewList: ListView? = null

    var items : Array<ViewItem> = mutableListOf<ViewItem>().toTypedArray()

    private val adapter : PreferencesAdapter = PreferencesAdapter(this)

    override fun finish() {
        val result = Intent()

        //сохраняем данные
        result.putExtra("Address", address)
        result.putExtra("Port", port)

        setResult(RESULT_OK, result)

        super.finish()
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val intent = intent
        address = intent.getStringExtra("Address")
        port = intent.getIntExtra("Port", 9100)

        items = arrayOf<ViewItem>(
            WiFiAddressItem(this, this),
            m(this, this)
        )

        viewList = ListView(this)
        (viewList as ListView).adapter = adapter
        (viewList as ListView).setOnItemClickListener { parent: AdapterView<*>?, view: View?, position: Int, id: Long -> items[position].onClick() }
        setContentView(viewList as ListView)
        title = resources.getText(R.string.app_name_main).toString() + " - Wi-Fi"
    }

    override fun onResume() {
        super.onResume()
        (viewList as ListView).adapter = adapter
    }

    /**
     * Reassigning the adapter makes the ListView rebuild its rows, so they show values changed
     * while a dialog was open; onResume does the same.
     */
    override fun onDismiss(dialog: DialogInterface) {
        (viewList as ListView).adapter = adapter
    }

    interface ViewItem {
        fun getView(): View?

        fun onClick()
    }
}
