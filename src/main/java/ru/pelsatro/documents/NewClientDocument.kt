/*
 * Keeps the details of a new client as a document and stores them in the NewClients header table
 * and in the Clients table. A row is tied to its client key, "NC_" followed by the document
 * number. Load fills the fields from a header row, and Save checks the name and then calls doSave
 * to write both rows. Delete is refused while another document type still points at that key.
 * onDocumentSent swaps the key for the server GUID in every linked table. The final overrides call
 * super first and then the open hooks doSave, doOpen and doSerialize, which subclasses can
 * replace.
 */
package ru.pelsatro.documents

import com.huawei.hms.push.AgentSettings
import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.text.TextUtils

import java.util.Date
import java.util.HashSet
import java.util.Locale
import java.util.UUID

import ru.drarilix.catalog.huawei.R
import ru.drarilix.common.Formatter
import ru.drarilix.common.Log
import ru.drarilix.common.MessageException
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.database.Metadata
import ru.drarilix.multiversion.documents.DocInfo
import ru.drarilix.multiversion.documents.DrariLixContext
import ru.drarilix.multiversion.documents.DrariLixDocument

/**
 * The base constructor gets fixed defaults and a UUID.randomUUID(), so each new instance makes a
 * fresh UUID.
 */
open class NewClientDocument(context: DrariLixContext) :
    DrariLixDocument(
        context, java.util.Date(), 1, "", "", "",
        false, false, false, "", java.util.Date(),
        HashSet(), "", "", "", "", 0, null, null, null,
        UUID.randomUUID()
    ) {

    /**
     * Save requires a non-empty Descr, and doSave calls lowercase on it with !!.
     */
    @JvmField var Descr: String? = null
    @JvmField var OfficialName: String? = null
    @JvmField var INN: String? = null
    @JvmField var KPP: String? = null
    /**
     * doSave dereferences Address with !! when it builds the Extra column, so it must be non-null
     * before saving.
     */
    @JvmField var Address: String? = null
    @JvmField var Phone: String? = null
    @JvmField var IsBuyer: Boolean = false
    @JvmField var IsSeller: Boolean = false
    @JvmField var OKPO: String? = null
    @JvmField var OfficialAddress: String? = null
    @JvmField var EMail: String? = null

    @JvmField var ContactPerson: String? = null
    /**
     * This is stored as OrganizationTypeEnum.value in the IsOrganization column, and it starts as
     * OOO (1).
     */
    @JvmField var OrganizationType: OrganizationTypeEnum = OrganizationTypeEnum.OOO
    /**
     * The "" initializer runs first and is then replaced by the settings value in the init block
     * below.
     */
    @JvmField var ClientAnketaForm: String? = ""

    /**
     * doSave joins these bank fields into the PaymentReq text of the Clients row.
     */
    @JvmField var AccountNumber: String? = null
    @JvmField var BIK: String? = null
    @JvmField var BankTown: String? = null
    @JvmField var BankName: String? = null
    @JvmField var CorrAccountNumber: String? = null

    /**
     * Kotlin runs property initializers and init blocks in declaration order, so this runs after
     * ClientAnketaForm = "" and overwrites it with the stored default form.
     */
    init {
        val db = drarilixContext.db
        this.ClientAnketaForm = AgentSettings.getRight(db, "ФормаПоУмолчанию", "")
    }

    /**
     * value is the integer written to IsOrganization, and toString gives the localized label for
     * display.
     */
    enum class OrganizationTypeEnum(@JvmField val value: Int) {
        IP(0),
        OOO(1);

        override fun toString(): String =
            when (value) {
                0 -> Globals.context.getString(R.string.firmIP)
                1 -> Globals.context.getString(R.string.firmOrganization)
                else -> ""
            }
    }

    /**
     * Base data is loaded first, and then the header row with this ID is read. Columns are read by
     * position, so the getters must follow the SELECT list exactly. If no row matches, the fields
     * keep their current values.
     */
    override fun Load(ID: Int) {
        super.Load(ID)

        val db = drarilixContext.db
        val sql = ("SELECT Date,Comment,Sent,"
                + "\tDescr, OfficialName, INN,KPP,OKPO,Address,OfficialAddress,"
                + "\tContactPerson, Phone, EMail,"
                + "\tIsBuyer, IsSeller, IsOrganization,"
                + "\tForm,"
                + "\tAccount, BIK, CorrAccount, BankName, BankTown,\n"
                + "\tRequisites,CreateDate,BackgroundSend,SentMessage,\n"
                + "\tWorkTime \n"
                + "FROM " + headerTable.Name + "\n"
                + "WHERE ID=" + Integer.toString(ID))
        val Table = db.rawQuery(sql, null)
        if (Table.moveToFirst()) {
            this.Number = ID
            // Date is stored as epoch milliseconds.
            this.Date = java.util.Date(Table.getLong(0))
            this.Comment = Table.getString(1)
            Sent = (Table.getInt(2) > 0)
            Descr = Table.getString(3)
            OfficialName = Table.getString(4)
            INN = Table.getString(5)
            KPP = Table.getString(6)
            OKPO = Table.getString(7)
            Address = Table.getString(8)
            OfficialAddress = Table.getString(9)
            ContactPerson = Table.getString(10)
            Phone = Table.getString(11)
            EMail = Table.getString(12)
            IsBuyer = (Table.getInt(13) > 0)
            IsSeller = Table.getInt(14) > 0
            // Only the exact OOO value 1 maps to OOO, and 0 or any other number such as 5 maps to
            // IP.
            val OrgType: Int = Table.getInt(15)
            OrganizationType =
                if (OrgType == OrganizationTypeEnum.OOO.value) OrganizationTypeEnum.OOO else OrganizationTypeEnum.IP
            ClientAnketaForm = Table.getString(16)
            AccountNumber = Table.getString(17)
            BIK = Table.getString(18)
            CorrAccountNumber = Table.getString(19)
            BankName = Table.getString(20)
            BankTown = Table.getString(21)
            Requisites = Table.getString(22)
            createDate = java.util.Date(Table.getLong(23))
            backgroundSend = Table.getInt(24) > 0
            sentMessage = Table.getString(25)
            workTimeCounter = Table.getInt(26)
        }
        Table.close()
    }

    /**
     * The table is looked up from the current database metadata on every access, so a database
     * must be open before any load, save or delete.
     */
    override val headerTable: Metadata.Table
        get() = Globals.CurrentDatabase!!.metadata!!.Tables["NewClients"]!!

    /**
     * There is no line-item table, so this document keeps only a header row.
     */
    override val tableTable: Metadata.Table?
        get() = null

    final override val clientIdForLocationCheck: String?
        get() = null

    /**
     * super.Serialize runs first and its return value is discarded, so the text sent is whatever
     * doSerialize builds.
     */
    final override fun Serialize(): String {
        super.Serialize()
        return doSerialize()
    }

    /**
     * One SELECT COUNT is built for each other document type whose header has a Client column, and
     * the counts are joined with UNION ALL. This gives one row per type. res stays true only if
     * every count is zero: with two such types, counts 0 and 3 make res false.
     */
    final override fun Delete(Sent: Boolean) {
        val db = drarilixContext.db
        // Сформируем запрос, проверяющий наличие использования документа в других документах
        val sb = StringBuilder()
        for (di in DocInfoFactory().getAll(drarilixContext.dbParams)) {
            // The NewClients table itself is left out, because its own Client column always holds
            // this key.
            if ((!di.HeaderTable.Name.equals(headerTable.Name))
                && di.HeaderTable.Fields.containsKey("Client")
            ) {
                val s = di.HeaderTable
                if (sb.length > 0) sb.append("\nUNION ALL\n")
                sb.append("SELECT COUNT(")
                sb.append(s.Name)
                sb.append(".Client)\n")
                sb.append("FROM ")
                sb.append(s.Name)
                sb.append("\n")
                sb.append("WHERE ")
                sb.append(s.Name)
                sb.append(".Client='NC_")
                sb.append(Integer.toString(this.Number))
                sb.append("'")
            }
        }
        val system = db.rawQuery(sb.toString(), null)
        var res = true
        while (system.moveToNext()) {
            res = res and (system.getInt(0) == 0)
        }
        system.close()

        // The check comes before super.Delete, so a referenced client leaves both the document and
        // its Clients row unchanged.
        if (!res) throw MessageException(Globals.context, R.string.msgNoDeleteNewClient)

        super.Delete(Sent)

        // This removes the Clients row that doSave wrote under the same "NC_" key.
        db.execSQL("DELETE FROM Clients WHERE ID='NC_" + Integer.toString(Number) + "'")
    }

    /**
     * Функция сохраняет документ.
     * Сам документ не пишет на сервер и не отправляет.
     */
    final override fun Save(Send: Boolean) {
        // The base save runs before the Sent check, and a document already marked Sent is not
        // rewritten here.
        super.Save(Send)
        if (Sent) return  //Документ проведен - сохранять не надо
        //Проверка введенных данных
        if (Descr!!.length == 0) throw MessageException(Globals.context, R.string.msgNoNewClientName)

        doSave()
    }

    /**
     * Writes the header row and then the matching Clients row, both with replace, so saving again
     * overwrites the rows with the same key. A write failure is only logged and nothing is thrown.
     */
    open fun doSave() {
        val db = drarilixContext.db


        val cv = ContentValues()
        cv.put("ID", this.Number)
        // The client key is derived from the number: document 12 gives "NC_12", which Delete and
        // onDocumentSent also look for.
        cv.put("Client", "NC_" + Integer.toString(Number))
        cv.put("Date", this.Date.time)
        cv.put("DESCR", Descr)
        cv.put("OfficialName", OfficialName)
        cv.put("INN", INN)
        cv.put("KPP", KPP)
        cv.put("OKPO", OKPO)
        cv.put("IsOrganization", OrganizationType.value)
        cv.put("IsBuyer", IsBuyer)
        cv.put("IsSeller", IsSeller)
        cv.put("Address", Address)
        cv.put("OfficialAddress", OfficialAddress)
        cv.put("ContactPerson", ContactPerson)
        cv.put("Phone", Phone)
        cv.put("EMail", EMail)
        // Coordinates are always written as 0.
        cv.put("Latitude", 0)
        cv.put("Longitude", 0)
        cv.put("Form", ClientAnketaForm)
        cv.put("Comment", Comment)
        cv.put("Sent", Sent)
        cv.put("Requisites", Requisites)
        cv.put("CreateDate", createDate.time)
        cv.put("WorkTime", workTimeCounter)
        cv.put("Account", AccountNumber)
        cv.put("BIK", BIK)
        cv.put("CorrAccount", CorrAccountNumber)
        cv.put("BankName", BankName)
        cv.put("BankTown", BankTown)
        cv.put("BackgroundSend", backgroundSend)
        // Each save clears the stored server message.
        cv.put("SentMessage", "")
        if (db.replace(headerTable.Name, null, cv) == -1L) {
            Log.logError(Globals.context.getString(R.string.msgErrorSavingDocument))
        }

        //Также добавляем информацию о клиенте в справочник клиентов.
        //Предполагается, что ID клиента будет заполнено слева "NC_" + номер документа.
        val PaymentReq =
            "р/с " + AccountNumber + ", в банке " + BankName + ", БИК " + BIK + ", к/с " + CorrAccountNumber
        // Most columns not taken from the document get fixed empty or zero values.
        val CL = ContentValues()
        CL.put("ID", "NC_" + Integer.toString(Number))
        CL.put("Sort", 0)
        CL.put("DESCR", Descr)
        CL.put("PARENT", "")
        CL.put("IsGroup", 0)
        CL.put("Address", Address)
        CL.put("Debt", "")
        // The price type comes from the database parameters, not from the document.
        CL.put("PriceType", drarilixContext.dbParams.defaultPriceType)
        CL.put("Comment", Comment)
        CL.put("Gruzopoluch", OfficialName)
        CL.put("OfficialName", OfficialName)
        CL.put("PaymentReq", PaymentReq)
        CL.put("OfficialAddress", OfficialAddress)
        CL.put("INN", INN)
        CL.put("KPP", KPP)
        CL.put("Color", 0)
        CL.put("Label", 0)
        CL.put("Discount", "")
        CL.put("Firm", "")
        CL.put("PriceTypeNotEditable", 0)
        CL.put("DiscountNotEditable", 0)
        CL.put("Phone", Phone)
        CL.put("OKPO", OKPO)
        CL.put("Form", ClientAnketaForm)
        CL.put("Latitude", 0)
        CL.put("Longitude", 0)
        CL.put("LongDescr", "")
        // Extra holds the lowercased name and address joined by a space: "Shop" and "Main St" give
        // "shop main st".
        CL.put("Extra", Descr!!.lowercase(Locale.getDefault()) + " " + Address!!.lowercase(Locale.getDefault()))
        CL.put("Picture", "")

        // The assertion compares the number of keys put here with the number of fields in the
        // Clients metadata, so a new Clients column needs a matching put.
        Log.assertTrue(
            "Заполнены не все поля клиента",
            (CL.size() == Globals.CurrentDatabase!!.metadata!!.Tables["Clients"]!!.Fields.size)
        )

        if (db.replace("Clients", null, CL) == -1L) {
            Log.logError(Globals.context.getString(R.string.msgErrorSavingDocument))
        }
    }

    /**
     * The reply is split on tabs, with trailing empty parts dropped. If a third part exists, it is
     * saved as SentMessage, BackgroundSend is cleared, and the part is thrown as a
     * MessageException, so Sent stays unset and no key is renamed. Otherwise the second part is
     * the GUID: "a\tG1" gives GUID "G1".
     */
    final override fun onDocumentSent(result: String) {
        val db = drarilixContext.db
        val sResult: String
        val GUID: String
        var sentResults = result.split("\t".toRegex()).dropLastWhile { it.isEmpty() }
        if (sentResults.size > 2) {
            sResult = sentResults[2]
        } else {
            sResult = ""
        }
        Log.logUserAction(String.format(Globals.context.getString(R.string.msgDocumentSentStatus), toString(), sResult))
        val s3 = StringBuilder()
        s3.append("UPDATE ")
        s3.append(headerTable.Name)
        s3.append(" SET SentMessage=?,BackgroundSend=0 WHERE ID=")
        s3.append(Integer.toString(this.Number))
        db.execSQL(s3.toString(), arrayOf<Any>(sResult))

        sentResults = result.split("\t".toRegex()).dropLastWhile { it.isEmpty() }
        if (sentResults.size > 2) {
            throw MessageException(sentResults[2])
        }
        val Client_ID = "NC_" + Integer.toString(Number)
        // A reply with fewer than two parts fails here, after SentMessage has been written.
        GUID = sentResults[1]
        db.execSQL(
            "UPDATE " + headerTable.Name + " SET Sent=1, BackgroundSend=0 WHERE ID="
                    + Integer.toString(this.Number)
        )

        // Переименуем всю связанную информацию по клиенту
        try {
            // A failed rename of the Clients row is only logged, so the document links below are
            // still moved.
            db.execSQL("UPDATE Clients SET ID=? WHERE ID=?", arrayOf<Any>(GUID, Client_ID))
        } catch (t: Throwable) {
            Log.logError(t)
        }

        // перебираем все документы и прочее, чтобы перепривязать всё
        val dil =
            when (drarilixContext.dbParams.version) {
                "5.4" -> ru.pelsatro.documents.DocInfoFactory::class.java
                "5.5" -> ru.belrorex.documents.DocInfoFactory::class.java
                else -> null
            }

        // The factory is created through its public no-arg constructor by reflection.
        val dif = dil!!.getConstructor().newInstance() as ru.drarilix.multiversion.documents.DocInfoFactory
        for (di in dif.getAll(drarilixContext.dbParams)) {
            // если в шапке есть поле Client, значит надо переименовать
            if (di.HeaderTable.Fields.containsKey("Client")) {
                val s4 = StringBuilder()
                s4.append("UPDATE ")
                s4.append(di.HeaderTable.Name)
                s4.append(" SET Client=?")
                s4.append(" WHERE Client=?")
                db.execSQL(s4.toString(), arrayOf<Any>(GUID, Client_ID))
            }
        }

        // GPS rows stored under the temporary key move to the GUID as well.
        db.execSQL("UPDATE ClientsGPS SET ID=? WHERE ID=?", arrayOf<Any>(GUID, Client_ID))
    }

    /**
     * The final wrapper keeps the base step first and leaves the screen launch to doOpen.
     */
    final override fun startActivity(activity: Activity, ID: Int) {
        super.startActivity(activity, ID)
        doOpen(activity, ID)
    }
    
    /**
     * Opens NewClientActivity with action "Open" and the document ID as the "ID" extra.
     */
    open fun doOpen(activity: Activity, ID: Int) {
        val Intent = Intent()
        Intent.setClass(Globals.context, NewClientActivity::class.java)
        Intent.action = "Open"
        Intent.putExtra("ID", ID)
        activity.startActivity(Intent)
    }

    /**
     * The lookup always uses NewClientDocument::class, even when called on a subclass.
     */
    override val docInfo: DocInfo
        get() = DocInfoFactory().fromClass(drarilixContext.dbParams, NewClientDocument::class.java)!!

    /**
     * Re-reads the saved header row instead of the fields, so unsaved edits are not sent. It
     * returns one tab-separated line ending in CRLF, or "" when no row matches.
     */
    open fun doSerialize(): String {
        val sSerial = StringBuilder()

        val db = drarilixContext.db
        val sql = ("SELECT Date,ID,Descr,OfficialName,INN,KPP,OKPO,IsOrganization,IsBuyer,IsSeller,"
                + "\tAddress,OfficialAddress,ContactPerson,Phone,EMail,Form,Comment,CreateDate,"
                + "\tAccount,BIK,CorrAccount,BankName,BankTown,Requisites,WorkTime\n"
                + "FROM " + headerTable.Name + "\n"
                + "WHERE ID='" + Integer.toString(this.Number) + "'")
        val Table = db.rawQuery(sql, null)
        if (Table.moveToNext()) {
            // The sent date keeps the day from Date and takes the time of day from createDate.
            val dt = Date(Table.getLong(0))
            val create = Date(Table.getLong(17))
            dt.setHours(create.getHours())
            dt.setMinutes(create.getMinutes())
            dt.setSeconds(create.getSeconds())

            val workTimeCounter = Table.getInt(24)
            // WorkTime is in seconds and is added as milliseconds, so 90 shifts the creation time
            // 90,000 ms later.
            val createDate = Date(create.getTime() + workTimeCounter * 1000)

            val BDS = Formatter.formatSum

            // After the adjusted date, the fields mostly follow the SELECT order. Two fixed zeros
            // follow EMail, CreateDate is replaced by the shifted time, and the photo list goes
            // last.
            sSerial.append(Log.DateTimeToServerString(dt))
                    .append("\t").append(Table.getString(1))
                    .append("\t").append(Table.getString(2))
                    .append("\t").append(Table.getString(3))
                    .append("\t").append(Table.getString(4))
                    .append("\t").append(Table.getString(5))
                    .append("\t").append(Table.getString(6))
                    .append("\t").append(Table.getString(7))
                    .append("\t").append(Table.getString(8))
                    .append("\t").append(Table.getString(9))
                    .append("\t").append(Table.getString(10))
                    .append("\t").append(Table.getString(11))
                    .append("\t").append(Table.getString(12))
                    .append("\t").append(Table.getString(13))
                    .append("\t").append(Table.getString(14))
                    .append("\t0\t0\t")                                 // Latitude, Longitude
                    .append(Table.getString(15))
                    .append("\t").append(Table.getString(16))
                    .append("\t").append(Log.DateTimeToServerString(createDate))

                    .append("\t").append(Table.getString(18))

                    .append("\t").append(Table.getString(19))
                    .append("\t").append(Table.getString(20))
                    .append("\t").append(Table.getString(21))
                    .append("\t").append(Table.getString(22))
                    .append("\t").append(Table.getString(23).replace("\r\n", "\u001e").replace('\t', '\u001f'))
                    .append("\t").append(TextUtils.join("\u001f", photos))
                    .append("\r\n")
                }
        Table.close()
        return sSerial.toString()
    }

}
