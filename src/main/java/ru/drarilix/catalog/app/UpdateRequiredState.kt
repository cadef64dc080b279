/*
 * Returns a factory whose result is a state flag saying whether a database update is needed: true
 * only when login is done or postponed, a DrariLix context exists, the database is valid and the
 * last load was on an earlier calendar day.
 */
package ru.drarilix.catalog.app

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import java.util.Calendar
import java.util.GregorianCalendar
import ru.drarilix.multiversion.documents.DrariLixContext

/**
 * Both times are cut to midnight before comparing, so a load at 23:50 yesterday makes the flag
 * true at 00:10 today, while one at 00:05 today keeps it false; each call reads the clock anew and
 * makes a new state.
 */
fun UpdateRequiredState(hasPhoneAndName: Boolean,
                        prefs: AppPreferences,
                        contextDrariLix: DrariLixContext?,
                        isDbValid: Boolean,
                        stateMain: MutableState<Controller.MainState>): () -> MutableState<Boolean> = { ->

    // определение типа - нужно обновление базы или нет
    val nowTime = GregorianCalendar()
    val today0 = GregorianCalendar(nowTime.get(Calendar.YEAR), nowTime.get(Calendar.MONTH), nowTime.get(Calendar.DAY_OF_MONTH))

    val getDate = GregorianCalendar()
    getDate.time = stateMain.value.dateLastLoad

    val lastUpdate = GregorianCalendar(getDate.get(Calendar.YEAR), getDate.get(Calendar.MONTH), getDate.get(Calendar.DAY_OF_MONTH))
    val loginPostponed = hasPhoneAndName || try
    {
        prefs.globalPreferences.getBoolean("LoginPostponed", false)
    } catch (e: Exception)
    {
        // A preference read that throws counts as not postponed; when hasPhoneAndName is true the
        // preference is not read at all.
        false
    }

    mutableStateOf(loginPostponed && contextDrariLix != null &&
            isDbValid && today0.time > lastUpdate.time
    )
}
