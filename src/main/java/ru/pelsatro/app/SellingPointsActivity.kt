package ru.pelsatro.app

import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import ru.drarilix.catalog.huawei.R
import ru.drarilix.multiversion.DrariLixMaterialActivity
import ru.drarilix.multiversion.Globals
import ru.pelsatro.documents.saleorder.SaleOrderActivity

/**
 * Selling points (the main form's bottom navigation): the clients of the current database; a tap
 * starts a new document of the kind the "DocName" extra names ("Order" by default) for that
 * client.
 */
class SellingPointsActivity : DrariLixMaterialActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = getString(R.string.sellingPoints)
        val ids = ArrayList<String>()
        val names = ArrayList<String>()
        Globals.CurrentDatabase?.Database?.rawQuery("SELECT ID,DESCR FROM Clients ORDER BY DESCR", null)?.use { c ->
            while (c.moveToNext()) {
                ids.add(c.getString(0))
                names.add(c.getString(1))
            }
        }
        val list = ListView(this)
        list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, names)
        list.setOnItemClickListener { _, _, position, _ ->
            val intent = Intent(this, SaleOrderActivity::class.java)
            intent.action = "New"
            intent.putExtra("DocType", getIntent().getStringExtra("DocName") ?: "Order")
            intent.putExtra("Client", ids[position])
            startActivity(intent)
        }
        setContentView(list)
    }
}
