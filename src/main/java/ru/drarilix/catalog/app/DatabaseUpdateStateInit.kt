/*
 * Supplies the starting Compose state for a database update: a State built from two false flags, a
 * 0f number, an empty string and null.
 */
package ru.drarilix.catalog.app

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.neverEqualPolicy
import kotlin.jvm.functions.Function0

object DatabaseUpdateStateInit: Function0<MutableState<DatabaseUpdate.State>>{
    
      override fun invoke(): MutableState<DatabaseUpdate.State> {
        return mutableStateOf(
            value = DatabaseUpdate.State(
                false,
                false,
                0f,
                "",
                null),
            policy = neverEqualPolicy()
        )
    }
}
