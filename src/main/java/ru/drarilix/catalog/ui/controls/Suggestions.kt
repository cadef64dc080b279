/*
 * Serializable wrapper holding an array of SuggestionItem entries under suggestions.
 */
package ru.drarilix.catalog.ui.controls

import kotlinx.serialization.Serializable

@Serializable
class Suggestions(val suggestions: Array<SuggestionItem>)
