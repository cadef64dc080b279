/*
 * Holds two reusable lambdas: a no-op action and a factory that returns a new MutableState
 * starting at false on each call.
 */
package ru.drarilix.catalog.app.catalog

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal class GoodsGridStateInit
{
    companion object
    {
        val Empty: () -> Unit = {

        }
        val FalseState: () -> MutableState<Boolean> = {
            mutableStateOf(false)
        }
    }
}
