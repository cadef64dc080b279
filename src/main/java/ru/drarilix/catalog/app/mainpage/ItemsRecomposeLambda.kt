/*
 * Bundles the arguments Items needs into an object whose composable invoke passes them on; the two
 * states are cast to MutableState<Any?>, an unchecked cast that changes only the static type, not
 * the objects.
 */
package ru.drarilix.catalog.app.mainpage

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import ru.drarilix.catalog.app.Controller
import ru.drarilix.catalog.app.Router
import ru.drarilix.multiversion.documents.DrariLixContext

class ItemsRecomposeLambda(
    private val contextDrariLix: DrariLixContext,
    private val router: Router,
    private val state: MutableState<State>,
    private val stateMain: MutableState<Controller.MainState>,
) {
    @Suppress("UNCHECKED_CAST")
    @Composable
    operator fun invoke() {
        Items(
            contextDrariLix,
            router,
            state as MutableState<Any?>,
            stateMain as MutableState<Any?>,
        )
    }
}
