/*
 * Supplies the inventory goods list. `initCursor` builds one SQL query over goods, units, prices,
 * storage rests and total rests, using the activity's document, filter widget and filter flags.
 * `getItem` turns each cursor row into a GoodRow, reusing the document's own row when the good is
 * already in it. `getCellText` adds three column kinds on top of the base adapter, and
 * `onRowClick` opens the item editor for the tapped row. The adapter keeps the activity and a main
 * storage chosen once at construction; its cursor is opened on the first `getItem` when none
 * exists.
 */
package ru.belrorex.documents;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.navigation.NavArgumentKt;

import com.huawei.hms.push.AgentSettings;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;


import kotlin.text.GoodImagesKt;

import okhttp3.RequestBody;

import ru.drarilix.catalog.huawei.R;
import ru.drarilix.common.Log;
import ru.drarilix.multiversion.Globals;
import ru.drarilix.multiversion.database.Countable;
import ru.drarilix.multiversion.database.DatabaseParams;
import ru.drarilix.multiversion.database.GoodRest;
import ru.drarilix.multiversion.dbobjects.FilterGoodGroup;
import ru.drarilix.multiversion.dbobjects.Firm;
import ru.drarilix.multiversion.dbobjects.Good;
import ru.drarilix.multiversion.dbobjects.GoodUnit;
import ru.drarilix.multiversion.dbobjects.Storage;
import ru.drarilix.multiversion.documents.GoodRow;
import ru.drarilix.multiversion.documents.DrariLixContext;
import ru.drarilix.multiversion.documents.SalesHelp;
import ru.drarilix.print.fr_driver.webkassa.ReqControlTape;
import ru.pelsatro.dbwidgets.GoodGroupWidget;
import ru.pelsatro.documents.orderitem.OrderItemActivityCompose;

public final class InventoryTableAdapter55 extends ru.pelsatro.documents.InventoryActivity.InventoryTableAdapter {
    public final InventoryActivity activity;
    /**
     * Storage whose rests fill `restMainStorage`. It is the empty storage unless AgentSettings
     * names a default one.
     */
    public Storage storageMain;

    public InventoryTableAdapter55(InventoryActivity inventoryActivity) {
        // The base adapter is an inner class of the base activity, so its constructor needs this
        // enclosing instance.
        inventoryActivity.super();
        this.activity = inventoryActivity;
        DatabaseParams dbParams = inventoryActivity.dbParams;
        SQLiteDatabase db = inventoryActivity.db;
        this.storageMain = Storage.getEmpty(dbParams, db);
        String defaultStorage = AgentSettings.getDefaultStorage(dbParams, db);
        if (defaultStorage != null) {
            this.storageMain = ru.drarilix.multiversion.dbobjects.Storage.load(dbParams, db, defaultStorage);
        }
    }

    /**
     * `getCashbox` gives the column key and `getToken` an optional prefix. The three keys matched
     * here return text, and any other key goes to the base adapter.
     */
    @Override
    public final String getCellText(ReqControlTape reqControlTape, GoodRow goodRow) {
        InventoryActivity inventoryActivity = this.activity;
        String token = reqControlTape.getToken();
        switch (reqControlTape.getCashbox()) {
            // Purchase-price column, empty unless `showPurchase`. With a prefix, it is formatted
            // without cents through Formatter; without one, through `GoodRow.FormatSum`.
            case "<Цена закупочная>":
                if (inventoryActivity.showPurchase) {
                    Double purchasePrice = goodRow.getMRPrice();
                    if (token.length() > 0) {
                        return token + " " + ru.drarilix.common.Formatter.formatSumWithoutCents(inventoryActivity.contextDrariLix, purchasePrice.doubleValue(), false);
                    } else {
                        return GoodRow.FormatSum(purchasePrice);
                    }
                }
                return "";
            // Rest summed over every storage, as `getItem` sets it.
            case "<НаличиеВсеСкл>":
                return GoodRow.FormatCount(goodRow, goodRow.getRestTotal());
            // Markup as a share of the selling price: price 120 and purchase 90 give (120 − 90) ×
            // 100 / 120 = 25%. A purchase price of 0 or less leaves it at 0.
            case "<% наценки>":
                if (inventoryActivity.showPurchase) {
                    Double mRPrice = goodRow.getMRPrice();
                    double markup = 0.0d;
                    if (mRPrice.doubleValue() > 0.0d) {
                        double price = goodRow.getPrice();
                        markup = ((price - mRPrice.doubleValue()) * 100) / price;
                    }
                    if (token.length() > 0) {
                        return token + " " + GoodRow.FormatSum(Double.valueOf(markup)) + "%";
                    } else {
                        return GoodRow.FormatSum(Double.valueOf(markup)) + "%";
                    }
                }
                return "";
        }
        return super.getCellText(reqControlTape, goodRow);
    }

    /**
     * Cursor column indexes must match the SELECT list in `initCursor`: 0 good id, 2–6 unit
     * fields, 7 color, 8 price, 9 unit code, 12 PurchasePrice and 13 BarCode.
     */
    @Override
    public final GoodRow getItem(int position) {
        if (getGoodsCursor() == null) {
            initCursor();
        }
        getGoodsCursor().moveToPosition(position);
        InventoryActivity inventoryActivity = this.activity;
        DatabaseParams dbParams = inventoryActivity.dbParams;
        SQLiteDatabase db = inventoryActivity.db;
        Good good = Good.load(dbParams, db, getGoodsCursor().getString(0));
        GoodRow goodRow;
        // A good already in the document returns the document's own row, so the rest values set
        // below are written into that row and entered counts show in the list.
        if (inventoryActivity.Doc.getTable().containsKey(good.Id)) {
            goodRow = (GoodRow) inventoryActivity.Doc.getTable().get(good.Id);
        } else {
            // Otherwise a detached row with -1 is filled from the cursor. The cursor price is per
            // base unit and is scaled by the unit coef: 50 × 12 = 600.
            goodRow = new GoodRow(dbParams, db, -1);
            goodRow.setGood(good);
            String unitId = getGoodsCursor().getString(2);
            String unitDescr = getGoodsCursor().getString(3);
            double coef = getGoodsCursor().getDouble(4);
            double weight = getGoodsCursor().getDouble(5);
            int unitType = getGoodsCursor().getInt(6);
            String unitCode = getGoodsCursor().getString(9);
            String barCode = getGoodsCursor().getString(13);
            goodRow.setUnit(new GoodUnit(dbParams, db, good.Id, unitId, unitDescr, coef, weight, unitType, unitCode, barCode));
            goodRow.setPrice(getGoodsCursor().getDouble(8) * goodRow.getUnit().get_coef());
        }
        DrariLixContext drariLixContext = inventoryActivity.contextDrariLix;
        // Firm is passed to `getRests` only when AgentSettings enables firm in rests; otherwise it
        // is null.
        Firm firm = AgentSettings.isUseFirmInRests(drariLixContext.db) ? inventoryActivity.Doc.getFirm() : null;
        Map<String, GoodRest> rests = drariLixContext.getDbModel().getRests(goodRow.getGood(), firm, inventoryActivity.Doc.getFullId());
        goodRow.setRest(GoodImagesKt.restsStorage(rests, goodRow.getStorage(), false));
        // `restTotal` sums every storage in the map, while `rest` covers only the row's own
        // storage.
        goodRow.setRestTotal(GoodRest.sum(rests.values()));
        Storage storage = this.storageMain;
        // For an autoselect main storage, the main-storage rest is set to 0 instead of being read
        // from the map.
        if (storage.isAutoselect()) {
            goodRow.setRestMainStorage(new Countable(0.0));
        } else {
            goodRow.setRestMainStorage(GoodImagesKt.restsStorage(rests, storage, false));
        }
        inventoryActivity.updateRowColor(goodRow, getGoodsCursor().getInt(7));
        // Column 12 is PurchasePrice in the query, scaled by the unit coef like the price.
        goodRow.setPriceMinRec(getGoodsCursor().getDouble(12) * goodRow.getUnit().get_coef());
        return goodRow;
    }

    /**
     * Each argument is added to `args` and referenced by its 1-based ?N marker, so one value can
     * appear several times. The text markers <ORDERJOIN>, <WHERE>, <HAVING> and <ORDER> are filled
     * once all filters are known.
     */
    @Override
    public final void initCursor() {
        InventoryActivity inventoryActivity = this.activity;
        GoodGroupWidget goodGroupWidget = (GoodGroupWidget) inventoryActivity.findViewById(R.id.widgetFilter);
        FilterGoodGroup filterGoodGroup = goodGroupWidget.get();
        // number of active filters each good has passed
        HashMap<String, Integer> passedFilters = new HashMap<>();
        String priceTypeId = inventoryActivity.Doc.getPriceType().Id;
        // Same Name_number form as ID_DOC in `onRowClick`; CurDocActions matches it against
        // GoodActions.Doc.
        String idDoc = inventoryActivity.Doc.getHeaderTable().Name + "_" + Integer.toString(inventoryActivity.Doc.getNumber());
        // query arguments; each index is the 1-based position of the argument just added
        ArrayList<String> args = new ArrayList<>();
        args.add(priceTypeId);
        // The resulting markers are: price type ?1, default price type ?2, client ?3, storage ?4,
        // document id ?5, then the group ?6 when set. The purchase price type is therefore ?6 or
        // ?7.
        String priceTypeIndex = Integer.toString(args.size());
        args.add(Globals.CurrentDatabase.getDefaultPriceType());
        String defPriceTypeIndex = Integer.toString(args.size());
        args.add(inventoryActivity.Doc.getDocClient().Id);
        String clientIndex = Integer.toString(args.size());
        if (inventoryActivity.Doc.getStorage() == null || inventoryActivity.Doc.getStorage().isVoid()) {
            // An empty storage id makes the ?N='' tests true, so the storage rests cover all
            // storages.
            args.add("");
        } else {
            args.add(inventoryActivity.Doc.getStorage().Id);
        }
        String storageIndex = Integer.toString(args.size());
        args.add(idDoc);
        String idDocIndex = Integer.toString(args.size());
        String groupIndex = "";
        if (filterGoodGroup.getGoodGroup() != null) {
            args.add(filterGoodGroup.getGoodGroup().Id);
            groupIndex = Integer.toString(args.size());
        }
        SQLiteDatabase db = inventoryActivity.db;
        String mRPriceType = AgentSettings.getMRPriceType(db);
        // Without an MR price type, the purchase-price column reads the document's price type.
        args.add(mRPriceType == null ? inventoryActivity.Doc.getPriceType().Id : mRPriceType);
        String purchasePriceTypeIndex = Integer.toString(args.size());
        // GoodRest and GoodRestTotal subtract this document's own actions (CurDocActions) from the
        // storage rest and the total rest.
        StringBuilder queryBuilder = new StringBuilder("SELECT Goods.Id, Goods.DESCR||' '||COALESCE(ClientGoods.Code,''),\n    Units.Id, Units.DESCR, Units.Coef, Units.Weight, Units.Type,\n    Goods.Color,\n    COALESCE(PricesSel.Price, PricesDef.Price, 0),\n    COALESCE(Units.Code,''),\n    SUM(COALESCE(GoodRestsStorage.Rest, 0)-COALESCE(CurDocActions.Count, 0)) AS GoodRest,\n    SUM(COALESCE(GoodRestsTotal.Rest, 0)-COALESCE(CurDocActions.Count, 0)) AS GoodRestTotal,\n    PricesPurchase.Price AS PurchasePrice,\n    Units.BarCode,\n    GoodRestsTotal.TypeRest AS TypeRest\nFROM Goods\n");
        if (!groupIndex.isEmpty()) {
            queryBuilder.append("  INNER JOIN GoodGroupAssign ON (GoodGroupAssign.GoodGroup=?" + groupIndex + ") AND (GoodGroupAssign.Good=Goods.ID)\n");
        }
        // Only units with bit 2 of Type set are listed, giving one row per such unit.
        queryBuilder.append("  INNER JOIN Units ON (Units.Good=Goods.ID AND Units.Type&2=2)\n");
        // With the present filter, the storage-rest join is inner, so goods with no rests or
        // actions there drop out. The HAVING below also requires GoodRest > 0 or TypeRest > 0.
        queryBuilder.append(inventoryActivity.getFilterPresent() ? "  INNER JOIN (\n" : "  LEFT OUTER JOIN (\n");
        queryBuilder.append("    SELECT GoodRestsActions.Good, SUM(COALESCE(GoodRestsActions.Rest, 0)+COALESCE(GoodRestsActions.Actions, 0)) AS Rest\n    FROM (\n        SELECT Good, Rest AS Rest, NULL AS Actions\n        FROM GoodRests\n");
        queryBuilder.append("        WHERE ?" + storageIndex + "='' OR Storage=?" + storageIndex + "\n");
        queryBuilder.append("        UNION ALL\n        SELECT Good, NULL, Count\n        FROM GoodActions\n");
        queryBuilder.append("        WHERE (?" + storageIndex + "='' OR Storage=?" + storageIndex + ")\n");
        queryBuilder.append("    ) AS GoodRestsActions\n    GROUP BY Good) AS GoodRestsStorage ON GoodRestsStorage.Good=Goods.ID\n");
        queryBuilder.append("  LEFT OUTER JOIN Prices AS PricesSel ON PricesSel.Good=Goods.ID AND PricesSel.PriceType=?" + priceTypeIndex + "\n");
        queryBuilder.append("  LEFT OUTER JOIN Prices AS PricesDef ON PricesDef.Good=Goods.ID AND PricesDef.PriceType=?" + defPriceTypeIndex + "\n");
        queryBuilder.append("  LEFT OUTER JOIN ClientGoods AS ClientGoods ON ClientGoods.Client=?" + clientIndex + " AND ClientGoods.Good=Goods.ID\n");
        queryBuilder.append("  LEFT OUTER JOIN (\n    SELECT GoodRestsTmp.Good, COALESCE(GoodRestsTmp.Rest, 0)+COALESCE(GoodActionsTmp.Count, 0) AS Rest, TypeRest\n    FROM (SELECT Good, SUM(Rest) AS Rest, MAX(Type) AS TypeRest FROM GoodRests GROUP BY Good) AS GoodRestsTmp\n      LEFT OUTER JOIN (SELECT Good, SUM(Count) AS Count FROM GoodActions GROUP BY Good) AS GoodActionsTmp ON (GoodRestsTmp.Good=GoodActionsTmp.Good)\n    ) AS GoodRestsTotal ON GoodRestsTotal.Good=Goods.ID\n  LEFT OUTER JOIN (\n    SELECT Good, SUM(Count) AS Count\n    FROM GoodActions\n");
        queryBuilder.append("    WHERE Doc=?" + idDocIndex + " AND Storage=?" + storageIndex + "\n");
        queryBuilder.append("    GROUP BY Good) AS CurDocActions ON CurDocActions.Good=Goods.ID\n");
        queryBuilder.append("  LEFT OUTER JOIN Prices AS PricesPurchase ON PricesPurchase.Good=Goods.ID AND PricesPurchase.PriceType=?" + purchasePriceTypeIndex + "\n");
        queryBuilder.append(" <ORDERJOIN><WHERE> GROUP BY Goods.Id,Goods.DESCR,Units.Id,Units.DESCR,Units.Coef, Units.Weight, Units.Type,COALESCE(PricesSel.Price,PricesDef.Price,0), Goods.Color,COALESCE(Units.Code,'')\n <HAVING><ORDER>");
        String having = inventoryActivity.getFilterPresent() ? "HAVING 1=1\n AND (GoodRest>0 OR TypeRest>0)" : "HAVING 1=1\n";
        int filterCount = 0;
        // Each SalesHelp with Channel set adds one pass to its good, and the channel filter counts
        // as one active filter.
        if (inventoryActivity.getFilterChannel()) {
            for (SalesHelp salesHelp : (Collection<SalesHelp>) inventoryActivity.getSalesHelps().values()) {
                if (salesHelp.Channel) {
                    Integer passed = passedFilters.get(salesHelp.GoodId);
                    passedFilters.put(salesHelp.GoodId, passed != null ? Integer.valueOf(passed.intValue() + 1) : 1);
                }
            }
            filterCount = 1;
        }
        String where = inventoryActivity.getFilterColored() ? "WHERE 1=1\n AND Goods.Color<>0 " : "WHERE 1=1\n";
        String filterText = filterGoodGroup.getStr();
        String order = "ORDER BY Goods.Sort\nLIMIT 10000";
        String join = "";
        // Filter text other than showAll chooses between the entered-quantity view and a text
        // search.
        if (filterText != null && !filterText.equals(inventoryActivity.getString(R.string.showAll))) {
            if (filterText.equals(inventoryActivity.getString(R.string.showHasCountInventory))) {
                // If a header row with the negated document number exists, the order table is
                // joined on the negated number, otherwise on the positive one. The list is then
                // ordered by that table's Index, which also drops the LIMIT.
                Cursor countCursor = db.rawQuery("SELECT COUNT(*) FROM " + inventoryActivity.Doc.getHeaderTable().Name + " WHERE ID=?", new String[]{Integer.toString(-inventoryActivity.Doc.getNumber())});
                boolean current = countCursor.moveToFirst() && countCursor.getInt(0) > 0;
                countCursor.close();
                join = "  LEFT OUTER JOIN " + inventoryActivity.Doc.getTableTable().Name + " AS OrderTable ON ((OrderTable.Doc=" + Integer.toString(current ? -inventoryActivity.Doc.getNumber() : inventoryActivity.Doc.getNumber()) + ") AND (OrderTable.Good=Goods.ID)) ";
                filterCount++;
                // rows with any data entered in the document
                for (GoodRow goodRow : (Collection<GoodRow>) inventoryActivity.Doc.getTable().values()) {
                    if (goodRow.getCount() > 0.0d || goodRow.getPrice() > 0.0d || goodRow.getRequisites().length() > 0) {
                        Integer passed = passedFilters.get(goodRow.getGood().Id);
                        passedFilters.put(goodRow.getGood().Id, passed != null ? Integer.valueOf(passed.intValue() + 1) : 1);
                    }
                }
                order = "ORDER BY OrderTable.[Index]";
            } else {
                // Spaces become wildcards and the text is lowercased, so "Milk 1L" gives
                // "%milk%1l%". Its marker is the index of the argument just added.
                args.add("%" + filterText.replace(" ", "%").toLowerCase() + "%");
                where = where + " AND Goods.Extra LIKE ?" + Integer.toString(args.size()) + "\n";
            }
        }
        // only goods that passed every active filter
        if (filterCount > 0) {
            // With the channel and quantity filters both on, `filterCount` is 2, so a good needs
            // two passes. The leading '' keeps the IN list valid when no good qualifies. Good ids
            // are written into the SQL as literals, not as arguments.
            StringBuilder idList = new StringBuilder(" AND Goods.ID IN (''");
            for (String goodId : passedFilters.keySet()) {
                Integer passed = passedFilters.get(goodId);
                if (passed != null && passed.intValue() >= filterCount) {
                    idList.append(",'");
                    idList.append(goodId);
                    idList.append("'");
                }
            }
            idList.append(")");
            where = where + idList.toString();
        }
        if (inventoryActivity.getSearchView() != null) {
            inventoryActivity.getSearchView().setQuery("", false);
            inventoryActivity.getSearchView().clearFocus();
            inventoryActivity.getSearchView().setIconified(true);
        }
        where = where + " AND Goods.IsAvailableForSale=1\n";
        String query = queryBuilder.toString().replace("<WHERE>", where).replace("<HAVING>", having).replace("<ORDER>", order).replace("<ORDERJOIN>", join);
        // The query runs on `Globals.CurrentDatabase`, not on the activity's `db` field.
        setGoodsCursor(Globals.CurrentDatabase.Database.rawQuery(query, args.toArray(new String[args.size()])));
    }

    /**
     * Stores the tapped position and row in the activity and opens OrderItemActivityCompose with
     * request code 1; a null row stops here.
     */
    @Override
    public final void onRowClick(int position) {
        InventoryActivity inventoryActivity = this.activity;
        inventoryActivity.setEditPosition(position);
        inventoryActivity.setEditRow(getItem(position));
        if (inventoryActivity.getEditRow() == null) {
            return;
        }
        GoodUnit goodUnit = inventoryActivity.getEditRow().getUnit();
        Log.assertTrue("unit is null", true);
        Intent intent = new Intent();
        intent.setClass(Globals.context, OrderItemActivityCompose.class);
        intent.setAction("EditRow");
        intent.putExtra("GOOD", inventoryActivity.getEditRow().getGood().Id);
        intent.putExtra("COUNT", inventoryActivity.getEditRow().getCount());
        intent.putExtra("UNIT_ID", goodUnit.Id);
        intent.putExtra("PRICE_TYPE_ID", inventoryActivity.Doc.getPriceType().Id);
        double price = inventoryActivity.getEditRow().getPrice();
        double coef = goodUnit.get_coef();
        // The row price is per chosen unit, so it is divided back to a base-unit price: 600 / 12 =
        // 50. A coef of 0 sends the row price unchanged.
        if (coef != 0.0d) {
            price /= coef;
        }
        intent.putExtra("BASE_PRICE", price);
        // The client-facing, client-rest, history-plan, rest and bonus options are all off for
        // inventory, and rows with zero count are still shown.
        intent.putExtra("USE_CLIENT_FACING", false);
        intent.putExtra("USE_CLIENT_REST", false);
        intent.putExtra("USE_HISTORY_PLAN", false);
        intent.putExtra("USE_REST", false);
        intent.putExtra("USE_BONUS", false);
        intent.putExtra("SHOW_ZERO_COUNT", true);
        // All four editable flags follow `Doc.Editable()`, so a read-only document opens a
        // read-only editor.
        intent.putExtra("PRICE_EDITABLE", inventoryActivity.Doc.Editable());
        intent.putExtra("TYPE_PRICE_EDITABLE", inventoryActivity.Doc.Editable());
        intent.putExtra("DISCOUNT_EDITABLE", inventoryActivity.Doc.Editable());
        intent.putExtra("EDITABLE", inventoryActivity.Doc.Editable());
        intent.putExtra("TABLE_ID", 38);
        intent.putExtra("REQUISITES", inventoryActivity.getEditRow().getRequisites());
        intent.putExtra("CLIENT_ID", inventoryActivity.Doc.getDocClient().Id);
        // A document without a storage sends an empty storage id.
        intent.putExtra("STORAGE_ID", inventoryActivity.Doc.getStorage() != null ? inventoryActivity.Doc.getStorage().Id : "");
        intent.putExtra("STORAGE_IN_TABLE", false);
        intent.putExtra("ID_DOC", inventoryActivity.Doc.getHeaderTable().Name + "_" + Integer.toString(inventoryActivity.Doc.getNumber()));
        inventoryActivity.startActivityForResult(intent, 1);
    }
}
