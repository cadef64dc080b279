/*
 * Suspend action that Profile runs as a LaunchedEffect block: it reloads the seller logo for the
 * current database and writes it into the profile state. When no database is selected it uses the
 * outlined Store icon.
 */
package ru.drarilix.catalog.app.profile

import ru.drarilix.catalog.Utils.Companion.hostUrl
import android.content.Context
import android.net.Uri
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Store
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import ru.drarilix.catalog.app.Controller.MainState
import ru.drarilix.multiversion.photo.loadPhoto

class LoadProfileLogo(
    private val stateMain: MutableState<MainState>,
    private val state: MutableState<Profile.State>,
    private val context: Context
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The photo address is host/catalog/sellers/<dbParams code>/photos, passed to loadPhoto
        // with the file name logo.png. A null dbParams skips loading entirely.
        val logo = stateMain.value.dbParams?.let { databaseParams ->
            loadPhoto(
                context,
                databaseParams,
                Uri.Builder()
                    .encodedPath(hostUrl("https://catalog.example"))
                    .appendPath("catalog")
                    .appendPath("sellers")
                    .appendPath(databaseParams.toString())
                    .appendPath("photos")
                    .build(),
                "logo.png"
            )
        } ?: Icons.Outlined.Store
        state.value = state.value.copy(
            logo = logo
        )
    }
}
