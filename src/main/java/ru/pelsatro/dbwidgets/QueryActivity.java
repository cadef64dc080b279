/*
 * Shows the rows of an SQL query passed in the "Query" extra as a list, and hands the picked
 * object ids back through the ResultReceiver from the launching intent. The intent action chooses
 * the mode. "Select" returns one id on tap, and "Multiselect" shows checkboxes with OK and Cancel
 * buttons. ACTION_SEARCH only stores the cleaned search text in the static searchQuery and
 * finishes. updateList rebuilds the cursor and adapter from queryText and filter, and onCreate,
 * onNewIntent and onResume call it when either changes or the screen returns.
 */
package ru.pelsatro.dbwidgets;

import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import ru.drarilix.catalog.huawei.R;
import ru.drarilix.common.Log;
import ru.drarilix.multiversion.Globals;
import ru.drarilix.multiversion.DrariLixMaterialActivity;
import ru.pelsatro.app.ReportMenuItemListener;

public class QueryActivity extends DrariLixMaterialActivity {
    /**
     * Inner SELECT from the "Query" extra; it must yield columns named Id, Descr and Info, which
     * updateList selects by name.
     */
    public String queryText = "";
    /**
     * Search text already reduced to word characters and spaces; empty means no WHERE clause is
     * added.
     */
    public String filter = "";
    /**
     * Lets the first onResume after onCreate skip updateList, because onCreate has just built the
     * list.
     */
    public boolean firstStart = true;
    // строка поиска, полученная через ACTION_SEARCH; применяется в onResume
    public static String searchQuery = null;
    // курсор, отображаемый в списке в данный момент
    private Cursor currentCursor = null;

    /**
     * Class id 0 picks the QueryActivity branch of the shared item listener; it is attached only
     * in Select mode.
     */
    public final QueryItemClickListener onObjectSelected = new QueryItemClickListener(0, this);

    /**
     * Class id 0 is the OK branch, which returns the checked ids.
     */
    public final QueryButtonsClickListener onOKClick = new QueryButtonsClickListener(this, 0);

    /**
     * Class id 1 falls to the default branch, which only finishes the activity.
     */
    public final QueryButtonsClickListener onCancelClick = new QueryButtonsClickListener(this, 1);

    @Override
    public final Menu createOptionsMenu(Menu menu) {
        menu.add(R.string.search).setOnMenuItemClickListener(new ReportMenuItemListener(this, 2));
        return menu;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.query_list_54);

        ListView listObjects = (ListView)findViewById(R.id.listObjects);
        listObjects.setEmptyView(findViewById(android.R.id.empty));

        Intent intent = getIntent();
        String action = intent.getAction();
        if (action != null) {
            if (action.equals("Select")) {
                listObjects.setOnItemClickListener(onObjectSelected);
            } else if (action.equals("Multiselect")) {
                View layoutButtons = findViewById(R.id.layoutButtons);
                // In this mode only, the button bar is sized to its content and OK and Cancel are
                // wired; rows get no click listener, so they are chosen through their checkboxes.
                layoutButtons.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                View buttonCancel = findViewById(R.id.buttonCancel);
                buttonCancel.setOnClickListener(onCancelClick);
                View buttonOK = findViewById(R.id.buttonOK);
                buttonOK.setOnClickListener(onOKClick);
            } else if (action.equals(Intent.ACTION_SEARCH)) {
                String query = intent.getStringExtra(SearchManager.QUERY);
                // отсечем всё лишнее
                query = query.replaceAll("[^\\w\\ ]", "");
                // The regex keeps word characters and spaces, so "ab-c d!" becomes "abc d"; the
                // next QueryActivity to resume picks it up in onResume, while this search-only
                // instance finishes without building a list.
                searchQuery = query;
                QueryActivity.this.finish();
                return;
            }
        }

        // Every action except ACTION_SEARCH reaches this point, including no action or an
        // unrecognised one.
        queryText = intent.getStringExtra("Query");
        setTitle(getString(R.string.selectObject));

        updateList();
    }

    @Override
    public final void onNewIntent(Intent intent) {
        // A search delivered to a running instance sets its filter directly instead of going
        // through searchQuery.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            filter = intent.getStringExtra(SearchManager.QUERY);
            // отсечем всё лишнее
            filter = filter.replaceAll("[^\\w\\ ]", "");
            updateList();
        }
        super.onNewIntent(intent);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // searchQuery is static, so a query stored by a search-launched instance reaches this one
        // here; it is cleared so it is applied only once.
        if (searchQuery != null) {
            filter = searchQuery;
            searchQuery = null;
            updateList();
        } else if (!firstStart)
            updateList();
        else
            firstStart = false;
    }

    public final void updateList() {
        ListView listObjects = (ListView) findViewById(R.id.listObjects);

        // список объектов, удовлетворяющих запросу
        // колонки:
        // Id - идентификатор объекта
        // Descr - наименование объекта
        // Info - прочая информация об объекте (адрес, номер телефона и т.п.)

        String sql_text = "SELECT srcQuery.Id, srcQuery.Descr, srcQuery.Info ";
        // Wrapping the query as a subquery lets any SELECT serve, as long as it yields Id, Descr
        // and Info.
        sql_text += "FROM (" + queryText + ") AS srcQuery";

        if (filter.length() > 0) {
            // Spaces become wildcards and the text is lowercased: filter "Main st" gives
            // "%main%st%", matching rows whose Descr or Info holds "main" followed later by "st".
            String what = "%" + filter.replace(" ", "%").toLowerCase() + "%";
            sql_text += " WHERE srcQuery.Descr LIKE '" + what + "' OR "
                    + "srcQuery.Info LIKE '" + what + "'";
        }

        try {
            // On any exception, the previous adapter and cursor stay in place and the error is
            // both shown and logged.
            Cursor objectsCursor = Globals.CurrentDatabase.Database.rawQuery(sql_text, null);
            QueryObjectsAdapter objectsAdapter = new QueryObjectsAdapter(this, this, objectsCursor);
            Intent intent = getIntent();
            String action = intent.getAction();
            // The adapter needs the mode to decide whether rows show checkboxes; a new adapter
            // starts with every row unchecked.
            if ((action != null) && action.equals("Multiselect")) {
              objectsAdapter.multiChoice = true;
            }
            listObjects.setAdapter(objectsAdapter);
            // The old cursor is closed only after the list has switched to the new adapter, so the
            // list never shows a closed cursor.
            if (currentCursor != null) {
                currentCursor.close();
            }
            currentCursor = objectsCursor;
        } catch (Exception e) {
            Log.alertError(this, e);
            Log.logError(e);
        }
    }
}
