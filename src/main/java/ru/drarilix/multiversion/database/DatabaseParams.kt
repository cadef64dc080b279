/*
 * Keeps one database's settings in a private SharedPreferences file and shares its SQLite
 * connection through the static databasesOpened map, so every DatabaseParams for the same file
 * reuses one handle. Most database reads need OpenDatabase to run first: it opens or reuses the
 * connection, sets a missing version code, loads the edition's Metadata and then calls
 * CheckDatabase. CheckDatabase drops and recreates every table through RebuildDatabase when the
 * stored data version differs from the version code, or when the Goods table cannot be queried.
 * Servers, proxy, credentials, filters and dates are plain preference keys, while a few flags are
 * read from the database's Settings table through getRight. Help, report and photo folders are
 * created on demand under the external files folder, or the internal one when external storage is
 * unavailable.
 */
package ru.drarilix.multiversion.database

import android.content.ContentValues
import android.content.Context
import android.content.SharedPreferences
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteStatement
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

import androidx.documentfile.provider.DocumentFile

import java.io.BufferedReader
import java.io.File
import java.io.InputStreamReader
import java.util.Date

import ru.drarilix.catalog.huawei.R
import ru.drarilix.common.Log
import ru.drarilix.common.MessageException
import ru.drarilix.communication.Communication
import ru.drarilix.communication.websocket.HttpProxyConfig
import ru.drarilix.communication.websocket.ProxyConfig
import ru.drarilix.communication.websocket.Socks4ProxyConfig
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.PhotoOwner
import ru.drarilix.multiversion.dbobjects.FilterGoodGroup
import ru.drarilix.multiversion.dbobjects.Good
import ru.drarilix.multiversion.dbobjects.GoodGroup
import ru.drarilix.multiversion.documents.DrariLixContext
import ru.drarilix.multiversion.documents.DrariLixDocument

/**
 * Settings and connection holder for one database file. The file name must end with ".drarilix". The
 * part before the first dot (see toString) names the preferences file and the per-database
 * folders. Two instances with the same file name are equal and share one connection through
 * databasesOpened.
 */
class DatabaseParams(@JvmField var fileName: String) : Parcelable {
    /**
     * Opened once in init; the setters write through apply(), so a new value is visible to the
     * next read at once while the disk write finishes in the background.
     */
    @JvmField val Preferences: SharedPreferences

    /**
     * Set by OpenDatabase; RebuildDatabase and ParcelCreator dereference it with !!, so they need
     * a successful OpenDatabase first.
     */
    @JvmField var metadata: Metadata? = null

    @JvmField val docSync = Any()
    /**
     * The connection set by OpenDatabase, RebuildDatabase or RegisterNewDatabase; it is null until
     * one of them runs, and members that use !! on it need that first.
     */
    @JvmField var Database: SQLiteDatabase? = null

    @JvmField var backgroundSendDoc: DrariLixDocument? = null
    @JvmField var openedDoc: DrariLixDocument? = null

    /**
     * Date(0), the epoch, stands for never loaded: RegisterNewDatabase stores exactly that, and a
     * failed read also falls back to it.
     */
    val lastLoadDate: Date
        get() {
            try {
                return Date(Preferences.getLong("LastLoadDate", 0))
            } catch (ignored: Exception) {
            }

            return Date(0)
        }

    /**
     * The getter turns the stored code back into a version string. The setter maps the running
     * package version to the package code and a few fixed versions to fixed codes (for example
     * "5.2" gives 17). Any other string gives 0, which setVersionCode ignores, so the stored code
     * stays as it was.
     */
    var version: String
        get() = Globals.getVersionForVersionCode(Preferences.getInt("VersionCode", 0))
        set(version) {
            setVersionCode(if (version == Globals.getPackageVersion())
                Globals.getPackageVersionCode()
            else {
                if (version == "5.4")
                    29
                else if (version == "5.3")
                    19
                else if (version == "5.2")
                    17
                else if (version == "5.1")
                    16
                else if (version == "5.0")
                    13
                else
                    0
            })
        }

    /**
     * 0 means no code has been stored yet; OpenDatabase then stores the package code.
     */
    val versionCode: Int
        get() = Preferences.getInt("VersionCode", 0)

    /** How the catalog's main page loads its goods ("new", "page" or "never"); null when not set. */
    val loadDataAnalyze: String?
        get() = Preferences.getString("LoadDataAnalyze", null)

    // Cached value of the settings flag, reset when new data is loaded
    @JvmField var showRestAsUpSht: Boolean? = null

    /**
     * getHelpDir creates the help folder as a side effect. Help counts as present only if
     * index.html is already in it, and any exception counts as absent.
     */
    fun isHelpPresent(context: Context): Boolean {
        try {
            return File(getHelpDir(context) + "/index.html").exists()
        } catch (e: Exception) {
            return false
        }

    }

    /**
     * One row of the Firms table, as built by firms.
     */
    class FirmInfo {
        @JvmField var descr: String? = null
        @JvmField var inn: String? = null
        @JvmField var address: String? = null
    }

    /**
     * Only the file name is written; ParcelCreator with id 0 reads it and hands back
     * Globals.CurrentDatabase instead of building a new instance.
     */
    override fun writeToParcel(parcel: Parcel, i: Int) {
        parcel.writeString(fileName)
    }

    override fun describeContents(): Int {
        return 0
    }

    init {
        Log.assertTrue("Invalid database file name", fileName.endsWith(".drarilix"))
        this.fileName = fileName

        // The preferences name is derived from toString(), e.g. "shop.drarilix" gives
        // "Database_shop".
        Preferences = Globals.context.getSharedPreferences("Database_" + this.toString(), Context.MODE_PRIVATE)
    }

    fun setLastClientTask(lastClientTask: String) {
        val editor = Preferences.edit()
        editor.putString("LastClientTask", lastClientTask)
        editor.apply()
    }

    fun setUnfoldedTasks(unfoldedTasks: String) {
        val editor = Preferences.edit()
        editor.putString("UnfoldedTasks", unfoldedTasks)
        editor.apply()
    }

    @Synchronized
    fun OpenDatabase() {
        var db = databasesOpened[fileName]
        if (db != null)
            Database = db
        else {
            // Write-ahead logging lets reads go on while another connection to the same file is
            // writing.
            db = Globals.context.openOrCreateDatabase(fileName, Context.MODE_ENABLE_WRITE_AHEAD_LOGGING, null)
            Database = db
            databasesOpened[fileName] = db

            db.rawQuery("PRAGMA temp_store_directory='" + Globals.context.cacheDir + "'", null).close()
            db.rawQuery("PRAGMA count_changes=OFF", null).close()
            db.rawQuery("PRAGMA temp_store=MEMORY", null).close()
        }

        // A code of 0 is replaced before the Metadata class is chosen, so a new preferences file
        // gets the running package's edition.
        var version_code = versionCode
        if (version_code == 0) {
            version_code = Globals.getPackageVersionCode()
            setVersionCode(version_code)
        }
        try {
            // The Metadata class is that of the version's edition, e.g. "5.4" gives
            // "ru.pelsatro.database.Metadata". On failure the error is only logged and metadata
            // keeps its previous value.
            metadata = Class.forName(
                Globals.getEditionPackage(Globals.getVersionForVersionCode(version_code)) + ".database.Metadata"
            )!!.newInstance() as Metadata?
        } catch (e: Exception) {
            Log.logError(e)
        }

        // This runs on every open, reused connections included, so a version change is caught
        // before callers read data.
        CheckDatabase()
    }

    /**
     * Example: DataVersionCode 17 with VersionCode 29 makes all tables be rebuilt empty, and
     * DataVersionCode becomes 29. When the two codes match, the Goods probe below rebuilds only if
     * the query throws, for example when the table is missing.
     */
    fun CheckDatabase() {
        val prefs = Preferences

        // On the first check the data version copies the version code, so the comparison below
        // does not force a rebuild.
        if (prefs.getInt("DataVersionCode", 0) == 0)
            setDataVersionCode(versionCode)
        if (prefs.getInt("DataVersionCode", 0) != prefs.getInt("VersionCode", Globals.getPackageVersionCode())) {
            RebuildDatabase()
            // The tables were just recreated, so the Goods probe is skipped.
            setDataVersionCode(prefs.getInt("VersionCode", 0))
            return
        }

        // With no connection there is nothing to probe.
        val db = Database ?: return

        try {
            (db.rawQuery("SELECT ID FROM Goods LIMIT 1", null)).close()
        } catch (ignored: Exception) {
            RebuildDatabase()
        }

    }

    /**
     * A 0 is ignored, as in setVersionCode, so an unknown version never overwrites the stored data
     * version.
     */
    fun setDataVersionCode(version_code: Int) {
        if (version_code == 0)
            return
        val editor = Preferences.edit()
        editor.putInt("DataVersionCode", version_code)
        editor.apply()
    }

    /**
     * Runs the raw demo resource as SQL, one statement per line. Nothing is thrown out of this
     * method: the first failure stops the loop and traces the failing line and the error, and the
     * lines before it stay applied.
     */
    fun initDemoDatabase() {
        var line: String? = ""
        var reader: BufferedReader? = null
        try {
            if (Database == null)
                throw MessageException(Globals.context, R.string.msgCantCreateDatabase)
            val inputStream = Globals.context.resources.openRawResource(R.raw.demo)
            reader = BufferedReader(InputStreamReader(inputStream))
            while (true) {
                line = reader.readLine()
                if (line == null)
                    break
                // The android_metadata lines are skipped because Android's SQLiteDatabase creates
                // and fills that table itself; lone semicolons and blank lines are not statements.
                if (line.startsWith("CREATE TABLE android_metadata") || line.startsWith("INSERT INTO \"android_metadata\"") || line == ";" || line.isEmpty())
                    continue
                android.util.Log.i("ru.drarilix.multiversion", line)
                Database!!.execSQL(line)
            }
            reader.close()
            inputStream.close()
        } catch (e: Exception) {
            Log.trace(line)
            Log.trace(e.message)
            Log.logError(e)
        } finally {
            reader?.close()
        }

    }

    /**
     * Drops every user table and asks each Metadata table to create itself again. If any Create
     * returns false, the file is deleted, reopened and filled from the demo resource, and a
     * MessageException is still thrown so the caller learns the rebuild failed.
     */
    fun RebuildDatabase() {
        val c = Database!!.rawQuery(
            "SELECT name FROM sqlite_master WHERE type='table'",
            null
        )
        // All names are collected and the cursor closed before anything is dropped, so no cursor
        // on sqlite_master is open while the schema changes.
        val tnames = ArrayList<String>()
        while (c.moveToNext())
            tnames.add(c.getString(0))
        c.close()
        for (s in tnames) {
            val sql = "DROP TABLE IF EXISTS $s"
            Database!!.execSQL(sql)
        }
        if (Database == null)
            throw MessageException(Globals.context, R.string.msgCantCreateDatabase)
        // metadata must already be loaded here, or !! throws.
        for (table in metadata!!.Tables.values) {
            if (!table.Create(Database!!)) {
                DeleteDatabaseFile()
                // DeleteDatabaseFile closed the old connection and removed it from the map, so the
                // new one is cached in its place.
                Database = Globals.context.openOrCreateDatabase(fileName, Context.MODE_ENABLE_WRITE_AHEAD_LOGGING, null).also { databasesOpened[fileName] = it }
                initDemoDatabase()
                throw MessageException(Globals.context, R.string.msgCantCreateDatabase)
            }
        }
    }

    /**
     * Closes this file's cached prepared statements and its connection before deleting, so nothing
     * still refers to the file.
     */
    fun DeleteDatabaseFile() {
        val fileName2 = fileName
        try {
            val map = DatabaseParams.statements[fileName2]
            if (map != null) {
                for (datakit in map.values)
                    datakit.close()
                DatabaseParams.statements.remove(fileName2)
            }

            if (Database != null)
                Database!!.close()

            // deleteDatabase returning false is turned into an error. The catch below turns every
            // failure into a MessageException that carries only the message, and in that case the
            // map entry stays.
            if (!Globals.context.deleteDatabase(fileName2))
                throw MessageException(Globals.context, R.string.msgCantDeleteDatabase)
            databasesOpened.remove(fileName2)
        } catch (e: Exception) {
            throw MessageException(e.message)
        }

    }

    /**
     * Example: "shop.drarilix" gives "<files>/shop/Справка". mkdirs runs on every call, so the
     * folder normally exists once this returns.
     */
    fun getHelpDir(context: Context): String {
        val dir = context.getExternalFilesDir(null)
        val strPath = (dir ?: context.filesDir).absolutePath + "/" +
                this.toString() + "/Справка"
        File(strPath).mkdirs()
        return strPath
    }

    /**
     * Same layout as getHelpDir with a Reports folder, for example "<files>/shop/Reports"; it
     * always uses Globals.context.
     */
    val reportsDir: String get() {
        val dir = Globals.context.getExternalFilesDir(null)
        val strPath = (dir ?: Globals.context.filesDir).toString() + "/" +
                this.toString() + "/Reports"
        File(strPath).mkdirs()
        return strPath
    }

    /**
     * The per-database root folder as a file: URI; getDirDocumentFile turns that scheme into a
     * DocumentFile through fromFile.
     */
    fun getDefaultRootUri(context: Context): Uri {
        val dir = context.getExternalFilesDir(null)
        val strPath = (dir ?: context.filesDir).absolutePath + "/" +
                this.toString()
        val f = File(strPath)
        f.mkdirs()
        return Uri.fromFile(f)
    }

    /**
     * Makes sure the photo folder and the four subfolders named by the photoDir constants exist,
     * then returns the photo folder's URI. If the first lookup and create both fail, a second
     * attempt is made with a newly built root DocumentFile.
     */
    fun getPhotoDirUri(context: Context): Uri {
        val rootDir = getDirDocumentFile(context, Uri.parse(getDefaultRootUri(context).toString()))
        var photoDir = rootDir!!.findFile("Фото")
        if (photoDir == null)
            photoDir = rootDir.createDirectory("Фото")
        // One more attempt with a freshly obtained root directory
        if (photoDir == null) {
            val rootDir2 = getDirDocumentFile(context, Uri.parse(getDefaultRootUri(context).toString()))
            photoDir = rootDir2!!.findFile("Фото")
            if (photoDir == null)
                photoDir = rootDir2.createDirectory("Фото")
        }
        // Each subfolder is created only when findFile does not find it, so repeated calls add no
        // duplicates.
        if (photoDir!!.findFile(photoDirClients) == null)
            photoDir.createDirectory(photoDirClients)
        if (photoDir.findFile(photoDirClientsReceived) == null)
            photoDir.createDirectory(photoDirClientsReceived)
        if (photoDir.findFile(photoDirGoods) == null)
            photoDir.createDirectory(photoDirGoods)
        if (photoDir.findFile(photoDirGoodsReceived) == null)
            photoDir.createDirectory(photoDirGoodsReceived)
        return photoDir.uri
    }

    /**
     * Only fileName is compared, so instances for the same file are equal whether or not they hold
     * a connection.
     */
    override fun equals(another: Any?): Boolean {
        if (another == null)
            return false
        if (!(another is DatabaseParams))
            return false
        val fn = (another as DatabaseParams).fileName
        return fileName == fn
    }

    override fun toString(): String {
        // Keeps the text before the first dot, e.g. "shop.drarilix" gives "shop".
        return fileName.split("[.]".toRegex())[0]
    }

    /**
     * Empty when there is no connection or the query throws; a failure partway returns the rows
     * read so far.
     */
    val firms: ArrayList<FirmInfo> get() {
        val ar = ArrayList<FirmInfo>()
        try {
            val sqli = Database
            if (sqli != null) {
                val cur = sqli.rawQuery("SELECT DESCR, INN, OfficialAddress FROM Firms", arrayOf<String>())
                while (cur.moveToNext()) {
                    val fi = FirmInfo()
                    fi.descr = cur.getString(0)
                    fi.inn = cur.getString(1)
                    fi.address = cur.getString(2)
                    ar.add(fi)
                }
                cur.close()
            }
        } catch (ignored: Exception) {
        }

        return ar
    }

    /**
     * Read from the Settings table. With no shared connection, the file is opened read-only just
     * for this read and then closed. The result is true when the read fails, and also when the row
     * is missing, because getRight then returns the default "1".
     */
    var everydayFullLoad: Boolean get() {
        var res = true
        var sqli = Database
        try {
            if (sqli == null)
                sqli = SQLiteDatabase.openDatabase(
                    Globals.context.getDatabasePath(fileName).absolutePath,
                    null,
                    SQLiteDatabase.OPEN_READONLY
                )
            res = getRight(sqli!!, "ОбязательнаяПолнаяЗагрузка", "1") == "1"
            // Only a handle opened here is closed; the shared connection stays open.
            if (Database == null)
                sqli.close()
        } catch (e: Exception) {
            Log.trace(e)
            if (Database == null && sqli != null && sqli.isOpen)
                sqli.close()
        }

        return res
    }
    set(value) {
        // Writes "1" or "0" with replace, which is SQLite's INSERT OR REPLACE, keyed by the
        // table's constraints. With no shared connection, the file is opened read-write and that
        // handle is closed after the write.
        val cv = ContentValues()
        cv.put("Value", if (value) "1" else "0")
        cv.put("ID", "ОбязательнаяПолнаяЗагрузка")
        var sqli = Database
        try {
            if (sqli == null)
                sqli = SQLiteDatabase.openDatabase(
                    Globals.context.getDatabasePath(fileName).absolutePath,
                    null,
                    SQLiteDatabase.OPEN_READWRITE
                )
            sqli!!.replace("Settings", null, cv)
            if (Database == null)
                sqli.close()
        } catch (e: Exception) {
            Log.trace(e)
        }

    }

    /**
     * Uses the server named by DefaultServer. When no stored line matches that name, it falls back
     * to the first stored server, and to null when none is stored.
     */
    val defaultServer: Communication.Server?
        get() {
            var s = getServer(Preferences.getString("DefaultServer", "") ?: "")
            if (s == null) {
                val srvrs = servers
                if (srvrs.size > 0)
                    s = srvrs[0]
            }
            return s
        }

    /**
     * Servers is one preference string with one line per server: name TAB address TAB port. Lines
     * that start with this name and a tab are dropped and the new line goes last. Example: with
     * "A\thost\t80" stored, saving A with port 81 leaves only "A\thost\t81".
     */
    fun setServer(s: Communication.Server) {
        // The name is the lookup key, so a name made only of spaces or control characters is
        // rejected.
        if (s.descr.trim { it <= ' ' }.length == 0)
            throw MessageException(Globals.context, R.string.msgInvalidServerName)
        val str = StringBuilder()
        val serversStr = Preferences.getString("Servers", "")
        for (ss in serversStr!!.split("\n")) {
            if (str.length > 0)
                str.append('\n')
            if (!ss.startsWith(s.descr + "\t"))
                str.append(ss)
        }
        if (str.length > 0)
            str.append('\n')
        str.append(s.descr).append('\t').append(s.address).append('\t').append(Integer.toString(s.port))
        val e = Preferences.edit()
        e.putString("Servers", str.toString())
        e.apply()
    }

    /**
     * Takes the first line that starts with name followed by a tab. A missing or non-numeric port
     * leaves the port as Communication.Server sets it, and any other exception gives null.
     */
    fun getServer(name: String): Communication.Server? {
        var res: Communication.Server? = null
        var ar: Array<String>? = null
        try {
            val serversStr = Preferences.getString("Servers", "")
            for (ss in serversStr!!.split("\n")) {
                if (ss.startsWith(name + "\t")) {
                    // dropLastWhile removes trailing empty fields, so "A\thost\t" yields two
                    // fields and no port.
                    ar = ss.split("\t".toRegex()).dropLastWhile({ it.isEmpty() }).toTypedArray()
                    if (ar.size > 0) {
                        res = Communication.Server()
                        if (ar.size >= 1)
                            res.descr = ar[0]
                        if (ar.size >= 2)
                            res.address = ar[1]
                        break
                    }
                }
            }
            if (res != null) {
                try {
                    if (ar != null && ar.size >= 3)
                        res.port = Integer.parseInt(ar[2])
                } catch (ignored: Exception) {
                }

            }
        } catch (e: Exception) {
            res = null
        }

        return res
    }

    /**
     * Parses every line as getServer does. Lines with a blank name are skipped, such as the single
     * empty line that split yields when nothing is stored. If an exception occurs, the servers
     * parsed so far are returned.
     */
    val servers: Array<Communication.Server> get() {
        val res = ArrayList<Communication.Server>()
        try {
            val serversStr = Preferences.getString("Servers", "")
            for (ss in serversStr!!.split("\n")) {
                val ar = ss.split("\t".toRegex()).dropLastWhile({ it.isEmpty() }).toTypedArray()
                if (ar.size > 0 && !ar[0].trim { it <= ' ' }.isEmpty()) {
                    val s = Communication.Server()
                    if (ar.size >= 1)
                        s.descr = ar[0]
                    if (ar.size >= 2)
                        s.address = ar[1]
                    try {
                        if (ar.size >= 3)
                            s.port = Integer.parseInt(ar[2])
                    } catch (ignored: Exception) {
                    }

                    res.add(s)
                }
            }
        } catch (ignored: Exception) {
            return res.toTypedArray()
        }

        return res.toTypedArray()
    }

    /**
     * The match is the full name plus a tab, so deleting "A" leaves "AB" in place.
     */
    fun deleteServer(name: String) {
        val str = StringBuilder()
        val e = Preferences.edit()
        val serversStr = Preferences.getString("Servers", "")
        for (ss in serversStr!!.split("\n")) {
            if (!ss.startsWith(name + "\t")) {
                if (str.length > 0)
                    str.append('\n')
                str.append(ss)
            }
        }
        e.putString("Servers", str.toString())
        e.apply()
    }

    var useSkyServer: Boolean
        get() {
            try {
                return Preferences.getBoolean("UseSkyServer", false)
            } catch (ignored: Exception) {
            }

            return false
        }
        set(value) {
            val e = Preferences.edit()
            e.putBoolean("UseSkyServer", value)
            e.apply()
        }

    val agentCode: String?
        get() {
            try {
                return Preferences.getString("AgentCode", "")
            } catch (ignored: Exception) {
            }

            return ""
        }

    var accSystemCode: String?
        get() {
            try {
                return Preferences.getString("AccSystemCode", "")
            } catch (ignored: Exception) {
            }

            return ""
        }
        set(value) {
            val e = Preferences.edit()
            e.putString("AccSystemCode", value)
            e.apply()
        }



    var accSystemPassword: String?
        get() {
            try {
                return Preferences.getString("AccSystemPassword", "")
            } catch (ignored: Exception) {
            }

            return ""
        }
        set(value) {
            val e = Preferences.edit()
            e.putString("AccSystemPassword", value)
            e.apply()
        }


    /**
     * trim with it <= ' ' removes leading and trailing spaces and control characters.
     */
    val defaultPriceType: String
        get() {
            try {
                return Preferences.getString("DefaultPriceType", "")!!.trim { it <= ' ' }
            } catch (ignored: Exception) {
            }

            return ""
        }


    val photoNewSize: Int
        get() = Preferences.getInt("photoNewSize", 0)

    /**
     * Only the stored types "Http" and "Socks4" give a proxy, with port 0 when none is stored; any
     * other value gives null.
     */
    val skyServerProxy: ProxyConfig? get() {
        try {
            val t = Preferences.getString("SkyServerProxyType", "")
            val a = Preferences.getString("SkyServerProxyAddress", "")
            val p = Preferences.getInt("SkyServerProxyPort", 0)
            if (t == "Http")
                return HttpProxyConfig(a ?: "", p)
            else if (t == "Socks4")
                return Socks4ProxyConfig(a ?: "", p)
        } catch (ignored: Exception) {
        }

        return null
    }

    /**
     * 0 when the setting was never stored or cannot be read.
     */
    fun getGPSScanPeriod(): Int {
        try {
            return Preferences.getInt("GPSScanPeriod", 0)
        } catch (ignored: Exception) {
        }

        return 0
    }


    /**
     * Pairs with saveGoodGroupFilter under the same prefix. When the stored class name ends with
     * ".GoodGroup", LastGoodGroup holds a group Id that is loaded through GoodGroup.load.
     * Otherwise the stored value is kept as a text filter, or null when nothing was saved.
     */
    fun loadGoodGroupFilter(prefix: String, context: DrariLixContext): FilterGoodGroup {
        val newlayout = Preferences
        val last = newlayout.getString(prefix + "LastGoodGroupClass", "")
        return if (last!!.endsWith(".GoodGroup")) {
            val str = newlayout.getString(prefix + "LastGoodGroup", "")
            FilterGoodGroup(GoodGroup.load(str!!, context), null)
        } else
            FilterGoodGroup(null, newlayout.getString(prefix + "LastGoodGroup", null))
    }

    /**
     * When both the text and the group are null, nothing is written, so the previously saved
     * filter stays.
     */
    fun saveGoodGroupFilter(prefix: String, goodgroup: FilterGoodGroup) {
        val newlayout = Preferences
        val editor = newlayout.edit()
        if (goodgroup.str != null) {
            // Class.toString gives "class java.lang.String" here, which does not end in
            // ".GoodGroup", so loading restores the value as text.
            editor.putString(prefix + "LastGoodGroupClass", goodgroup.str!!.javaClass.toString())
            editor.putString(prefix + "LastGoodGroup", goodgroup.str)
        } else {
            val goodGroup = goodgroup.goodGroup
            if (goodGroup != null) {
                editor.putString(prefix + "LastGoodGroupClass", GoodGroup::class.java.toString())
                editor.putString(prefix + "LastGoodGroup", goodGroup.Id)
            }
        }
        editor.apply()
    }

    fun setVersionCode(version_code: Int) {
        if (version_code == 0)
            return
        Preferences.edit().putInt("VersionCode", version_code).apply()
    }

    /**
     * The key is name, an underscore and refName: "Invoice" with 3 gives "Invoice_3", and a null
     * name gives "null_3".
     */
    fun getPrinterFormCopyCount(refName: Int, name: String?): Int {
        try {
            return Preferences.getInt(name + "_" + Integer.toString(refName), 0)
        } catch (ignored: Exception) {
        }

        return 0
    }

    /**
     * Stores milliseconds since the epoch, which lastLoadDate turns back into a Date.
     */
    fun setLastLoadDate(value: Date) {
        val date = (value.clone() as Date)
        val editor = Preferences.edit()
        editor.putLong("LastLoadDate", date.time)
        editor.apply()
        showRestAsUpSht = null
    }

    /** The photo owner of good goodId as client clientId sees it (its photos check that client's location). */
    fun getPhotos(goodId: String, clientId: String?): PhotoOwner = Good.load(this, Database, goodId, clientId)

    /** Needs an open Database: the setting that document goods lists show each good's barcode. */
    val showGoodBarcode: Boolean
        get() = getRight(Database!!, "ОтображатьШтрихкодТовара", "0") == "1"

    /**
     * The value is computed on the first call and then cached. It is false only when the setting
     * is exactly "1", and true when the setting is missing, empty or anything else.
     */
    fun showRestAsUpSht(): Boolean {
        if (showRestAsUpSht == null) {
            val s = getRight(Database!!, "ОтображатьОстатокКакВ1С", "")
            showRestAsUpSht = s.length == 0 || s != "1"
        }
        return showRestAsUpSht!!
    }

    companion object {
        @Suppress("UNCHECKED_CAST")
        @JvmField val CREATOR: Parcelable.Creator<DatabaseParams> = ParcelCreator(0) as Parcelable.Creator<DatabaseParams>
        /**
         * One map for the whole process. OpenDatabase and RebuildDatabase add entries, and
         * DeleteDatabaseFile removes them.
         */
        @JvmField val databasesOpened = hashMapOf<String, SQLiteDatabase>()
        /**
         * Prepared statements grouped by file name and then by a string key; DeleteDatabaseFile
         * closes and drops one file's group.
         */
        @JvmField val statements = hashMapOf<String, HashMap<String, SQLiteStatement>>()

        const val photoDirClients = "Клиенты"
        const val photoDirClientsReceived = "КлиентыПросмотр"
        const val photoDirGoods = "Товары"
        const val photoDirGoodsReceived = "ТоварыПросмотр"

        /**
         * Reuses the current instance when names match so its open connection is the one closed.
         * commit() writes the cleared preferences synchronously. CurrentDatabase is set to null
         * only when it is the deleted database.
         */
        @JvmStatic
        fun deleteDatabasePreferences(context: Context, databaseName: String) {
            try {
                val currentParams = Globals.CurrentDatabase
                val params: DatabaseParams
                if (currentParams != null && databaseName == currentParams.toString())
                    params = currentParams
                else
                    params = DatabaseParams("$databaseName.drarilix")
                params.DeleteDatabaseFile()
                // getPhotoDirUri first creates the photo folders if needed, and then the whole
                // photo folder is deleted.
                getDirDocumentFile(
                    context,
                    params.getPhotoDirUri(context),
                    ""
                )!!.delete()
                params.Preferences.edit().clear().commit()
                if (params === currentParams)
                    Globals.CurrentDatabase = null
            } catch (e: Exception) {
                throw MessageException(e.message)
            }
        }

        @JvmStatic
        fun RegisterNewDatabase(databaseName: String): DatabaseParams {
            if (databaseName.isEmpty())
                throw IllegalArgumentException(Globals.context.getString(R.string.msgInvalidDatabaseName))

            if (!databaseName.matches("[\\w\\ -]*".toRegex()))
                throw IllegalArgumentException(Globals.context.getString(R.string.msgInvalidDatabaseName))

            val arr = allDatabasePreferences
            for (p in arr) {
                if (p.toString() == databaseName)
                    throw IllegalArgumentException(Globals.context.getString(R.string.msgDatabaseExists))
            }

            val newParams = DatabaseParams("$databaseName.drarilix")
            newParams.Database = Globals.context.openOrCreateDatabase(
                newParams.fileName,
                Context.MODE_ENABLE_WRITE_AHEAD_LOGGING,
                null
            )
            newParams.setLastLoadDate(Date(0))
            newParams.setVersionCode(Globals.getPackageVersionCode())
            newParams.setDataVersionCode(Globals.getPackageVersionCode())

            return newParams
        }

        /** The same list; most Kotlin callers ask for it in this form. */
        @JvmStatic
        fun getAllDatabasePreferences(): Array<DatabaseParams> = allDatabasePreferences

        /**
         * Each entry is a new instance with its own Preferences handle and no connection.
         */
        val allDatabasePreferences: Array<DatabaseParams>
            @JvmName("allDatabasePreferencesArray") get() {
            // Every file with the ".drarilix" suffix in the app database folder counts as a database.
            val list = Globals.context.databaseList()
            val dps = ArrayList<DatabaseParams>()
            for (s in list) {
                if (s.endsWith(".drarilix"))
                    dps.add(DatabaseParams(s))
            }

            return dps.toTypedArray()
        }

        /**
         * The Value of the Settings row with this ID (a setting loaded from the server), or def
         * when there is none.
         */
        @JvmStatic
        fun getRight(db: SQLiteDatabase, id: String, def: String): String {
            // use closes the cursor even on the early return; a NULL Value also gives def.
            db.rawQuery("SELECT Value FROM Settings WHERE ID=?", arrayOf(id)).use {
                return if (it.moveToFirst()) it.getString(0) ?: def else def
            }
        }

        /** The folder at uri (a file: or a tree URI), or its sub-path path. */
        private fun getDirDocumentFile(context: Context, uri: Uri, path: String = ""): DocumentFile? {
            val dir = if (uri.scheme == "file") DocumentFile.fromFile(File(uri.path!!)) else DocumentFile.fromTreeUri(context, uri)
            // findFile looks only among direct children, so path is a single name, not a nested
            // path.
            return if (path.isEmpty()) dir else dir?.findFile(path)
        }

        /**
         * Builds an instance without opening anything: "shop" gives the file "shop.drarilix".
         */
        @JvmStatic
        fun getParamsByName(name: String): DatabaseParams {
            return DatabaseParams("$name.drarilix")
        }
    }

}
