/*
 * Lets the user pick categories from a multiple-choice list and returns their IDs. onCreate lists
 * each distinct PropertyID and Value pair of the TableId table that has an empty ObjectID, ordered
 * by value, and records the PropertyIDs in idsList in the same order as the adapter rows. finish
 * turns the checked positions back into IDs and returns them as the Categories extra with
 * RESULT_OK.
 */
package ru.pelsatro.documents;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

import ru.drarilix.catalog.huawei.R;
import ru.drarilix.multiversion.Globals;
import ru.drarilix.multiversion.DrariLixMaterialActivity;

public class CategoriesActivity extends DrariLixMaterialActivity {
    public final ArrayList idsList = new ArrayList();

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.categories_54);
        Intent intent = getIntent();
        String[] categories = intent.getStringArrayExtra("Categories");
        int tableId = intent.getIntExtra("TableId", -1);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice);
        ListView listClients = findViewById(R.id.listCategories);
        listClients.setAdapter(adapter);
        listClients.setEmptyView(findViewById(android.R.id.empty));

        String sql = "SELECT PropertyID,Value FROM Properties " +
                     "WHERE TableID="+Integer.toString(tableId)+" AND "+  //ID таблицы
                         " ObjectID = '' "+ //То есть там нет привязки к ID товара
                     "GROUP BY PropertyID,Value ORDER BY Value";

        Cursor cursor = Globals.CurrentDatabase.Database.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            adapter.add(cursor.getString(1));

            boolean isChecked = false;
            String id = cursor.getString(0);
            idsList.add(id);
            // A row starts checked when its PropertyID is in the incoming Categories array; e.g.
            // with Categories {"7"} and rows (3, Bakery), (7, Drinks), only Drinks at position 1
            // is checked.
            for (int i = 0; i < categories.length; ++i)
                if (categories[i].equals(id)) {
                    isChecked = true;
                    break;
                }
            listClients.setItemChecked(adapter.getCount() - 1, isChecked);
        }

        cursor.close();
    }

    public void finish() {
        ArrayList idsCurList = new ArrayList();

        ListView listClients = findViewById(R.id.listCategories);
        SparseBooleanArray checkedItems = listClients.getCheckedItemPositions();
        // Index i is used as a list position into idsList, which relies on idsList matching the
        // adapter order built in onCreate.
        for(int i = 0; i < checkedItems.size(); i++) {
            if (checkedItems.get(i)) {
                idsCurList.add((String) idsList.get(i));
            }
        }

        String[] selectedCategories = new String[idsCurList.size()];
        idsCurList.toArray(selectedCategories);

        Intent intent = new Intent();
        intent.putExtra("Categories", selectedCategories);
        setResult(RESULT_OK, intent);
        super.finish();
    }
}
