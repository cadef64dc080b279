/*
 * Downloads data from a server connection in one of two modes, picked by which constructor built
 * the task. With a Communication it reads report after report, each a tab-separated header line
 * followed by body lines, and writes each report to an .htm file in the reports directory. Without
 * one it reads a decimal length line and then that many bytes from exchange.comm into an app file
 * named by reportId, then hands the iterator to exchange.loadFile. Progress goes to the exchange's
 * activity when there is one; any failure goes to listener and ends the run early.
 */
package ru.pelsatro.communication

import android.content.Context
import android.os.Build
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStreamWriter
import ru.drarilix.catalog.huawei.R
import ru.drarilix.common.MessageException
import ru.drarilix.communication.Communication
import ru.drarilix.multiversion.ExceptionListener
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.communication.DataExchange
import ru.drarilix.multiversion.communication.IDataExchangeActivity

class DataExchangeTask : Runnable {
    private val exchange: DataExchange
    /**
     * Non-null only when built by the first constructor; run checks this before filesIterator, so
     * it decides the mode.
     */
    private val communication: Communication?
    private val listener: ExceptionListener
    private val filesIterator: Iterator<String>?
    private val reportId: String
    private val successTask: Runnable

    // Receives the reports sent by the server over the given connection
    constructor(exchange: ru.pelsatro.communication.DataExchange, comm: Communication, reportId: String, listener: ExceptionListener, successTask: Runnable){
        this.exchange = exchange
        this.communication = comm
        this.listener = listener
        this.filesIterator = null
        this.successTask = successTask
        this.reportId = reportId
    }

    // Receives one file over the exchange's connection, then goes on with the remaining files
    constructor(exchange: DataExchange, listener: ExceptionListener, reportId: String, filesIterator: Iterator<String>, successTask: Runnable){
        this.exchange = exchange
        this.communication = null
        this.listener = listener
        this.filesIterator = filesIterator
        this.successTask = successTask
        this.reportId = reportId
    }

    override fun run() {
        val comm = communication
        val iterator = filesIterator
        if (comm != null) {
            var str: String
            val activity: IDataExchangeActivity?
            activity = exchange.Activity
            if (activity != null) activity.AppendText(Globals.context.getString(R.string.serverPrepareReport) + "\n")
            try {
                // Each report starts with a non-empty header line; an empty string, or no more
                // data, ends the loop.
                while (comm.DataPresent()) {
                    str = comm.ReceiveString()!!
                    if (str.length == 0) break else {
                        if (activity != null) activity.AppendText(
                            Globals.context.getString(R.string.labelTableLoad) + " " + Globals.context.getString(
                                R.string.report
                            ) + "..."
                        )
                        val params: Array<String> =
                            str.split("\t").toTypedArray()
                        if (params.size == 0) throw MessageException(
                            Globals.context, R.string.msgInvalidParametersCount
                        )
                        // Header fields: 0, 1 and 3 make the name and 2 is the encoding.
                        // "Sales\tQ1\tUTF-8\tA" gives name "SalesQ1A" with UTF-8; "Sales" alone
                        // gives "Sales" with Windows-1251.
                        val outFileName = params[0].trim { it <= ' ' } +
                                (if (params.size > 1) params[1].trim { it <= ' ' } else "") +
                                (if (params.size > 3) params[3].trim { it <= ' ' } else "")
                        var encoding = "Windows-1251" //по умолчанию
                        if (params.size > 2) encoding = params[2].trim { it <= ' ' }
                        // The file is named reportId + "_" + the name's hashCode() + ".htm", so a
                        // repeated header overwrites the same file.
                        val file =
                            File(exchange.drarilixContext.dbParams.reportsDir + "/" + reportId + "_" + outFileName.hashCode() + ".htm")
                        file.delete()
                        val writer =
                            OutputStreamWriter(file.outputStream(), encoding)
                        try {
                        // Body lines are written as received, with no line separators added, until
                        // an empty line ends this report.
                        while (comm.DataPresent()) {
                            str = comm.ReceiveString()!!
                            if (str.length == 0) break else writer.write(str)
                        }
                        } finally {
                            writer.close()
                        }
                        if (activity != null) activity.AppendText(Globals.context.getString(R.string.ok) + "\n")
                    }
                }
            } catch (e: Exception) {
                listener.accept(e)
                return
            }
            successTask.run()
        } else if (iterator != null) {
            try {
                // The first string must be the byte count in decimal. Text that is not a number
                // makes parseInt throw, and the catch below reports it.
                val str = exchange.comm!!.ReceiveString()!!
                if (str.length == 0) {
                    listener.accept(
                        MessageException(
                            Globals.context, R.string.msgInvalidFileLen
                        )
                    )
                    return
                } else {
                    val len = Integer.parseInt(str)
                    // A zero or negative length is rejected the same way as an empty one.
                    if (len > 0) {
                        val activity: IDataExchangeActivity?
                        val out: FileOutputStream
                        val array = ByteArray(4096)
                        var l: Int
                        var rl: Int
                        activity = exchange.Activity
                        if (activity != null) activity.AppendText(
                            str + " " + Globals.context.getString(
                                R.string.lengthBytes
                            ) + "..."
                        )
                        // From API 24, MODE_WORLD_READABLE throws a SecurityException, so .apk
                        // files use MODE_PRIVATE there. Other files always use MODE_PRIVATE.
                        if (reportId.endsWith(".apk")) {
                            out = if (Build.VERSION.SDK_INT >= 24) Globals.context.openFileOutput(
                                reportId, Context.MODE_PRIVATE
                            ) else Globals.context.openFileOutput(
                                reportId, Context.MODE_WORLD_READABLE
                            )
                        } else out = Globals.context.openFileOutput(reportId, Context.MODE_PRIVATE)
                        l = len
                        try {
                        while (l > 0) {
                            // Asks for min(l, 4096) bytes. ReceiveData may return fewer, so l
                            // drops by the actual count. When every read is full, len 10000 takes
                            // reads of 4096, 4096 and 1808.
                            rl = if (array.size > l) l else array.size
                            rl = exchange.comm!!.ReceiveData(array, rl)
                            // On a negative count the finally still closes the stream. The bytes
                            // already written stay in the file.
                            if (rl < 0) {
                                listener.accept(
                                    MessageException(
                                        Globals.context, R.string.msgFileLoadError
                                    )
                                )
                                return
                            }
                            out.write(array, 0, rl)
                            l -= rl
                        }
                        } finally {
                            out.close()
                        }
                        if (activity != null) activity.AppendText(Globals.context.getString(R.string.ok) + "\n")
                    } else {
                        listener.accept(
                            MessageException(
                                Globals.context, R.string.msgInvalidFileLen
                            )
                        )
                        return
                    }
                }
            } catch (e: Exception) {
                // Every exception here is rewrapped with the labelDeError prefix and its original
                // message, and the remaining files are not fetched.
                listener.accept(
                    MessageException(
                        Globals.context.getString(R.string.labelDeError) + " " + e.message
                    )
                )
                return
            }
            // Runs only after the whole length was written. The same iterator and successTask go
            // on to exchange.loadFile.
            exchange.loadFile(iterator, successTask, listener)
        }
    }
}
