/*
 * Runs the client side of a line-based exchange with the server over the Communication kept in
 * comm. It connects, sends requests headed by version, "Android" and agent code (plus an optional
 * password), checks the status answer, then moves tables, files, the error log and the GPS track.
 * Table loads write tab-separated lines into drarilixContext.db. Track upload reads the local
 * "gps" database, whose Points table carries one sent-flag column per configured database. Most
 * methods that use comm return quietly when it is null, so startConnect must run first; callback
 * methods chain sendRequestGetAnswer, sendRequestCheckAnswer and loadFile, with suspend wrappers
 * on top.
 */
package ru.drarilix.multiversion.communication

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import com.huawei.hms.opendevice.TableLineReader
import com.huawei.hms.push.LoggingThread
import com.huawei.hms.push.AgentSettings
import java.io.ByteArrayOutputStream
import java.io.EOFException
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.net.ConnectException
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.HttpURLConnection
import java.net.InetSocketAddress
import java.net.ProtocolException
import java.net.URL
import java.nio.charset.Charset
import java.security.InvalidParameterException
import java.security.KeyManagementException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.SecureRandom
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean
import java.util.zip.DeflaterOutputStream
import java.util.zip.GZIPOutputStream
import java.util.zip.ZipInputStream
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManager
import javax.net.ssl.X509TrustManager
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import ru.drarilix.catalog.app.profile.getGpsTimeAtNanos
import ru.drarilix.catalog.huawei.R
import ru.drarilix.common.Log
import ru.drarilix.common.MessageException
import ru.drarilix.communication.Communication
import ru.drarilix.communication.CommunicationException
import ru.drarilix.communication.CtrStreamCipher
import ru.drarilix.communication.DeviceIdProvider
import ru.drarilix.communication.EncryptedOutputStream
import ru.drarilix.communication.InternetKeyException
import ru.drarilix.jetty.util.ssl.SslContextFactory
import ru.drarilix.multiversion.ExceptionListener
import ru.drarilix.multiversion.DrariLixEditionEnum
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.StringListener
import ru.drarilix.multiversion.database.DatabaseParams
import ru.drarilix.multiversion.documents.DocInfoFactory
import ru.drarilix.multiversion.documents.DrariLixContext
import ru.drarilix.multiversion.gps.GPSService
import ru.drarilix.multiversion.utils.DbUtils.Companion.asIterable

/**
 * Each instance works against one database context and an optional progress UI. With Activity
 * null, every progress line is dropped through the ?. calls, and the password prompt, version
 * switch and update branches behave as noted in those methods. The class is open so
 * edition-specific exchanges can override the table import and update hooks near the end.
 */
open class DataExchange (val drarilixContext: DrariLixContext, @JvmField val Activity: IDataExchangeActivity?) {

    /**
     * Connection used by every send and receive. startConnect and both loadDeviceSettings
     * overloads replace it, and the latter reset it to null when done. disconnect closes it but
     * leaves the reference set.
     */
    @JvmField
    var comm: Communication? = null

    /**
     * Set to true by stop() only after disconnect has run.
     */
    @JvmField
    var stop = false

    /**
     * Prepares the gps database for upload. The Databases table maps each configured database name
     * (params.toString()) to an id, and Points must have a column named by each id that flags
     * points already sent for that database. Returns false, after logging, when any step fails,
     * and sendAgentTrack then skips the upload.
     */
    fun checkGpsDatabase(gpsDatabase: SQLiteDatabase): Boolean {
        try {
            // A failing probe is taken to mean the Databases table is missing; only a failure to
            // create it is reported to the user.
            gpsDatabase.rawQuery("SELECT Id FROM Databases LIMIT 1", null).close()
        } catch (ignore: Exception) {
            try {
                gpsDatabase.execSQL("CREATE TABLE Databases (Id nchar(33), Name TEXT)")
            } catch (e: Exception) {
                Log.logError(e)
                Activity?.AlertError(drarilixContext.context.getString(R.string.labelError), if (e.message != null) e.message!! else e.toString())
                return false
            }
        }

        val databaseList = DatabaseParams.allDatabasePreferences
        try {
            for (params in databaseList) {
                val cursor = gpsDatabase.rawQuery("SELECT Id FROM Databases WHERE Name=?", arrayOf(params.toString()))
                if (cursor.moveToFirst()) {
                    cursor.close()
                } else {
                    cursor.close()
                    // The id is "D" plus the 32 hex digits of a random UUID, 33 characters in all,
                    // matching the declared nchar(33). The leading letter makes it usable as an
                    // unquoted column name in the Points queries.
                    val id = "D" + UUID.randomUUID().toString().replace("-", "")
                    gpsDatabase.execSQL("INSERT INTO Databases (Id,Name) VALUES(?,?)", arrayOf<Any>(id, params.toString()))
                }
            }
        } catch (e: Exception) {
            Log.logError(e)
            return false
        }

        // Second pass: each database must have its flag column in Points, and the first one found
        // missing triggers a full rebuild.
        for (params in databaseList) {
            val id: String?
            try {
                val cursor = gpsDatabase.rawQuery("SELECT Id FROM Databases WHERE Name=?", arrayOf(params.toString()))
                cursor.moveToFirst()
                id = cursor.getString(0)
                cursor.close()
            } catch (e: Exception) {
                Log.logError(e)
                return false
            }
            try {
                // Selecting a column that does not exist throws, which signals that Points needs
                // rebuilding; a missing Points table throws the same way.
                gpsDatabase.rawQuery("SELECT $id FROM Points LIMIT 1", null).close()
            } catch (ignore: Exception) {
                // В таблице Points нет колонки для одной из баз: пересоздаём таблицу со всеми колонками
                try {
                    val s = StringBuilder()
                    // The rebuilt table has the fixed point columns plus one "bit DEFAULT 0"
                    // column per database, so two databases give two extra columns.
                    s.append("CREATE TABLE NewPoints (Time datetime, LocIndex int, Longitude double, Latitude double, Speed float, Accuracy float, Type int, Activity int, Traffic int")
                    for (p in databaseList) {
                        val cursor = gpsDatabase.rawQuery("SELECT Id FROM Databases WHERE Name=?", arrayOf(p.toString()))
                        cursor.moveToFirst()
                        val columnId = cursor.getString(0)
                        cursor.close()
                        s.append(',').append(columnId).append(" bit DEFAULT 0")
                    }
                    s.append(')')
                    try {
                        // Drops a NewPoints left by an earlier rebuild that stopped before the
                        // rename, so the CREATE below does not fail.
                        gpsDatabase.execSQL("DROP TABLE NewPoints")
                    } catch (ignore: Exception) {
                    }
                    gpsDatabase.execSQL(s.toString())
                    try {
                        // Only the fixed columns are copied, so every existing point starts as not
                        // sent for every database, including points already uploaded. With no old
                        // Points table the copy fails and the new table starts empty.
                        gpsDatabase.execSQL("INSERT INTO NewPoints (Time, LocIndex, Longitude, Latitude, Speed, Accuracy, Type, Activity, Traffic) SELECT Time, LocIndex, Longitude, Latitude, Speed, Accuracy, Type, Activity, Traffic FROM Points")
                    } catch (ignore: Exception) {
                    }
                    try {
                        gpsDatabase.execSQL("DROP TABLE Points")
                    } catch (ignore: Exception) {
                    }
                    gpsDatabase.execSQL("ALTER TABLE NewPoints RENAME TO Points")
                } catch (e: Exception) {
                    Log.logError(e)
                    return false
                }
                // The rebuilt table already has columns for all databases, so the remaining ones
                // need no check.
                return true
            }
        }
        return true
    }

    /**
     * Посылает запрос серверу и возвращает номер версии, на которой нет ошибки.
     *
     * @return Версия для повторной попытки
     * @throws InvalidParameterException Нужной версии не обнаружено.
     * @throws IOException               Ошибка связи
     */
    @Throws(IOException::class)
    fun determineServerVersion(): String {
        val comm = comm ?: return ""
        val packageVersionCode = Globals.getPackageVersionCode()
        var tryVersionCode = drarilixContext.dbParams.versionCode
        Log.assertTrue(tryVersionCode != 0)
        val agentCode = drarilixContext.dbParams.agentCode
        var tryVersion = drarilixContext.dbParams.version
        Log.assertTrue(tryVersion != "")

        // Steps the version code up from the stored one to the installed package's code. Codes
        // whose version string equals the last one tried are skipped, and each new version is
        // probed with an ErrorLog request; the first version answered OK is returned. Example:
        // stored code 5 and package code 7 give probes for codes 6 and 7, unless their version
        // strings repeat.
        while (tryVersionCode < packageVersionCode) {
            tryVersionCode++
            val nextVersion = Globals.getVersionForVersionCode(tryVersionCode)
            if (nextVersion == tryVersion) continue

            comm.SendString(nextVersion + "\r\nAndroid\r\n" + agentCode + "\r\n" + "ErrorLog" + "\r\n")
            comm.SendFinish()
            val answer = comm.ReceiveString()
            if (answer == "OK") return nextVersion
            tryVersion = nextVersion
        }

        // Reached when no probed version was accepted, including when the stored code is already
        // at or above the package code.
        throw InvalidParameterException()
    }

    /**
     * Прерывает связь с сервером.
     */
    fun disconnect() {
        // Failures of the progress output are ignored so that the disconnect below still happens.
        try {
            Activity?.AppendText("\n" + Globals.context.getString(R.string.disconnect) + "\n")
            Log.logSystemEvent(Globals.context.getString(R.string.disconnect))
        } catch (ignore: Exception) {
        }

        try {
            // Throwable is caught so disconnect never fails; comm keeps pointing at the closed
            // connection.
            comm?.Disconnect()
        } catch (ignore: Throwable) {
        }
    }

    /**
     * Читает данные из сети и записывает их в базу данных.
     *
     * @param header        Заголовок сообщения.
     * @param table         Имя таблицы.
     * @param fieldNames    Список полей через запятую.
     * @param defaultValues Значения полей по умолчанию.
     * @throws IOException Ошибка связи.
     */
    fun importTable(header: String, table: String?, fieldNames: String, defaultValues: Array<String>?) {
        // Replaces the whole contents of table with lines from the server, up to an empty line. A
        // TableLineReader built on this instance fills lineReader.lines from its own thread while
        // this thread inserts, so network reads and database writes overlap.
        if (comm == null) return

        val exchangeActivity = Activity

        exchangeActivity?.AppendText(header)

        val errorList = ArrayList<String>()
        val lineReader = TableLineReader.create(this)
        val readerThread: Thread = LoggingThread(lineReader)
        readerThread.start()

        var recCount = 0
        // Every path commits. The DELETE goes in with the first batch, and the final commit below
        // runs even when a read error ended the loop, so a failed load leaves the table holding
        // only the rows received.
        drarilixContext.db.beginTransaction()

        val sql = "DELETE FROM $table"
        drarilixContext.db.execSQL(sql)

        val fields = fieldNames.split(",").toTypedArray()

        val values = ContentValues(fields.size)

        try {
            // The loop ends on a read error, on a null or empty line, or when take is interrupted.
            // The InterruptedException is swallowed and the rows read so far are committed.
            while (lineReader.readError == null) {
                val s = lineReader.lines.take()
                if (s == null || s.length == 0) break
                // The split limit keeps any extra tabs inside the last field, and missing trailing
                // fields take defaultValues[i], or "" when there are none. Example: fields "A,B,C"
                // and line "1\t2" give A=1, B=2 and C from defaultValues[2]. defaultValues must
                // have an entry for every field index that can be missing.
                val ss = s.split('\t', limit = fields.size).toTypedArray()
                values.clear()
                for (i in fields.indices) {
                    if (i < ss.size)
                        values.put(fields[i], ss[i])
                    else
                        if (defaultValues != null)
                            values.put(fields[i], defaultValues[i])
                        else
                            values.put(fields[i], "")
                }
                // insert returns -1 instead of throwing when a row cannot be written, and such
                // lines are collected for the error log.
                val newid = drarilixContext.db.insert(table, null, values)
                recCount++
                if (recCount % 1000 == 0) {
                    drarilixContext.db.setTransactionSuccessful()
                    drarilixContext.db.endTransaction()
                    drarilixContext.db.beginTransaction()
                    exchangeActivity?.UpdateLastLine(header + recCount.toString() + " " + Globals.context.getString(R.string.recordsCompleted))
                }
                if (newid == -1L) errorList.add(s)
            }
        } catch (ignore: InterruptedException) {
        }

        drarilixContext.db.setTransactionSuccessful()
        drarilixContext.db.endTransaction()

        // Ошибку чтения проверяем только после endTransaction
        val readError = lineReader.readError
        if (readError != null) throw readError

        exchangeActivity?.UpdateLastLine(header + recCount.toString() + " " + Globals.context.getString(R.string.recordsCompleted) + "\n")

        if (errorList.size > 0) {
            val emptyElementsForErrorLog = arrayOf<StackTraceElement>() // для экономии места
            exchangeActivity?.AppendText(errorList.size.toString() + " " + Globals.context.getString(R.string.errorsCoountFound) + "\n")
            Log.logError(String.format(Globals.context.getString(R.string.msgTableLoadError) + "\n", table))
            (errorList.indices).forEach { i ->
                Log.logError(errorList[i], emptyElementsForErrorLog)
            }
        }

        try {
            // Waits for the reader thread to finish; this step is skipped when a read error was
            // thrown above.
            readerThread.join()
        } catch (ignore: InterruptedException) {
        }

    }


    /**
     * Получает с сервера настройки устройства через облачный сервер.
     *
     * @throws MessageException Ошибка обмена данными
     */
    @Throws(MessageException::class)
    fun loadDeviceSettings(databaseFiles: String?, connectionString: String?, request: String): String {
        try {
            // Opens a fresh connection through the cloud server with timeout 10 and stores it in
            // comm so disconnect can reach it; finally always disconnects and clears comm.
            // MessageException reaches the caller, while any other exception is logged and turns
            // into an empty result.
            val localComm = Communication(Globals.context, drarilixContext.dbParams.versionCode, 10)
            comm = localComm
            localComm.connectSkyServer(databaseFiles, "", "")
            return loadDeviceSettings(localComm, connectionString, request)
        } catch (ex: MessageException) {
            Log.logError(ex)
            throw ex
        } catch (ex: Exception) {
            Log.logError(ex)
            return ""
        } finally {
            if (comm != null) {
                comm!!.Disconnect()
            }
            comm = null
        }

    }

    /**
     * Получает с сервера настройки устройства, подключаясь по адресу и порту.
     *
     * @throws MessageException Ошибка обмена данными
     */
    @Throws(MessageException::class)
    fun loadDeviceSettings(port: Int, address: String, photoSettings: String?, connectionString: String?, request: String): String {
        try {
            // Same flow as the cloud overload but connects directly to address and port. Failures
            // other than MessageException again give an empty string.
            val localComm = Communication(Globals.context, drarilixContext.dbParams.versionCode, 10)
            comm = localComm
            localComm.connectServer(address, port, photoSettings, "")
            return loadDeviceSettings(localComm, connectionString, request)
        } catch (ex: MessageException) {
            Log.logError(ex)
            throw ex
        } catch (ex: Exception) {
            Log.logError(ex)
            return ""
        } finally {
            if (comm != null) {
                comm!!.Disconnect()
            }
            comm = null
        }

    }

    /**
     * @param fileName Имя файла, который нужно загрузить на клиент с сервера.
     * @throws MessageException Ошибка обмена данными с сервером.
     */
    @Throws(MessageException::class)
    fun loadFile(fileName: String) {
        if (comm == null) return

        val exchangeActivity = Activity

        exchangeActivity?.AppendText(Globals.context.getString(R.string.loadingFile) + " " + fileName + "...")
        try {
            // The server answers FileLoad with an OK status, then a line holding the length in
            // bytes, then the raw bytes. An empty or non-positive length is an error. A
            // non-numeric line throws NumberFormatException, which the IOException handler below
            // does not convert.
            sendRequestCheckAnswer("FileLoad\r\n" + fileName, true)
            val answer = comm!!.ReceiveString()
            if (answer.isEmpty())
                throw MessageException(Globals.context, R.string.msgInvalidFileLen)
            val fileLen = Integer.parseInt(answer)
            if (fileLen <= 0)
                throw MessageException(Globals.context, R.string.msgInvalidFileLen)
            exchangeActivity?.AppendText(answer + " " + Globals.context.getString(R.string.lengthBytes) + "...")

            val stream: FileOutputStream
            if (fileName.endsWith(".apk")) {
                // From API 24 (N) MODE_WORLD_READABLE throws SecurityException, so only older
                // systems open .apk files with it; all other files are private.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N)
                    stream = Globals.context.openFileOutput(fileName, Context.MODE_PRIVATE)
                else
                    stream = Globals.context.openFileOutput(fileName, Context.MODE_WORLD_READABLE)
            } else
                stream = Globals.context.openFileOutput(fileName, Context.MODE_PRIVATE)

            var totalReceived = 0
            val data = ByteArray(0x1000)

            // Reads in chunks of at most 4096 bytes until fileLen bytes have arrived, and
            // ReceiveData may return fewer. Example: 10000 bytes are asked for as 4096, 4096 and
            // 1808 when each read comes back full.
            while (totalReceived < fileLen) {
                val toReceive = if (0x1000 <= fileLen - totalReceived) 0x1000 else (fileLen - totalReceived)
                val received = comm!!.ReceiveData(data, toReceive)
                // A negative count means the stream ended before the announced length.
                if (received < 0) throw MessageException(Globals.context, R.string.msgFileLoadError)
                stream.write(data, 0, received)
                totalReceived += received
            }
            stream.close()
            exchangeActivity?.AppendText(Globals.context.getString(R.string.ok) + "\n")
        } catch (ex: IOException) {
            throw MessageException(Globals.context.getString(R.string.labelDeError) + " " + ex.message)
        }

    }

    /**
     * Установка файлов справки из загруженного архива.
     *
     * @param version Номер устанавливаемой версии.
     * @param fileName Имя файла.
     */
    fun loadHelp(version: Int, fileName: String) {
        Activity?.AppendText(Globals.context.getString(R.string.installingComponent) + " " + fileName + "...")

        // Globals.CurrentDatabase must be set; otherwise the !! throws before anything is written.
        val helpDirectory = Globals.CurrentDatabase!!.getHelpDir(Globals.context)

        // The help version is stored before the archive is checked, so it is recorded even when
        // the archive is absent or extraction fails.
        val helpVersionPreferences = drarilixContext.dbParams.Preferences.edit()
        helpVersionPreferences.putInt("HelpVersion", version)
        helpVersionPreferences.apply()

        val help = File(drarilixContext.context.filesDir.toString() + '/' + fileName)
        // The archive is looked up in filesDir, which is where loadFile writes downloaded files.
        if (!help.exists()) return

        try {
            val zip = ZipInputStream(FileInputStream(help))
            val buffer = ByteArray(0x10000)
            val canonicalHelpDirectory = File(helpDirectory).canonicalPath
            var entry = zip.nextEntry
            while (entry != null) {
                val canonicalPath = File(helpDirectory + '/' + entry.name).canonicalPath
                // Each entry is resolved to a canonical path and written only when that path
                // equals the help directory or lies under it. An entry such as "../x" that
                // resolves elsewhere is skipped.
                if (canonicalPath == canonicalHelpDirectory || canonicalPath.startsWith(canonicalHelpDirectory + File.separator)) {
                    if (entry.isDirectory)
                        File(helpDirectory + '/' + entry.name).mkdirs()
                    else {
                        File(helpDirectory + '/' + entry.name).parentFile?.mkdirs()
                        val output = FileOutputStream(helpDirectory + '/' + entry.name)
                        while (true) {
                            val bytesLen = zip.read(buffer, 0, buffer.size)
                            if (bytesLen <= 0) break
                            output.write(buffer, 0, bytesLen)
                        }
                        output.close()
                    }
                }

                entry = zip.nextEntry
            }
            zip.close()

            // The archive is deleted only after the whole zip has been read; on IOException it
            // stays in filesDir.
            help.delete()
        } catch (ex: IOException) {
            Log.logError(ex)
        }

    }

    /**
     * Sends the local Log database rows at or above the configured level as ErrorLog requests, and
     * empties the log once every chunk is answered OK. Any exception is swallowed and shown as an
     * error line, and the log is then kept.
     */
    fun sendErrorLog() {
        val localComm = comm ?: return

        val errorDatabase = Globals.context.openOrCreateDatabase("Log", Context.MODE_PRIVATE, null)

        // Rows come in DateTime, Sequence order, so the server receives them chronologically.
        val databaseCursor = errorDatabase.rawQuery("SELECT DateTime,Sequence,Level,Message FROM Log WHERE Level>=? ORDER BY DateTime,Sequence", arrayOf(AgentSettings.getLogLevel(drarilixContext.db).toString()))

        val exchangeActivity = Activity
        var error = false

        try {
            exchangeActivity?.AppendText(Globals.context.getString(R.string.labelTableSend) + " " + Globals.context.getString(R.string.errorLog) + "...")

            val data = StringBuilder()
            // The header opens a request. Each full chunk is finished and acknowledged, and the
            // next request header is sent before more rows follow.
            sendRequest("ErrorLog\r\n")

            while (databaseCursor.moveToNext()) {
                // Rows without a message are skipped.
                val s = databaseCursor.getString(3) ?: continue
                data.append(Log.DateTimeToServerString(Date(databaseCursor.getLong(0))))
                data.append("\t")
                data.append(databaseCursor.getInt(1).toString())
                data.append("\t")
                data.append(databaseCursor.getInt(2).toString())
                data.append("\t")
                data.append(s.replace('\t', '\u000E').replace("\r\n", "\u000F").replace("\n", "\u000F"))
                data.append("\r\n")
                // A chunk is sent once the buffer passes 20000 characters, so no request carries
                // much more than that plus one record.
                if (data.length > 20000) {
                    localComm.SendString(data.toString())
                    localComm.SendFinish()
                    val answer = localComm.ReceiveString()
                    if (answer != "OK") throw MessageException(Globals.context, R.string.msgInvalidServerAnswer)
                    sendRequest("ErrorLog\r\n")
                    data.setLength(0)
                }

            }
            databaseCursor.close()
            localComm.SendString(data.toString())
            localComm.SendFinish()
            val answer = localComm.ReceiveString()
            if (answer != "OK") throw MessageException(Globals.context, R.string.msgInvalidServerAnswer)

            exchangeActivity?.AppendText(Globals.context.getString(R.string.ok) + "\n")

            // The log is cleared only after the last chunk is acknowledged; VACUUM returns the
            // freed pages to the file system.
            errorDatabase.execSQL("DELETE FROM Log")
            errorDatabase.execSQL("VACUUM")
            errorDatabase.close()
        } catch (ignore: Exception) {
            error = true
        }

        if (error) exchangeActivity?.AppendText(Globals.context.getString(R.string.error) + "\n")
    }

    /**
     * Suspend variant: each chunk carries its own "ErrorLog" header line and goes through
     * sendRequestCheckAnswerResult, quietly except for the last. A failed intermediate chunk is
     * logged and ends the loop, and the method then returns success without sending the rest or
     * clearing the log. Only a failed last chunk returns failure.
     */
    suspend fun sendErrorLogResult(): Result<Unit> {
        val errorDatabase = Globals.context.openOrCreateDatabase("Log", Context.MODE_PRIVATE, null)
        val databaseCursor = errorDatabase.rawQuery("SELECT DateTime,Sequence,Level,Message FROM Log WHERE Level>=? ORDER BY DateTime,Sequence", arrayOf(AgentSettings.getLogLevel(drarilixContext.db).toString()))
        Activity?.AppendText(Globals.context.getString(R.string.labelTableSend) + " " + Globals.context.getString(R.string.errorLog) + "...\n")

        val data = StringBuilder("ErrorLog\r\n")
        val error0 = AtomicBoolean(false)
        while (databaseCursor.moveToNext()) {
            val message = databaseCursor.getString(3) ?: continue
            data.append(Log.DateTimeToServerString(Date(databaseCursor.getLong(0))))
            data.append("\t")
            data.append(databaseCursor.getInt(1).toString())
            data.append("\t")
            data.append(databaseCursor.getInt(2).toString())
            data.append("\t")
            data.append(message.replace('\t', '\u000E').replace("\r\n", "\u000F").replace("\n", "\u000F"))
            data.append("\r\n")

            if (data.length > 20000) {
                val request = data.toString()
                val partError = sendRequestCheckAnswerResult(request, true).exceptionOrNull()
                if (partError != null) {
                    Log.logError(partError)
                    error0.set(true)
                }
                data.setLength(0)
                data.append("ErrorLog\r\n")
                if (error0.get()) {
                    break
                }
            }
        }

        databaseCursor.close()

        if (error0.get()) return Result.success(Unit)

        val request = data.toString()
        val sendError = sendRequestCheckAnswerResult(request, false).exceptionOrNull()
        if (sendError != null) {
            Log.logError(sendError)
            return Result.failure(MessageException(Globals.context, R.string.msgInvalidServerAnswer))
        }

        Activity?.AppendText(Globals.context.getString(R.string.ok) + "\n")

        // As in sendErrorLog, the log is cleared only after the final chunk has succeeded.
        errorDatabase.execSQL("DELETE FROM Log")
        errorDatabase.execSQL("VACUUM")
        errorDatabase.close()
        return Result.success(Unit)
    }

    /**
     * Послать серверу запрос, добавив к нему номер версии, код агента и пароль.
     *
     * @throws MessageException Ошибка обмена данными с сервером.
     */
    @Throws(MessageException::class)
    fun sendRequest(request: String) {
        var agentCode = drarilixContext.dbParams.agentCode
        try {
            val password = drarilixContext.dbParams.Preferences.getString("ConnectionPassword", "")
            if (!password.isNullOrEmpty()) agentCode += "\u001E$password"
        } catch (ignore: Exception) {
        }

        try {
            comm?.SendString(drarilixContext.dbParams.version + "\r\nAndroid\r\n" + agentCode + "\r\n" + request)
        } catch (ex: IOException) {
            throw MessageException(Globals.context.getString(R.string.labelDeError) + " " + ex.message)
        }
    }

    /**
     * Посылает серверу запрос, добавив к нему номер версии, код агента и пароль и проверяет ответ. Вызывает определение нужной версии сервера и обновление кода программы при необходимости.
     *
     * @throws MessageException Ошибка обмена данными с сервером.
     */
    @Throws(MessageException::class)
    fun sendRequestCheckAnswer(request: String, quiet: Boolean) {
        // Sends the request and checks the status line. OK returns; WRONG_PASSWORD and Busy throw;
        // any other unknown answer throws with the answer text. INCORRECT_VERSION on a FullLoad
        // with a UI first tries older server versions and then a program update.
        val localComm = comm ?: return

        val exchangeActivity = Activity

        if (!quiet) exchangeActivity?.AppendText(R.string.waitingReply)

        var agentCode = drarilixContext.dbParams.agentCode
        try {
            val password = drarilixContext.dbParams.Preferences.getString("ConnectionPassword", "")
            if (!password.isNullOrEmpty()) agentCode += "\u001E$password"
        } catch (ignore: Exception) {
        }

        val answer: String?
        try {
            localComm.SendString(drarilixContext.dbParams.version + "\r\nAndroid\r\n" + agentCode + "\r\n" + request)
            localComm.SendFinish()
            answer = localComm.ReceiveString()
        } catch (ex: EOFException) {
            throw MessageException("Ошибка передачи данных: неожиданный конец потока.")
        } catch (ex: IOException) {
            throw MessageException("Ошибка передачи данных: " + ex.message)
        }

        if (answer == "WRONG_PASSWORD") throw MessageException(Globals.context, R.string.msgInvalidPassword)
        if (answer == "OK") {
            if (!quiet) exchangeActivity?.AppendText("\u041E\u041A\n")
            return
        }
        if (answer == "INCORRECT_VERSION") {
            // Only FullLoad may trigger the version search; any other request answered
            // INCORRECT_VERSION throws. Without a UI, FullLoad also falls through to the final
            // invalid-answer throw.
            if (request != "FullLoad") throw MessageException("Необходимо обновление программы")

            if (exchangeActivity != null) {
                try {
                    // On success the connection is closed, the accepted version is stored and
                    // DataExchangeAction(this, 2) is queued on the UI thread. The call then ends
                    // with an exception so the current exchange does not go on.
                    val version = determineServerVersion()
                    disconnect()
                    drarilixContext.dbParams.version = version
                    exchangeActivity.AppendText("База данных обновлена. Требуется перезапуск приложения.\n")
                    exchangeActivity.getActivity()?.runOnUiThread(Runnable {
                        DataExchangeAction(this, 2).run()
                    })
                    throw MessageException("Выполнено обновление базы данных.")
                } catch (ignored: EOFException) {
                    throw MessageException("Ошибка передачи данных: неожиданный конец потока.")
                } catch (ex: IOException) {
                    throw MessageException("Ошибка передачи данных: " + ex.message)
                } catch (e: InvalidParameterException) {
                    // No version was accepted. The method requests GetUpdate on the still-open
                    // connection, reads the latest version code and the file names up to an empty
                    // line, and downloads the files when that code is newer than the installed
                    // one.
                    exchangeActivity.AppendText("ошибка\n")
                    exchangeActivity.AppendText("Необходимо обновление программы\n")
                    // Returns without updating when the connection is already gone.
                    val c = comm ?: return
                    exchangeActivity.AppendText(Globals.context.getString(R.string.updatingProgram) + "\n")
                    exchangeActivity.AppendText(Globals.context.getString(R.string.gettingFilesList) + "...\n")
                    sendRequestCheckAnswer("GetUpdate", true)
                    val currentVersion = Globals.getPackageVersionCode()
                    val files = ArrayList<String>()
                    try {
                        val versionLine = c.ReceiveString()
                        // An empty version line becomes -1, which never counts as newer.
                        val lastVersion = Integer.parseInt(if (versionLine.isEmpty()) "-1" else versionLine)
                        while (true) {
                            val fileName = c.ReceiveString()
                            if (fileName.length <= 0) break
                            files.add(fileName)
                        }
                        if (lastVersion > currentVersion && lastVersion != -1) {
                            exchangeActivity.AppendText(Globals.context.getString(R.string.updateRequired) + "\n")
                            if (files.size == 0) exchangeActivity.AppendText(Globals.context.getString(R.string.noFilesToUpdate) + "\n")
                            // All files are downloaded first; support.zip is then unpacked as
                            // help, with lastVersion stored as its version.
                            for (fileName in files) loadFile(fileName)
                            for (fileName in files) {
                                when (fileName) {
                                    "support.zip" -> {
                                        loadHelp(lastVersion, fileName)
                                    }
                                    else -> {
                                    }
                                }
                            }
                            return
                        }
                        exchangeActivity.AppendText(Globals.context.getString(R.string.noUpdateRequired) + "\n")
                        return
                    } catch (ex: IOException) {
                        throw MessageException(Globals.context.getString(R.string.labelDeError) + " " + ex.message)
                    }
                }
            }
        }
        if (answer == "Busy") {
            exchangeActivity?.AppendText("ошибка\n")
            throw MessageException("Сервер перегружен, повторите попытку через одну минуту")
        }
        exchangeActivity?.AppendText("ошибка\n")
        throw MessageException("Неверный ответ сервера:\n$answer")
    }

    /**
     * Wraps the callback variant in a coroutine and turns both outcomes into a Result, so callers
     * get failures as values rather than exceptions.
     */
    suspend fun sendRequestCheckAnswerResult(request: String, quiet: Boolean): Result<Unit> =
        suspendCoroutine<Result<Unit>> { cont ->
            sendRequestCheckAnswer(request, quiet, { cont.resume(Result.success(Unit)) }, { e -> cont.resume(Result.failure(e)) })
        }

    /**
     * Посылает запрос на сервер и передаёт ответ обработчику.
     *
     * @param request   Отправляемые в запросе данные
     * @param onAnswer  Обработчик, получающий ответ
     * @param onError   Обработчик ошибок
     */
    fun sendRequestGetAnswer(request: String, onAnswer: StringListener, onError: ExceptionListener) {
        // Sends the request with the same header as sendRequest, finishes it and hands the raw
        // answer to onAnswer. Only WRONG_PASSWORD is handled here; every other answer, including
        // Busy, is left to onAnswer.
        val localComm = comm ?: return
        val dbParams = drarilixContext.dbParams
        var agentCode = dbParams.agentCode
        try {
            val password = dbParams.Preferences.getString("ConnectionPassword", "")
            if (!password.isNullOrEmpty()) agentCode += "\u001E$password"
        } catch (ignore: Exception) {
        }

        val answer: String?
        try {
            localComm.SendString(dbParams.version + "\r\nAndroid\r\n" + agentCode + "\r\n" + request)
            localComm.SendFinish()
            answer = localComm.ReceiveString()
        } catch (ex: IOException) {
            // A network failure goes to onError, and onAnswer is not called.
            onError.accept(MessageException(Globals.context.getString(R.string.labelDeError) + " " + ex.message))
            return
        }
        if (answer == "WRONG_PASSWORD") {
            val exchangeActivity = Activity
            if (exchangeActivity == null)
                onError.accept(MessageException(Globals.context, R.string.msgInvalidPassword))
            else {
                exchangeActivity.AppendText(drarilixContext.context.getString(R.string.msgInvalidPassword) + "\n")
                // With a UI, the user is asked for a password and the request is resent once with
                // it. The entered password is used only for this retry and is not stored;
                // cancelling reports a password error.
                exchangeActivity.requestConnectionPassword(
                        { password ->
                            var agentCodeWithPassword = drarilixContext.dbParams.agentCode
                            if (!password.isNullOrEmpty()) agentCodeWithPassword += "\u001E$password"
                            try {
                                comm!!.SendString(drarilixContext.dbParams.version + "\r\nAndroid\r\n" + agentCodeWithPassword + "\r\n" + request)
                                comm!!.SendFinish()
                                onAnswer.accept(comm!!.ReceiveString())
                            } catch (ex: IOException) {
                                onError.accept(MessageException(Globals.context.getString(R.string.labelDeError) + " " + ex.message))
                            }
                        },
                        { onError.accept(MessageException(drarilixContext.context, R.string.msgInvalidPassword)) })
            }
            return
        }
        onAnswer.accept(answer)
    }

    /**
     * Получает данные по имеющимся точкам и посылает их на сервер.
     *
     *
     * Если данные удачно доставлены на сервер, отмечает отправленные точки и удаляет самые старые записи.
     *
     */
    @Throws(IOException::class, MessageException::class)
    fun sendAgentTrack(force: Boolean) {
        // Without force, an existing connection is required; with force, sendTrack connects on its
        // own once it has points to send. The companion lock keeps uploads from overlapping on the
        // gps database.
        if (comm == null && !force) return
        synchronized(sendTrackSync) {
            Log.logSystemEvent(Globals.context.getString(R.string.labelTableSend) + " " + Globals.context.getString(R.string.agentTrack))

            val gpsDatabase = Globals.context.openOrCreateDatabase("gps", Context.MODE_PRIVATE, null)
            if (!checkGpsDatabase(gpsDatabase)) {
                gpsDatabase.close()
                return
            }

            val gpsInUse = GPSService.isStarted

            // The cutoff lies ten minutes back. getGpsTimeAtNanos is asked for the time at elapsed
            // realtime minus 600 s, and when it returns null the wall clock minus 600000 ms is
            // used. Only points older than the cutoff are uploaded.
            val timePoint = getGpsTimeAtNanos(SystemClock.elapsedRealtimeNanos()
                    - 600_000_000_000L // 10 минут
            ) ?: Date(Date().time - 600_000L /* 10 минут */)

            // Traffic goes first. sendTraffic logs its own failures, so the track upload runs
            // regardless.
            sendTraffic(gpsDatabase, timePoint)

            try {
                val databaseName = drarilixContext.dbParams.toString()
                sendTrack(gpsDatabase, databaseName, timePoint, force)
            } catch (e: MessageException) {
                removeOldRecordsFromTrack(gpsDatabase)
                gpsDatabase.close()
                throw e
            } catch (e: IOException) {
                removeOldRecordsFromTrack(gpsDatabase)
                gpsDatabase.close()
                throw e
            }

            removeOldRecordsFromTrack(gpsDatabase)
            gpsDatabase.close()
        }
    }

    /**
     * Uploads points not yet flagged for databaseName and older than timeBefore. Rows are buffered
     * as lines and written every 20 points. Every 200 points the request is finished, and an OK
     * answer flags all unsent points with LocIndex up to the largest seen; the remainder goes in
     * one final request. Example: 450 points give two acknowledged batches of 200 and a last
     * request carrying 50.
     */
    fun sendTrack(gpsDatabase: SQLiteDatabase, databaseName: String, timeBefore: Date, force: Boolean) {
        var lastId = 0L
        val databaseId: String

        // true, если соединение уже установлено
        var iCounter = !force
        val selectCursor: Cursor
        try {
            val databaseCursor = gpsDatabase.rawQuery("SELECT Id FROM Databases WHERE Name=?", arrayOf(databaseName))
            databaseCursor.moveToFirst()
            databaseId = databaseCursor.getString(0)
            databaseCursor.close()

            // databaseId is the flag column from checkGpsDatabase. Time holds epoch milliseconds
            // and is compared against the milliseconds of timeBefore.
            selectCursor = gpsDatabase.rawQuery("\n" +
                    "                SELECT Time, LocIndex, Longitude, Latitude, Speed, Accuracy, Type, Activity\n" +
                    "                FROM Points\n" +
                    "                WHERE $databaseId=0 AND Time<?\n" +
                    "            ",
                arrayOf(timeBefore.time.toString()))
        } catch (ex: Exception) {
            // When reading the database id or running the query fails, nothing is sent and the
            // exception is only logged.
            Log.logError(ex)
            return
        }
        val LOCALE = Locale("en", "US")
        val locationDateTime = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
        val data = StringBuilder()

        var isSendRequested = 0
        var isSendTextHeaderPrinted = 0
        val exchangeActivity = Activity

        var i = 0
        while (selectCursor.moveToNext()) {
            lastId = Math.max(lastId, selectCursor.getInt(1).toLong())
            locationDateTime.timeInMillis = selectCursor.getLong(0)
            // Line fields are: UTC time, longitude, latitude, accuracy with one decimal, speed in
            // km/h (stored m/s times 3.6, so 5 becomes 18.0), LocIndex, Type and Activity. The
            // en-US locale keeps a dot as the decimal separator.
            data.append(String.format(LOCALE, "%s\t%.8f\t%.8f\t%.1f\t%f\t%d\t%d\t%d\r\n",
                Log.DateTimeToServerString(locationDateTime),
                selectCursor.getDouble(2), selectCursor.getDouble(3), selectCursor.getDouble(5), selectCursor.getDouble(4) * 3.6,
                selectCursor.getInt(1),
                selectCursor.getInt(6), selectCursor.getInt(7)))
            val gpsPointId = i + 1
            // gpsPointId counts the rows read so far; only every 20th row flushes the buffer.
            if (gpsPointId % 20 != 0) {
                i = gpsPointId
                continue
            }

            if (isSendTextHeaderPrinted == 0 && exchangeActivity != null) {
                exchangeActivity.AppendText(Globals.context.getString(R.string.labelTableSend) + " " + Globals.context.getString(R.string.agentTrack) + "...")
                isSendTextHeaderPrinted = 1
            }
            // A new GPS request is opened for each 200-row batch. With force, the connection is
            // made lazily the first time, so nothing connects when there is nothing to send.
            if (isSendRequested == 0) {
                if (!iCounter) {
                    startConnect(300, Communication.DataExchangeModeEnum.StringData)
                    iCounter = true
                }
                sendRequest("GPS\r\n")
                isSendRequested = 1
            }
            comm!!.SendString(data.toString())
            data.setLength(0)

            if (gpsPointId % 200 != 0) {
                i = gpsPointId
                continue
            }

            comm!!.SendFinish()
            val answer = comm!!.ReceiveString()
            if (answer == "OK") {
                Log.logError("Успешная отправка трека: $gpsPointId записей", null)
                // lastId is the largest LocIndex read so far, so all unsent rows up to it are
                // flagged, including those of earlier batches. On any other answer nothing is
                // flagged and those rows are sent again next time. The log names the batch as rows
                // i - 199 through gpsPointId, for example 200 - 400.
                gpsDatabase.execSQL("UPDATE Points SET $databaseId=1 WHERE $databaseId=0 AND LocIndex<=$lastId")
            } else {
                Log.logError("Ошибка отправки трека: записи ${i - 199} - $gpsPointId $answer")
            }
            i = gpsPointId
            isSendRequested = 0
        }
        selectCursor.close()

        // Rows left over after the last multiple of 20 are sent here, opening a request first when
        // none is open for the current batch.
        if (data.length > 0) {
            if (isSendTextHeaderPrinted == 0 && exchangeActivity != null) {
                exchangeActivity.AppendText(Globals.context.getString(R.string.labelTableSend) + " " + Globals.context.getString(R.string.agentTrack) + "...")
            }
            if (isSendRequested == 0) {
                if (!iCounter) startConnect(300, Communication.DataExchangeModeEnum.StringData)
                sendRequest("GPS\r\n")
            }
            i++
            comm!!.SendString(data.toString())
        }

        // i is non-zero once any row has been read; the open request is then finished, and its
        // answer decides the final flagging.
        if (i > 0) {
            comm!!.SendFinish()
            val answer = comm!!.ReceiveString()
            if (answer == "OK") {
                Log.logError("Успешная отправка всего трека", null)
                exchangeActivity?.AppendText("OK\r\n")
                gpsDatabase.execSQL("UPDATE Points SET $databaseId=1 WHERE $databaseId=0 AND LocIndex<=$lastId")
            } else
                Log.logError("Ошибка отправки всего трека: $answer")
        }
    }

    /**
     * Читает строки таблицы с сервера и записывает их в базу данных (INSERT OR REPLACE).
     *
     * @param header         Заголовок сообщения.
     * @param table          Имя таблицы.
     * @param fieldNames     Список полей через запятую.
     * @param useTransaction Записывать данные в транзакции.
     * @param defaultValues  Значения полей по умолчанию.
     * @throws IOException Ошибка связи.
     */
    @Throws(IOException::class)
    fun updateTable(header: String, table: String?, fieldNames: String, useTransaction: Boolean, defaultValues: Array<String>?) {
        // Upserts lines from the server into table until the stream has no more data or an empty
        // line arrives; unlike importTable, the old rows stay. Example query for fields "Id,Name":
        // INSERT OR REPLACE INTO T (Id,Name) VALUES (?1,?2).
        val localComm = comm ?: return

        val errorList = ArrayList<String>()
        val fields = fieldNames.split(",").toTypedArray()

        val query = StringBuilder("INSERT OR REPLACE INTO $table (")
        for ((i, field) in fields.withIndex()) {
            if (i > 0) query.append(",")
            query.append(field)
        }
        query.append(") VALUES (")
        for (i in fields.indices) {
            if (i > 0) query.append(",")
            query.append("?")
            query.append((i + 1).toString())
        }
        query.append(")")

        val db = drarilixContext.db
        val statement = db.compileStatement(query.toString())
        // Transactions are optional; without one, each row commits on its own.
        if (useTransaction) db.beginTransaction()

        var recCount = 0
        val exchangeActivity = Activity
        while (localComm.DataPresent()) {
            val line = localComm.ReceiveString()
            if (line.isEmpty()) break
            // Same field mapping as importTable: the limit keeps extra tabs in the last field, and
            // missing fields take defaults or "". Values are bound as strings, leaving type
            // conversion to the SQLite column affinity.
            val values = line.split('\t', limit = fields.size).toTypedArray()
            for (i in fields.indices) {
                if (i < values.size)
                    statement.bindString(i + 1, values[i])
                else if (defaultValues != null)
                    statement.bindString(i + 1, defaultValues[i])
                else
                    statement.bindString(i + 1, "")
            }
            try {
                // A failing row is collected and the load goes on.
                statement.execute()
                recCount++
            } catch (ex: Exception) {
                errorList.add(line)
            }
            // recCount counts only successful rows. A failed row while the count sits on a
            // multiple of 500, including 0, therefore causes an extra commit and progress update.
            if (recCount % 500 == 0) {
                if (useTransaction) {
                    db.setTransactionSuccessful()
                    db.endTransaction()
                    db.beginTransaction()
                }
                exchangeActivity?.UpdateLastLine(header + recCount + " " + Globals.context.getString(R.string.recordsCompleted))
            }
        }
        if (useTransaction) {
            db.setTransactionSuccessful()
            db.endTransaction()
        }
        statement.close()

        exchangeActivity?.UpdateLastLine(header + recCount + " " + Globals.context.getString(R.string.recordsCompleted) + "\n")
        if (errorList.size > 0) {
            exchangeActivity?.AppendText(errorList.size.toString() + " " + Globals.context.getString(R.string.errorsCoountFound) + "\n")
            val errorText = StringBuilder()
            errorText.append(String.format(Globals.context.getString(R.string.msgTableLoadError) + "\n", table))
            for (i in 0 until errorList.size) {
                if (i > 0) errorText.append('\n')
                errorText.append(errorList[i])
            }
            Log.logError(errorText.toString())
        }
    }

    /**
     * Пропуск неизвестной таблицы.
     *
     * @param table - пропускаемая таблица
     */
    fun skipUnknownTable(table: String?) {
        // Reads and discards every line of a table this exchange has no schema for. It shows a red
        // warning and a progress count every 400 lines, and a read error is rethrown before the
        // join.
        if (comm == null) return

        var iCounter = 0
        val recordsCompletedLineBeginning = Globals.context.getString(R.string.labelTableSkip) + " " + table + "..."

        val exchangeActivity = Activity
        if (exchangeActivity != null) {
            val errorText = Globals.context.getString(R.string.msgInvalidTableName)
            val message = SpannableString(String.format(errorText, table) + "\n")
            // Opaque red in ARGB, spanning the whole message except its trailing newline.
            message.setSpan(ForegroundColorSpan(0xFF_FF_00_00.toInt()), 0, message.length - 1, 0)
            exchangeActivity.AppendText(message)
        }

        val errorList = ArrayList<String>()

        val lineReader = TableLineReader.create(this)
        val readerThread: Thread = LoggingThread(lineReader)

        readerThread.start()

        try {
            while (lineReader.readError == null) {
                val line = lineReader.lines.take()
                if (line == null || line.isEmpty()) break
                iCounter++
                if (iCounter % 400 == 0 && exchangeActivity != null)
                    exchangeActivity.UpdateLastLine(recordsCompletedLineBeginning + "" + iCounter + " " + Globals.context.getString(R.string.recordsCompleted))
            }
        } catch (ignore: InterruptedException) {
        }

        val readError = lineReader.readError
        if (readError != null)
            throw readError

        exchangeActivity?.UpdateLastLine(recordsCompletedLineBeginning + "" + iCounter + " " + Globals.context.getString(R.string.recordsCompleted) + "\n")

        if (errorList.size > 0) {
            exchangeActivity?.AppendText(errorList.size.toString() + " " + Globals.context.getString(R.string.errorsCoountFound) + "\n")
            val errorText = StringBuilder()
            errorText.append(String.format(Globals.context.getString(R.string.msgTableLoadError) + "\n", table))
            for (i in 0 until errorList.size) {
                if (i > 0)
                    errorText.append('\n')
                errorText.append(errorList[i])
            }
            Log.logError(errorText.toString())
        }

        try {
            readerThread.join()
        } catch (ignore: InterruptedException) {
        }

    }

    /**
     * Установка соединения с сервером.
     *
     * @param timeout таймаут
     * @param mode    режим обмена
     * @throws MessageException ошибка соединения
     */
    fun startConnect(timeout: Int, mode: Communication.DataExchangeModeEnum) {
        // Creates a new Communication with the given timeout and stores it in comm before
        // connecting, so disconnect can close it even if Connect throws. Connect receives the
        // account credentials, mode, agent code, firm list and activation JSON, and its progress
        // messages go to the UI. Failures become a MessageException with localized text.
        val dbParams = drarilixContext.dbParams
        val context = drarilixContext.context
        val agentCode = dbParams.agentCode

        val exchangeActivity = Activity

        exchangeActivity?.AppendText(Globals.context.getString(R.string.connectingServer) + "...")
        try {
            val communication = Communication(Globals.context, dbParams.versionCode, timeout)
            comm = communication
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                // From API 26 (O) the sky server proxy is passed as well. The firm list reads like
                // "descr (inn), descr (inn)".
                communication.Connect(dbParams.accSystemCode, dbParams.accSystemPassword, dbParams.useSkyServer, dbParams.skyServerProxy, dbParams.defaultServer, mode, agentCode, dbParams.firms.joinToString(", ", transform = StartConnectFirmLabel1), getActivationInfo(context)) { message -> Activity?.AppendText(message) }
            else
                communication.Connect(dbParams.accSystemCode, dbParams.accSystemPassword, dbParams.useSkyServer, dbParams.defaultServer, mode, agentCode, dbParams.firms.joinToString(", ", transform = StartConnectFirmLabel2), getActivationInfo(context)) { message -> Activity?.AppendText(message) }
            exchangeActivity?.AppendText(Globals.context.getString(R.string.ok) + "\n")
        } catch (e: ConnectException) {
            exchangeActivity?.AppendText(Globals.context.getString(R.string.error) + "\n")
            throw MessageException(Globals.context.getString(R.string.connectError) + ": " + e.message)
        } catch (e: InternetKeyException) {
            // Only with a UI is DataExchangeAction(this, 0) posted to the main looper; the
            // MessageException is thrown either way.
            if (exchangeActivity != null) {
                Log.logError(e)
                exchangeActivity.AppendText(Globals.context.getString(R.string.error) + "\n")
                Handler(Looper.getMainLooper()).post(DataExchangeAction(this, 0))
            }
            throw MessageException(Globals.context.getString(R.string.connectError) + ": " + e.message)
        } catch (e: CommunicationException) {
            val ex: String
            exchangeActivity?.AppendText("\n" + Globals.context.getString(R.string.error) + "\n")
            // Known server codes map to localized texts; any other message is shown as it came.
            ex = when (e.message) {
                "ERROR_NO_ACC_SYSTEM" ->
                    context.getString(R.string.error_no_acc_system)
                "ERROR_DEMO_ACC_SYSTEM" ->
                    context.getString(R.string.error_demo_system)
                "ERROR_UNKNOWN_ACC_SYSTEM" ->
                    context.getString(R.string.error_unknown_system)
                "ERROR_EXPIRED_ACC_SYSTEM" ->
                    context.getString(R.string.error_expired_system)
                else -> {
                    e.message ?: e.toString()
                }
            }
            throw MessageException(Globals.context.getString(R.string.connectError) + ": " + ex)
        } catch (ex: ProtocolException) {
            throw MessageException(Globals.context.getString(R.string.protocolError) + ": " + ex.message)
        } catch (ex: IOException) {
            throw MessageException(Globals.context.getString(R.string.labelDeError) + " " + ex.message)
        }
    }

    fun stop() {
        // runBlocking on the IO dispatcher keeps the network close off the calling thread, which
        // may be the main thread, while still waiting for it to finish. stop becomes true
        // afterwards.
        runBlocking(Dispatchers.IO) { disconnect() }
        stop = true
    }

    fun updateApplication(quiet: Boolean, onFinish: Runnable, onError: ExceptionListener) {
        // Without a connection, the error listener gets a NullPointerException and nothing is
        // sent.
        val c = comm ?: return onError.accept(NullPointerException())
        val exchangeActivity = Activity
        if (exchangeActivity != null) {
            exchangeActivity.AppendText(Globals.context.getString(R.string.updatingProgram) + "\n")
            exchangeActivity.AppendText(Globals.context.getString(R.string.gettingFilesList) + "...\n")
        }
        // GetUpdate is answered with OK, then the latest version code line, then file names up to
        // an empty line. An empty version line gives -1, which never counts as newer.
        sendRequestCheckAnswer("GetUpdate", true, {
            val currentVersion = Globals.getPackageVersionCode()
            val files = ArrayList<String>()
            try {
                val versionLine = c.ReceiveString()
                val lastVersion = Integer.parseInt(if (versionLine.isEmpty()) "-1" else versionLine)
                while (true) {
                    val fileName = c.ReceiveString()
                    if (fileName.isEmpty()) break
                    files.add(fileName)
                }
                if (lastVersion > currentVersion && lastVersion != -1) {
                    Activity?.AppendText(Globals.context.getString(R.string.updateRequired) + "\n")
                    if (files.size == 0)
                        Activity?.AppendText(Globals.context.getString(R.string.noFilesToUpdate) + "\n")
                    // Without a UI and with quiet false, a required update is reported as an error
                    // instead of being downloaded.
                    if (Activity == null && !quiet) {
                        onError.accept(MessageException("Необходимо обновление программы!"))
                        return@sendRequestCheckAnswer
                    }
                    // Files download one after another. Once all are in, support.zip is unpacked
                    // as help and onFinish runs; a failed download calls onError and stops the
                    // chain.
                    loadFile(files.iterator(), {
                        for (fileName in files)
                            when (fileName) {
                                "support.zip" -> {
                                    loadHelp(lastVersion, fileName)
                                }
                                else -> {
                                }
                            }
                        onFinish.run()
                    }, onError)
                } else {
                    Activity?.AppendText(Globals.context.getString(R.string.noUpdateRequired) + "\n")
                    onFinish.run()
                }
            } catch (e: IOException) {
                onError.accept(MessageException(Globals.context.getString(R.string.labelDeError) + " " + e.message))
            }
        }, onError)
    }

    /**
     * Runs updateApplication non-quietly and resumes on onFinish, or throws whatever onError
     * received.
     */
    suspend fun updateApplicationSuspend() {
        suspendCoroutine<Unit> { cont ->
            updateApplication(false, { cont.resume(Unit) }, { e -> cont.resumeWithException(e) })
        }
    }

    /**
     * Downloads the remaining files of the iterator one at a time. Each download starts from the
     * previous one's callback by calling this method again with the same iterator, and onFinish
     * runs when the iterator is exhausted. A null comm ends the chain without calling either
     * listener.
     */
    fun loadFile(files: Iterator<String>, onFinish: Runnable, onError: ExceptionListener) {
        if (comm == null) return
        if (!files.hasNext()) {
            onFinish.run()
            return
        }
        val fileName = files.next()
        Activity?.AppendText(Globals.context.getString(R.string.loadingFile) + " " + fileName + "...")
        sendRequestCheckAnswer("FileLoad\r\n" + fileName, true, {
            try {
                val answer = comm!!.ReceiveString()
                if (answer.isEmpty()) {
                    onError.accept(MessageException(Globals.context, R.string.msgInvalidFileLen))
                    return@sendRequestCheckAnswer
                }
                // A non-numeric length throws NumberFormatException, which the IOException handler
                // does not catch.
                var fileLen = answer.toInt()
                if (fileLen <= 0) {
                    onError.accept(MessageException(Globals.context, R.string.msgInvalidFileLen))
                    return@sendRequestCheckAnswer
                }
                Activity?.AppendText(answer + " " + Globals.context.getString(R.string.lengthBytes) + "...")
                val stream: FileOutputStream
                if (fileName.endsWith(".apk")) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                        stream = Globals.context.openFileOutput(fileName, Context.MODE_PRIVATE)
                    else
                        stream = Globals.context.openFileOutput(fileName, Context.MODE_WORLD_READABLE)
                } else
                    stream = Globals.context.openFileOutput(fileName, Context.MODE_PRIVATE)
                val data = ByteArray(0x1000)
                // fileLen counts down the bytes still expected, and each read asks for at most
                // 4096.
                while (fileLen > 0) {
                    val received = comm!!.ReceiveData(data, if (0x1000 > fileLen) fileLen else 0x1000)
                    if (received < 0) {
                        onError.accept(MessageException(Globals.context, R.string.msgFileLoadError))
                        return@sendRequestCheckAnswer
                    }
                    stream.write(data, 0, received)
                    fileLen -= received
                }
                stream.close()
                Activity?.AppendText(Globals.context.getString(R.string.ok) + "\n")
                loadFile(files, onFinish, onError)
            } catch (e: IOException) {
                onError.accept(MessageException(Globals.context.getString(R.string.labelDeError) + " " + e.message))
            }
        }, onError)
    }

    fun startConnect(onFinish: Runnable, onError: ExceptionListener) {
        try {
            // Timeout 0 is passed to Communication as given. Only MessageException goes to
            // onError; other exceptions reach the caller.
            startConnect(0, Communication.DataExchangeModeEnum.StringData)
        } catch (e: MessageException) {
            onError.accept(e)
            return
        }
        onFinish.run()
    }

    /**
     * Callback counterpart of the synchronous check. OK runs onFinish, while INCORRECT_VERSION,
     * Busy and any other answer go to onError, without the version search or update the
     * synchronous method performs. WRONG_PASSWORD is handled by the password prompt in
     * sendRequestGetAnswer, and a retry answered with it again lands in the last branch.
     */
    fun sendRequestCheckAnswer(request: String, quiet: Boolean, onFinish: Runnable, onError: ExceptionListener) {
        if (!quiet) {
            Activity?.AppendText(R.string.waitingReply)
        }
        sendRequestGetAnswer(request, { answer ->
            val exchangeActivity = Activity
            when (answer) {
                "OK" -> {
                    if (!quiet) exchangeActivity?.AppendText("\u041E\u041A\n")
                    onFinish.run()
                }
                "INCORRECT_VERSION" -> {
                    exchangeActivity?.AppendText("ошибка\n")
                    onError.accept(MessageException("Необходимо обновление программы"))
                }
                "Busy" -> {
                    exchangeActivity?.AppendText("ошибка\n")
                    onError.accept(MessageException("Сервер перегружен, повторите попытку через одну минуту"))
                }
                else -> {
                    exchangeActivity?.AppendText("ошибка\n")
                    onError.accept(MessageException("Неверный ответ сервера:\n$answer"))
                }
            }
        }, onError)
    }

    /**
     * The tables each edition loads in its own way (ru.pelsatro / ru.belrorex DataExchange). An
     * exchange without an edition, such as the device settings query, has no schema for them and
     * skips their rows.
     */
    open fun importAnketForms() = skipUnknownTable("AnketForms")
    open fun importClients() = skipUnknownTable("Clients")
    open fun importContracts() = skipUnknownTable("Contracts")
    open fun importDocReasons() = skipUnknownTable("DocReasons")
    open fun importForms() = skipUnknownTable("Forms")
    open fun importGoods() = skipUnknownTable("Goods")
    open fun importReqValues() = skipUnknownTable("ReqValues")
    open fun importServiceData() = skipUnknownTable("Service")
    open fun updateAnketForms() = skipUnknownTable("AnketForms")
    open fun updateClients() = skipUnknownTable("Clients")
    open fun updateContracts() = skipUnknownTable("Contracts")
    open fun updateDocReasons() = skipUnknownTable("DocReasons")
    open fun updateForms() = skipUnknownTable("Forms")
    open fun updateGoods() = skipUnknownTable("Goods")
    open fun updateProperties() = skipUnknownTable("Properties")
    open fun updateReqValues() = skipUnknownTable("ReqValues")

    /** Rests of goods by the quick request; an edition's exchange loads them. */
    open suspend fun loadFastRests(): Result<Unit> = Result.success(Unit)

    /** Marks of the goods groups after the goods are in; an edition's exchange sets them. */
    open fun postprocessGoodGroups() {}

    /** Clears the device id got by internet activation, so the next session activates anew. */
    fun resetServersActivation() = DataExchangeAction(this, 1).run()

    /** Document structure of the edition; an exchange without an edition has none. */
    open fun getDocInfoFactory(): DocInfoFactory? = null

    companion object {
        /**
         * Shared by all instances, so only one sendAgentTrack upload runs at a time in the
         * process.
         */
        @JvmField
        val sendTrackSync = Any()

        /**
         * Удаляет из таблицы Points старые записи, оставляя не более 120000 последних.
         */
        @JvmStatic
        fun removeOldRecordsFromTrack(gpsDatabase: SQLiteDatabase) {
            // Keeps at most 120000 points. The LocIndex of the row at offset totalCount - 120001
            // becomes the cut-off, and every row at or below it is deleted. Example: 120010 rows
            // give offset 9, the tenth row's LocIndex; with LocIndex rising in row order, that
            // removes ten rows. The query has no ORDER BY, so the row is taken in SQLite's scan
            // order. Errors are only logged.
            try {
                val c = gpsDatabase.rawQuery("SELECT COUNT(*) FROM Points", null)
                c.moveToFirst()
                val totalCount = c.getInt(0)
                c.close()

                if (totalCount <= 120000) return

                val q = gpsDatabase.rawQuery("SELECT LocIndex FROM Points LIMIT 1 OFFSET ?", arrayOf((totalCount - 120000 - 1).toString()))
                q.moveToFirst()
                val offset = q.getInt(0)
                q.close()

                gpsDatabase.execSQL("DELETE FROM Points WHERE LocIndex<=$offset")
                gpsDatabase.execSQL("VACUUM")
            } catch (ex: Exception) {
                Log.logError(ex)
            }

        }

        /**
         * Выгружает ещё не переданные точки на сервер трафика.
         */
        @JvmStatic
        fun sendTraffic(gpsDatabase: SQLiteDatabase, todayDate: Date) {
            // Uploads points not yet marked in the Traffic column, older than todayDate and with
            // Activity of 0 or more. They go as CRLF-joined lines in the same format as sendTrack,
            // gzip-compressed, in one HTTP PUT. On success the rows are marked; on any failure the
            // error is logged and the rows stay for the next call.
            Log.logDebug("Выгрузка трафика...")

            val enUSLocale = Locale("en", "US")
            val result = gpsDatabase.rawQuery("\n" +
                    "            SELECT Time, LocIndex, Longitude, Latitude, Speed, Accuracy, Type, Activity\n" +
                    "            FROM Points\n" +
                    "            WHERE Traffic=0 AND Time<? AND Activity>=0\n" +
                    "        ",
                arrayOf(todayDate.time.toString()))
                .use { cursor -> // use закроет курсор при любом исходе
                    cursor.asIterable()
                        .joinToString("\r\n") { row ->
                            String.format(enUSLocale,
                                "%s\t%.8f\t%.8f\t%.1f\t%f\t%d\t%d\t%d",
                                Log.DateTimeToServerString(Date(row.getLong(0))), row.getDouble(2), row.getDouble(3), row.getDouble(5),
                                row.getDouble(4) * 3.6, row.getInt(1), row.getInt(6), row.getInt(7))
                        }
                }
            // With nothing to send, no request is made and no rows are marked.
            if (result.isEmpty()) return

            try {
                val prefs = Globals.context.getSharedPreferences("Global", Context.MODE_PRIVATE)
                // The traffic device id is a random UUID created once and kept in the Global
                // preferences. commit writes it synchronously so the next call reuses it.
                var traffic1uuid: String? = try {
                    prefs.getString("DeviceTrafficId", null)
                } catch (e: Exception) {
                    null
                }
                if (traffic1uuid == null) {
                    traffic1uuid = UUID.randomUUID().toString()
                    val prefsEditor = prefs.edit()
                    prefsEditor.putString("DeviceTrafficId", traffic1uuid)
                    prefsEditor.commit()
                }

                // In debug mode the client from trustAllHttpClient is used.
                val httpClient = if (Globals.debugMode) trustAllHttpClient() else OkHttpClient()
                // Global setting "TrafficServer" points the placeholder host elsewhere (a stand-in on this machine)
                val trafficUrl = Uri.parse(prefs.getString("TrafficServer", "https://traffic.vendor.example") + "/track")
                // The device id goes into the path; the version code and the manufacturer plus
                // model go into the query.
                val apiUrl = trafficUrl.buildUpon()
                    .appendPath(traffic1uuid)
                    .appendQueryParameter("v", Globals.getPackageVersionCode().toString())
                    .appendQueryParameter("device", Build.MANUFACTURER + " " + Build.MODEL)
                    .build()

                val request = Request.Builder()
                    .url(apiUrl.toString())
                    .addHeader("Content-Encoding", "gzip")
                    .put(gzip(result).toRequestBody("text/plain".toMediaType()))
                    .build()

                val response = httpClient.newCall(request).execute()
                if (!response.isSuccessful) throw MessageException("Send traffic Http error ${response.code}")
            } catch (e: Throwable) {
                Log.logError(e)
                return
            }
            // The same time cutoff is used, so rows left out for a negative Activity are marked
            // too.
            gpsDatabase.execSQL("UPDATE Points SET Traffic=1 WHERE Traffic=0 AND Time<?", arrayOf(todayDate.time.toString()))
            Log.logDebug("Трафик успешно выгружен")
        }

        /** The gzip-compressed UTF-8 bytes of the text (the track sent with Content-Encoding gzip). */
        private fun gzip(text: String): ByteArray =
            ByteArrayOutputStream().also { out -> GZIPOutputStream(out).use { it.write(text.toByteArray()) } }.toByteArray()

        /**
         * In debug mode it returns a client built from the trust manager and hostname verifier
         * below; otherwise it returns a default OkHttpClient.
         */
        @JvmStatic
        @Throws(KeyManagementException::class, NoSuchAlgorithmException::class)
        fun trustAllHttpClient(): OkHttpClient =
            if (Globals.debugMode) {
                // The trust manager comes from SslContextFactory.a(1) and must be an
                // X509TrustManager for the cast below; the hostname verifier accepts every host.
                val trustManagers = arrayOf<TrustManager>(SslContextFactory.a(1))
                val hostnameVerifier = HostnameVerifier { _, _ -> true }
                val sslContext = SSLContext.getInstance("SSL")
                sslContext.init(null, trustManagers, SecureRandom())
                val builder = OkHttpClient.Builder()
                builder.hostnameVerifier(hostnameVerifier)
                builder.sslSocketFactory(sslContext.socketFactory, trustManagers[0] as X509TrustManager)
                builder.build()
            } else
                OkHttpClient()

        /**
         * Чтение настроек устройства с сервера
         *
         * @throws MessageException Ошибка обмена данными
         */
        @JvmStatic
        @Throws(IOException::class, MessageException::class)
        fun loadDeviceSettings(communication: Communication, connectionString: String?, request: String): String {
            // Queries settings over an already connected Communication. Three framed messages go
            // out (encoding, command-mode device id, and GetDeviceSettings with the request), then
            // lines are read up to an empty line. The result joins all lines with CRLF, status
            // line first. Reading stops early after INCORRECT_VERSION or, on the unencrypted path,
            // after a status other than OK.
            val dump = StringBuilder()
            communication.SendString("Encoding=UTF-8\r\n")
            communication.SendFinish()

            communication.SendString("DeviceID=\tCommandMode\r\n")
            communication.SendFinish()

            communication.SendString("GetDeviceSettings\r\n" + request)
            communication.SendFinish()

            if (connectionString != null && connectionString.isNotEmpty()) {
                // With a connection string, encryption is set up after the requests are sent, and
                // an OK read through it confirms the password. A read failure or any other answer
                // is reported as a password mismatch.
                communication.initCrypto(connectionString, "12345", "12345")
                val answer: String?
                try {
                    answer = communication.ReceiveString()
                } catch (e: IOException) {
                    throw MessageException(Globals.context, R.string.msgInvalidServerAnswerPassword)
                }
                // пароль не совпал
                if (answer != "OK")
                    throw MessageException(Globals.context, R.string.msgInvalidServerAnswerPassword)
                // the caller reads the status line first, as on the unencrypted path
                dump.append(answer).append("\r\n")
            }
            else {
                val answer = communication.ReceiveString()
                dump.append(answer).append("\r\n")
                if (answer != "OK")
                    return dump.toString()
            }

            while (true) {
                val answer = communication.ReceiveString()
                if (answer.isEmpty()) break
                dump.append(answer)
                dump.append("\r\n")
                if (answer == "INCORRECT_VERSION")
                    return dump.toString()
            }
            return dump.toString()
        }


        fun getActivationInfo(context: Context): String {

            // One entry per configured database: name, agent code, accounting system code, servers
            // and firms. An unopened database is opened first, with any failure ignored, and null
            // firm fields become empty strings.
            val databases = DatabaseParams.allDatabasePreferences.map { params ->

                if (params.Database == null) {
                    try {
                        params.OpenDatabase()
                    } catch (e: Throwable) {
                    }
                }

                ActivationDatabase(
                    params.toString(),
                    params.agentCode ?: "",
                    params.accSystemCode,
                    params.servers.map { server -> ActivationServer(server.descr, server.address, server.port) }.toTypedArray(),
                    params.firms.map { firm -> ActivationFirm(firm.descr ?: "", firm.inn ?: "", firm.address ?: "") }.toTypedArray()
                )
            }.toTypedArray()

            val lastLocation = GPSService.locationLastUsed
            // The location is null when GPSService has no last used location.
            val location = if (lastLocation != null) {
                ActivationLocation(lastLocation.latitude, lastLocation.longitude)
            } else {
                null
            }

            val sharedPreferences = context.getSharedPreferences("Global", 0)

            val deviceId = DeviceIdProvider.getDeviceId(Globals.context)
            val lastSessionId = sharedPreferences.getString("LastSessionId", "")!!

            // stored edition code -> edition ordinal: 0 -> first, 1 -> third, 2 -> second; anything else -> first
            var editionOrdinal = 0
            try {
                when (sharedPreferences.getInt("Edition", 0)) {
                    1 -> editionOrdinal = 2
                    2 -> editionOrdinal = 1
                }
            } catch (e: Exception) {
            }
            val edition = DrariLixEditionEnum.values()[editionOrdinal].name

            val info = ActivationInfo(databases, location, deviceId, lastSessionId, edition, Globals.getPackageVersionCode())

            // Serialized with kotlinx JSON; startConnect passes the resulting string to Connect.
            return Json.encodeToString(ActivationInfo.serializer(), info)
        }

        fun canConnect(
            context: Context,
            dbParams: DatabaseParams,
            globalIp: String?,
            localIp: String?,
            useTLS: Boolean,
            connectionTimeout: Int,
            errors: ArrayList<String>
        ): Boolean {

            // Starts CanConnectThread and waits up to connectionTimeout seconds: 15 gives 15000
            // ms, and 0 waits until the thread ends, as Thread.join(0) does. The thread is
            // interrupted either way. result starts true and stays true unless the thread clears
            // it or the wait is interrupted, so a thread still running at the timeout counts as
            // success. Errors are copied out only on failure.
            val result = AtomicBoolean(true)
            val errorLog = ArrayList<String>()

            val thread = CanConnectThread(
                dbParams,
                globalIp ?: "",
                localIp ?: "",
                useTLS,
                context,
                { error -> errorLog.add(error) },
                result
            )

            thread.start()

            try {

                thread.join((connectionTimeout * 1000).toLong())

            } catch (e: InterruptedException) {
                result.set(false)
            } finally {
                thread.interrupt()
            }

            if (!result.get()) {
                errors.addAll(errorLog)
            }

            return result.get()
        }

        /**
         * Builds one tab-separated UTF-8 line: device id, "0", agent code, UTC time, longitude,
         * latitude and speed in km/h (10 m/s gives 36.000000). Locale.UK keeps a dot as the
         * decimal separator, and any failure gives an empty array.
         */
        fun createPositionMessage(deviceId: String, agentCode: String, dateTime: Long, latitude: Double, longitude: Double, speed: Double): ByteArray {

            try {

                val calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
                calendar.timeInMillis = dateTime

                val s = String.format(
                    Locale.UK,
                    "%s\t%s\t%s\t%s\t%f\t%f\t%f",
                    deviceId,
                    "0",
                    agentCode,
                    Log.DateTimeToServerString(calendar),
                    longitude,
                    latitude,
                    speed * 3600f / 1000f
                )

                return s.toByteArray(Charset.forName("UTF-8"))
            }
            catch (e: Exception) {

                return byteArrayOf()
            }
        }

        /**
         * Compresses data plus a trailing zero byte with a Deflater and writes the result through
         * EncryptedOutputStream into memory. A null or empty password gives an empty array, as
         * does an IOException while writing. A failed cipher setup is logged, and the counter is
         * then not encrypted.
         */
        fun encryptPositionMessage(password: String?, data: ByteArray): ByteArray {
            if (password == null || password.isEmpty()) {
                return byteArrayOf()
            }

            val bos = ByteArrayOutputStream()

            val stream = EncryptedOutputStream()
            stream.singleByteBuffer = ByteArray(1)
            stream.output = bos
            val streamCipher = CtrStreamCipher(0)
            streamCipher.counter = ByteArray(16)
            streamCipher.keyStreamPos = 0
            streamCipher.cipher = null
            stream.cipherState = streamCipher

            // AES key from the SHA-1 of the password; IV and initial counter from the SHA-1 of "12345"
            val initialized = try {
                streamCipher.cipher = Cipher.getInstance("AES/CBC/NoPadding")
                val md = MessageDigest.getInstance("SHA1")
                md.update(password.toByteArray(Charsets.UTF_8))
                val passwordHash = md.digest()
                val buffer = ByteArray(16)
                // SHA-1 gives 20 bytes; only the first 16 form the AES-128 key.
                for (i in 0 until 16) {
                    buffer[i] = passwordHash[i]
                }
                val keySpec = SecretKeySpec(buffer, "AES")
                md.reset()
                md.update("12345".toByteArray(Charsets.UTF_8))
                val ivHash = md.digest()
                for (i in 0 until 16) {
                    buffer[i] = ivHash[i]
                }
                streamCipher.cipher.init(Cipher.ENCRYPT_MODE, keySpec, IvParameterSpec(buffer))
                md.reset()
                md.update("12345".toByteArray(Charsets.UTF_8))
                val counterHash = md.digest()
                for (i in 0 until 16) {
                    streamCipher.counter[i] = counterHash[i]
                }
                true
            } catch (e: Exception) {
                Log.logError(e)
                false
            }

            if (initialized) {
                // The counter is encrypted once, before any data is written, and only when setup
                // succeeded.
                streamCipher.encryptCounter()
            }

            // Compression happens before encryption, because the deflater writes into the
            // encrypting stream.
            val zs = DeflaterOutputStream(stream)

            try {
                zs.write(data)
                zs.write(0)
                zs.finish()
            } catch (e: IOException) {
                return byteArrayOf()
            }

            return bos.toByteArray()
        }

        /**
         * Sends one position. With the sky server, the encrypted message is POSTed to the relay
         * under accSystemCode, through the proxy when one is set, with 8 s timeouts. Otherwise the
         * plain message goes as a UDP datagram to every configured server, and each failure is
         * ignored. Other failures are logged, never thrown.
         */
        fun sendCurrentPosition(params: DatabaseParams, dateTime: Long, latitude: Double, longitude: Double, speed: Double) {

            try {

                val deviceId = DeviceIdProvider.getDeviceId(Globals.context)
                val agentCode = params.agentCode ?: ""
                val messageData = createPositionMessage(deviceId, agentCode, dateTime, latitude, longitude, speed)

                if (params.useSkyServer) {

                    val sendData = encryptPositionMessage(params.accSystemPassword, messageData)

                    // Empty means no password or a failed write, and then nothing is sent.
                    if(sendData.isEmpty()) {
                        return
                    }

                    // Global setting "PositionRelayServer" points the placeholder host elsewhere (a stand-in on this machine)
                    val relay = Globals.context.getSharedPreferences("Global", Context.MODE_PRIVATE)
                        .getString("PositionRelayServer", "https://position-relay.example")
                    val sendUrl = URL(String.format("%s/skyws/dgram/device/54/%s", relay, params.accSystemCode))

                    val skyServerProxy = params.skyServerProxy
                    var httpClient: HttpURLConnection? = null

                    try {

                        httpClient = (if (skyServerProxy != null) sendUrl.openConnection(skyServerProxy.toProxy()) else sendUrl.openConnection()) as HttpURLConnection

                        httpClient.connectTimeout = 8 * 1000
                        httpClient.readTimeout = 8 * 1000
                        httpClient.instanceFollowRedirects = true

                        httpClient.requestMethod = "POST"
                        httpClient.setRequestProperty("Content-Type", "application/octet-stream")
                        httpClient.setRequestProperty("Content-Length", sendData.size.toString())

                        httpClient.doOutput = true

                        val os = httpClient.outputStream

                        os.write(sendData)

                        os.flush()
                        os.close()

                        // reading the response code completes the request
                        httpClient.responseCode
                    } finally {
                        httpClient?.disconnect()
                    }
                }
                else {

                    // Each server gets its own socket, closed in finally, so one unreachable
                    // server does not stop the others.
                    for (server in params.servers) {

                        var socket: DatagramSocket? = null

                        try {

                            socket = DatagramSocket()

                            socket.connect(InetSocketAddress(server.address, server.port))

                            socket.send(DatagramPacket(messageData, messageData.size))

                        } catch (e: Exception) {
                        } finally {
                            socket?.close()
                        }
                    }
                }
            }
            catch (e: Exception) {

                Log.logError(e)
            }
        }
    }
}
