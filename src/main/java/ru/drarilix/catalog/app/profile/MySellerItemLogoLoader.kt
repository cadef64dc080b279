/*
 * Loads a seller database's logo into a Compose state: it builds a photos folder URI for that
 * database under the host URL and asks loadPhoto for logo.png there.
 */
package ru.drarilix.catalog.app.profile

import ru.drarilix.catalog.Utils.Companion.hostUrl
import android.content.Context
import android.net.Uri

import androidx.compose.runtime.MutableState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Store

import ru.drarilix.multiversion.photo.loadPhoto

class MySellerItemLogoLoader(
    private val context: Context,
    private val dbState: MySellersDbState,
    private val logo: MutableState<Any>
) {
    fun load() {
        val dbName = dbState.dbParams.toString()

        // appendPath encodes each segment, so a database name that holds a slash stays one
        // segment.
        val photoUri: Uri = Uri.parse(hostUrl("https://catalog.example")).buildUpon()
            .appendPath("catalog")
            .appendPath("sellers")
            .appendPath(dbName)
            .appendPath("photos")
            .build()

        // Falls back to a placeholder image when no logo is loaded
        logo.value = loadPhoto(context, dbState.dbParams, photoUri, "logo.png") ?: Icons.Outlined.Store
    }
}
