package com.huawei.hms.push

import android.database.sqlite.SQLiteDatabase
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.logging.Level
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.database.DatabaseParams
import ru.drarilix.multiversion.preferences.UserSettings

/**
 * The agent's rights and settings, as the accounting system loads them into the database's
 * Settings table (ID, Value). A right that the table does not hold keeps its default: documents
 * and references are allowed, the other switches are off.
 */
object AgentSettings {

    /** Value of the Settings row [name], or [default] when there is no such row or no database. */
    @JvmStatic
    fun getRight(db: SQLiteDatabase?, name: String, default: String?): String? {
        if (db == null || !db.isOpen) return default
        return try {
            db.rawQuery("SELECT Value FROM Settings WHERE ID=?", arrayOf(name)).use { c ->
                if (c.moveToFirst() && !c.isNull(0)) c.getString(0).trim() else default
            }
        } catch (e: Exception) {
            default
        }
    }

    @JvmStatic
    fun get(db: SQLiteDatabase?, name: String, default: String?): String? = getRight(db, name, default)

    @JvmStatic
    fun getVal(db: SQLiteDatabase?, name: String, default: String?): String? = getRight(db, name, default)

    @JvmStatic
    fun getBooleanSetting(db: SQLiteDatabase?, name: String): Boolean = getRight(db, name, "0") == "1"

    private fun allowed(db: SQLiteDatabase?, name: String) = getRight(db, name, "1") == "1"

    @JvmStatic fun isOrderEnabled(db: SQLiteDatabase?) = allowed(db, "ИспользоватьДокументЗаказ")
    @JvmStatic fun isSaleEnabled(db: SQLiteDatabase?) = allowed(db, "ИспользоватьДокументПродажа")
    @JvmStatic fun isBuyEnabled(db: SQLiteDatabase?) = allowed(db, "ИспользоватьДокументПокупка")
    @JvmStatic fun isPKOEnabled(db: SQLiteDatabase?) = allowed(db, "ИспользоватьДокументПКО")
    @JvmStatic fun isAnketaEnabled(db: SQLiteDatabase?) = allowed(db, "ИспользоватьДокументАнкета")
    @JvmStatic fun isInventoryEnabled(db: SQLiteDatabase?) = allowed(db, "ИспользоватьДокументИнвентаризация")
    @JvmStatic fun isNewClientEnabled(db: SQLiteDatabase?) = allowed(db, "ИспользоватьДокументНовыйКлиент")
    @JvmStatic fun isMovementEnabled(db: SQLiteDatabase?) = allowed(db, "ИспользоватьДокументПеремещение")
    @JvmStatic fun isLoadEnabled(db: SQLiteDatabase?) = allowed(db, "ИспользоватьДокументЗагрузка")
    @JvmStatic fun isUnloadEnabled(db: SQLiteDatabase?) = allowed(db, "ИспользоватьДокументРазгрузка")
    @JvmStatic fun isArchivEnabled(db: SQLiteDatabase?) = allowed(db, "ИспользоватьАрхивОснований")
    @JvmStatic fun isGoodsRefEnabled(db: SQLiteDatabase?) = allowed(db, "ИспользоватьСправочникТовары")
    @JvmStatic fun isRouteShow(db: SQLiteDatabase?) = allowed(db, "ОтображатьМаршрут")
    @JvmStatic fun isCalenderShow(db: SQLiteDatabase?) = allowed(db, "ОтображатьКалендарь")

    @JvmStatic fun isVanSelling(db: SQLiteDatabase?) = getBooleanSetting(db, "РазвознаяТорговля")
    @JvmStatic fun isUseMarks(db: SQLiteDatabase?) = getBooleanSetting(db, "ИспользоватьМаркировку")
    @JvmStatic fun isUseFirmInRests(db: SQLiteDatabase?) = getBooleanSetting(db, "ОстаткиПоФирмам")
    @JvmStatic fun hasStorageInSaleTable(db: SQLiteDatabase?) = getBooleanSetting(db, "СкладВТаблицеПродажи")
    @JvmStatic fun hasStorageInOrderTable(db: SQLiteDatabase?) = getBooleanSetting(db, "СкладВТаблицеЗаказа")
    @JvmStatic fun hasStorageInBuyTable(db: SQLiteDatabase?) = getBooleanSetting(db, "СкладВТаблицеПокупки")
    @JvmStatic fun isGoodsInAnketa(db: SQLiteDatabase?) = getBooleanSetting(db, "ТоварыВАнкете")
    @JvmStatic fun isSendDocsBeforeLoad(db: SQLiteDatabase?) = getBooleanSetting(db, "ОтправлятьДокументыПередЗагрузкой")
    @JvmStatic fun isRestsMustBeTaken(db: SQLiteDatabase?) = getBooleanSetting(db, "ОбязательноПолучатьОстатки")
    @JvmStatic fun isGpsMustBeEnabled(db: SQLiteDatabase?) = getBooleanSetting(db, "ОбязательноВключенныйGPS")
    @JvmStatic fun isGpsDateIgnored(db: SQLiteDatabase?) = getBooleanSetting(db, "НеПроверятьДатуGPS")
    @JvmStatic fun isGpsTimeIgnored(db: SQLiteDatabase?) = getBooleanSetting(db, "НеПроверятьВремяGPS")
    @JvmStatic fun isAgentMustBeNearClient(db: SQLiteDatabase?) = getBooleanSetting(db, "АгентРядомСКлиентом")
    @JvmStatic fun isGetClientCoordinatesEnabled(db: SQLiteDatabase?) = getBooleanSetting(db, "ПолучатьКоординатыКлиентов")
    @JvmStatic fun isPrintedDocsNotEditable(db: SQLiteDatabase?) = getBooleanSetting(db, "ЗапретИзмененияНапечатанных")

    /** The document's own title from the Settings, else the app's string [resId]. */
    @JvmStatic
    fun getDocumentTitle(db: SQLiteDatabase?, resId: Int): String {
        val res = Globals.context.resources
        val title = getRight(db, "НаименованиеДокумента_" + res.getResourceEntryName(resId), "")
        return if (title.isNullOrEmpty()) res.getString(resId) else title
    }

    /** Protocol version of the accounting system, "major.minor.code"; 0.0.0 when unknown. */
    @JvmStatic
    fun getProtocolVersion(db: SQLiteDatabase?): UserSettings.ProtocolVersion {
        val parts = (getRight(db, "ВерсияПротокола", "") ?: "").split('.').map { it.toIntOrNull() ?: 0 }
        return UserSettings.ProtocolVersion(parts.getOrElse(0) { 0 }, parts.getOrElse(1) { 0 }, parts.getOrElse(2) { 0 })
    }

    /** ID of the agent's own storage (van selling), or null when none is set. */
    @JvmStatic
    fun getDefaultStorage(params: DatabaseParams?, db: SQLiteDatabase?): String? =
        getRight(db, "ОсновнойСклад", null)?.takeIf { it.isNotEmpty() }
            ?: params?.Preferences?.getString("DefaultStorage", null)?.takeIf { it.isNotEmpty() }

    /** Price type of the minimal retail price, or null. */
    @JvmStatic
    fun getMRPriceType(db: SQLiteDatabase?): String? = getRight(db, "ТипЦенМРЦ", null)?.takeIf { it.isNotEmpty() }

    @JvmStatic
    fun getStartNumber(db: SQLiteDatabase?, prefix: String): Int =
        getRight(db, "НачальныйНомер_$prefix", "0")?.toIntOrNull() ?: 0

    @JvmStatic
    fun getSettingsPassword(db: SQLiteDatabase?): String = getRight(db, "ПарольНастроек", "") ?: ""

    /** java.util.logging level from which the error log is sent; OFF when not set. */
    @JvmStatic
    fun getLogLevel(db: SQLiteDatabase?): Int =
        getRight(db, "УровеньЖурнала", null)?.toIntOrNull() ?: Level.OFF.intValue()

    @JvmStatic
    fun getWorkTimeStart(db: SQLiteDatabase?): Calendar? = time(getRight(db, "НачалоРабочегоДня", null))

    @JvmStatic
    fun getWorkTimeEnd(db: SQLiteDatabase?): Calendar? = time(getRight(db, "ОкончаниеРабочегоДня", null))

    private fun time(s: String?): Calendar? {
        if (s.isNullOrEmpty()) return null
        val d = runCatching { SimpleDateFormat("HH:mm", Locale.US).parse(s) }.getOrNull() ?: return null
        return Calendar.getInstance().apply { time = d }
    }
}
