/*
 * Shows and edits a client questionnaire document with three tabs for the client, the form and the
 * goods list. init creates or loads the document from the intent, builds the tabs and restores the
 * saved goods filter. updateAnketa reads the form body from the Forms table, may adjust the filter
 * and goods group, refreshes the goods list, and loads the form and its saved answers into the
 * AnketaWidget. The inner adapter builds the goods SQL from the filter state and turns each cursor
 * row into a GoodRow, reusing rows already held in Doc.Table. The search callbacks and
 * setDocHeaderVariables read the same Doc, Client and Firm objects.
 */
package ru.belrorex.documents;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;

import androidx.navigation.NavArgumentKt;

import com.huawei.hms.push.AgentSettings;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;


import kotlin.text.GoodImagesKt;


import ru.drarilix.catalog.huawei.R;
import ru.drarilix.common.ExpressionEvaluator;
import ru.drarilix.common.Log;
import ru.drarilix.common.MessageException;
import ru.drarilix.common.ui.ListItemKt;
import ru.drarilix.multiversion.Globals;
import ru.drarilix.multiversion.database.Countable;
import ru.drarilix.multiversion.database.DatabaseParams;
import ru.drarilix.multiversion.database.GoodRest;
import ru.drarilix.multiversion.dbobjects.DbObject;
import ru.drarilix.multiversion.dbobjects.FilterGoodGroup;
import ru.drarilix.multiversion.dbobjects.Firm;
import ru.drarilix.multiversion.dbobjects.Good;
import ru.drarilix.multiversion.dbobjects.GoodGroup;
import ru.drarilix.multiversion.dbobjects.Storage;
import ru.drarilix.multiversion.documents.GoodRow;
import ru.drarilix.multiversion.documents.GoodsTableAdapter;
import ru.drarilix.multiversion.documents.DrariLixContext;
import ru.drarilix.multiversion.documents.DrariLixDocument;
import ru.drarilix.multiversion.documents.SalesHelp;
import ru.pelsatro.dbwidgets.AnketaWidget;
import ru.pelsatro.dbwidgets.GoodGroupWidget;
import ru.pelsatro.dbwidgets.GoodsSuggestionProvider54;
import ru.pelsatro.documents.saleorder.GoodsFilter;
import ru.belrorex.dbwidgets.GoodsSuggestionProvider55;

public class AnketaActivity extends ru.pelsatro.documents.AnketaActivity {

    @Override
    public final boolean init() {
        Intent intent = getIntent();
        // A fresh AnketaDocument bound to this activity's database is installed first. For the
        // Open action it is replaced below by whatever the document's DocInfo loader returns.
        setDoc((DrariLixDocument) (Doc = new AnketaDocument(new DrariLixContext(this, dbParams, db))));
        // When the settings deny the questionnaire, a message is traced and logged, the activity
        // finishes and init returns false, so no layout or tabs are created.
        if (!AgentSettings.isAnketaEnabled(db)) {
            Log.trace("\u041d\u0435\u0434\u043e\u0441\u0442\u0430\u0442\u043e\u0447\u043d\u043e \u043f\u0440\u0430\u0432 \u0434\u043b\u044f \u0438\u0441\u043f\u043e\u043b\u044c\u0437\u043e\u0432\u0430\u043d\u0438\u044f \u0434\u043e\u043a\u0443\u043c\u0435\u043d\u0442\u0430 \u0410\u043d\u043a\u0435\u0442\u0430");
            Log.logError("\u041d\u0435\u0434\u043e\u0441\u0442\u0430\u0442\u043e\u0447\u043d\u043e \u043f\u0440\u0430\u0432 \u0434\u043b\u044f \u0438\u0441\u043f\u043e\u043b\u044c\u0437\u043e\u0432\u0430\u043d\u0438\u044f \u0434\u043e\u043a\u0443\u043c\u0435\u043d\u0442\u0430 \u0410\u043d\u043a\u0435\u0442\u0430");
            finish();
            return false;
        }
        // Only the actions "New" and "Open" prepare the document. Any other action keeps the
        // placeholder document without calling New().
        if (intent.getAction().equals("New")) {
            Doc.New();
            // The optional Task extra links the new document to a task. Without it the task id is
            // left unset.
            String taskId = intent.getStringExtra("Task");
            if (taskId != null)
                Doc.setTaskId(taskId);
        }
        else if (intent.getAction().equals("Open")) {
            // A missing ID extra gives 0, and the loader's result is cast to AnketaDocument.
            int id = intent.getIntExtra("ID", 0);
            Doc = (AnketaDocument) Doc.getDocInfo().getLoad().invoke(contextDrariLix, id);
        }
        // setDoc runs again so the activity uses the loaded document rather than the placeholder
        // installed above.
        setDoc((DrariLixDocument) Doc);
        // The layout must be set before findViewById can find the tab host and the views used as
        // tab contents.
        setContentView(R.layout.anketa_54);

        TabHost tabHost = (TabHost) findViewById(android.R.id.tabhost);
        // setup() must run before addTab on a TabHost found by id, outside a TabActivity.
        tabHost.setup();
        // Tab order matters: updateAnketa hides tabs by position, 1 for the form and 2 for
        // goods.
        tabHost.addTab(tabHost.newTabSpec("tab1").setIndicator(getString(R.string.client)).setContent(R.id.view1));
        tabHost.addTab(tabHost.newTabSpec("tab4").setIndicator(getString(R.string.anketa)).setContent(R.id.view2));
        tabHost.addTab(tabHost.newTabSpec("tabItems").setIndicator(getString(R.string.goods)).setContent(R.id.viewItems));
        tabHost.setOnTabChangedListener(new LoadActivity.TabChangeListener(this, 1));

        // Высота заголовков вкладок - 40dp
        float density = getResources().getDisplayMetrics().density;
        // Converts 40dp to pixels and truncates the result: a density of 2.0 gives 80 px, and
        // 2.625 gives 105 px.
        int tabHeight = (int) (density * 40.0F);
        // Indexes 0 to 2 match the three addTab calls above, so adding or removing a tab also
        // means changing these blocks.
        ViewGroup.LayoutParams params = tabHost.getTabWidget().getChildAt(0).getLayoutParams();
        params.height = tabHeight;
        tabHost.getTabWidget().getChildAt(0).setLayoutParams(params);
        params = tabHost.getTabWidget().getChildAt(1).getLayoutParams();
        params.height = tabHeight;
        tabHost.getTabWidget().getChildAt(1).setLayoutParams(params);
        params = tabHost.getTabWidget().getChildAt(2).getLayoutParams();
        params.height = tabHeight;
        tabHost.getTabWidget().getChildAt(2).setLayoutParams(params);

        // The saved filter is looked up by this class's fully qualified name, with the current
        // filter passed as the starting value.
        setFilter(ListItemKt.restoreFilter(getClass().getName(), getFilter()));
        return true;
    }

    @Override
    public final void setSearchParams() {
        // Registers the parameters the goods suggestion provider reads. Only the client id and
        // document number come from the document; price type is empty, storage and firm are null,
        // and both flags are false.
        GoodsSuggestionProvider54.setParamListener(new GoodsSuggestionProvider55.ProviderParams() {

            @Override
            public String getPriceType() {
                return "";
            }

            @Override
            public String getStorageId() {
                return null;
            }

            @Override
            public String getClientId() {
                // Gives an empty string rather than null when the document has no client yet.
                return Doc.Client != null ? Doc.Client.Id : "";
            }

            @Override
            public String getFirmId() {
                return null;
            }

            @Override
            public int getIdDoc() {
                return Doc.getNumber();
            }

            @Override
            public boolean getStorageInTable() {
                return false;
            }

            @Override
            public boolean showNotAvailableForSale() {
                return false;
            }
        });
    }

    @Override
    public final void updateGoods() {
        // The adapter is created on the first call; later calls only refresh it through update().
        GoodsTableAdapter adapter = (AnketaTableAdapter)GoodsView.getAdapter();
        if(adapter == null){
            adapter = new AnketaTableAdapter(this);
            GoodsView.setAdapter(adapter);
        }
        else{
            adapter.update();
        }

        View searchButton = findViewById(R.id.buttonFilter);
        // The filter button is tinted with colorSecondary when any of the six filters is on. The
        // low-labels and special flags are nullable Booleans, and null counts as off.
        if(getFilter().getFilterChannel() || getFilter().getFilterColored() || getFilter().getFilterHistory() || getFilter().getFilterPresent() || (getFilter().getFilterLowLabels() != null && getFilter().getFilterLowLabels().booleanValue()) || (getFilter().getFilterSpecial() != null && getFilter().getFilterSpecial().booleanValue()))
        {
            TypedValue typedValue = new TypedValue();
            Resources.Theme theme = getTheme();
            // With resolveRefs set to true, typedValue.data holds the resolved color value used
            // for the tint.
            theme.resolveAttribute(R.attr.colorSecondary, typedValue, true);
            searchButton.setBackgroundTintList(ColorStateList.valueOf(typedValue.data));
        }
        else
        {
            TypedValue typedValue2 = new TypedValue();
            Resources.Theme theme2 = getTheme();
            theme2.resolveAttribute(R.attr.colorPrimary, typedValue2, true);
            searchButton.setBackgroundTintList(ColorStateList.valueOf(typedValue2.data));
        }
    }

    @Override
    public final void updateAnketa()
    {
        TabHost tabHost = (TabHost)findViewById(android.R.id.tabhost);
        // With no form id, the form and goods tabs (positions 1 and 2) are hidden and nothing else
        // happens, so the goods list is not refreshed here.
        if(Doc.ClientAnketaForm.length() == 0)
        {
            tabHost.getTabWidget().getChildTabViewAt(1).setVisibility(View.GONE);
            tabHost.getTabWidget().getChildTabViewAt(2).setVisibility(View.GONE);
            return;
        }

        String body = "";
        boolean useChannels = false;
        String useSegment = "";
        // COALESCE turns a missing UseChannel into 0 and a missing UseSegment into an empty
        // string, so the checks below need no null handling.
        Cursor cursor = Globals.CurrentDatabase.Database.rawQuery("SELECT Body, COALESCE(UseChannel,0), COALESCE(UseSegment,'') FROM Forms WHERE ID=?", new String[] { Doc.ClientAnketaForm });
        // If no form row matches, body stays empty and the method returns at the next check. The
        // tabs then keep whatever visibility they had.
        if (cursor.moveToNext())
        {
            body = cursor.getString(0);
            useChannels = cursor.getInt(1) > 0;
            useSegment = cursor.getString(2);
        }
        cursor.close();
        if(body.length() == 0)
            return;

        if(useChannels)
        {
            // When the form uses channels, the filter is replaced by a copy whose fourth argument
            // is true. All other values are taken from the current filter.
            setFilter(getFilter().copy(getFilter().getFilterPresent(), getFilter().getFilterHasPrice(), getFilter().getFilterHistory(), true, getFilter().getFilterColored(), getFilter().getFilterSpecial(), getFilter().getFilterLowLabels(), getFilter().getFilterGoodGroup(), getFilter().getFilterSpecialItems()));
        }
        if(useSegment.length() > 0)
        {
            GoodGroupWidget widget = findViewById(R.id.widgetFilter);
            FilterGoodGroup filterGoodGroup = widget.get();
            // The form's segment group is applied only when the widget is not showing the "show
            // completed" item. A void group, one that was not found, leaves the widget as it is.
            if(filterGoodGroup.getStr() == null || !filterGoodGroup.getStr().equals(getString(R.string.showCompleted)))
            {
                GoodGroup goodGroup = GoodGroup.load(dbParams, db, useSegment);
                if (!goodGroup.isVoid())
                    widget.set(new FilterGoodGroup(goodGroup, null));
            }
        }
        // Runs after the filter and group changes above so the goods query picks them up.
        updateGoods();

        AnketaWidget anketaWidget = findViewById(R.id.anketaMain);
        ByteArrayInputStream inputStream = null;
        try {
            // The form body is passed to the widget as a stream of its UTF-8 bytes.
            inputStream = new ByteArrayInputStream(body.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException ignored) {}
        try {
            // A MessageException from parsing the form is shown as an alert. Execution then
            // continues, and the saved answers are still loaded.
            anketaWidget.loadForm(inputStream, Doc.ClientAnketaForm != null ? Doc.Client : null);
        }
        catch (MessageException e)
        {
            Log.alertError(this, e);
        }
        // Saved answers go in after the form structure, since they fill the fields that loadForm
        // created.
        anketaWidget.load(Doc.FormAnswer);

        // The form tab is shown only when the form produced child views. The goods tab is shown
        // only when the widget's item form text contains "Cell".
        tabHost.getTabWidget().getChildTabViewAt(1).setVisibility(anketaWidget.getChildCount() == 0 ? View.GONE : View.VISIBLE);
        tabHost.getTabWidget().getChildTabViewAt(2).setVisibility(anketaWidget.getItemForm().contains("Cell") ? View.VISIBLE : View.GONE);
    }

    @Override
    public final void initHelper() {
        // The helper is built with the client returned by getClient() at the moment this is
        // called.
        helper = new DocumentActivityHelper(this, getClient());
    }

    @Override
    public final void resetGoodsAdapter() {
        // The previous adapter is closed before a new one replaces it.
        GoodsTableAdapter old = (GoodsTableAdapter) GoodsView.getAdapter();
        if (old != null) old.close();
        AnketaTableAdapter adapter = new AnketaTableAdapter(this);
        GoodsView.setAdapter(adapter);
     }

    @Override
    public final void onSearchActionView(String query) {

        // The query string is used as a good id. If no such good exists, the method returns and
        // nothing changes.
        DbObject good = Good.load(dbParams, db, query);
        if(good.isVoid())
            return;

        // Fallback group with sort -1, items -1 and an empty parent. It is kept when the good has
        // no group assignment.
        GoodGroup currentGroup = new GoodGroup(dbParams, db, 3);
        currentGroup.set_sort(-1);
        currentGroup.setItems(-1);
        currentGroup.setIdParent("");
        // Picks the good's assigned group with the lowest Sort value, the first row after ORDER BY
        // with LIMIT 1.
        String sqlQuery = "SELECT GoodGroups.ID\n" +
                "FROM GoodGroupAssign\n" +
                "    INNER JOIN GoodGroups ON GoodGroupAssign.GoodGroup=GoodGroups.ID\n" +
                "WHERE Good=?\n" +
                "ORDER BY GoodGroups.Sort\n" +
                "LIMIT 1";
        Cursor curCursor = db.rawQuery(sqlQuery, new String[] { good.Id });
        if(curCursor.moveToFirst())
        {
            currentGroup = GoodGroup.load(dbParams, db, curCursor.getString(0));
        }
        curCursor.close();

        GoodGroupWidget widget = findViewById(R.id.widgetFilter);
        widget.set(new FilterGoodGroup(currentGroup, null));
        updateGoods();

        // Searches the refreshed rows one by one. getItem builds a GoodRow with rest lookups for
        // each position, so the cost grows with the list size.
        int position = -1;
        GoodsTableAdapter adapter = (GoodsTableAdapter) GoodsView.getAdapter();
        for(int i = 0; i < adapter.getItemCount(); ++i)
        {
            GoodRow suggestion = adapter.getItem(i);
            if(suggestion != null && suggestion.getGood().equals(good)) {
                position = i;
                break;
            }
        }
        if (position >= 0) {
            GoodsView.scrollToPosition(position);
            adapter.setSelectedItemIndex(position);
        } else {
            // If the good is not in the group's list, the widget switches to a text filter on the
            // good's description, plus "show all" and "show has count order" items. initCursor
            // then matches that text against Goods.Extra.
            widget.setSpecialItems( new String[] { good.Descr, getString(R.string.showAll), getString(R.string.showHasCountOrder)});
            widget.set(new FilterGoodGroup(null, good.Descr));
            updateGoods();
        }
    }

    @Override
    public final void setDocHeaderVariables(ExpressionEvaluator evaluator) {
        // Variables are registered under the Doc, Client and Firm prefixes, so evaluator
        // expressions can refer to them by prefix and name.
        evaluator.setVariable("Doc", "Descr", Doc.getDocInfo().getDescr());
        evaluator.setVariable("Doc", "Number", Doc.formatDocNumber(true));
        evaluator.setVariable("Doc", "Date", Log.formatDate(this, Doc.getDate()));
        evaluator.setVariable("Doc", "DateLong", Log.formatDateLong(this, Doc.getDate()));
        evaluator.setVariable("Doc", "Comment", Doc.getComment());

        evaluator.setVariable("Doc", "NumberBarcode", Doc.getNumberBarcode());
        evaluator.setVariable("Doc", "ExtId", Doc.getExtId());
        evaluator.setVariable("Doc", "Number2", Doc.getNumberSecondValue());

        // Doc.Client and Doc.Firm are used without null checks, so both must be set before this
        // method runs.
        evaluator.setVariable("Client", "OfficialName", Doc.Client.getInternalProps().getOfficialName());
        evaluator.setVariable("Client", "Address", Doc.Client.getInternalProps().getAddress());
        evaluator.setVariable("Client", "OfficialAddress", Doc.Client.getInternalProps().getOfficialAddress());
        evaluator.setVariable("Client", "PaymentReq", Doc.Client.getInternalProps().getPaymentReq());
        evaluator.setVariable("Client", "INN", Doc.Client.getInternalProps().getInn());
        evaluator.setVariable("Client", "KPP", Doc.Client.getInternalProps().getKpp());
        evaluator.setVariable("Client", "OKPO", Doc.Client.getInternalProps().getOkpo());

        evaluator.setVariable("Client", "GruzopoluchName", Doc.Client.getInternalProps().getGruzopoluch());
        evaluator.setVariable("Client", "GruzOfficialAddress", Doc.Client.getInternalProps().getGruzOfficialAddress());
        evaluator.setVariable("Client", "GruzAddress", Doc.Client.getInternalProps().getGruzAddress());
        evaluator.setVariable("Client", "GruzPaymentReq", Doc.Client.getInternalProps().getGruzPaymentReq());
        evaluator.setVariable("Client", "GruzINN", Doc.Firm.getInternalProps().getGruzINN());
        evaluator.setVariable("Client", "GruzKPP", Doc.Firm.getInternalProps().getGruzKPP());
        evaluator.setVariable("Client", "GruzOKPO", Doc.Firm.getInternalProps().getGruzOKPO());
        // The debt value is parsed as HTML, and only its plain text is stored.
        evaluator.setVariable("Client", "Dolg", Html.fromHtml(Doc.Client.getInternalProps().getDebt()).toString());


        evaluator.setVariable("Firm", "OfficialName", Doc.Firm.getInternalProps().getOfficialName());
        evaluator.setVariable("Firm", "OfficialAddress", Doc.Firm.getInternalProps().getOfficialAddress());
        evaluator.setVariable("Firm", "Address", Doc.Firm.getInternalProps().getOfficialAddress());
        evaluator.setVariable("Firm", "PaymentReq", Doc.Firm.getInternalProps().getPaymentReq());
        evaluator.setVariable("Firm", "INN", Doc.Firm.getInternalProps().getInn());
        evaluator.setVariable("Firm", "KPP", Doc.Firm.getInternalProps().getKpp());
        evaluator.setVariable("Firm", "OKPO", Doc.Firm.getInternalProps().getOkpo());
        evaluator.setVariable("Firm", "Rukovod", Doc.Firm.getInternalProps().getRukovod());
        evaluator.setVariable("Firm", "Bookkeeper", Doc.Firm.getInternalProps().getBookkeeper());
        evaluator.setVariable("Firm", "RegistrationCert", Doc.Firm.getInternalProps().getRegistrationCert());

        evaluator.setVariable("Firm", "GruzOfficialName", Doc.Firm.getInternalProps().getGruzOfficialName());
        evaluator.setVariable("Firm", "GruzOfficialAddress", Doc.Firm.getInternalProps().getGruzOfficialAddress());
        evaluator.setVariable("Firm", "GruzAddress", Doc.Firm.getInternalProps().getGruzOfficialAddress());
        evaluator.setVariable("Firm", "GruzPaymentReq", Doc.Firm.getInternalProps().getGruzPaymentReq());
        evaluator.setVariable("Firm", "GruzINN", Doc.Firm.getInternalProps().getGruzINN());
        evaluator.setVariable("Firm", "GruzKPP", Doc.Firm.getInternalProps().getGruzKPP());
        evaluator.setVariable("Firm", "GruzOKPO", Doc.Firm.getInternalProps().getGruzOKPO());

        // The document's requisites and then the questionnaire answers are added after all the
        // fixed names above.
        setRequisitesToCalculator(Doc.getRequisites(), Doc.getHeaderTable().Id, evaluator, "Doc");
        setAnketaVariables(evaluator, Doc.FormAnswer);
    }


    /**
     * Provides goods rows for the goods tab. The storage settings are read once in the
     * constructor, and the query is built lazily by initCursor.
     */
    public final class AnketaTableAdapter extends ru.pelsatro.documents.AnketaActivity.AnketaTableAdapter {

        /**
         * Read once from the settings and passed to every restsStorage call in getItem.
         */
        public final boolean storageInTable;
        /**
         * The default storage from the settings, or an empty storage object when no default is
         * configured.
         */
        public Storage storageMain;

        public AnketaTableAdapter(AnketaActivity activity) {
            activity.super();
            storageInTable = AgentSettings.hasStorageInBuyTable(db);

            String storageIdMain = AgentSettings.getDefaultStorage(dbParams, db);
            storageMain = Storage.getEmpty(dbParams, db);
            if(storageIdMain != null)
                storageMain = ru.drarilix.multiversion.dbobjects.Storage.load(dbParams, db, storageIdMain);
        }

        @Override
        public final GoodRow getItem(int pos) {
            // The cursor is built on first use. Columns 0 and 1 are Goods.Id and Goods.DESCR, and
            // column 8 is Goods.Color, as listed in initCursor's SELECT.
            if (getGoodsCursor() == null) {
                initCursor();
            }
            getGoodsCursor().moveToPosition(pos);
            Good good = new Good(dbParams, db, getGoodsCursor().getString(0), getGoodsCursor().getString(1));
            GoodRow row;
            if (Doc.Table.containsKey(good.Id)) //Запись может уже быть добавлена в таблицу
                row = Doc.Table.get(good.Id);
            else {
                // A good that is not yet in the document gets a new row with id -1; it is not
                // added to Doc.Table here.
                row = new GoodRow(dbParams, db, -1);
                row.setGood(good);
            }

            DrariLixContext context = contextDrariLix;

            // A firm is passed to the rest lookup only when AgentSettings.isUseFirmInRests returns true;
            // otherwise it gets null.
            Firm firm = AgentSettings.isUseFirmInRests(context.db) ? Doc.Firm : null;
            // Rests are fetched again from the database model for each row rather than taken from
            // the cursor's GoodRest columns.
            Map<String,GoodRest> totalRests = context.getDbModel().getRests(row.getGood(), firm, Doc.getFullId());
            row.setRest(GoodImagesKt.restsStorage(totalRests, row.getStorage(), storageInTable));
            // The total is the sum over every storage returned by the rest lookup.
            row.setRestTotal(GoodRest.sum(totalRests.values()));
            // When the main storage is set to autoselect, its rest is shown as 0 instead of being
            // looked up.
            if(storageMain.isAutoselect())
                row.setRestMainStorage(new Countable(0.0));
            else
                row.setRestMainStorage(GoodImagesKt.restsStorage(totalRests, storageMain, storageInTable));

            // Column 8 is Goods.Color, which sets the row's color.
            updateRowColor(row, getGoodsCursor().getInt(8));
            return row;
        }

        @Override
        public final void initCursor() {
            // Rows with no special color use the theme's colorForeground.
            TypedValue typedValue = new TypedValue();
            Resources.Theme theme = getTheme();
            theme.resolveAttribute(android.R.attr.colorForeground, typedValue, true);
            setDefaultColor(typedValue.data);

            FilterGoodGroup current = ((GoodGroupWidget) findViewById(R.id.widgetFilter)).get();
            HashMap<String,Integer> counts = new HashMap<>();

            // The GoodActions.Doc key is the header table name, an underscore and the number: a
            // table named T with number 15 gives "T_15".
            String docId = Doc.getHeaderTable().Name + "_" + Integer.toString(Doc.getNumber());

            DatabaseParams params = dbParams;
            SQLiteDatabase db = AnketaActivity.this.db;
            String defaultStorage = AgentSettings.getDefaultStorage(params, db);

            // SQLite ?N parameters are 1-based, and each add is followed by ++paramIndex, so each
            // index matches its list position. The order is price type ?1, client ?2, storage ?3
            // and docId ?4, then the group as ?5 if one is selected, then the Extra pattern.
            int paramIndex = 0;
            String priceTypeIndex, storageIndex, goodGroupIndex, clientIndex, docIdIndex;
            ArrayList<String> parameters = new ArrayList<>();
            parameters.add(Globals.CurrentDatabase.getDefaultPriceType());
            priceTypeIndex = Integer.toString(++paramIndex);
            parameters.add(Doc.Client.Id);
            clientIndex = Integer.toString(++paramIndex);
            // A missing or empty default storage is bound as "". The rest subqueries treat "" as
            // all storages, but CurDocActions compares Storage directly with the bound value.
            if(defaultStorage == null || defaultStorage.isEmpty()) {
                parameters.add("");
            }
            else
            {
                parameters.add(defaultStorage);
            }
            storageIndex = Integer.toString(++paramIndex);
            parameters.add(docId);
            docIdIndex = Integer.toString(++paramIndex);
            DbObject goodGroup = current.getGoodGroup();
            if (current.getGoodGroup() != null) {
                parameters.add(goodGroup.Id);
                goodGroupIndex = Integer.toString(++paramIndex);
            }
            else
                goodGroupIndex = "";

            StringBuilder selectSql = new StringBuilder();

            selectSql.append("SELECT Goods.Id, Goods.DESCR,\n");
            selectSql.append("    Units.Id, Units.DESCR, Units.Coef, Units.Weight, Units.Type,\n");
            // Storage rest minus this document's own action counts, so a quantity already entered
            // here is not counted twice.
            selectSql.append("    SUM(COALESCE(GoodRestsStorage.Rest, 0)-COALESCE(CurDocActions.Count, 0)) AS GoodRest,\n");
            selectSql.append("    Goods.Color,\n");
            selectSql.append("    COALESCE(PricesDef.Price, 0),\n");
            selectSql.append("    SUM(COALESCE(GoodRestsTotal.Rest, 0)-COALESCE(CurDocActions.Count, 0)) AS GoodRestTotal,\n");
            selectSql.append("    COALESCE(ClientGoods.Code,''),\n");
            selectSql.append("    GoodRestsTotal.Type AS TypeRest\n");
            selectSql.append("FROM Goods\n");
            // The group join is added only when a group is selected, which is also the only case
            // where goodGroupIndex is set.
            selectSql.append(goodGroupIndex.isEmpty() ? "" : "  INNER JOIN GoodGroupAssign ON (GoodGroupAssign.GoodGroup=?" + goodGroupIndex + ") AND (GoodGroupAssign.Good=Goods.ID)\n");
            // With the "present" filter, the storage-rest join becomes INNER, which drops goods
            // that have no GoodRests row.
            selectSql.append(getFilter().getFilterPresent() ? "  INNER JOIN (\n" : "  LEFT OUTER JOIN (\n");
            selectSql.append("    SELECT GoodRests.Good, SUM(COALESCE(GoodRests.Rest, 0)+COALESCE(GoodActionsTmp.Count, 0)) AS Rest\n");
            selectSql.append("    FROM GoodRests LEFT OUTER JOIN (SELECT Good, SUM(Count) AS Count FROM GoodActions WHERE ?" + storageIndex + "=\"\" OR Storage=?" + storageIndex + " GROUP BY Good) AS GoodActionsTmp ON GoodRests.Good=GoodActionsTmp.Good\n");
            selectSql.append("    WHERE ?" + storageIndex + "=\"\" OR GoodRests.Storage=?" + storageIndex + "\n");
            selectSql.append("    GROUP BY GoodRests.Good) AS GoodRestsStorage ON GoodRestsStorage.Good=Goods.ID\n");
            // Only units with bit 2 set in Type are joined. A good without such a unit is
            // excluded, and a good with several gets one row per unit.
            selectSql.append("  INNER JOIN Units ON (Units.Good=Goods.ID AND Units.Type&2=2)\n");
            selectSql.append("  LEFT OUTER JOIN Prices AS PricesDef ON PricesDef.Good=Goods.ID AND PricesDef.PriceType=?" + priceTypeIndex + "\n");
            selectSql.append("  LEFT OUTER JOIN ClientGoods AS ClientGoods ON ClientGoods.Client=?" + clientIndex + " AND ClientGoods.Good=Goods.ID\n");
            selectSql.append("  LEFT OUTER JOIN (\n");
            selectSql.append("    SELECT GoodRestsTmp.Good, COALESCE(GoodRestsTmp.Rest, 0)+COALESCE(GoodActionsTmp.Count, 0) AS Rest, GoodRestsTmp.Type\n");
            selectSql.append("    FROM (SELECT Good, SUM(Rest) AS Rest, MAX(Type) AS Type FROM GoodRests GROUP BY Good) AS GoodRestsTmp\n");
            selectSql.append("      LEFT OUTER JOIN (SELECT Good, SUM(Count) AS Count FROM GoodActions GROUP BY Good) AS GoodActionsTmp ON (GoodRestsTmp.Good=GoodActionsTmp.Good)\n");
            selectSql.append("    ) AS GoodRestsTotal ON GoodRestsTotal.Good=Goods.ID\n");
            selectSql.append("  LEFT OUTER JOIN (\n");
            selectSql.append("    SELECT Good, SUM(Count) AS Count\n");
            selectSql.append("    FROM GoodActions\n");
            selectSql.append("    WHERE Doc=?" + docIdIndex + " AND Storage=?" + storageIndex + "\n");
            selectSql.append("    GROUP BY Good) AS CurDocActions ON CurDocActions.Good=Goods.ID\n");
            // These four markers are replaced in the final sql string at the end of this method.
            selectSql.append("<ORDERJOIN>\n");
            selectSql.append("<WHERE>\n");
            selectSql.append("GROUP BY Goods.Id,Goods.DESCR,Units.Id,Units.DESCR,Units.Coef, Units.Weight, Units.Type, Goods.Color\n");
            selectSql.append("<HAVING>\n");
            selectSql.append("<ORDER>\n");
            selectSql.append("LIMIT 10000");
            // With the "present" filter on, a good stays only if its storage rest or its total
            // rest type is positive.
            String havingSql = getFilter().getFilterPresent() ? "HAVING 1=1 \n AND (GoodRest>0 OR TypeRest>0)" : "HAVING 1=1 \n";

            // Число фильтров, которым должен удовлетворять товар
            int index = 0;
            // counts records how many active filters each good passes. Only goods whose count
            // reaches index are kept.
            HashMap<String,SalesHelp> salesHelps = getSalesHelps();
            if(getFilter().getFilterHistory())
            {
                index++;
                for(SalesHelp salesHelp : salesHelps.values())
                {
                    // The history filter counts goods whose sales help has a non-empty History or
                    // Plan.
                    if(salesHelp.History.length() == 0 && salesHelp.Plan.length() == 0)
                        continue;

                    String key = salesHelp.GoodId;
                    Integer count = counts.get(key);
                    if (count == null)
                        counts.put(key, 1);
                    else
                        counts.put(key, count + 1);
                }
            }

            if (getFilter().getFilterChannel())
            {
                index++;
                for(SalesHelp salesHelp : salesHelps.values())
                {
                    // The channel filter counts goods whose sales help has Channel set.
                    if (!salesHelp.Channel)
                        continue;
                    String key = salesHelp.GoodId;
                    Integer count = counts.get(key);
                    if (count == null)
                        counts.put(key, 1);
                    else
                        counts.put(key, count + 1);
                }
            }

            String joinSql = "";
            String orderSql = "ORDER BY Goods.Sort";

            // The colored filter drops goods whose Color is 0.
            StringBuilder whereSql = new StringBuilder(getFilter().getFilterColored() ? "WHERE 1=1 \n AND Goods.Color<>0 " : "WHERE 1=1 \n");

            String goodGroupValue = current.getStr();
            // A null group text or "show all" adds no condition. "Show completed" selects the
            // document's filled rows. Any other text becomes a LIKE search on Goods.Extra.
            if(goodGroupValue != null && !goodGroupValue.equals(getString(R.string.showAll))) {
                if(goodGroupValue.equals(getString(R.string.showCompleted))) {

                    boolean exists = false;
                    // Checks whether a header row exists with the negated document number. For
                    // number 15, finding ID -15 makes the join below use Doc=-15, and otherwise
                    // Doc=15.
                    Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM " + Doc.getHeaderTable().Name + " WHERE ID=?", new String[]{Integer.toString(-Doc.getNumber())});
                    if (cursor.moveToFirst()) {
                        exists = cursor.getInt(0) > 0;
                    }
                    cursor.close();

                    joinSql = "  LEFT OUTER JOIN " + Doc.getTableTable().Name + " AS AnketaTable ON ((AnketaTable.Doc=" + Integer.toString(exists ? -Doc.getNumber() : Doc.getNumber()) + ") AND (AnketaTable.Good=Goods.ID)) ";

                    // "Show completed" counts as one more filter, met by goods whose row in
                    // Doc.Table has a non-empty form answer.
                    index++;
                    for(GoodRow goodRow : Doc.Table.values()){
                        if(goodRow.getFormAnswer().length() == 0)
                            continue;
                        String key = goodRow.getGood().Id;
                        Integer count = counts.get(key);
                        if (count == null)
                            counts.put(key, 1);
                        else
                            counts.put(key, count + 1);
                    }

                    // Rows are ordered by the table row's Index. Goods with no row there have a
                    // NULL Index, which SQLite sorts first in ascending order.
                    orderSql = "ORDER BY AnketaTable.[Index]";

                } else {
                    // Spaces become wildcards and the text is lowercased, so "Red apple" gives the
                    // pattern "%red%apple%".
                    parameters.add("%" + goodGroupValue.replace(" ", "%").toLowerCase() + "%");
                    whereSql.append(" AND Goods.Extra LIKE ?" + Integer.toString(++paramIndex) + "\n");
                }
            }

            // The list starts with '' so it is never empty. With history and channel both on,
            // index is 2, so a good counted twice is kept and a good counted once is dropped.
            if (index > 0) {
                StringBuilder addQuery = new StringBuilder(" AND Goods.ID IN (''");
                for (String key : counts.keySet()) {
                    int count = counts.get(key);
                    if (count >= index) {
                        addQuery.append(",'");
                        addQuery.append(key);
                        addQuery.append("'");
                    }
                }
                addQuery.append(")");
                whereSql.append(addQuery);
            }

            // Each rebuild of the cursor clears and collapses the search view.
            if(getSearchView() != null)
            {
                getSearchView().setQuery("",false);
                getSearchView().clearFocus();
                getSearchView().setIconified(true);
            }

            // Only goods marked as available for sale are listed.
            whereSql.append(" AND Goods.IsAvailableForSale=1\n");

            // The markers are filled in, and LIMIT 10000 caps the number of rows the goods cursor
            // can return.
            String sql = selectSql.toString().replace("<ORDERJOIN>", joinSql).replace("<WHERE>", whereSql.toString()).replace("<ORDER>", orderSql).replace("<HAVING>", havingSql);
            setGoodsCursor(Globals.CurrentDatabase.Database.rawQuery(sql, parameters.toArray(new String[parameters.size()])));
        }
    }

}
