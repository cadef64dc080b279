/*
 * Factories for fresh Compose state: an empty orders list and an integer starting at 0.
 */
package ru.drarilix.catalog.app.orders

import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf

internal val stateHolder = { mutableStateOf(Orders.State(arrayOf())) }
internal val intStateHolder = { mutableIntStateOf(0) }
