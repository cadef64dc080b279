/*
 * Writes each emitted value into one Compose state chosen at construction. Mode 0 sets a Boolean
 * on a released press, mode 1 counts active presses and focuses, and any other mode copies a
 * number into a float state.
 */
package ru.drarilix.common.ui

import androidx.compose.foundation.interaction.FocusInteraction
import androidx.compose.foundation.interaction.Interaction
import androidx.compose.foundation.interaction.PressInteraction
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector

// Flow collector shared by several callers; classId selects how an emitted value is handled.
class FieldFlowCollector : FlowCollector<Any?> {
    @JvmField val classId: Int
    /**
     * The type depends on classId: MutableState<Boolean> for 0, MutableIntState for 1,
     * the MutableFloatState of a duration scale's factor otherwise.
     */
    @JvmField val state: Any?

    constructor(classId: Int, state: Any?) {
        this.classId = classId
        this.state = state
    }


    override suspend fun emit(
        interaction: Any?
    ) {
        when (this.classId) {
            0 -> {
                // Only Release sets the flag, and only ever to true; this collector never resets
                // it to false.
                if (interaction is PressInteraction.Release) {
                    (state as MutableState<Boolean>).value = true
                }

                return
            }
            1 -> {
                // These casts throw ClassCastException if the value is not an Interaction or the
                // state is of the wrong type.
                interaction as Interaction
                val isEnter = interaction is PressInteraction.Press || interaction is FocusInteraction.Focus
                state as MutableIntState
                // Focus then Press gives 2, and a later Release gives 1; other interactions leave
                // the count unchanged.
                if (isEnter) {
                    state.intValue += 1
                } else if (interaction is FocusInteraction.Unfocus || interaction is PressInteraction.Release || interaction is PressInteraction.Cancel) {
                    state.intValue -= 1
                }

                return
            }
            else -> {
                // An Int 2 becomes 2.0f; a value that is not a Number throws ClassCastException.
                val floatValue = (interaction as Number).toFloat()
                (state as MutableFloatState).floatValue = floatValue

                return
            }
        }
    }
}
