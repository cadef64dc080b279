/*
 * Shows a local PDF file that arrives as a VIEW intent and offers a menu action to print it.
 * onCreate must run first, since the print action reads the file it resolves.
 */
package ru.drarilix.print.fr_driver.webkassa

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.ParcelFileDescriptor
import android.view.Menu
import android.view.MenuItem
import java.io.File
import java.net.URI
import ru.drarilix.catalog.huawei.R
import ru.drarilix.common.CommonMaterialActivity
import ru.drarilix.common.Log
import ru.drarilix.common.MessageException
import ru.drarilix.common.photo.PdfView
import ru.drarilix.print.DocumentPrinter

class DocumentActivity : CommonMaterialActivity() {
    lateinit var filePdf: File

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (intent.action != Intent.ACTION_VIEW) {
            finish()
            return
        }

        setContentView(R.layout.wk_document)

        // File(URI) accepts only an absolute file: URI. A missing or non-file intent.data throws
        // IllegalArgumentException here.
        filePdf = File(URI(intent.data.toString()))

        // Opening the descriptor sits outside the try, so only setPdf failures are turned into an
        // alert.
        val fileDescriptor = ParcelFileDescriptor.open(filePdf, ParcelFileDescriptor.MODE_READ_ONLY)
        val pdfView = findViewById<PdfView>(R.id.PdfView)
        try {
            pdfView.setPdf(fileDescriptor)
        } catch (throwable: Throwable) {
            Log.alertError(this, throwable)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.wk_document, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_print) {
            val documentPrinter = DocumentPrinter(this, null)
            try {
                documentPrinter.printPdf(Uri.fromFile(filePdf), "")
            } catch (ex: MessageException) {
                Log.alertError(this, ex)
            }
            // The print item counts as handled even when printing raised a MessageException.
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
