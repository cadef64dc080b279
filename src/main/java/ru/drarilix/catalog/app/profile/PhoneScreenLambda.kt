/*
 * A single callable object whose behavior depends on classId. With 0 it stores a confirmed phone
 * number, bumps the update counter in the main state, refreshes the databases and goes back. Any
 * other classId handles search events on the sellers screen. Each branch casts both param and
 * stateMain.value to its own expected type, so the caller must pair classId with matching state
 * and arguments. Both branches return Unit.
 */
package ru.drarilix.catalog.app.profile

import android.content.Context

import androidx.compose.runtime.MutableState

import ru.drarilix.catalog.app.Controller
import ru.drarilix.catalog.app.ShortSellerInfoNoImage
import ru.drarilix.catalog.app.Controller.MainState
import ru.drarilix.catalog.app.Router
import ru.drarilix.catalog.ui.controls.SearchResult
import ru.drarilix.multiversion.Globals

/**
 * classId selects the branch in invoke. stateMain must hold a MainState for 0 and a Sellers.State
 * for any other value, or the cast throws ClassCastException.
 */
internal class PhoneScreenLambda(
    private val classId: Int,
    private val stateMain: MutableState<Any?>,
    private val router: Router
): ((Any?) -> Any?) {

    override fun invoke(param: Any?) = when (classId) {

        0 -> {
            val phoneNew = param as String
            // сохранение телефона
            val shared = Globals.context.getSharedPreferences(
                "Global", Context.MODE_PRIVATE
            )
            shared.edit().apply {
                putString("ClientPhone", phoneNew)
                // commit writes synchronously before returning, so the number is on disk before
                // the steps below run.
                commit()
            }
            // инкрементим счётчик для обновления телефона во всех переходах
            var state = stateMain.value as MainState
            // For example, counterUpdate 4 becomes 5. The new copy is assigned back so that
            // observers of stateMain see a changed value.
            state = state.copy(counterUpdate = state.counterUpdate+1)
            stateMain.value = state

            // при смене номера телефона сразу же обновляем базу
            Controller.updateAllDatabases()
            // Navigation happens only after the preferences, state and databases have been
            // handled.
            router.navigateBack()
            Unit
        }

        else -> {
            val result = param as SearchResult
            val searchItem = result.searchItem

            // A null searchItem means the typed text changed and no suggestion was clicked.
            if (searchItem != null) {
                // поисковая строка очищается после клика на подсказке
                var state = stateMain.value as Sellers.State
                state = state.copy(search = null)
                stateMain.value = state
                // если был клик по подсказке, переходим к справочной информации
                searchItem as ShortSellerInfoNoImage
                router.navigateSeller(searchItem.id)
            }
            else {
                // изменение поисковой строки
                var state = stateMain.value as Sellers.State
                state = state.copy(search = result.searchString)
                stateMain.value = state
            }
            Unit
        }
    }
}
