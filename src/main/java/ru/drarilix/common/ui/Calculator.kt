package ru.drarilix.common.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import ru.drarilix.common.ui.ComposableSingletons.CalculatorKt as Keys

/**
 * Calculator of a number field: value is the starting text (selected whole, so the first digit
 * replaces it); the Done key finishes a pending operation and hands the result to onDone (null
 * when the text is not a number).
 */
@Composable
fun Calculator(value: String, onDone: (Double?) -> Unit) {
    val state = remember { mutableStateOf(State(TextFieldValue(value, TextRange(0, value.length)), ' ', "")) }
    val done = remember(onDone) { CalculatorEvaluate(state, onDone) }
    val rows = listOf(
        listOf("+" to Keys.lambda_1, "1" to Keys.lambda_2, "2" to Keys.lambda_3, "3" to Keys.lambda_4, "C" to Keys.lambda_5),
        listOf("-" to Keys.lambda_6, "4" to Keys.lambda_7, "5" to Keys.lambda_8, "6" to Keys.lambda_9, "Del" to Keys.lambda_10),
        listOf("*" to Keys.lambda_11, "7" to Keys.lambda_12, "8" to Keys.lambda_13, "9" to Keys.lambda_14, "%" to Keys.lambda_15),
        listOf("/" to Keys.lambda_16, "." to Keys.lambda_17, "0" to Keys.lambda_18, "=" to Keys.lambda_19, "" to Keys.lambda_20),
    )
    Column(Modifier.padding(8.dp)) {
        OutlinedTextField(
            value = state.value.text,
            onValueChange = { state.value = state.value.copy(text = it) },
            singleLine = true,
            prefix = if (state.value.operation != ' ') ({ androidx.compose.material3.Text("${state.value.op1} ${state.value.operation}") }) else null
        )
        for (row in rows) Row {
            for ((key, content) in row) {
                val onClick: () -> Unit = if (key.isEmpty()) done else ({ onKeyPressed(state, key) })
                TextButton(onClick = onClick, modifier = Modifier.weight(1f), content = content)
            }
        }
    }
}

/**
 * One calculator key: a digit or "." adds to the number (replacing a whole selection), "Del" drops
 * the last character, "C" clears, "+ - * /" take the number as the first operand (finishing a
 * pending operation first), "=" finishes the pending operation and "%" makes the number a percent
 * of the first operand (of 1 without an operation).
 */
fun onKeyPressed(state: MutableState<State>, key: String) {
    val s = state.value
    val text = s.text.text
    fun show(t: String) = TextFieldValue(t, TextRange(t.length))
    fun calc(): String {
        val a = s.op1.toDoubleOrNull() ?: return text
        val b = text.toDoubleOrNull() ?: return text
        return formatCalculatorNumber(
            when (s.operation) {
                '+' -> a + b
                '-' -> a - b
                '*' -> a * b
                '/' -> a / b
                else -> b
            }
        )
    }
    state.value = when (key) {
        "C" -> State(show(""), ' ', "")
        "Del" -> s.copy(text = show(text.dropLast(1)))
        "=" -> if (s.operation == ' ') s else State(show(calc()), ' ', "")
        "%" -> {
            val b = text.toDoubleOrNull() ?: return
            val base = if (s.operation == '+' || s.operation == '-') s.op1.toDoubleOrNull() ?: 1.0 else 1.0
            s.copy(text = show(formatCalculatorNumber(base * b / 100)))
        }
        "+", "-", "*", "/" -> State(show(""), key[0], if (s.operation != ' ' && text.isNotEmpty()) calc() else text.ifEmpty { s.op1 })
        else -> {
            val whole = s.text.selection.length == text.length && text.isNotEmpty()
            val base = if (whole) "" else text
            val add = if (key == ".") (if ('.' in base) "" else if (base.isEmpty()) "0." else ".") else key
            s.copy(text = show(base + add))
        }
    }
}

/** A whole result is shown without a fraction: 5.0 as "5", 2.5 as "2.5". */
internal fun formatCalculatorNumber(d: Double): String =
    if (d == Math.floor(d) && Math.abs(d) < 1e15) d.toLong().toString() else d.toString()
