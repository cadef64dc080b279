/*
 * Click action that, when a database is selected, clears the shown full-load message and error and
 * then asks Controller to start updating that database by its code. With no dbParams it does
 * nothing.
 */
package ru.drarilix.catalog.app.profile

import androidx.compose.runtime.MutableState
import ru.drarilix.catalog.app.Controller
import ru.drarilix.catalog.app.Controller.MainState

class RestartFullLoadAction(
    private val stateMain: MutableState<MainState>,
    private val state: MutableState<Profile.State>,
    private val classId: Int
) : () -> Unit {
    override fun invoke() {
        stateMain.value.dbParams?.toString()?.let { databaseCode ->
            state.value = state.value.copy(
                msgFullLoad = "",
                errorFullLoad = null,
            )
            Controller.startUpdateDatabase(databaseCode)
        }
    }
}
