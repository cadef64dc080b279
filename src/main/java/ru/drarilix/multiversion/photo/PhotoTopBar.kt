package ru.drarilix.multiversion.photo

import android.app.Activity
import android.net.Uri
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Print
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import ru.drarilix.catalog.huawei.R
import ru.drarilix.print.DocumentPrinter
import ru.drarilix.print.form_render.PdfPrintRenderer

// The photo gallery's top bar (PhotoActivity, through the catalog's Order3 variant 3 and DrarilixTopBar).

/** The gallery's title. */
@Composable
fun PhotoTopBarTitle() = Text(stringResource(R.string.photo))

/** Back: closes the gallery. */
@Composable
fun PhotoTopBarNavigationIcon() {
    val activity = LocalContext.current as? Activity
    IconButton(onClick = { activity?.finish() }) {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
    }
}

/** Print: prints the photo shown first in the gallery under the job name name; a failure goes to state. */
@Suppress("UNCHECKED_CAST")
@Composable
fun PhotoTopBarActions(names: Array<String>, listState: LazyListState, activity: PhotoActivity, name: String, state: MutableState<*>) {
    val onPrint = remember(names, listState, activity, name, state) {
        PhotoPrintAction(names, listState, activity, name, state as MutableState<String>)
    }
    IconButton(onClick = onPrint) {
        Icon(Icons.Filled.Print, contentDescription = null)
    }
}

/**
 *  Печать фото, видимого первым в списке
 */
internal class PhotoPrintAction(
    private val photos: Array<String>,
    private val listState: LazyListState,
    private val activity: PhotoActivity,
    private val jobName: String,
    private val errorState: MutableState<String>
) : () -> Unit {

    override fun invoke() {
        // An empty list or an index past the end prints nothing.
        val photo = photos.getOrNull(listState.firstVisibleItemIndex) ?: return
        val uri = Uri.parse(photo)
        runCatching {
            val printer = DocumentPrinter(activity, null)
            // The suffix of the whole URI string decides the path. PDFs go straight to printPdf;
            // anything else is wrapped as a single render job.
            if (uri.toString().endsWith(".pdf")) {
                printer.printPdf(uri, jobName)
            } else {
                // This must run before the renderer is built, because the renderer takes
                // printer.printDialog.
                printer.preparePrintDialog()
                val jobs = ArrayList<DocumentPrinter.PrintJob>(1)
                val job = DocumentPrinter.PrintJob()
                job.name = jobName
                job.renderer = PdfPrintRenderer(uri, printer.activity, printer.printDialog, 1)
                jobs.add(job)
                printer.print(jobs, null)
            }
        }.onFailure {
            // Exceptions without a message fall back to their toString.
            errorState.value = it.message ?: it.toString()
        }
    }
}

