package ru.drarilix.print.fr_driver.webkassa

import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.work.AppConfigurationKt
import java.util.Currency
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ru.drarilix.catalog.huawei.R
import ru.drarilix.common.CommonMaterialActivity
import ru.drarilix.common.Log

/**
 * WebKassa control tape journal: the operations of a cash-box shift (extra "ShiftNumber"), read
 * from the service with the settings JSON of extra "Settings".
 */
class WKJournalActivity : CommonMaterialActivity() {
    lateinit var connection: WKConnection
    lateinit var list: RecyclerView
    var items: Array<ResControlTapeItem> = emptyArray()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val settings = AppConfigurationKt.`fromJson$print_release`(intent.getStringExtra("Settings") ?: "")
        connection = WKConnection(this, settings)
        list = RecyclerView(this)
        list.layoutManager = LinearLayoutManager(this)
        setContentView(list)
        setTitle(R.string.wkJournal)
        lifecycleScope.launch {
            try {
                items = withContext(Dispatchers.IO) { connection.loadControlTape(intent.getIntExtra("ShiftNumber", 0)) }
                // WebKassa is a Kazakhstan service: sums are in tenge.
                list.adapter = ControlTapeAdapter(Locale("ru", "KZ"), Currency.getInstance("KZT"), items)
            } catch (e: Exception) {
                Log.alertError(this@WKJournalActivity, e)
            }
        }
    }
}
