package ru.belrorex.communication

import android.content.ContentValues
import java.util.ArrayList
import ru.drarilix.catalog.huawei.R
import ru.drarilix.common.Log
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.communication.IDataExchangeActivity
import ru.drarilix.multiversion.documents.DrariLixContext
import com.huawei.hms.push.AgentSettings.isGoodsInAnketa
import ru.pelsatro.documents.DocInfoFactory

/**
 * Загрузка и выгрузка данных в процессе обмена данными с 1С
 *
 * @constructor Конструктор класса.
 * @param drarilixContext Общий контекст данных.
 * @param activity Активность для вывода хода обмена, может быть null
 */
class DataExchange(drarilixContext: DrariLixContext, activity: IDataExchangeActivity?) : ru.pelsatro.communication.DataExchange(drarilixContext, activity) {
    /**
     * Получить реализацию новую реализацию класс-фабрики структуры для работы с документами данного макета
     * Метод переопределяется в наследниках для работы с альтернативной структурой базы данных
     * @return Новый экземпляр класс-фабрики структуры документов
     */
    override fun getDocInfoFactory(): DocInfoFactory = ru.belrorex.documents.DocInfoFactory()

    /**
     * Формы анкет в данной версии не загружаются
     */
    public override fun importAnketForms() {
    }

    /**
     * Принять из 1С регистр сведений КлиентТовар и сопоставить данные с номенклатурой и клиентами
     */
    fun importClientGoods() {
        importTable(Globals.context.getString(R.string.labelTableLoad) + " " + Globals.context.getString(R.string.clientGoods) + "...",
                "ClientGoods",
                "Client, Good, Code",
                null
        )
    }

    /**
     * Получить из 1С данные по всем клиентам и заполнить таблицу Clients
     */
    public override fun importClients() {
        importTable(Globals.context.getString(R.string.labelTableLoad) + " " + Globals.context.getString(R.string.clients) + "...",
                "Clients",
                "ID,Sort,DESCR,PARENT,Address,Debt,PriceType,Comment,OfficialName,Gruzopoluch,PaymentReq,OfficialAddress,INN,KPP,Color,Label,Discount,Firm,PriceTypeNotEditable,DiscountNotEditable,Phone,OKPO,Form,Latitude,Longitude,IsGroup,Extra,LongDescr,Picture,Email,GruzAddress,GruzOfficialAddress,GruzPaymentReq,IsEndCustomer",
                null
        )
    }

    /**
     * Получить из 1С данные по всем договорам клиентов и заполнить таблицу Contracts
     */
    public override fun importContracts() {
        importTable(Globals.context.getString(R.string.labelTableLoad) + " " + Globals.context.getString(R.string.contracts) + "...",
                "Contracts",
                "ID,Client,Firm,DESCR,PriceType,Debt,Discount,Sort",
                null
        )
    }

    /**
     * Получить из 1С табличные части оснований документов и заполнить таблицу DocReasonTables
     */
    fun importDocReasonTables() {
        importTable(Globals.context.getString(R.string.labelTableLoad) + " " + Globals.context.getString(R.string.goodsDocReason) + "...",
                "DocReasonTables",
                "[Index],Doc,Good,Storage,Count,Unit,PriceType,Coef,Sum,Discount,DiscountSum,MarkingCodes",
                null
        )
    }

    /**
     * Получить из 1С основания документов и заполнить таблицу DocReasons
     */
    public override fun importDocReasons() {
        importTable(Globals.context.getString(R.string.labelTableLoad) + " " + Globals.context.getString(R.string.docReasons) + "...",
                "DocReasons",
                "ID,TableID,DESCR,Firm,Client,Contract,Info,Sum,Extra,Sort,Goods,CreditShipment,DateShipment",
                null
        )
    }

    /**
     * Получить из 1С шапки оснований документов и заполнить таблицу DocReasons67
     */
    fun importDocReasons67() {
        importTable(Globals.context.getString(R.string.labelTableLoad) + " " + Globals.context.getString(R.string.docReason) + "...",
                "DocReasons67",
                "ID,DESCR,Date,Number,TableID,Firm,Client,Contract,Storage,PriceType,Sum,Debt,Comment,Discount,DocType,PaymentType,BankCard,UniqueId",
                null
        )
    }

    /**
     * Получить из 1С анкеты
     */
    public override fun importForms() {
        // The Forms column list depends on isGoodsInAnketa for the current database: UseChannel
        // and UseSegment are loaded only when it returns true.
        if (isGoodsInAnketa(drarilixContext.db)) {
            importTable(Globals.context.getString(R.string.labelTableLoad) + " " + Globals.context.getString(R.string.ankets) + "...",
                    "Forms",
                    "ID,UseChannel,UseSegment,Body",
                    null
            )
        } else {
            importTable(Globals.context.getString(R.string.labelTableLoad) + " " + Globals.context.getString(R.string.ankets) + "...",
                    "Forms",
                    "ID,Body",
                    null
            )
        }
    }

    /** Принять из 1С соответствие позиций номенклатуры группам номенклатуры и пометить группы, в которых есть хотя бы один элемент
     */
    fun importGoodGroupAssign() {
        importTable(Globals.context.getString(R.string.labelTableLoad) + " " + Globals.context.getString(R.string.goodGroupAssign) + "...",
                "GoodGroupAssign",
                "Good,GoodGroup",
                null
        )
        // HasItems is recomputed right after the assignments are loaded, so it reflects the rows
        // just received.
        postprocessGoodGroups()
    }

    /**
     * Получить из 1С данные по всем позициям номенклатуры и заполнить таблицу Goods
     */
    public override fun importGoods() {
        // The array is positional with the column list: 17 entries for 17 columns, and its last
        // value, "1", pairs with IsAvailableForSale. Keep both lists in step when adding or moving
        // a column.
        importTable(Globals.context.getString(R.string.labelTableLoad) + " " + Globals.context.getString(R.string.goods) + "...",
                "Goods",
                "ID,Sort,DESCR,FullName,Fract,PriceEditable,VATValue,Picture,Color,Country,GTD,Form,Extra,LongDescr,CountryCode,IsMarkable,IsAvailableForSale",
                arrayOf(
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "1"
                )
        )
    }

    /**
     * Получить из 1С данные по всем этикеткам
     */
    fun importLabels() {
        importTable(Globals.context.getString(R.string.labelTableLoad) + " " + Globals.context.getString(R.string.labels) + "...",
                "Labels",
                "ID, Good, DESCR, Unit, Storage, Firm",
                null
        )
    }

    /**
     * Получить из 1С данные по всем значениям реквизитов и заполнить таблицу ReqValues
     */
    public override fun importReqValues() {
        importTable(Globals.context.getString(R.string.labelTableLoad) + " " + Globals.context.getString(R.string.reqValues) + "...",
                "ReqValues",
                "ID,Requisite,Link,DESCR,DefaultValue",
                null
        )
    }

    /**
     * Получить из 1С данные по всем остаткам товаров и заполнить таблицу GoodRests
     */
    fun importRests() {
        // Positional with the column list; the only non-empty value, "0", pairs with Type.
        importTable(Globals.context.getString(R.string.labelTableLoad) + " " + Globals.context.getString(R.string.rests) + "...",
                "GoodRests",
                "Good,Storage,Rest,Firm,Type",
                arrayOf(
                        "",
                        "",
                        "",
                        "",
                        "0"
                )
        )
    }

    /**
     * Получить из 1С служебные данные и список отчётов
     */
    public override fun importServiceData() {
        importSystemData()
        importTable(Globals.context.getString(R.string.loadServiceData) + "...",
                "Reports",
                "ID,DESCR,LOADR,PERIODR,UseClient,UseContract,UseGood,UseStorage",
                null
        )
    }

    /**
     * Загрузить остатки из 1С
     */
    public override suspend fun loadFastRests(): Result<Unit> {
        // Without a connection the call fails with NullPointerException, and no request is sent.
        if (comm == null) return Result.failure(NullPointerException())
        // importTable runs only if the request succeeded. An exception it throws becomes a failed
        // Result instead of propagating.
        return sendRequestCheckAnswerResult("FastRests", true).mapCatching {
            // Same columns as importRests, but here Rest also pairs with "0", in addition to Type.
            importTable(Globals.context.getString(R.string.labelTableLoad) + " " + Globals.context.getString(R.string.rests) + "...",
                    "GoodRests",
                    "Good,Storage,Rest,Firm,Type",
                    arrayOf(
                            "",
                            "",
                            "0",
                            "",
                            "0"
                    )
            )
        }.also {
            // A failure from either step is logged and still returned to the caller.
            it.exceptionOrNull()?.run {
                Log.logError(this)
            }
        }
    }

    /**
     * Подготовить к работе данные после импорта/обновления группировок номенклатуры и принадлежности номенклатуры группам
     */
    public override fun postprocessGoodGroups() {
        // Groups without assignments get HasItems = 0, groups with at least one get HasItems = 1.
        drarilixContext.db.execSQL("UPDATE GoodGroups SET HasItems = 0 WHERE NOT EXISTS (SELECT 1 FROM GoodGroupAssign WHERE GoodGroupAssign.GoodGroup = GoodGroups.Id);")
        drarilixContext.db.execSQL("UPDATE GoodGroups SET HasItems = 1 WHERE EXISTS (SELECT 1 FROM GoodGroupAssign WHERE GoodGroupAssign.GoodGroup = GoodGroups.Id);")
    }

    /**
     * Формы анкет в данной версии не обновляются
     */
    public override fun updateAnketForms() {
    }

    /**
     * Обновить из 1С регистр сведений КлиентТовар и сопоставить данные с номенклатурой и клиентами
     */
    fun updateClientGoods() {
        updateTable(Globals.context.getString(R.string.labelTableUpdate) + " " + Globals.context.getString(R.string.clientGoods) + "...",
                "ClientGoods",
                "Client, Good, Code",
                true,
                null
        )
    }

    /**
     * Получить из 1С данные по всем клиентам и заполнить таблицу Clients
     */
    public override fun updateClients() {
        updateTable(Globals.context.getString(R.string.labelTableUpdate) + " " + Globals.context.getString(R.string.clients) + "...",
                "Clients",
                "ID,Sort,DESCR,PARENT,Address,Debt,PriceType,Comment,OfficialName,Gruzopoluch,PaymentReq,OfficialAddress,INN,KPP,Color,Label,Discount,Firm,PriceTypeNotEditable,DiscountNotEditable,Phone,OKPO,Form,Latitude,Longitude,IsGroup,Extra,LongDescr,Picture,Email,GruzAddress,GruzOfficialAddress,GruzPaymentReq,IsEndCustomer",
                true,
                null
        )
    }

    /**
     * Получить из 1С данные по всем договорам клиентов и заполнить таблицу Contracts
     */
    public override fun updateContracts() {
        updateTable(Globals.context.getString(R.string.labelTableUpdate) + " " + Globals.context.getString(R.string.contracts) + "...",
                "Contracts",
                "ID,Client,Firm,DESCR,PriceType,Debt,Discount,Sort",
                true,
                null
        )
    }

    /**
     * Получить из 1С табличные части оснований документов и обновить таблицу DocReasonTables
     */
    fun updateDocReasonTables() {
        updateTable(Globals.context.getString(R.string.labelTableUpdate) + " " + Globals.context.getString(R.string.goodsDocReason) + "...",
                "DocReasonTables",
                "[Index],Doc,Good,Storage,Count,Unit,PriceType,Coef,Sum,Discount,DiscountSum,MarkingCodes",
                true,
                null
        )
    }

    /**
     * Получить из 1С основания документов и заполнить таблицу DocReasons
     */
    public override fun updateDocReasons() {
        // This list stops at Goods: CreditShipment and DateShipment, which importDocReasons loads,
        // are not part of the update.
        updateTable(Globals.context.getString(R.string.labelTableUpdate) + " " + Globals.context.getString(R.string.docReasons) + "...",
                "DocReasons",
                "ID,TableID,DESCR,Firm,Client,Contract,Info,Sum,Extra,Sort,Goods",
                true,
                null
        )
    }

    /**
     * Получить из 1С шапки оснований документов и обновить таблицу DocReasons67
     */
    fun updateDocReasons67() {
        updateTable(Globals.context.getString(R.string.labelTableUpdate) + " " + Globals.context.getString(R.string.docReason) + "...",
                "DocReasons67",
                "ID,DESCR,Date,Number,TableID,Firm,Client,Contract,Storage,PriceType,Sum,Debt,Comment,Discount,DocType,PaymentType,BankCard,UniqueId",
                true,
                null
        )
    }

    /**
     * Обновить из 1С анкеты
     */
    public override fun updateForms() {
        if (isGoodsInAnketa(drarilixContext.db)) {
            updateTable(Globals.context.getString(R.string.labelTableUpdate) + " " + Globals.context.getString(R.string.ankets) + "...",
                    "Forms",
                    "ID,UseChannel,UseSegment,Body",
                    true,
                    null
            )
        } else {
            updateTable(Globals.context.getString(R.string.labelTableUpdate) + " " + Globals.context.getString(R.string.ankets) + "...",
                    "Forms",
                    "ID,Body",
                    true,
                    null
            )
        }
    }

    /** Принять из 1С соответствие позиций номенклатуры группам номенклатуры и пометить группы, в которых есть хотя бы один элемент
     */
    fun updateGoodGroupAssign() {
        // Старые привязки удаляются только для тех позиций, по которым из 1С пришли новые привязки

        drarilixContext.db.run {
            // Every existing assignment is marked OldRow=1 first. Rows written by updateTable get
            // no OldRow from the column list, and the DELETE below relies on them having OldRow
            // NULL. Example: good A had groups G1 and G2, and 1C now sends only A→G3. G1 and G2
            // are then removed for A, while good B, absent from the feed, keeps all its rows.
            execSQL("UPDATE GoodGroupAssign SET OldRow=1")
            updateTable(Globals.context.getString(R.string.labelTableUpdate) + " " + Globals.context.getString(R.string.goodGroupAssign) + "...",
                    "GoodGroupAssign",
                    "Good,GoodGroup",
                    true,
                    null
            )
            // Rows of goods that got no new assignment stay marked OldRow=1; the next call marks
            // every row again anyway.
            execSQL("DELETE FROM GoodGroupAssign WHERE OldRow=1 AND Good IN (SELECT Good FROM GoodGroupAssign WHERE OldRow IS NULL)")
        }
        postprocessGoodGroups()
    }

    /**
     * Получить из 1С данные по всем позициям номенклатуры и заполнить таблицу Goods
     */
    public override fun updateGoods() {
        updateTable(Globals.context.getString(R.string.labelTableUpdate) + " " + Globals.context.getString(R.string.goods) + "...",
                "Goods",
                "ID,Sort,DESCR,FullName,Fract,PriceEditable,VATValue,Picture,Color,Country,GTD,Form,Extra,LongDescr,CountryCode,IsMarkable,IsAvailableForSale",
                true,
                arrayOf(
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "1"
                )
        )
    }

    /**
     * Получить из 1С данные по всем этикеткам
     */
    fun updateLabels() {
        updateTable(Globals.context.getString(R.string.labelTableUpdate) + " " + Globals.context.getString(R.string.labels) + "...",
                "Labels",
                "ID, Good, DESCR, Unit, Storage, Firm",
                true,
                null
        )
    }

    /**
     * Получить из 1С данные по необходимым значениям свойств
     */
    public override fun updateProperties() {
        // A local copy lets the null check smart-cast; the property itself cannot be smart-cast.
        val comm = this.comm
        if (comm != null) {
            // Work is committed and the progress line refreshed every 100 counted records, so a
            // later failure keeps the batches already committed.
            val nSkip = 100
            val propertiesErrors: MutableList<String> = ArrayList()
            // Lines whose PropertyID is listed here skip the UPDATE and go straight to INSERT OR
            // REPLACE.
            val tableKanalSbyta: List<String> = listOf("КаналСбыта")
            val sLabelTableUpdate = Globals.context.getString(R.string.labelTableUpdate) + " " + Globals.context.getString(R.string.properties) + "..."
            val db = drarilixContext.db
            val updateSQL = "INSERT OR REPLACE INTO Properties (PropertyID,TableID,ObjectID,Value) VALUES (?1,?2,?3,?4)"
            val statement = db.compileStatement(updateSQL)
            var n = 0
            var bSuccess = false
            db.beginTransaction()
            val activity = Activity
            try {
            // Reading stops when no more data is present or at the first empty line, which ends
            // the block.
            while (comm.DataPresent()) {
                val sLine: String = comm.ReceiveString()
                if (sLine.isEmpty()) break
                // The limit of 4 keeps any tabs inside the value in fields[3]. The fields are
                // PropertyID, TableID, ObjectID and Value, bound to ?1..?4 in that order.
                val fields = sLine.split('\t', limit = 4).toTypedArray()
                if (tableKanalSbyta.contains(fields[0])) {
                    // Свойства каналов сбыта записываются сразу вставкой, без попытки обновления
                    bSuccess = true
                } else {
                    val values = ContentValues()
                    values.put("Value", fields[3])
                    try {
                        // Here bSuccess means an insert is still needed: it is true only when the
                        // UPDATE matched no row. A matched row counts toward n and skips the
                        // insert below.
                        bSuccess = db.update("Properties", values, "PropertyID = ? AND TableID = ? AND ObjectID = ?", arrayOf(fields[0], fields[1], fields[2])) < 1
                        if (!bSuccess) {
                            ++n
                            // Updated rows are committed in batches the same way as inserted ones
                            // below.
                            if (n % nSkip == 0) {
                                db.setTransactionSuccessful()
                                db.endTransaction()
                                db.beginTransaction()
                                activity?.UpdateLastLine("$sLabelTableUpdate$n ${Globals.context.getString(R.string.recordsCompleted)}")
                            }
                        }
                    } catch (e: Exception) {
                        // A failing UPDATE skips the insert, and the raw line is kept for the
                        // error report.
                        bSuccess = false
                        propertiesErrors.add(sLine)
                    }
                }
                if (bSuccess) {
                    // Вставить новую запись свойства
                    for (i in 0..3) if (i < fields.size) statement.bindString(i + 1, fields[i])
                    try {
                        statement.execute()
                        // n counts updated and inserted rows alike; failed inserts are not
                        // counted.
                        n++
                    } catch (e: Exception) {
                        propertiesErrors.add(sLine)
                    }
                    if (n % nSkip == 0) {
                        db.setTransactionSuccessful()
                        db.endTransaction()
                        db.beginTransaction()
                        activity?.UpdateLastLine("$sLabelTableUpdate$n ${Globals.context.getString(R.string.recordsCompleted)}")
                    }
                }
            }
            // Commits the last partial batch. The statement is closed only after the loop has
            // finished with it.
                db.setTransactionSuccessful()
            } finally {
                db.endTransaction()
                statement.close()
            }
            // The final count ends with a newline, unlike the per-batch progress updates.
            if (activity != null) activity.UpdateLastLine("$sLabelTableUpdate$n ${Globals.context.getString(R.string.recordsCompleted)}\n")
            if (propertiesErrors.size > 0) {
                if (activity != null) activity.AppendText("${propertiesErrors.size} ${Globals.context.getString(R.string.errorsCoountFound)}\n")
                // The log entry is the formatted header for "Properties", followed by each
                // rejected line as received, one per line.
                Log.logError(with(StringBuilder()) {
                    append(String.format(Globals.context.getString(R.string.msgTableLoadError) + "\n", "Properties"))
                    for (i in propertiesErrors.indices) {
                        if (i > 0) this.append('\n')
                        this.append(propertiesErrors[i])
                    }
                    toString()
                })
            }
        }
    }

    /**
     * Получить из 1С данные по всем значениям реквизитов и заполнить таблицу ReqValues
     */
    public override fun updateReqValues() {
        updateTable(Globals.context.getString(R.string.labelTableUpdate) + " " + Globals.context.getString(R.string.reqValues) + "...",
                "ReqValues",
                "ID,Requisite,Link,DESCR,DefaultValue",
                true,
                null
        )
    }

    /**
     * Получить из 1С данные по всем остаткам товаров и заполнить таблицу GoodRests
     */
    fun updateRests() {
        // Rests are fully replaced: all rows are deleted and reloaded with importTable, without
        // the positional values that importRests passes.
        with(drarilixContext.db) {
            execSQL("DELETE FROM GoodRests")
            importTable(Globals.context.getString(R.string.labelTableLoad) + " " + Globals.context.getString(R.string.rests) + "...",
                "GoodRests",
                "Good,Storage,Rest,Firm,Type",
                null
            )
        }
    }
}
