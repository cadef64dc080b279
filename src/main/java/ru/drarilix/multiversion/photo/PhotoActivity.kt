/*
 * Shows a full-screen photo viewer built in Compose. It reads the start index, title and image
 * paths from intent extras. A top bar and a photo gallery share one lazy list state that starts
 * scrolled to the start index, so both follow the same position. Errors the top bar writes into a
 * shared message state appear in an alert dialog until it is dismissed.
 */
package ru.drarilix.multiversion.photo

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.neverEqualPolicy
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import ru.drarilix.catalog.app.orders.Order3
import ru.drarilix.catalog.huawei.R
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.DrariLixListActivity
import ru.drarilix.multiversion.documents.DrariLixContext
import ru.drarilix.catalog.ui.theme.DrariLixTheme

class PhotoActivity : DrariLixListActivity(1) {
    init {
        // Set at construction, before onCreate runs, so the inherited action bar flag is already
        // off when the base activity starts.
        isShowActionBar = false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Requires a current database with an open Database. Otherwise the !! throws.
        val context = DrariLixContext(this, Globals.CurrentDatabase!!, Globals.CurrentDatabase!!.Database!!)
        // Missing extras fall back to index 0, the generic photo title and an empty path list.
        val imageIndex = intent.extras?.getInt("ImageIndex") ?: 0
        val title = intent.extras?.getString("ImageDescr") ?: getString(R.string.photo)
        val imagepaths = intent.extras?.getStringArray("ImagePaths") ?: emptyArray<String>()
        setContent {
            DrariLixTheme {
                val listState = rememberLazyListState(imageIndex)

                // neverEqualPolicy treats every write as a change, so setting the same text again
                // still recomposes.
                val errorPrintState = remember { mutableStateOf<String?>(null, neverEqualPolicy()) }
                var errorPrint by errorPrintState
                Scaffold(
                    topBar = {
                        // The photo top bar reports its errors through the message state
                        Order3(
                            imagepaths,
                            listState,
                            this@PhotoActivity,
                            title,
                            errorPrintState
                        )()
                    }
                ) { paddingValues ->
                    PhotoGallery(
                        context,
                        null,
                        imagepaths,
                        imageIndex,
                        Modifier.padding(paddingValues),
                        listState,
                    )

                    // The dialog stays up while a message is set. Dismissing it or pressing OK
                    // clears the message to null, which removes it.
                    errorPrint?.also { message ->
                        AlertDialog(
                            title = { Text(stringResource(android.R.string.dialog_alert_title)) },
                            text = { Text(message) },
                            onDismissRequest = remember {{ errorPrint = null }},
                            confirmButton = {
                                TextButton(onClick = { errorPrint = null }) {
                                    Text(stringResource(android.R.string.ok))
                                }
                            }
                        )
                    }
                }
            }
        }
    }
}
