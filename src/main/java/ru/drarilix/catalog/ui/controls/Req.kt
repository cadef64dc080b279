/*
 * Serializable request carrying a single search query string.
 */
package ru.drarilix.catalog.ui.controls

import kotlinx.serialization.Serializable

@Serializable
class Req(val query: String)
