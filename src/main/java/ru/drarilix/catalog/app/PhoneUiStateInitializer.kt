/*
 * Builds the initial mutable states for the phone and seller screens, and neverEqualPolicy makes
 * every assignment count as a change, even of an equal value.
 */
package ru.drarilix.catalog.app

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.neverEqualPolicy
import ru.drarilix.catalog.app.profile.Seller
import ru.drarilix.multiversion.database.DatabaseParams

/**
 * As a Function0 it fits wherever a () -> MutableState factory is expected.
 */
internal class PhoneUiStateInitializer(private val phoneOld: String) :
    Function0<MutableState<PhoneUi.State>> {
    /**
     * The phone is filtered from phoneOld, and the other fields start empty, false or zero.
     */
    override fun invoke(): MutableState<PhoneUi.State> =
        mutableStateOf(
            PhoneUi.State(
                filterEditablePhoneNumber(phoneOld), null, false, "", null, 0, 0, false
            ), neverEqualPolicy()
        )

}

internal class SellerStateInitializer(private val databaseName: String) :
    Function0<MutableState<Seller.State>> {
    override fun invoke(): MutableState<Seller.State> {
        val allDatabasePreferences = DatabaseParams.allDatabasePreferences
        // Whether a database with this name is among the known ones
        val isKnownDatabase = allDatabasePreferences.any { it.toString() == databaseName }
        // With no preferences, isKnownDatabase is false.
        return mutableStateOf(
            Seller.State(null, isKnownDatabase, null, true), neverEqualPolicy()
        )
    }
}
