/*
 * Represents one client row as a database object that can also own photos. The extra columns are
 * read by one query the first time internalProps is used and are then kept in _internalProps.
 * Parceling writes that cache and reading restores it, so a client passed through a Parcel does
 * not query again. The companion load functions read only the descriptor. priceType, discount and
 * firm look up related objects from ids in internalProps on every read, while getMinDocSumma
 * caches its value from the Properties table.
 */
package ru.drarilix.multiversion.dbobjects

import com.huawei.hms.push.AgentSettings

import ru.drarilix.multiversion.documents.DrariLixContext
import ru.drarilix.multiversion.Globals
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteDoneException
import android.os.Parcel
import android.os.Parcelable

import java.text.NumberFormat
import java.util.Locale

import ru.drarilix.common.Log
import ru.drarilix.multiversion.PhotoOwner
import ru.drarilix.multiversion.database.DatabaseParams
import ru.drarilix.multiversion.database.DatabaseParamsCreator

class Client : DbObject, PhotoOwner {

    // Дополнительные свойства
    var _internalProps: InternalProps? = null

    // Загружаются из базы при первом обращении; в версии 5.5 есть дополнительные колонки
    val internalProps: InternalProps
        get() {
            // After the first read, even one that found no row, the cached value is returned
            // without a query.
            _internalProps?.let { return it }

            // The 5.5 query adds Email after Phone and appends the three Gruz columns and
            // isEndCustomer. Every column after index 16 therefore shifts by one: OKPO is index 18
            // in 5.5 and 17 otherwise. The index choices below must stay in step with both SELECT
            // lists.
            with(if (dbParams.version == "5.5") {
                db.rawQuery("""
            SELECT
                Clients.Address, Clients.Debt, Clients.PriceType, Clients.Comment, Clients.OfficialName, Clients.Gruzopoluch,
                Clients.PaymentReq, Clients.OfficialAddress, Clients.INN, Clients.KPP, Clients.Color, Clients.Label,
                Clients.Discount, Clients.Firm, Clients.PriceTypeNotEditable, Clients.DiscountNotEditable, Clients.Phone, Clients.Email,
                Clients.OKPO, Clients.Form, COALESCE(ClientsGPS.Latitude, Clients.Latitude), COALESCE(ClientsGPS.Longitude, Clients.Longitude),
                Clients.LongDescr, Clients.Picture,
                Clients.GruzAddress, Clients.GruzOfficialAddress, Clients.GruzPaymentReq, Clients.isEndCustomer
            FROM Clients 
                LEFT OUTER JOIN ClientsGPS ON ClientsGPS.Id=Clients.Id
            WHERE Clients.ID=?""", arrayOf(Id))

            } else {
                // In both queries, COALESCE prefers coordinates from a joined ClientsGPS row and
                // falls back to the Clients columns when that row or value is NULL.
                db.rawQuery("""
            SELECT
                Clients.Address, Clients.Debt, Clients.PriceType, Clients.Comment, Clients.OfficialName, Clients.Gruzopoluch,
                Clients.PaymentReq, Clients.OfficialAddress, Clients.INN, Clients.KPP, Clients.Color, Clients.Label,
                Clients.Discount, Clients.Firm, Clients.PriceTypeNotEditable, Clients.DiscountNotEditable, Clients.Phone,
                Clients.OKPO, Clients.Form, COALESCE(ClientsGPS.Latitude, Clients.Latitude), COALESCE(ClientsGPS.Longitude, Clients.Longitude),
                Clients.LongDescr,Clients.Picture 
            FROM Clients 
                LEFT OUTER JOIN ClientsGPS ON ClientsGPS.Id=Clients.Id
            WHERE Clients.ID=?""", arrayOf(Id))
            }){
                // With no matching row the all-empty InternalProps is used. The cursor is closed
                // by apply before the value is cached and returned. The OR on color forces a fully
                // opaque alpha, so a stored 0x0000FF00 becomes 0xFF00FF00. A flag is true for any
                // positive stored value.
                return (if (moveToNext()) InternalProps(
                    address = getString(0) ?: "",
                    debt = getString(1) ?: "",
                    priceTypeId = getString(2) ?: "",
                    comment = getString(3) ?: "",
                    officialName = getString(4) ?: "",
                    gruzopoluch = getString(5) ?: "",
                    paymentReq = getString(6) ?: "",
                    officialAddress = getString(7) ?: "",
                    inn = getString(8) ?: "",
                    kpp = getString(9) ?: "",
                    color = getInt(10) or 0xff000000.toInt(),
                    label = getString(11) ?: "",
                    discountId = getString(12) ?: "",
                    firmId = getString(13) ?: "",
                    priceTypeNotEditable = getInt(14).let { f -> f > 0 },
                    discountNotEditable = getInt(15).let { f -> f > 0 },
                    phone = getString(16) ?: "",
                    email = if (dbParams.version != "5.5") "" else getString(17) ?: "",
                    okpo = getString(if (dbParams.version == "5.5") 18 else 17) ?: "",
                    form = getString(if (dbParams.version == "5.5") 19 else 18) ?: "",
                    latitude = getDouble(if (dbParams.version == "5.5") 20 else 19),
                    longitude = getDouble(if (dbParams.version == "5.5") 21 else 20),
                    longDescr = getString(if (dbParams.version == "5.5") 22 else 21) ?: "",
                    picture = getString(if (dbParams.version == "5.5") 23 else 22) ?: "",
                    gruzAddress = if (dbParams.version != "5.5") "" else getString(24) ?: "",
                    gruzOfficialAddress = if (dbParams.version != "5.5") "" else getString(25) ?: "",
                    gruzPaymentReq = if (dbParams.version != "5.5") "" else getString(26) ?: "",
                    isEndCustomer = if (dbParams.version != "5.5") false else getInt(27).let { f -> f > 0 }
                ) else InternalProps()).apply { close() }.let { _internalProps = it; return it }
            }
        }

    /**
     * Photo-owner identity reuses the row id and descriptor; the table id is the instance value
     * held by DbObject.
     */
    override val idPhotoOwner: String get() = Id
    override val tableIdPhotoOwner: Int get() = (this as DbObject).TableId // the inherited field: Client.TableId names the static constant
    override val descrPhotoOwner: String get() = Descr
    override val directory: String get() = "Клиенты"

    /**
     * Builds a client with no id or descriptor; load returns this when no row matches.
     */
    constructor(dbParams: DatabaseParams, db: SQLiteDatabase) :
            super(dbParams, db, Client.TableId)

    /**
     * A null descriptor is stored as an empty string.
     */
    constructor(dbParams: DatabaseParams, db: SQLiteDatabase, Id: String, descr: String?) :
            super(dbParams, db, Id, descr ?: "", Client.TableId)

    /**
     * Cached result of getMinDocSumma. The cache ignores propertyId, so the first call decides the
     * value that later calls return, whatever property they ask for.
     */
    var minDocSumma: Double? = null
    fun getMinDocSumma(propertyId: String?): Double {
        minDocSumma?.let { return it }
        // If the metadata has no Clients table, the result is 0.0, and that value is cached as
        // well.
        val newValue: Double =
            dbParams.metadata!!.Tables.get("Clients")?.let { table ->
                db.compileStatement("SELECT Value FROM Properties WHERE TableID = ? AND ObjectID = ? AND PropertyID = ?")
                    .apply {
                        // The table id comes from the metadata entry, not from the TableId
                        // constant.
                        bindLong(1, table.Id.toLong())
                        bindString(2, Id)
                        bindString(3, propertyId)
                    }.use { st ->
                        try {
                            // Parsing uses the US locale, so "1,500.5" gives 1500.5.
                            // NumberFormat.parse reads only a leading number, so "12abc" gives
                            // 12.0.
                            Locale.US?.let { NumberFormat.getInstance(it) }?.parse(st.simpleQueryForString())?.toDouble() ?: 0.0
                        } catch (e: SQLiteDoneException) { 0.0 } catch (e: Exception) {
                            Log.logError(e)
                            0.0
                        }
                    }
            } ?: 0.0
        minDocSumma = newValue
        return newValue
    }

    /**
     * Each read queries the related object again; nothing here is cached.
     */
    val priceType: PriceType? get() = PriceType.load(dbParams, db, internalProps.priceTypeId)
    val discount: Discount? get() = Discount.load(dbParams, db, internalProps.discountId)
    val priceTypeEditable: Boolean get() = !internalProps.priceTypeNotEditable

    val firm: Firm? get() = Firm.load(dbParams, db, internalProps.firmId)

    /**
     * Holds the lazily loaded client columns with NULLs already replaced by "" or false. The field
     * order of writeToParcel and CREATOR is the Parcel layout, so any new field must be added to
     * both in the same place.
     */
    public data class InternalProps(
        val address: String,
        val comment: String,
        val officialName: String,
        val gruzopoluch: String,
        val paymentReq: String,
        val officialAddress: String,
        val inn: String,
        val kpp: String,
        val label: String,
        val phone: String,
        val okpo: String,
        val longDescr: String,
        val priceTypeId: String,
        val discountId: String,
        val firmId: String,
        val form: String,
        val picture: String,
        val email: String,
        val gruzAddress: String,
        val gruzOfficialAddress: String,
        val gruzPaymentReq: String,
        val color: Int,
        val debt: String,
        val priceTypeNotEditable: Boolean,
        val discountNotEditable: Boolean,
        val isEndCustomer: Boolean,
        val latitude: Double,
        val longitude: Double
    ) : Parcelable {
        // Empty value for a client with no row; unlike a loaded color, its color 0 has no alpha
        // forced.
        constructor() : this("", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", 0, "",
            false, false, false, 0.0, 0.0)
        override fun describeContents() = 0

        // Booleans are written as ints, 1 or 0, and read back as true for any non-zero value.
        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeString(address)
            out.writeString(comment)
            out.writeString(officialName)
            out.writeString(gruzopoluch)
            out.writeString(paymentReq)
            out.writeString(officialAddress)
            out.writeString(inn)
            out.writeString(kpp)
            out.writeString(label)
            out.writeString(phone)
            out.writeString(okpo)
            out.writeString(longDescr)
            out.writeString(priceTypeId)
            out.writeString(discountId)
            out.writeString(firmId)
            out.writeString(form)
            out.writeString(picture)
            out.writeString(email)
            out.writeString(gruzAddress)
            out.writeString(gruzOfficialAddress)
            out.writeString(gruzPaymentReq)
            out.writeInt(color)
            out.writeString(debt)
            out.writeInt(if (priceTypeNotEditable) 1 else 0)
            out.writeInt(if (discountNotEditable) 1 else 0)
            out.writeInt(if (isEndCustomer) 1 else 0)
            out.writeDouble(latitude)
            out.writeDouble(longitude)
        }

        companion object {
            /**
             * JvmField exposes CREATOR as a static field, which is where Android's Parcelable
             * machinery looks for it.
             */
            @JvmField
            val CREATOR: Parcelable.Creator<InternalProps> = object : Parcelable.Creator<InternalProps> {
                // Порядок чтения совпадает с writeToParcel
                override fun createFromParcel(parcel: Parcel): InternalProps = InternalProps(
                    parcel.readString() ?: "",
                    parcel.readString() ?: "",
                    parcel.readString() ?: "",
                    parcel.readString() ?: "",
                    parcel.readString() ?: "",
                    parcel.readString() ?: "",
                    parcel.readString() ?: "",
                    parcel.readString() ?: "",
                    parcel.readString() ?: "",
                    parcel.readString() ?: "",
                    parcel.readString() ?: "",
                    parcel.readString() ?: "",
                    parcel.readString() ?: "",
                    parcel.readString() ?: "",
                    parcel.readString() ?: "",
                    parcel.readString() ?: "",
                    parcel.readString() ?: "",
                    parcel.readString() ?: "",
                    parcel.readString() ?: "",
                    parcel.readString() ?: "",
                    parcel.readString() ?: "",
                    parcel.readInt(),
                    parcel.readString() ?: "",
                    parcel.readInt() != 0,
                    parcel.readInt() != 0,
                    parcel.readInt() != 0,
                    parcel.readDouble(),
                    parcel.readDouble()
                )

                override fun newArray(size: Int): Array<InternalProps?> = arrayOfNulls(size)
            }
        }
    }

    /**
     * The base fields come first and the props second, mirroring writeObjToParcel. Restoring
     * _internalProps here means the unparceled client does not query for them.
     */
    override fun readObjFromParcel(parcel: Parcel) {
        super.readObjFromParcel(parcel)
        _internalProps = parcel.readParcelable(InternalProps::class.java.classLoader)
    }
    override fun writeObjToParcel(dest: Parcel, flags: Int) {
        super.writeObjToParcel(dest, flags)
        // Reading internalProps here runs the database query if the props were not loaded yet, so
        // writing can touch the database.
        dest.writeParcelable(internalProps, flags)
    }

    // Статические фото
    override val staticPhotos: Array<String> get() {
        val temp: Array<String>
        return with(internalProps) {
            temp =
                picture.split("\u001F".toRegex(), 0).toTypedArray()
            // An empty picture splits to a single "", so this check returns no photos. Limit 0
            // drops trailing empty pieces but keeps inner ones.
            if (temp.isEmpty() || temp[0].isEmpty())
                emptyArray<String>()
            else
                Array(temp.size) { index ->
                    with(StringBuilder()) {
                        append("КлиентыПросмотр")
                        append("/")
                        append(temp[index])
                        toString()
                    }
                }
        }
    }

    companion object {
        /**
         * A null db falls back to dbParams.Database and a null id is treated as "". The !! throws
         * if both db and dbParams.Database are null.
         */
        @JvmStatic
        fun load(dbParams: DatabaseParams, db: SQLiteDatabase?, id: String?): Client = load(id ?: "", DrariLixContext(Globals.context, dbParams, db ?: dbParams.Database!!))

        @JvmStatic
        fun load(dbParams: DatabaseParams, id: String): Client = load(dbParams, dbParams.Database!!, id)

        /** The client with this id (its other fields are read when first used); an unknown id gives the empty client. */
        @JvmStatic
        fun load(id: String, contextDrariLix: DrariLixContext): Client =
            contextDrariLix.db.rawQuery("SELECT DESCR FROM Clients WHERE ID=?", arrayOf(id)).use {
                // Only DESCR is read here; the remaining columns wait until internalProps is first
                // used.
                if (it.moveToNext()) Client(contextDrariLix.dbParams, contextDrariLix.db, id, it.getString(0))
                else Client(contextDrariLix.dbParams, contextDrariLix.db)
            }

        /** Id of the client that new documents start with (setting ОсновнойКлиент), or null. */
        @JvmStatic
        fun getDefaultClient(db: SQLiteDatabase?): String? = AgentSettings.getRight(db, "ОсновнойКлиент", null)?.takeIf { it.isNotEmpty() }

        /**
         * Passed to the DbObject constructors as this class's table id.
         */
        const val TableId = 1
        /**
         * Parcel creator for Client; the cached props travel through readObjFromParcel and
         * writeObjToParcel above.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<Client> = DatabaseParamsCreator(16)
    }
}
