/*
 * Drives the inventory document screen. `init` creates an InventoryDocument and checks the
 * inventory permission from AgentSettings. Depending on the intent's action, it then starts a new
 * document or loads a stored one, and lays out three tabs. The goods list uses
 * InventoryTableAdapter55, which is created by the first `updateGoods` or `resetGoodsAdapter` call
 * and updated afterwards. The adapter reads the shared filter widget, the filter flags and `Doc`
 * when it builds its query. A barcode search narrows that filter to the scanned good and selects
 * its row, and a menu item saves the document and hands it to DataExchangeActivity.
 */
package ru.belrorex.documents;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;

import com.huawei.hms.push.AgentSettings;


import kotlin.ExceptionsKt;

import ru.drarilix.catalog.huawei.R;
import ru.drarilix.common.ExpressionEvaluator;
import ru.drarilix.common.Log;
import ru.drarilix.common.MessageException;
import ru.drarilix.multiversion.Globals;
import ru.drarilix.multiversion.database.DatabaseParams;
import ru.drarilix.multiversion.dbobjects.FilterGoodGroup;
import ru.drarilix.multiversion.dbobjects.Good;
import ru.drarilix.multiversion.dbobjects.GoodGroup;
import ru.drarilix.multiversion.documents.GoodRow;
import ru.drarilix.multiversion.documents.GoodsTableAdapter;
import ru.drarilix.multiversion.documents.DrariLixContext;
import ru.drarilix.multiversion.documents.DrariLixDocument;
import ru.pelsatro.dbwidgets.GoodGroupWidget;
import ru.pelsatro.dbwidgets.GoodsSuggestionProvider54;
import ru.belrorex.communication.DataExchangeActivity;

public class InventoryActivity extends ru.pelsatro.documents.InventoryActivity {

    /**
     * True when AgentSettings returns an MR price type; the adapter shows its purchase-price and
     * markup columns only then.
     */
    public boolean showPurchase = false;

    @Override
    public final boolean init() {

        showPurchase = AgentSettings.getMRPriceType(db) != null;

        Intent intent = getIntent();

        // `Doc` must exist before the Open branch, because the loader is reached through
        // `Doc.getDocInfo()`. It is registered here and again below, since Open may replace it.
        setDoc((DrariLixDocument) (Doc = new InventoryDocument(new DrariLixContext(this, dbParams, db))));

        // Without the inventory permission, the screen logs the refusal, closes itself and returns
        // false, so no layout is set.
        if (!AgentSettings.isInventoryEnabled(db)) {
            Log.trace("\u041d\u0435\u0434\u043e\u0441\u0442\u0430\u0442\u043e\u0447\u043d\u043e \u043f\u0440\u0430\u0432 \u0434\u043b\u044f \u0438\u0441\u043f\u043e\u043b\u044c\u0437\u043e\u0432\u0430\u043d\u0438\u044f \u0434\u043e\u043a\u0443\u043c\u0435\u043d\u0442\u0430 \u0418\u043d\u0432\u0435\u043d\u0442\u0430\u0440\u0438\u0437\u0430\u0446\u0438\u044f");
            Log.logError("\u041d\u0435\u0434\u043e\u0441\u0442\u0430\u0442\u043e\u0447\u043d\u043e \u043f\u0440\u0430\u0432 \u0434\u043b\u044f \u0438\u0441\u043f\u043e\u043b\u044c\u0437\u043e\u0432\u0430\u043d\u0438\u044f \u0434\u043e\u043a\u0443\u043c\u0435\u043d\u0442\u0430 \u0418\u043d\u0432\u0435\u043d\u0442\u0430\u0440\u0438\u0437\u0430\u0446\u0438\u044f");
            finish();
            return false;
        }


        // New starts an empty document, bound to the Task extra when one is given. Open loads the
        // document whose number is in the ID extra, or 0 when absent. Any other action keeps the
        // fresh document created above.
        if (intent.getAction().equals("New"))
        {
            Doc.New();
            String taskName = intent.getStringExtra("Task");
            if (taskName != null)
                Doc.setTaskId(taskName);
        }
        else if (intent.getAction().equals("Open"))
        {
            int number = intent.getIntExtra("ID", 0);
            // The loaded document replaces `Doc`, so the earlier instance only served to reach
            // `getDocInfo`.
            Doc = (InventoryDocument) Doc.getDocInfo().getLoad().invoke(contextDrariLix, number);
        }

        // Registered again because the Open branch may have swapped the instance.
        setDoc((DrariLixDocument) Doc);
        setContentView(R.layout.inventory_54);

        TabHost host = (TabHost) findViewById(android.R.id.tabhost);
        host.setup();
        host.addTab(host.newTabSpec("tab1").setIndicator(getString(R.string.parameters)).setContent(R.id.view1));
        host.addTab(host.newTabSpec("tab2").setIndicator(getString(R.string.goods)).setContent(R.id.view2));
        host.addTab(host.newTabSpec("tab4").setIndicator(getString(R.string.anketa)).setContent(R.id.view3));
        host.setOnTabChangedListener(new LoadActivity.TabChangeListener(this,2));

        // tab indicators are 40dp high
        float k = getResources().getDisplayMetrics().density;
        ViewGroup.LayoutParams layout_params = host.getTabWidget().getChildAt(0).getLayoutParams();
        // Density converts dp to pixels and the cast truncates: 40 × 1.5 gives 60 px, and 40 ×
        // 2.625 gives 105 px. Each of the three indicators gets its own block, so a new tab needs
        // another one.
        layout_params.height = (int) (40 * k);
        host.getTabWidget().getChildAt(0).setLayoutParams(layout_params);

        layout_params = host.getTabWidget().getChildAt(1).getLayoutParams();
        layout_params.height = (int) (40 * k);
        host.getTabWidget().getChildAt(1).setLayoutParams(layout_params);

        layout_params = host.getTabWidget().getChildAt(2).getLayoutParams();
        layout_params.height = (int) (40 * k);
        host.getTabWidget().getChildAt(2).setLayoutParams(layout_params);

        return true;
    }

    @Override
    public final void initHelper() {
        helper = new DocumentActivityHelper(this,getClient());
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The document is saved first, so the exchange works on a stored number. If Save throws a
        // MessageException, the error is shown and logged and nothing is launched.
        if (itemId == R.id.menuImproveDocument) {

            try {
                Doc.Save(false);
            } catch (MessageException e) {
                Log.alertError(this, e);
                Log.logError(e);
                return false;
            }
            Intent intent = new Intent();
            intent.setClass(Globals.context, DataExchangeActivity.class);
            intent.setAction("ImproveDocument");
            intent.putExtra("DocID", Doc.getNumber());
            intent.putExtra("DocClass", Doc.getClass().getName());
            // The exchange's result comes back to this activity under request code 3.
            startActivityForResult(intent, 3);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A barcode with no matching good is ignored. Otherwise the filter is set to the good's first
     * group by GoodGroups.Sort, or to the empty group, the list is reloaded, and the good's row is
     * searched for.
     */
    @Override
    public final void onSearchActionView(String barcode) {
        final DatabaseParams dbParams = this.dbParams;
        final SQLiteDatabase db = this.db;

        Good good = Good.load(dbParams, db, barcode);
        if (good.isVoid()) {
            return;
        }

        GoodGroup emptyGroup = GoodGroup.getEmpty(dbParams, db);
        Cursor c = db.rawQuery(
                "SELECT GoodGroups.ID\n" +
                        "FROM GoodGroupAssign\n" +
                        "    INNER JOIN GoodGroups ON GoodGroupAssign.GoodGroup=GoodGroups.ID\n" +
                        "WHERE Good=?\n" +
                        "ORDER BY GoodGroups.Sort\n" +
                        "LIMIT 1",
                new String[]{good.Id}
        );
        // `moveToFirst` is false when the good has no group assignment, so the empty group is
        // used.
        GoodGroup group = c.moveToFirst() ? GoodGroup.load(dbParams, db, c.getString(0)) : emptyGroup;
        c.close();

        GoodGroupWidget gg = findViewById(R.id.widgetFilter);
        FilterGoodGroup filter = new FilterGoodGroup(group, null);
        gg.set(filter);

        // Reloading rebuilds the adapter's cursor from the filter just set, which the row search
        // below depends on.
        updateGoods();

        int pos = -1;
        GoodsTableAdapter adapter = (GoodsTableAdapter) GoodsView.getAdapter();
        // `getItem` builds a full row for each position it visits, so this scan costs more as the
        // group grows.
        for (int i = 0; i < adapter.getItemCount(); ++i) {
            GoodRow row = adapter.getItem(i);
            if (row != null && row.getGood().equals(good)) {
                pos = i;
                break;
            }
        }

        if (pos >= 0) {
            GoodsView.scrollToPosition(pos);
            adapter.setSelectedItemIndex(pos);
        } else {
            // When the group does not list the good, the widget is given the good's description
            // plus two fixed choices, and the filter switches to that text. `initCursor` turns the
            // text into a LIKE pattern on Goods.Extra.
            String[] items = {good.Descr,
                    getString(R.string.showAll),
                    getString(R.string.showHasCountOrder)};
            gg.setSpecialItems(items);
            filter = new FilterGoodGroup(null, good.Descr);
            gg.set(filter);
            updateGoods();
        }
    }

    @Override
    public final void resetGoodsAdapter() {
        // The previous adapter is closed before the new one replaces it; the new adapter opens its
        // cursor on the first `getItem`.
        GoodsTableAdapter old = (GoodsTableAdapter) GoodsView.getAdapter();
        if (old != null) old.close();
        InventoryTableAdapter55 adapter = new InventoryTableAdapter55(this);
        GoodsView.setAdapter(adapter);
    }

    @Override
    public final void setDocHeaderVariables(ExpressionEvaluator ee) {
        // Header expressions can then also use the client's Gruz fields and Doc.Number2, alongside
        // the base variables.
        super.setDocHeaderVariables(ee);

        ee.setVariable("Client", "GruzOfficialAddress", Doc.getDocClient().getInternalProps().getGruzOfficialAddress());
        ee.setVariable("Client", "GruzAddress", Doc.getDocClient().getInternalProps().getGruzAddress());
        ee.setVariable("Client", "GruzPaymentReq", Doc.getDocClient().getInternalProps().getGruzPaymentReq());

        ee.setVariable("Doc","Number2",Doc.getNumberSecondValue());
    }

    @Override
    public final void setSearchParams() {
        // The listener is set through a static call on the provider class, so it applies to the
        // provider as a whole rather than to this screen's widgets.
        GoodsSuggestionProvider54.setParamListener(new ru.pelsatro.documents.DocPriceTypeParams(2, this));
    }

    @Override
    public final void updateGoods() {

        // The first call creates the adapter and later calls update it. The cast expects an
        // InventoryTableAdapter55, which both this method and `resetGoodsAdapter` install.
        InventoryTableAdapter55 adapter = (InventoryTableAdapter55) GoodsView.getAdapter();
        if (adapter == null) {
            adapter = new InventoryTableAdapter55(this);
            GoodsView.setAdapter(adapter);
        } else
            adapter.update();

        // the filter button is highlighted while any filter is active
        View v = findViewById(R.id.buttonFilter);
        // `resolveAttribute` with `resolveRefs` true leaves the final color value in
        // `typedValue.data`, which becomes the button tint.
        if(!getFilterChannel() && !getFilterColored() && !getFilterPresent()) {
            TypedValue typedValue = new TypedValue();
            getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true);
            v.setBackgroundTintList(ColorStateList.valueOf(typedValue.data));
        }
        else {
            TypedValue typedValue = new TypedValue();
            getTheme().resolveAttribute(R.attr.colorSecondary, typedValue, true);
            v.setBackgroundTintList(ColorStateList.valueOf(typedValue.data));
        }

    }

}
