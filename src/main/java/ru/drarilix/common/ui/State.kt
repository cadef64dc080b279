/*
 * Immutable value pairing a TextFieldValue with a Char operation and the string op1.
 */
package ru.drarilix.common.ui

import androidx.compose.ui.text.input.TextFieldValue

data class State(
    val text: TextFieldValue,
    val operation: Char,
    val op1: String,
)
