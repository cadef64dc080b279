/*
 * Sets up the Android application process on start. It fills the shared Globals context and debug
 * flag and builds the package logger. When the package version code differs from the one stored in
 * the "Global" preferences, it migrates every local database one version step at a time. It then
 * wires push callbacks, prepares the order statuses notification channel and starts the search
 * schema setup in the background. Finally it queues one unique order statuses refresh per database
 * through WorkManager.
 */
package ru.drarilix.catalog.app

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.pm.ApplicationInfo
import android.database.sqlite.SQLiteDatabase
import android.os.Build

import androidx.multidex.MultiDex
import androidx.work.Configuration
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.workDataOf

import java.util.logging.Level
import java.util.logging.Logger

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import ru.drarilix.catalog.communication.UpdateTablesWorker
import ru.drarilix.catalog.huawei.R
import ru.drarilix.common.Log
import ru.drarilix.communication.Assert
import ru.drarilix.multiversion.ErrorLogger
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.database.DatabaseParams
import ru.drarilix.multiversion.push.PushManager
import ru.drarilix.multiversion.push.PushToken
import ru.drarilix.catalog.search.SearchController

/**
 * Acts as the WorkManager configuration provider, so WorkManager is set up from the configuration
 * below whenever it is first requested.
 */
class AppModule : Application(), Configuration.Provider {
    /** WorkManager starts on first use with this configuration (its startup provider is not in the manifest). */
    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().build()


    /**
     * Assigned in onCreate; reading it before then throws UninitializedPropertyAccessException.
     */
    lateinit var logger: Logger

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Runs right after the base context is attached, so the secondary dex files load before
        // onCreate and before any class they contain is touched.
        MultiDex.install(this)
    }

    // held by the application: the emitter keeps its listeners weakly
    private val onNewPushToken: (Any?) -> Unit = { token -> GlobalScope.launch { sendPushTokens(this@AppModule, token as PushToken) } }

    override fun onCreate() {
        super.onCreate()

        // Must come first: the preference read below and every migration step resolve files
        // through Globals.context.
        Globals.context = this
        Globals.contextApp = this

        // Infix `and` binds tighter than `!=`, so this tests (flags and FLAG_DEBUGGABLE) != 0 and
        // is true only when the debuggable bit is set.
        Globals.debugMode = 0 != applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE
        Log.debugMode = Globals.debugMode

        logger = Logger.getLogger(packageName)
        logger.addHandler(ErrorLogger())
        // Level.ALL lets every record through this logger's level check, so the ErrorLogger
        // handler receives all of them.
        logger.level = Level.ALL

        val apsGlobal = Globals.context.getSharedPreferences("Global", Context.MODE_PRIVATE)
        val oldVersionCode = apsGlobal.getInt("VersionCode", 0)
        val newVersionCode = Globals.getPackageVersionCode()
        // A stored 0 means no version has been recorded yet, as on a first launch, so the current
        // code is saved and no migration runs.
        if (oldVersionCode == 0) {
            val editor = apsGlobal.edit()
            editor.putInt("VersionCode", Globals.getPackageVersionCode())
            editor.commit()
        } else if (oldVersionCode != newVersionCode) {

            // Reached only when a version was recorded before and it differs from the installed
            // package version code.
            val versionCode = Globals.getPackageVersionCode()
            val dbParamsList = DatabaseParams.allDatabasePreferences
            for (dbParams in dbParamsList) {
                val oldDatabaseVersionCode = dbParams.versionCode
                // Each database keeps its own version code, so a database that is already current
                // is skipped.
                if (versionCode != oldDatabaseVersionCode) {
                    Log.logSystemEvent("Начинается обновление базы данных $dbParams")
                    // Runs every step i from the database version up to, but not including, the
                    // current one; steps with no case do nothing. For example, a database at 88
                    // with the app at 91 runs i = 88, 89 and 90. That creates OrderStatuses, calls
                    // updateDbTo90 and adds Completed. If the database version is higher than the
                    // app's, the range is empty.
                    for (i in oldDatabaseVersionCode until versionCode) {
                        val dbName = dbParams.fileName
                        val db: SQLiteDatabase
                        try {
                            when (i) {
                                10 -> Assert.update10To11(dbParams)
                                13 -> Assert.updateDb13To14(dbParams)
                                15 -> Assert.updateDb15To16(dbParams)
                                20 -> Assert.updateDb20To21(dbParams)
                                22 -> Assert.updateDb22To23(dbParams)
                                24 -> Assert.updateDb24To25(dbParams)
                                25 -> Assert.updateDb25To26(dbParams)
                                26 -> Assert.updateDb36To37(dbParams)
                                27 -> Assert.updateDb27To28(dbParams)
                                28 -> {
                                    Assert.updateDb49To50(dbParams)
                                    Assert.updateDb49To50(dbParams)
                                }
                                31 -> Assert.updateDb31To32(dbParams)
                                36 -> Assert.updateDb36To37(dbParams)
                                37 -> Assert.updateDb37To38(dbParams)
                                44 -> Assert.updateDb44To45(dbParams)
                                46 -> Assert.updateDb46To47(dbParams)
                                49 -> Assert.updateDb49To50(dbParams)
                                50 -> Assert.updateDb50To51(dbParams)
                                51 -> Assert.updateDb51To52(dbParams)
                                54 -> Assert.updateDb54To55(this, dbParams)
                                56 -> Assert.updateDbTo57(dbParams)
                                59 -> Assert.updateDbTo60(dbParams)
                                64 -> Assert.updateDbTo65(this, dbParams)
                                65 -> Assert.updateDbTo66(this, dbParams)
                                67 -> {
                                    // Each inline step opens the named database file read-write
                                    // and closes it in finally, so the handle is released even
                                    // when a statement throws.
                                    db = SQLiteDatabase.openDatabase(Globals.context.getDatabasePath(dbName).absolutePath, null, SQLiteDatabase.OPEN_READWRITE)
                                    try {
                                        db.execSQL("CREATE TABLE [DocReasons67]([ID] text,[DESCR] text,[Date] text,[Number] text,[TableID] int,[Firm] text,[Client] text,[Contract] text,[Storage] text,[PriceType] text,[Sum] real(15,5),[Debt] real(15,5),[Comment] text,[Discount] text,[DocType] int, CONSTRAINT PK_DocReason PRIMARY KEY (ID,TableID))")
                                        db.execSQL("CREATE TABLE [DocReasonTables]([Index] integer,[Doc] text,[Good] text,[Storage] text,[Count] real,[Unit] text,[PriceType] text,[Coef] real,[Sum] real,[Discount] text,[DiscountSum] real, [MarkingCodes] text, CONSTRAINT PK_DocReasonGood PRIMARY KEY ([Index],Doc))")
                                    } finally {
                                        db.close()
                                    }
                                }
                                69 -> {
                                    db = SQLiteDatabase.openDatabase(Globals.context.getDatabasePath(dbName).absolutePath, null, SQLiteDatabase.OPEN_READWRITE)
                                    try {
                                        // The new column is null on existing rows, so the next
                                        // statement sets Sort to -1 on each of them.
                                        db.execSQL("ALTER TABLE Contracts ADD COLUMN  [Sort] int")
                                        db.execSQL("UPDATE Contracts SET Sort=-1")
                                    } finally {
                                        db.close()
                                    }
                                }
                                76 -> {
                                    db = SQLiteDatabase.openDatabase(Globals.context.getDatabasePath(dbName).absolutePath, null, SQLiteDatabase.OPEN_READWRITE)
                                    try {
                                        db.execSQL("ALTER TABLE Goods ADD COLUMN  [IsAvailableForSale] int")
                                        // Every existing good is marked available for sale,
                                        // because the added column would otherwise be null.
                                        db.execSQL("UPDATE Goods SET IsAvailableForSale=1")
                                    } finally {
                                        db.close()
                                    }
                                }
                                79 -> Assert.updateDbTo80()
                                85 -> Assert.updateDbTo86(dbParams)
                                87 -> Assert.updateDbTo88(dbParams)
                                88 -> {
                                    db = SQLiteDatabase.openDatabase(Globals.context.getDatabasePath(dbName).absolutePath, null, SQLiteDatabase.OPEN_READWRITE)
                                    try {
                                        db.execSQL("CREATE TABLE [OrderStatuses]([Order] text,[Client] text,[Sort] int,[Time] text,[Id] text,[Descr] text,[Info] text,[Link] text)")
                                        db.execSQL("CREATE INDEX OrderStatuses_Order ON OrderStatuses([Order])")
                                    } finally {
                                        db.close()
                                    }
                                }
                                89 -> Assert.updateDbTo90(dbParams)
                                // This step has its own catch for any Throwable. IF NOT EXISTS
                                // lets it work whether or not step 88 created the table. If
                                // Completed is already there, SQLite rejects the ALTER and the
                                // error is only logged.
                                90 -> try {
                                    db = SQLiteDatabase.openDatabase(Globals.context.getDatabasePath(dbName).absolutePath, null, SQLiteDatabase.OPEN_READWRITE)
                                    try {
                                        db.execSQL("CREATE TABLE IF NOT EXISTS OrderStatuses([Order] text,[Sort] int,[Time] text,[Id] text,[Client] text,[Descr] text,[Info] text,[Link] text)")
                                        db.execSQL("ALTER TABLE OrderStatuses ADD COLUMN Completed int DEFAULT 0")
                                    } finally {
                                        db.close()
                                    }
                                } catch (e: Throwable) {
                                    Log.logError(e)
                                }
                                91 -> try {
                                    db = SQLiteDatabase.openDatabase(Globals.context.getDatabasePath(dbName).absolutePath, null, SQLiteDatabase.OPEN_READWRITE)
                                    try {
                                        db.execSQL("ALTER TABLE GoodRests ADD COLUMN Type int DEFAULT 0")
                                    } finally {
                                        db.close()
                                    }
                                } catch (e: Throwable) {
                                    Log.logError(e)
                                }
                                else -> {}
                            }
                        } catch (e: java.lang.Exception) {
                            // Catches only Exception from a single step, logs it and moves on to
                            // the next step of the same database.
                            Log.logError(e)
                        }
                    }
                    // Both version codes are set to the current one once the loop ends, even if
                    // some steps failed, so those steps are not repeated on a later launch.
                    dbParams.setVersionCode(versionCode)
                    dbParams.setDataVersionCode(versionCode)
                    Log.logSystemEvent("Обновление базы данных $dbParams завершено")
                }
            }

            // The global code is saved only after all databases are handled. If the process stops
            // before this, the next launch checks again, and databases already marked current are
            // skipped at the per-database check. commit writes synchronously.
            val editor = apsGlobal.edit()
            editor.putInt("VersionCode", Globals.getPackageVersionCode())
            editor.commit()
        }

        // Push-triggered updates call UpdateTablesWorker.doWork directly with only the order
        // statuses table, without queuing a WorkManager request.
        PushManager.onUpdateTables = { dbParams ->
            UpdateTablesWorker.doWork(UpdateTablesWorker.Params(dbParams, arrayOf(OrderStatusesTable.NAME)))
        }

        // Each emitted token launches sendPushTokens on GlobalScope, off the emitter's calling
        // thread. A value that is not a PushToken fails the cast inside that coroutine.
        PushManager.eventNewPushToken.subscribe(onNewPushToken)

        // Create channel for order statuses
        (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?)?.run {
            // On API 26 and above, the existing "order_statuses" channel is reused or created with
            // default importance. Older versions have no channels, so the value falls back to the
            // channel's display string. The whole block is skipped if the notification service is
            // null.
            val channelId =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    (getNotificationChannel("order_statuses")
                        ?: NotificationChannel(
                            "order_statuses",
                            getString(R.string.notification_channel_order_statuses),
                            NotificationManager.IMPORTANCE_DEFAULT
                        ).also { createNotificationChannel(it) }).id
                } else {
                    getString(R.string.notification_channel_order_statuses)
                }
        }
        GlobalScope.launch {
            // onCreate does not wait for this; it returns while the schema setup may still be
            // running.
            SearchController.initSchema(this@AppModule)
        }

        // Request an order statuses refresh for every database
        for (dbParams in DatabaseParams.allDatabasePreferences) {
            // Passes the database name and the table list as worker input under the keys "nameDb"
            // and "tables".
            val data = workDataOf("nameDb" to dbParams.toString(), "tables" to arrayOf("OrderStatuses"))
            val request = OneTimeWorkRequest.Builder(UpdateTablesWorker::class.java)
                .setInputData(data)
                .build()
            // The unique name is per database and uses REPLACE. Each launch cancels any pending or
            // running request for that database and queues the new one, so one refresh per
            // database is queued at a time.
            WorkManager.getInstance(Globals.contextApp)
                .beginUniqueWork("UpdateTables_$dbParams", ExistingWorkPolicy.REPLACE, request)
                .enqueue()
        }
    }
}
