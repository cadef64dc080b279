/*
 * Callback taking a database name that, depending on classId, either makes that database current
 * or deletes it. It then writes the resulting main state, cart and refreshed database list into
 * the Compose states it holds. Selecting, and any switch after a deletion, go through
 * Controller.setDatabase, whose pair yields the main state and a cart. A deletion changes the main
 * state and cart only when the deleted name was the current one in the Global preferences.
 */
package ru.drarilix.catalog.app.profile

import android.content.Context
import android.content.SharedPreferences

import androidx.compose.runtime.MutableState

import ru.drarilix.catalog.app.Controller
import ru.drarilix.catalog.app.Controller.ShoppingCart
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.database.DatabaseParams

class MySellersDatabaseAction(
    private val context: Context,
    private val stateMain: MutableState<Controller.MainState>,
    private val shoppingCart: MutableState<ShoppingCart>,
    private val state: MutableState<MySellers.State>,
    // 0 selects the database, any other value deletes it
    private val classId: Int,
    ) : Function1<String, Unit> {
    override fun invoke(databaseName: String) {
        when (classId) {
            0 -> {
                val pair = Controller.setDatabase(
                    context,
                    databaseName,
                    stateMain.value
                )
                stateMain.value = pair.first
                // setDatabase hands the cart as Controller.ShoppingCart: its items make the shown cart
                shoppingCart.value = ShoppingCart(pair.second.items)
                state.value = state.value.copy(databases = getDatabasesList())
            }
            else -> {
                DatabaseParams.deleteDatabasePreferences(context, databaseName)
                // Mode 0 opens the preferences file as private.
                val preferences: SharedPreferences = Globals.context.getSharedPreferences("Global", 0)
                var currentName: String? = ""
                try {
                    // getString throws ClassCastException if the key holds a non-string value; the
                    // catch then keeps the empty name.
                    currentName = preferences.getString("CurrentDatabaseName", "")
                } catch (e: Exception) {
                    // the current name stays empty
                }
                val pair = if (currentName == databaseName) {
                    // The current database was deleted: switch to the first remaining one
                    val allDatabasePreferences = DatabaseParams.allDatabasePreferences
                    // With no databases left, the empty name is both stored and passed to
                    // setDatabase.
                    val firstName = allDatabasePreferences.firstOrNull()?.toString() ?: ""
                    val editor = preferences.edit()
                    editor.putString("CurrentDatabaseName", firstName)
                    // commit writes synchronously, so the new name is stored before setDatabase is
                    // called.
                    editor.commit()
                    Controller.setDatabase(context, firstName, stateMain.value).let { Pair(it.first, ShoppingCart(it.second.items)) }
                } else {
                    // Deleting any other database keeps the main state and cart unchanged.
                    Pair(stateMain.value, shoppingCart.value)
                }
                stateMain.value = pair.first
                shoppingCart.value = pair.second
                state.value = state.value.copy(databases = getDatabasesList())
            }
        }
    }
}
