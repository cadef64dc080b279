/*
 * Reads and edits the app's SQLite data for a sales catalog: goods pages with prices, stock rests,
 * the goods group tree, and the order being built. Every query goes through the db and dbParams
 * held by contextDrariLix. Catalog pages are built by prepareGoodsQuery and read by loadGoodsPage
 * into ItemInfo rows, which returns the last GoodsKey so the next call can continue after it. The
 * order being built is the set of Orders rows with Sent=0 and BackgroundSend=0; the cart loaders
 * and the cleanup methods all select by that pair of flags.
 */
package ru.belrorex.database

import android.database.Cursor
import android.database.sqlite.SQLiteCursor
import android.os.Parcel
import android.os.Parcelable
import java.util.Locale
import ru.drarilix.multiversion.database.Countable
import ru.drarilix.multiversion.database.GoodRest
import ru.drarilix.multiversion.database.Many
import ru.drarilix.multiversion.database.Uncountable
import ru.drarilix.multiversion.dbobjects.Client
import ru.drarilix.multiversion.dbobjects.Contract
import ru.drarilix.multiversion.dbobjects.DocReason
import ru.drarilix.multiversion.dbobjects.Firm
import ru.drarilix.multiversion.dbobjects.Good
import ru.drarilix.multiversion.dbobjects.GoodGroup
import ru.drarilix.multiversion.dbobjects.GoodUnit
import ru.drarilix.multiversion.dbobjects.PriceType
import ru.drarilix.multiversion.dbobjects.Storage
import ru.drarilix.multiversion.documents.DrariLixContext
import ru.drarilix.multiversion.utils.cursorToSequence
import ru.drarilix.common.Log
import com.huawei.hms.push.AgentSettings
import ru.belrorex.documents.saleorder.OrderDocument

/**
 * Adds catalog, rest and cart queries to the parent DbModel; the getRest and getRests overrides
 * replace the parent's rest lookups.
 */
open class DbModel(contextDrariLix: DrariLixContext) : ru.pelsatro.database.DbModel(contextDrariLix) {

    /**
     * Position of the last row of a goods page: key1 is the text of the active sort expression
     * (column 0) and key2 the Sort column (column 1), both bound back as query arguments and cast
     * to numbers.
     */
    class GoodsKey(val key1: String, val key2: String) : Parcelable {

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Two keys are equal only when both strings match, so pages that end on the same sort
         * value but a different Sort are told apart.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is GoodsKey) return false

            if (key1 != other.key1) return false
            if (key2 != other.key2) return false

            return true
        }

        /**
         * Combines both strings the same way equals compares them, so equal keys always give equal
         * hashes.
         */
        override fun hashCode(): Int {
            var result = key1.hashCode()
            result = 31 * result + key2.hashCode()
            return result
        }

        override fun toString(): String {
            return "GoodsKey(key1=$key1, key2=$key2)"
        }

        /**
         * Writes key1 then key2; createFromParcel reads them back in the same order.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(key1)
            parcel.writeString(key2)
        }

        companion object {
            @JvmField val CREATOR: Parcelable.Creator<GoodsKey> =
                object : Parcelable.Creator<GoodsKey> {
                    override fun createFromParcel(parcel: Parcel): GoodsKey {
                        // Reads key1 then key2 in the order writeToParcel wrote them; both are
                        // non-null strings, so the asserts hold for parcels this class wrote.
                        return GoodsKey(parcel.readString()!!, parcel.readString()!!)
                    }

                    override fun newArray(size: Int): Array<GoodsKey?> {
                        return arrayOfNulls(size)
                    }
                }
        }
    }

    /** Order of the goods pages. */
    enum class SortType { Standard, StockFirst, PriceInc, PriceDec }

    /**
     * An SQL sort expression and its direction, ASC or DESC; both the page's start condition and
     * its ORDER BY are built from one instance, so they always agree.
     */
    private data class SQLSort(
        val key: String,
        val direction: String
    )

    /**
     * Builds one page of available goods with keyset paging: rows start at startKey, are ordered
     * by the chosen sort and then by Sort, and are cut to pageSize. Optional filters add a group
     * subtree join, a text match and a link to DocReasonTables, all joined with AND.
     */
    private fun prepareGoodsQuery(
        priceType: PriceType,
        groupID: String?,
        textSearch: String?,
        docReasons: Boolean,
        sortType: SortType,
        startKey: GoodsKey?,
        pageSize: Int
    ): Cursor {

        /**
         * The default price type; its ID becomes ?1 and selects the PricesDefault join, while
         * priceType becomes ?2 for PricesClient.
         */
        val deliveryAddresses = PriceType.getDefault(contextDrariLix.dbParams, contextDrariLix.db)

        // аргументы запроса (соответствуют элементам ?1, ?2, ...)
        val args = ArrayList<String>()

        args.add(deliveryAddresses.Id) // 1: ID адреса доставки
        args.add(priceType.Id) // 2: цена для клиента/контракта/адреса доставки

        // сортировка
        val sql_sort = sortType.let { st ->
            when (st) {
                // Catalog order: Sort ascending, with Sort again as the tie breaker.
                SortType.Standard -> SQLSort("Sort", "ASC")
                // (Color==0) is 0 for rows whose Color is not 0, so in ascending order those rows
                // come before rows with Color 0.
                SortType.StockFirst -> SQLSort("(Color==0)", "ASC")
                // The client price is used when present, else the default price, else 0, so goods
                // without any price sort first.
                SortType.PriceInc -> SQLSort("COALESCE(PricesClient.Price, PricesDefault.Price, 0)", "ASC")
                // The start value for this case is 100000000 instead of 0, because a descending
                // page must begin at or below the start key.
                SortType.PriceDec -> SQLSort("COALESCE(PricesClient.Price, PricesDefault.Price, 0)", "DESC")
            }
        }

        // ключ следующей страницы
        val sortKey1 = startKey?.key1 ?: (if(sortType == SortType.PriceDec) "100000000" else "0")
        /**
         * Becomes ?3, the first key the page starts from.
         */
        args.add(sortKey1)
        /**
         * Without a start key Sort starts at 0; with one it holds the Sort of the previous page's
         * last row.
         */
        val sortKey2 = startKey?.key2 ?: "0"

        // временные варианты запроса, если нужно регулировать каждую часть отдельно
        val prefJoins = ArrayList<String>()
        /**
         * Filters collected here are joined with AND, so each one narrows the page further.
         */
        val prefWheres = ArrayList<String>()
        val prefOrders = ArrayList<String>()

        // сортировка: первый ключ
        val sortKey1_where = sql_sort.run {
            // args holds three items at this point, so the condition binds ?3; with key Sort and
            // start 15 the ASC form is Sort>=CAST(?3 AS NUMBER).
            val index = args.size
            if (direction == "ASC")
                "$key>=CAST(?$index AS NUMBER)"
            else
                "$key<=CAST(?$index AS NUMBER)"
        }.also {prefWheres.add(it)}

        // сортировка: второй ключ
        args.add(sortKey2)
        /**
         * ?4 holds the second key. Rows whose first key equals ?3 must also have Sort above ?4;
         * without a start key this condition admits every row. Both key conditions must hold,
         * because they are joined with AND.
         */
        val sortKey2_where = "(${if (startKey == null) "1" else "0"} OR ${sql_sort.key}<>CAST(?${args.size - 1} AS NUMBER) OR Sort>CAST(?${args.size} AS NUMBER))".also { prefWheres.add(it) }

        // сортировка: все ключи
        sql_sort.run { "$key $direction" }.also { prefOrders.add(it) }
        "Sort".also{ prefOrders.add(it) }

        // группа
        groupID?.let { groupID ->
            args.add(groupID)
            """
                    INNER JOIN GoodGroupAssign ON GoodGroupAssign.Good=Goods.ID AND GoodGroupAssign.GoodGroup IN (
                        WITH RECURSIVE
                            groups(ID, Parent, DESCR) AS (
                                SELECT ID, Parent, DESCR FROM GoodGroups WHERE ID=?${args.size}
                                UNION ALL
                                SELECT GoodGroups.ID, GoodGroups.Parent, GoodGroups.DESCR FROM GoodGroups, groups WHERE GoodGroups.Parent=groups.ID
                            )
                            SELECT ID FROM groups
                        )
                    """
        }?.also {prefJoins.add(it)}

        // текст (поиск)
        textSearch?.also { textSearch ->
            args.add("%" + textSearch.replace(" ","%").lowercase(Locale.getDefault()) + "%")
            "Goods.Extra LIKE ?${args.size}".also {prefWheres.add(it)}
        }

        // привязанные к основанию
        if(docReasons) {
            "Goods.ID IN (SELECT DISTINCT Good FROM DocReasonTables)".also {prefWheres.add(it)}
        }

        /**
         * Group join, if any; empty when no group was given.
         */
        val joins = prefJoins.joinToString("\n")
        /**
         * Always holds at least the two key conditions, so the WHERE clause is never empty.
         */
        val wheres = prefWheres.joinToString(" AND ")
        val orders = prefOrders.joinToString(", ")

        /**
         * Columns are read by position in loadGoodsPage: 0 sort value, 1 Sort, 2 ID, 3 DESCR, 4
         * default price, 5 client price, 6 Units.Coef, 7 manufacturer. Units are joined only where
         * Type has bit 2 set.
         */
        val q = """
                SELECT ${sql_sort.key}, Sort,
                    Goods.ID, Goods.DESCR,
                    PricesDefault.Price AS PriceDefault, PricesClient.Price AS PriceClient,
                    Units.Coef,
                    Properties.Value AS Manufacturer
                FROM Goods
                    LEFT OUTER JOIN Prices AS PricesDefault ON PricesDefault.Good=Goods.ID AND PricesDefault.PriceType=?1 
                    LEFT OUTER JOIN Prices AS PricesClient ON PricesClient.Good=Goods.ID AND PricesClient.PriceType=?2
                    LEFT OUTER JOIN Units ON Units.Good=Goods.ID AND (Units.Type & 2) == 2
                    LEFT OUTER JOIN Properties ON
                        Properties.PropertyID='Производитель'
                            AND Properties.TableID=4
                            AND Properties.ObjectID=Goods.ID
                    $joins                     
                WHERE $wheres
                    AND Goods.IsAvailableForSale<>0
                ORDER BY $orders
                LIMIT $pageSize
            """
        /**
         * Arguments are bound in list order, so each ?N written above matches the item added at
         * position N.
         */
        val c = contextDrariLix.db.rawQuery(q, args.toTypedArray())
        return c
    }

    /**
     * Checks each line of the unsent order and collects goods that are no longer available for
     * sale or whose unit row for that good is gone. The set keeps each good once even when it
     * fails both checks or appears on several lines.
     */
    fun deleteDisappearedGoods() {
        // список удаленных товаров в ЗНН
        val deletedGoods = LinkedHashSet<String>()

        contextDrariLix.db.rawQuery(
            """
                SELECT Good, Unit
                FROM OrderTables
                    INNER JOIN Orders ON Orders.ID=OrderTables.Doc AND Orders.Sent=0 AND Orders.BackgroundSend=0
            """, null
        ).use { c ->
            while (c.moveToNext()) {
                // Column 0 is the good ID and column 1 the unit ID of one order line.
                val good = c.getString(0)
                val unit = c.getString(1)

                // A count of 0 means no Goods row with this ID is still available for sale.
                contextDrariLix.db.rawQuery(
                    "SELECT COUNT(ID) FROM Goods WHERE ID=?1 AND IsAvailableForSale<>0",
                    arrayOf(good)
                ).use { c2 ->
                    if (c2.moveToNext())
                        if (c2.getInt(0) == 0)
                            deletedGoods.add(good)
                }

                // The unit must exist with this ID and belong to this good; a unit ID that belongs
                // to another good counts as missing.
                contextDrariLix.db.rawQuery("SELECT COUNT(ID) FROM Units WHERE ID=?1 AND Good=?2", arrayOf(unit, good)).use {
                    c2 ->
                    if (c2.moveToNext())
                        if (c2.getInt(0) == 0)
                            deletedGoods.add(good)
                }
            }
        }

        // удаляем
        for (good in deletedGoods) {
            // The delete removes that good's rows from unsent orders only.
            contextDrariLix.db.execSQL("DELETE FROM OrderTables WHERE Good=? AND Doc IN (SELECT ID FROM Orders WHERE Sent=0 AND BackgroundSend=0)", arrayOf(good))
        }
    }

    /**
     * Removes the unsent order and its lines.
     */
    fun deleteNotSentOrders() {
        val dbParams = contextDrariLix.dbParams
        // Lines go first, because their subquery finds the unsent orders through the Orders rows
        // that the next statement deletes.
        dbParams.Database!!.execSQL("DELETE FROM OrderTables WHERE Doc IN (SELECT ID FROM Orders WHERE Sent=0 AND BackgroundSend=0)")
        // Deletes only orders with both flags 0, so sent or background-sent orders stay.
        dbParams.Database!!.execSQL("DELETE FROM Orders WHERE Sent=0 AND BackgroundSend=0")
    }

    /**
     * For each sent order, deletes it if DocReason.getAll returns an entry whose Id equals the
     * order's ExtId; otherwise the order saves its DocReason67 mark.
     */
    fun deleteOrdersWithReceivedDocReasons() {
        val dbParams = contextDrariLix.dbParams
        val db = contextDrariLix.db

        // IDs of all orders with Sent=1; no other flag is checked.
        val docsId_Sent = ArrayList<Int>()

        // Reads the IDs into a list first so the cursor is closed before any order is loaded or
        // changed.
        db.rawQuery("SELECT ID FROM Orders WHERE Sent=1", emptyArray()).use { c ->
            while (c.moveToNext()) {
                val id_Doc = c.getInt(0)
                docsId_Sent.add(id_Doc)
            }
        }

        // Client, contract and firm are built from fixed arguments and passed to DocReason.getAll,
        // together with 14.
        val client = Client(dbParams, db)

        val contract = Contract(dbParams, db, "", "", "", "")

        val firm = Firm(dbParams, db, "", "")

        // получаем чистый список документов с основаниями
        val docs_withDocReason67 = DocReason.getAll(contextDrariLix, null, client, contract, firm, 14)
        // Maps each entry by Id so each order's ExtId is looked up with one key check.
        val docs_withDocReason67_Map = docs_withDocReason67.associateBy{ it.Id }

        // Holds the Number of each matched order; the deletes below match these values against
        // Orders.ID and OrderTables.Doc.
        val docsDeleted = ArrayList<Int>()

        // проверяем каждый заказ
        docsId_Sent.map{ OrderDocument.Load(contextDrariLix, it) }.forEach {
            // map on the list loads every order before forEach starts checking them.
            if(it.ExtId in docs_withDocReason67_Map) {
                // вариант 1: для заказа есть запись в DocReasonTables
                docsDeleted.add(it.Number)
            } else {
                // вариант 2: для заказа нет записи в DocReasonTables
                // тогда сохраняем признак DocReason67
                it.saveDocReason67()
            }
        }

        // удаляем
        for(docId in docsDeleted) {
            // The order row is deleted, then the lines whose Doc equals the same value.
            contextDrariLix.db.execSQL("DELETE FROM Orders WHERE ID=?", arrayOf(docId))
            contextDrariLix.db.execSQL("DELETE FROM OrderTables WHERE Doc=?", arrayOf(docId))
        }
    }

    /**
     * Returns every goods group as ID and DESCR, with no parent filter or ordering.
     */
    fun getAllGoodGroups(): Sequence<GoodGroup> {
        val q = """
                SELECT ID, DESCR FROM GoodGroups                
            """
        val c = contextDrariLix.db.rawQuery(q, null)
        // Column 0 is passed as the ID and column 1 as the description of each group.
        return cursorToSequence(c) { GoodGroup(contextDrariLix.dbParams, contextDrariLix.db, it.getString(0), it.getString(1)) }
    }

    /**
     * Returns every row of Goods, available for sale or not, as ID and DESCR.
     */
    fun getAllGoods(): Sequence<Good> {
        val q = """
                SELECT ID, DESCR FROM Goods                
            """
        val c = contextDrariLix.db.rawQuery(q, null)
        return cursorToSequence(c) { Good(contextDrariLix.dbParams, contextDrariLix.db, it.getString(0), it.getString(1)) }
    }

    /**
     * Collects every picture file name used by any good, each name once, in first-seen order.
     */
    fun getAllGoodsPhotos(): Array<String> {
        val q = """
                SELECT DISTINCT Picture FROM Goods                
            """
        val pictures = LinkedHashSet<String>()
        val c = contextDrariLix.db.rawQuery(q, null)
        while(c.moveToNext()) {
            // имена файлов разделены символом \u001F
            val picturesPart = c.getString(0).split('\u001F').filter {
                it.isNotBlank()
            }
            // The LinkedHashSet drops names already added from other goods.
            pictures.addAll(picturesPart)
        }
        c.close()
        return pictures.toTypedArray()
    }

    /**
     * Counts all Goods rows, available for sale or not.
     */
    fun getGoodCount(): Int {
        val q = """
                SELECT COUNT(*) FROM Goods                
            """
        val c = contextDrariLix.db.rawQuery(q, null)
        val counts = ArrayList<Int>()
        while (c.moveToNext()) {
            counts.add(c.getInt(0))
        }
        c.close()
        // COUNT(*) returns exactly one row, so the list holds one value and first() returns it.
        return counts.first()
    }

    /**
     * Returns the manufacturer value of the good, or an empty string when it has no such property
     * row.
     */
    fun getGoodManufacturer(good: Good): String {
        val q = """
                SELECT Value
                FROM Properties
                WHERE PropertyID='Производитель'
                    AND TableID=4
                    AND ObjectID=?
            """
        // Returning from inside use still closes the cursor, because use closes it in a finally
        // block.
        contextDrariLix.db.rawQuery(q, arrayOf(good.Id)).use { c ->
            if (c.moveToNext()) {
                return c.getString(0)
            }
        }
        return ""
    }

    /**
     * Returns a rest for each of the given goods found in Goods, keyed by good ID, optionally
     * limited to one storage and one firm.
     */
    fun getGoodsRests55(goods: Array<Good>, storage: Storage?, firm: Firm?): Map<String, GoodRest> {
        // список ID для условия IN ('...','...'), кавычки экранируются
        val good = goods.joinToString("','") { it.Id.replace("'", "''") }
        // The firm filter is used only when this setting is on; otherwise the firm is ignored even
        // when given.
        val useFirm = AgentSettings.isUseFirmInRests(contextDrariLix.db)
        // An empty string turns a filter off, because each condition reads (Column=?N OR ?N = '').
        val firmStr = if(useFirm) { firm?.Id ?: "" } else { "" }
        // A null storage gives an empty string, so rests of all storages are added up.
        val storageStr = storage?.Id ?: ""
        // ?1 - склад, ?2 - фирма
        val q = """
                SELECT
                    Goods.Id, 
                    SUM(COALESCE(GoodRestsStorage.Rest, 0)-COALESCE(CurDocActions.Count, 0)) AS GoodRest,
                    MAX(GoodRestsStorage.Type)
                FROM Goods
                  LEFT OUTER JOIN (
                    SELECT GoodRests.Good, SUM(COALESCE(GoodRests.Rest, 0)+COALESCE(GoodActionsTmp.Count, 0)) AS Rest, MAX(GoodRests.Type) AS Type
                    FROM GoodRests
                       LEFT OUTER JOIN (
                          SELECT Good, SUM(Count) AS Count
                          FROM GoodActions
                          WHERE (Storage=?1 OR ?1 = '')
                                AND (Firm=?2 OR ?2 = '')
                          GROUP BY Good) AS GoodActionsTmp ON GoodRests.Good=GoodActionsTmp.Good
                    WHERE (GoodRests.Storage=?1 OR ?1 = '')
                        AND (GoodRests.Firm=?2 OR ?2 = '')
                    GROUP BY GoodRests.Good) AS GoodRestsStorage ON GoodRestsStorage.Good=Goods.ID
                  LEFT OUTER JOIN (
                    SELECT Good, SUM(Count) AS Count
                    FROM GoodActions
                    WHERE (Storage=?1 OR ?1 = '')
                        AND (Firm=?2 OR ?2 = '')
                    GROUP BY Good) AS CurDocActions ON CurDocActions.Good=Goods.ID
                WHERE Goods.Id IN ('${good}')
                GROUP BY Goods.Id"""
        // Keeps goods in the order rows are read.
        val result = LinkedHashMap<String, GoodRest>()
        contextDrariLix.db.rawQuery(q, arrayOf(storageStr, firmStr)).use {
            while(it.moveToNext()) {
                // Column 2 is the highest stored Type among the good's rest rows, and column 1 the
                // summed rest.
                val restType = it.getInt(2)
                val restValue = it.getDouble(1)
                // Types 0 and 1 carry the amount, 2 and 3 give an Uncountable without one, and any
                // other type is read as Countable.
                result[it.getString(0)] = when(restType) {
                    0 -> Countable(restValue)
                    1 -> Many(restValue)
                    2 -> Uncountable()
                    3 -> Uncountable()
                    else -> Countable(restValue)
                }
            }
        }
        return result
    }

    /**
     * Returns the ancestors of a group ordered from the top of the tree down to its direct parent,
     * without the group itself.
     */
    fun getGroupParents(item: GoodGroup): Array<GoodGroup> {
        // A group with no parent gives an empty ID, and the query stops at an empty ID, so such a
        // group has no ancestors.
        val parent = item.parent?.Id ?: ""
        // The seed row is the group itself; each step adds the row of the previous row's parent.
        // UNION drops repeated rows, so a loop in the parent links ends instead of recursing
        // forever. OFFSET 1 removes the seed, and at most 10 ancestors are kept.
        val q = """
                WITH RECURSIVE parents(Parent, Id, Descr) AS (
                    VALUES(?1, ?2, ?3)
                    UNION
                    SELECT GoodGroups.Parent, GoodGroups.ID, GoodGroups.DESCR
                    FROM GoodGroups, parents
                    WHERE GoodGroups.ID=parents.Parent AND GoodGroups.ID!=''
                )
                SELECT Id, Descr
                FROM parents
                LIMIT 10 OFFSET 1 
            """
        // ?1 parent ID, ?2 group ID, ?3 description, the same order as VALUES in the seed row.
        val c = contextDrariLix.db.rawQuery(q, arrayOf(parent, item.Id, item.Descr))
        val result = ArrayList<GoodGroup>()
        while(c.moveToNext()) {
            result.add(GoodGroup(contextDrariLix.dbParams, contextDrariLix.db, c.getString(0), c.getString(1)))
        }
        c.close()
        // Rows climb from the parent to the top; for C under B under A the rows are B, A, and
        // reversing gives A, B.
        return result.reversed().toTypedArray()
    }

    /**
     * Returns only the direct children of idParent, ordered by Sort.
     */
    fun getGroups(idParent: String): Array<GoodGroup> {
        val q = """
                SELECT ID, DESCR
                FROM GoodGroups
                WHERE PARENT=?1
                ORDER BY Sort
            """
        val c = contextDrariLix.db.rawQuery(q, arrayOf(idParent))
        val r = ArrayList<GoodGroup>()
        while (c.moveToNext()) {
            r.add(GoodGroup(contextDrariLix.dbParams, contextDrariLix.db, c.getString(0), c.getString(1)))
        }
        c.close()
        return r.toTypedArray()
    }

    /**
     * Adds stored rests and action counts for one good per storage, leaving out actions of
     * document skipDocId, and merges the storages with GoodRest.sum.
     */
    override fun getRest(good: Good, storage: Storage?, firm: Firm?, skipDocId: String, includeInOtherDocs: Boolean): GoodRest {
        // ?1 good, ?2 document to skip, ?3 storage, ?4 firm; an empty ?3 or ?4 turns that filter
        // off. Action rows have Type 0, so MAX(Type) keeps the type of the stored rests.
        val q = """
            SELECT Storage, SUM(Rest), MAX(Type)
            FROM (
                SELECT GoodRests.Storage, SUM(COALESCE(GoodRests.Rest, 0)) AS Rest, MAX(GoodRests.Type) AS Type
                FROM GoodRests
                WHERE GoodRests.Good = ?1 AND (?3='' OR GoodRests.Storage=?3) AND (?4='' OR GoodRests.Firm=?4)
                GROUP BY GoodRests.Storage

                UNION ALL
            
                SELECT GoodActions.Storage, SUM(COALESCE(GoodActions.Count, 0)) AS Rest, 0 AS Type
                FROM GoodActions
                WHERE GoodActions.Good = ?1 AND (?3='' OR GoodActions.Storage=?3) AND (?4='' OR GoodActions.Firm=?4) AND GoodActions.Doc!=?2
                GROUP BY GoodActions.Storage
            )
            GROUP BY Storage
            """
        val list = ArrayList<GoodRest>()
        // A null storage or firm becomes an empty string, which removes that filter.
        contextDrariLix.db.rawQuery(q, arrayOf(good.Id, skipDocId, storage?.Id ?:"", firm?.Id ?: "")).use {
            while(it.moveToNext()) {
                val restType = it.getInt(2)
                val restValue = it.getDouble(1)
                list.add(when(restType) {
                    0 -> Countable(restValue)
                    1 -> Many(restValue)
                    2 -> Uncountable()
                    3 -> Uncountable()
                    else -> Countable(restValue)
                })
            }
        }
        // One GoodRest is built per storage row, and an empty list is passed when nothing matched.
        return GoodRest.sum(list)
    }

    /**
     * Returns the rest of one good in each storage, keyed by storage ID, from stored rests plus
     * action counts outside document skipDocId.
     */
    override fun getRests(good: Good, firm: Firm?, skipDocId: String): Map<String, GoodRest> {

        val result = HashMap<String, GoodRest>()

        // An empty firm ID turns off the firm filter on action rows through ?3=''.
        val firm_str = firm?.Id ?: ""

        // Stored rests are limited by firm unless ?4 is 1, and actions by firm unless ?3 is empty;
        // both sets are summed per storage. With no firm, stored 10 and actions -2 in one storage
        // give 8.
        val q = """
            SELECT Storage, SUM(Rest), MAX(Type)
            FROM(
                SELECT GoodRests.Storage AS Storage, COALESCE(GoodRests.Rest, 0) AS Rest, GoodRests.Type AS Type
                FROM GoodRests
                WHERE GoodRests.Good = ?1 AND (?4=1 OR GoodRests.Firm=?3)
            
                UNION ALL
            
                SELECT GoodActions.Storage, COALESCE(GoodActions.Count, 0), 0 AS Type
                FROM GoodActions
                WHERE GoodActions.Good = ?1 AND (?3='' OR GoodActions.Firm=?3) AND GoodActions.Doc!=?2
            )
            GROUP BY Storage
        """
        // ?4 is 1 with no firm, so the stored rests of every firm count; bound as a number, which ?4=1 compares with
        contextDrariLix.db.rawQueryWithFactory({ _, driver, table, query ->
            query.bindLong(4, if (firm_str.isEmpty()) 1 else 0); SQLiteCursor(driver, table, query)
        }, q, arrayOf(good.Id, skipDocId, firm_str), null).use {
            // Each row is one storage, so the map gets each storage key once.
            while (it.moveToNext()) {
                val storage = it.getString(0)
                val rest = it.getDouble(1)
                val restType = it.getInt(2)
                val goodRest = when(restType) {
                    0 -> Countable(rest)
                    1 -> Many(rest)
                    2 -> Uncountable()
                    3 -> Uncountable()
                    else -> Countable(rest)
                }

                // HashMap keeps no order of storages.
                result[storage] = goodRest
            }
        }

        return result
    }

    /**
     * True only when the total rest of the good over all storages and firms is above 0; a total of
     * 0 or below gives false.
     */
    fun isGoodInStock(good: Good): Boolean {
        // Stored rests only; GoodActions are not counted here.
        contextDrariLix.db.rawQuery("SELECT SUM(Rest) FROM GoodRests WHERE Good=?", arrayOf(good.Id)).use {
            if(it.moveToNext()) {
                val rest = it.getDouble(0)
                if(rest>0) { return true }
            }
        }
        return false
    }

    /**
     * One catalog row passed between screens: the good, its manufacturer, and the default and
     * client prices, either of which can be null.
     */
    class ItemInfo(val good: Good, val manufacturer: String, val priceDefault: Double?, val priceClient: Double?) : Parcelable {
        override fun describeContents(): Int {
            return 0
        }

        /**
         * The reader in createFromParcel depends on this exact order: good, manufacturer, then
         * each price.
         */
        override fun writeToParcel(out: Parcel, i: Int) {
            out.writeParcelable(good, i)
            out.writeString(manufacturer)

            // Each price is written as a flag 0 or 1, with the double following only after a 1;
            // null default and client 5.0 gives 0, 1, 5.0.
            if (priceDefault == null) {
                out.writeInt(0)
            } else {
                out.writeInt(1)
                out.writeDouble(priceDefault)
            }

            if (priceClient == null) {
                out.writeInt(0)
            } else {
                out.writeInt(1)
                out.writeDouble(priceClient)
            }
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<ItemInfo> = object : Parcelable.Creator<ItemInfo> {
                // Reads the flag before each price and reads the double only when the flag is not
                // 0, matching writeToParcel.
                override fun createFromParcel(parcel: Parcel): ItemInfo {
                    return ItemInfo(
                        parcel.readParcelable<Good>(Good::class.java.classLoader)!!,
                        parcel.readString()!!,
                        parcel.readInt().let { h -> if (h == 0) null else parcel.readDouble() },
                        parcel.readInt().let { h -> if (h == 0) null else parcel.readDouble() }
                    )
                }

                override fun newArray(size: Int): Array<ItemInfo?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    // товар + единица + количество + цена
    data class ShoppingCartItem(val good: Good, val manufacturer: String, val unit: GoodUnit, val count: Double, val basepriceNoDiscount: Double, val basepriceWithDiscount: Double) : Parcelable {
        override fun describeContents(): Int {
            return 0
        }

        /**
         * Fields are written in constructor order, and createFromParcel reads them back in that
         * same order.
         */
        override fun writeToParcel(out: Parcel, i: Int) {
            out.writeParcelable(good, i)
            out.writeString(manufacturer)
            out.writeParcelable(unit, i)
            out.writeDouble(count)
            out.writeDouble(basepriceNoDiscount)
            out.writeDouble(basepriceWithDiscount)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<ShoppingCartItem> = object : Parcelable.Creator<ShoppingCartItem> {
                // Good and unit are read with their own class loaders; the three doubles follow in
                // the order count, base price without discount, base price with discount.
                override fun createFromParcel(parcel: Parcel): ShoppingCartItem {
                    return ShoppingCartItem(
                        parcel.readParcelable<Good>(Good::class.java.classLoader)!!,
                        parcel.readString()!!,
                        parcel.readParcelable<GoodUnit>(GoodUnit::class.java.classLoader)!!,
                        parcel.readDouble(),
                        parcel.readDouble(),
                        parcel.readDouble()
                    )
                }

                override fun newArray(size: Int): Array<ShoppingCartItem?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    /**
     * Loads one catalog page of ItemInfo and returns it together with the key of its last row;
     * passing that key back as startKey continues the list after it.
     */
    fun loadGoodsPage(
        groupID: String?,
        // по какой группе делать выборку товаров
        textSearch: String?,
        // если null - то не ищем по наименованию
        docReasons: Boolean,
        // если true - то выбираются только привязанные к основанию
        sort: SortType,
        priceType: PriceType,
        // по какой цене фильтровать
        percDiscount: Double,
        startKey: GoodsKey?,
        pageSize: Int
    ): LazyAdapter.LoadResult {

        // The cursor is closed by readCursor after all rows are read.
        val c = prepareGoodsQuery(priceType, groupID, textSearch, docReasons, sort, startKey, pageSize)

        // ключ последней прочитанной записи
        var lastKey: GoodsKey? = null

        // lastKey is overwritten on each row, so it ends as the key of the last row, and stays
        // null when the page is empty.
        val resultData = readCursor(c) {
            // сохраняем ключи для возможной выгрузки следующей страницы
            GoodsKey(it.getString(0), it.getString(1)).also { key ->
                lastKey = key
            }

            // читаем данные
            val goodInfo = ItemInfo(
                Good(contextDrariLix.dbParams, contextDrariLix.db, it.getString(2), it.getString(3)),
                 it.getString(7) ?: "",
                 it.getDouble(4) * it.getDouble(6),
                Log.applyDiscount(
                    (it.getDouble(5).let {h -> if(h>0) h else it.getDouble(4)}),
                    percDiscount) * it.getDouble(6)
            )

            // The default price is multiplied by Units.Coef. A client price above 0 is used for
            // the second price, otherwise the default; it passes through Log.applyDiscount with
            // percDiscount and is then multiplied by Coef. Client 0, default 120, Coef 10 gives
            // 1200 and applyDiscount(120, percDiscount) times 10.
            goodInfo
        }

        // вернем ключи + считанные из БД данные
        return LazyAdapter.LoadResult(resultData, lastKey)
    }

    // загрузка текущих товаров из документа
    fun loadShoppingCart(client: Client, priceType: PriceType): Array<ShoppingCartItem> {
        // Returns the lines of the unsent order with their prices, in line index order.
        val params = contextDrariLix.dbParams
        // Its ID is bound as ?1 for PricesDefault, and priceType as ?2 for PricesClient.
        val deliveryAddresses = PriceType.getDefault(params, contextDrariLix.db)

        // The inner joins leave out lines whose good or unit row is missing. Columns by position:
        // 0 good, 1 DESCR, 2 unit, 3 count, 4 client price, 5 default price, 6 manufacturer.
        val c = contextDrariLix.db.rawQuery(
            """
                SELECT
                    OrderTables.Good,
                    Goods.DESCR,
                    OrderTables.Unit,
                    OrderTables.Count,
                    PricesClient.Price AS PriceClient,
                    PricesDefault.Price AS PriceDefault,
                    Properties.Value AS Manufacturer
                FROM OrderTables
                    INNER JOIN Orders ON Orders.ID=OrderTables.Doc
                    INNER JOIN Goods ON OrderTables.Good=Goods.ID
                    INNER JOIN Units ON OrderTables.Good=Units.Good AND OrderTables.Unit=Units.ID
                    LEFT OUTER JOIN Prices AS PricesDefault ON PricesDefault.Good=OrderTables.Good AND PricesDefault.PriceType=?1 
                    LEFT OUTER JOIN Prices AS PricesClient ON PricesClient.Good=OrderTables.Good AND PricesClient.PriceType=?2 
                    LEFT OUTER JOIN Properties ON
                        Properties.PropertyID='Производитель'
                            AND Properties.TableID=4
                            AND Properties.ObjectID=Goods.ID
               WHERE Orders.Sent=0 AND Orders.BackgroundSend=0
               ORDER BY OrderTables.[Index]
            """,
            arrayOf(
                deliveryAddresses.Id,
                priceType.Id
            )
        )
        // The client price is used when above 0, otherwise the default, and passes through
        // Log.applyDiscount with the client's discount, or 0.0 when it has none.
        return readCursor(c, {
            ShoppingCartItem(
                Good(params, contextDrariLix.db, it.getString(0), it.getString(1)),
                it.getString(6) ?: "",
                GoodUnit(params, contextDrariLix.db, it.getString(0), it.getString(2), "", 0.0, 0.0, 0, "", ""),
                it.getDouble(3),
                it.getDouble(5),
                Log.applyDiscount(
                    it.getDouble(4).let{h -> if(h>0) h else it.getDouble(5)},
                    client.discount?.discount ?: 0.0)
            )
        }).toTypedArray()
    }

    // загрузка текущего документа из таблицы Orders
    fun loadShoppingCartOrder(): OrderDocument? {
        // Returns the first unsent order, or null when there is none; LIMIT 1 makes the list hold
        // at most one ID.
        val c = contextDrariLix.db.rawQuery("SELECT ID FROM Orders WHERE Sent=0 AND BackgroundSend=0 LIMIT 1", emptyArray())

        val orderIds = ArrayList<Int>()
        while(c.moveToNext()) {
            val orderId = c.getInt(0)
            orderIds.add(orderId)
        }
        c.close()

        // The return inside let leaves the method with the loaded order.
        return orderIds.firstOrNull()?.let {
            return OrderDocument.Load(contextDrariLix, it)
        }
    }

    /**
     * Sets client as the client of each order that has another one.
     */
    fun replaceDocsClient(client: Client) {
        // There is no Sent filter, so sent orders are changed too; ?1 is bound once and used in
        // both places.
        contextDrariLix.db.execSQL("UPDATE Orders SET Client=?1 WHERE Client!=?1", arrayOf(client.Id))
    }

    companion object {
        /**
         * Applies fn to each row in order, then closes the cursor; the cursor must not have been
         * moved before this call.
         */
        private fun <T> readCursor(c: Cursor, fn: (c: Cursor) -> T): ArrayList<T> {
            val result = ArrayList<T>()
            while(c.moveToNext()) {
                result.add(fn(c))
            }
            c.close()
            return result
        }
    }
}
