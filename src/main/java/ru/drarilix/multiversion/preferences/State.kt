/*
 * Language and theme option arrays, each with its selected entry's index.
 */
package ru.drarilix.multiversion.preferences

data class State(
    val languages: Array<Pair<*, *>>,
    val idxLanguage: Int,

    val themes: Array<Pair<*, *>>,
    val idxTheme: Int
)
