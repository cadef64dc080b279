package ru.drarilix.catalog.app.profile

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import ru.drarilix.catalog.app.Router

/**
 * One connected seller: its name and description (kept in the database's preferences when the
 * seller was connected); a tap makes it the current seller, the icons open the seller's card and
 * delete its database.
 */
@Composable
fun MySellerItem(
    context: Context,
    state: MySellersDbState,
    counterUpdate: Int,
    router: Router,
    onSelect: () -> Unit,
    onDelete: () -> Unit,
) {
    val prefs = state.dbParams.Preferences
    val name = prefs.getString("NameSeller", null) ?: state.dbParams.toString()
    ElevatedCard(Modifier.fillMaxWidth().clickable(onClick = onSelect)) {
        ListItem(
            headlineContent = {
                Text(name, color = if (state.isCurrent) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface)
            },
            supportingContent = { Text(state.error ?: state.msg.ifEmpty { prefs.getString("Description", "") ?: "" }) },
            trailingContent = {
                androidx.compose.foundation.layout.Row {
                    if (state.isFullLoadRunning) ProfileLambdaBodies.INSTANCE.loadingIndicator()
                    IconButton(onClick = { router.navigateSeller(state.dbParams.toString()) }) { ProfileLambdaBodies.INSTANCE.aboutSellerIcon() }
                    IconButton(onClick = DatabaseDeleteAction({ onDelete() }, state)) { ProfileLambdaBodies.INSTANCE.deleteSellerIcon() }
                }
            }
        )
    }
}

/** Back to the previous screen. */
@Composable
fun BackButton(router: Router) {
    IconButton(onClick = { router.navigateBack() }) { ProfileLambdaBodies.INSTANCE.mySellersBackIcon() }
}

/** Opens the catalog's sellers to connect another one. */
@Composable
fun AddSellerButton(router: Router) {
    FloatingActionButton(onClick = { router.navigate("Sellers") }) { ProfileLambdaBodies.INSTANCE.addSellerIcon() }
}
