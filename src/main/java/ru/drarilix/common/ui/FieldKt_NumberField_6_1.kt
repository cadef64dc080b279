/*
 * Runs one of several small state changes on a single shared MutableState, picking the change from
 * classId each time invoke is called. Some branches write a Boolean or null straight into the
 * holder, cases 1 to 15 pass a calculator key label to onKeyPressed, and the rest replace an
 * OrderItemActivityCompose.Companion.State with a copy that differs in one or two fields. The
 * holder is typed Any?, so the caller must pair each classId with a holder whose content fits that
 * branch.
 */
package ru.drarilix.common.ui

import androidx.compose.runtime.MutableState
import ru.pelsatro.documents.orderitem.OrderItemActivityCompose

// One class serves several lambdas; classId selects which body runs.
class `FieldKt$NumberField$6$1`(
    val expandedDelegate: MutableState<Any?>,
    val classId: Int
) : () -> Unit {

    /**
     * Each call runs exactly one branch. Invoking the same instance twice repeats its action, so a
     * key case sends its label twice, while a constant write changes nothing the second time.
     */
    override fun invoke() {
        when (this.classId) {
            0 -> {
                // Cases 0, 16, 18 and 22 all write false, whatever the holder held before.
                expandedDelegate.value = false
            }

            1 -> {
                // Cases 1 to 15 pass the holder and one key label to the calculator's key handler. The label
                // strings are what the handler receives, so changing one changes which key it
                // sees.
                onKeyPressed(this.expandedDelegate as MutableState<State>, "C")
            }

            2 -> {
                onKeyPressed(this.expandedDelegate as MutableState<State>, "-")
            }

            3 -> {
                onKeyPressed(this.expandedDelegate as MutableState<State>, "4")
            }

            4 -> {
                onKeyPressed(this.expandedDelegate as MutableState<State>, "5")
            }

            5 -> {
                onKeyPressed(this.expandedDelegate as MutableState<State>, "6")
            }

            6 -> {
                onKeyPressed(this.expandedDelegate as MutableState<State>, "Del")
            }

            7 -> {
                onKeyPressed(this.expandedDelegate as MutableState<State>, "*")
            }

            8 -> {
                onKeyPressed(this.expandedDelegate as MutableState<State>, "7")
            }

            9 -> {
                onKeyPressed(this.expandedDelegate as MutableState<State>, "8")
            }

            10 -> {
                onKeyPressed(this.expandedDelegate as MutableState<State>, "9")
            }

            11 -> {
                onKeyPressed(this.expandedDelegate as MutableState<State>, "%")
            }

            12 -> {
                onKeyPressed(this.expandedDelegate as MutableState<State>, "/")
            }

            13 -> {
                onKeyPressed(this.expandedDelegate as MutableState<State>, ".")
            }

            14 -> {
                onKeyPressed(this.expandedDelegate as MutableState<State>, "0")
            }

            15 -> {
                onKeyPressed(this.expandedDelegate as MutableState<State>, "=")
            }

            16 -> {
                expandedDelegate.value = false
            }

            17 -> {
                // Cases 17 and 21 write true.
                expandedDelegate.value = true
            }

            18 -> {
                expandedDelegate.value = false
            }

            19 -> {
                // Cases 19 and 20 clear the holder to null, so whatever reads it must accept null.
                expandedDelegate.value = null
            }

            20 -> {
                expandedDelegate.value = null
            }

            21 -> {
                expandedDelegate.value = true
            }

            22 -> {
                expandedDelegate.value = false
            }

            23 -> {
                // The copy keeps every field except isShowMessage. The cast throws if the holder
                // holds null or another type, and the same holds for every branch from 23 on.
                expandedDelegate.value = (expandedDelegate.value as OrderItemActivityCompose.Companion.State).copy(
                    isShowMessage = false
                )
            }

            24 -> {
                // Unlike cases 23 and 25, this branch also replaces messages with an empty array,
                // so the next message shown starts with none left over.
                expandedDelegate.value = (expandedDelegate.value as OrderItemActivityCompose.Companion.State).copy(
                    messages = arrayOf<String>(),
                    isShowMessage = false
                )
            }

            25 -> {
                expandedDelegate.value = (expandedDelegate.value as OrderItemActivityCompose.Companion.State).copy(
                    isShowMessage = false
                )
            }

            26 -> {
                // Cases 26 and 27 hide the question and leave every other field as it was.
                expandedDelegate.value = (expandedDelegate.value as OrderItemActivityCompose.Companion.State).copy(
                    isShowQuestion = false
                )
            }

            27 -> {
                expandedDelegate.value = (expandedDelegate.value as OrderItemActivityCompose.Companion.State).copy(
                    isShowQuestion = false
                )
            }

            28 -> {
                // Case 28 and the else branch are the only writers of selectedTab here, and they
                // set it to 0 and 1.
                expandedDelegate.value = (expandedDelegate.value as OrderItemActivityCompose.Companion.State).copy(
                    selectedTab = 0
                )
            }

            else -> {
                // Any classId outside 0 to 28, negatives included, lands here. For example,
                // classId 29 or -1 selects tab 1.
                val state = expandedDelegate.value as OrderItemActivityCompose.Companion.State
                expandedDelegate.value = state.copy(
                    selectedTab = 1
                )
            }
        }
    }
}
