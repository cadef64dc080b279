/*
 * Screen for the unload document, built on the shared movement screen. init creates the document
 * on this activity's database and closes the screen with a logged error when unloads are not
 * enabled. Otherwise it starts a new document, optionally linked to a task from the intent, or
 * loads one by ID, then builds four tabs. An extra menu command sets each good's count to its
 * summed stock on the default storage, adding missing goods as new rows. It then redraws the
 * screen and marks the document modified.
 */
package ru.belrorex.documents;

import android.content.Intent;
import android.database.Cursor;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;

import com.huawei.hms.push.AgentSettings;

import java.util.Map;


import kotlin.TuplesKt;

import ru.drarilix.catalog.huawei.R;
import ru.drarilix.common.Log;
import ru.drarilix.multiversion.Globals;
import ru.drarilix.multiversion.database.Countable;
import ru.drarilix.multiversion.database.GoodRest;
import ru.drarilix.multiversion.dbobjects.DbObject;
import ru.drarilix.multiversion.dbobjects.Good;
import ru.drarilix.multiversion.dbobjects.GoodUnit;
import ru.drarilix.multiversion.documents.GoodRow;
import ru.drarilix.multiversion.documents.DrariLixContext;
import ru.drarilix.multiversion.documents.DrariLixDocument;

public class UnloadActivity extends MovementActivity {
    @Override
    public final boolean init() {
        Intent intent = getIntent();
        // The document is created and set before the permission check, so one is already attached
        // when init returns false.
        Doc = new UnloadDocument(new DrariLixContext(this, dbParams, db));
        setDoc((DrariLixDocument) Doc);

        if (!AgentSettings.isUnloadEnabled(db)) {
            Log.trace("Недостаточно прав для использования документа Разгрузка");
            Log.logError("Недостаточно прав для использования документа Разгрузка");
            finish();
            return false;
        }

        // Any action other than New or Open keeps the document created above without calling New
        // or loading.
        if (intent.getAction().equals("New")) {
            Doc.New();
            String taskId = intent.getStringExtra("Task");

            // A Task extra links the new unload to that task; without it, no task is set.
            if (taskId != null)
                Doc.setTaskId(taskId);

        } else if (intent.getAction().equals("Open")) {
            int docId = intent.getIntExtra("ID", 0);
            // Open replaces Doc with the object returned by the DocInfo load function; a missing
            // ID extra gives 0.
            Doc = (UnloadDocument) Doc.getDocInfo().getLoad().invoke(contextDrariLix, docId);
        }

        // setDoc runs again because Doc may now be the loaded instance rather than the one created
        // above.
        setDoc((DrariLixDocument) Doc);
        setContentView(R.layout.unload_55);

        TabHost tabHost = findViewById(android.R.id.tabhost);
        tabHost.setup();

        TabHost.TabSpec spec;

        // Four tabs are added in a fixed order: parameters, goods, other and anketa. The height
        // loop below is bounded to exactly these four.
        spec = tabHost.newTabSpec("tab1");
        spec.setIndicator(getString(R.string.parameters));
        spec.setContent(R.id.view1);
        tabHost.addTab(spec);

        spec = tabHost.newTabSpec("tab2");
        spec.setIndicator(getString(R.string.goods));
        spec.setContent(R.id.view2);
        tabHost.addTab(spec);

        spec = tabHost.newTabSpec("tab3");
        spec.setIndicator(getString(R.string.other));
        spec.setContent(R.id.view3);
        tabHost.addTab(spec);

        spec = tabHost.newTabSpec("tab4");
        spec.setIndicator(getString(R.string.anketa));
        spec.setContent(R.id.view4);
        tabHost.addTab(spec);

        tabHost.setOnTabChangedListener(new LoadActivity.TabChangeListener(this, 3));
        float scale = getResources().getDisplayMetrics().density;
        // 40 dp is converted to pixels with the display density; for example, density 2.0 gives 80
        // px for each tab header.
        int dpAsPixels = (int) (40*scale);

        // The bound of 4 matches the tabs added above. A tab added without raising it keeps its
        // default header height.
        for (int i = 0; i < 4; i++) {
            ViewGroup.LayoutParams params = tabHost.getTabWidget().getChildAt(i).getLayoutParams();
            params.height = dpAsPixels;
            tabHost.getTabWidget().getChildAt(i).setLayoutParams(params);
        }

        return true;
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // If the base class declines to show a menu, the unload items are not added either.
        if (!super.onCreateOptionsMenu(menu)) {
            return false;
        }

        getMenuInflater().inflate(R.menu.unload_55, menu);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // The fill command needs a default storage. When none is set, the item is consumed and
        // nothing changes.
        if (item.getItemId() == R.id.menuFillWithAvailable) {
            String defaultStorage = AgentSettings.getDefaultStorage(dbParams, db);
            if (defaultStorage == null || defaultStorage.isEmpty())
                return true;

            ru.drarilix.multiversion.dbobjects.Storage.load(dbParams, db, defaultStorage);

            Good good;
            GoodUnit unit;
            GoodRow row;

            // Prices use the document's price type, or the default price type when the document
            // has none or a void one.
            DbObject tmpPriceType = Doc.getPriceType();
            if (tmpPriceType == null || tmpPriceType.isVoid())
                tmpPriceType = ru.drarilix.multiversion.dbobjects.PriceType.getDefault(dbParams, db);

            // Per good, this sums GoodRests rests and GoodActions counts for the default storage,
            // with ?1 binding both subqueries to the same argument. For example, a rest of 10 plus
            // an action with Count -3 gives 7.
            Cursor cursor = Globals.CurrentDatabase.Database.rawQuery("SELECT Good, SUM(Rest), MAX(Type) FROM (\n" +
                            "  SELECT Good, Rest AS Rest, Type FROM GoodRests WHERE Storage=?1\n" +
                            "  UNION ALL\n" +
                            "  SELECT Good, Count, 0 AS Type FROM GoodActions WHERE Storage=?1\n" +
                            ") AS Rests\n" +
                            "GROUP BY Good",
                    new String[]{defaultStorage});

            while (cursor.moveToNext()) {
                // Rows are keyed by good id. An existing row only has its count replaced by the
                // sum, keeping its unit, price and rests.
                row = Doc.getTable().get(cursor.getString(0));
                if (row != null) {
                    row.setCount(cursor.getDouble(1));

                } else {
                    // A good without a row gets a new row with index -1, in its base unit, holding
                    // the summed count.
                    good = Good.load(dbParams, db, cursor.getString(0));
                    unit = good.getBaseUnit();
                    row = new GoodRow(dbParams, db, -1);
                    row.setGood(good);
                    row.setUnit(unit);
                    row.setCount(cursor.getDouble(1));

                    // Rests come from the model, keyed by storage, with the document's full id
                    // passed. The row rest is the default storage's entry, or zero when it is
                    // absent, and the total adds every entry; for example, 5 on the default
                    // storage and 2 elsewhere gives rest 5 and total 7.
                    Map<String, GoodRest> rests = contextDrariLix.getDbModel().getRests(good, null, Doc.getFullId());
                    GoodRest rest = rests.get(defaultStorage);
                    if (rest == null)
                        rest = new Countable(0.0);
                    row.setRest(rest);

                    GoodRest restTotal = new Countable(0.0);
                    for(GoodRest restElement : rests.values() )
                        restTotal = restTotal.plus(restElement);
                    row.setRestTotal(restTotal);

                    // A price is set only when a non-void price type was found.
                    if (!tmpPriceType.isVoid())
                        row.setPrice(good.getBasePrice(tmpPriceType.Id));

                    updateRowColor(row, good.getColor());
                    // Stored under good.Id, the same key looked up at the top of the loop.
                    Doc.getTable().put(good.Id, row);
                }
            }
            cursor.close();

            // After the loop, the goods list, title and info fields are redrawn and the document
            // is flagged modified.
            updateGoods();
            setModified(true);
            updateTitle();
            updateInfoFields();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public final boolean onPrepareOptionsMenu(Menu menu) {
        // The fill command is visible only while the document is editable.
        boolean mode = Doc.Editable();
        menu.findItem(R.id.menuFillWithAvailable).setVisible(mode);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public final void prepareControls(boolean focused) {
        super.prepareControls(focused);
        // The source storage comes from the default storage when the document is created, and its
        // picker and the firm picker are hidden here.
        findViewById(R.id.widgetStorageSource).setVisibility(View.GONE);
        findViewById(R.id.widgetFirmSource).setVisibility(View.GONE);
    }
}
