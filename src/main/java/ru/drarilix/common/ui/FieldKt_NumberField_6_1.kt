package ru.drarilix.common.ui

import androidx.compose.runtime.MutableState
import com.huawei.location.utils.yn
import ru.pelsatro.documents.orderitem.OrderItemActivityCompose

// One class serves several lambdas; classId selects which body runs.
class `FieldKt$NumberField$6$1`(
    val expandedDelegate: MutableState<Any?>,
    val classId: Int
) : () -> Unit {

    /**
     * The holder is typed Any? because different cases store a Boolean, null or an
     * OrderItemActivityCompose.Companion.State, so the classId must match what the holder actually
     * contains.
     */
    override fun invoke() {
        when (this.classId) {
            0 -> {
                // Cases 0, 16, 18 and 22 do the same thing and only set the flag to false.
                expandedDelegate.value = false
            }

            1 -> {
                // Cases 1 to 15 pass the holder and one key label to yn's key handler. The label
                // strings are what the handler receives, so changing one changes which key it
                // sees.
                yn.`_access$onKeyPressed`(this.expandedDelegate, "C")
            }

            2 -> {
                yn.`_access$onKeyPressed`(this.expandedDelegate, "-")
            }

            3 -> {
                yn.`_access$onKeyPressed`(this.expandedDelegate, "4")
            }

            4 -> {
                yn.`_access$onKeyPressed`(this.expandedDelegate, "5")
            }

            5 -> {
                yn.`_access$onKeyPressed`(this.expandedDelegate, "6")
            }

            6 -> {
                yn.`_access$onKeyPressed`(this.expandedDelegate, "Del")
            }

            7 -> {
                yn.`_access$onKeyPressed`(this.expandedDelegate, "*")
            }

            8 -> {
                yn.`_access$onKeyPressed`(this.expandedDelegate, "7")
            }

            9 -> {
                yn.`_access$onKeyPressed`(this.expandedDelegate, "8")
            }

            10 -> {
                yn.`_access$onKeyPressed`(this.expandedDelegate, "9")
            }

            11 -> {
                yn.`_access$onKeyPressed`(this.expandedDelegate, "%")
            }

            12 -> {
                yn.`_access$onKeyPressed`(this.expandedDelegate, "/")
            }

            13 -> {
                yn.`_access$onKeyPressed`(this.expandedDelegate, ".")
            }

            14 -> {
                yn.`_access$onKeyPressed`(this.expandedDelegate, "0")
            }

            15 -> {
                yn.`_access$onKeyPressed`(this.expandedDelegate, "=")
            }

            16 -> {
                expandedDelegate.value = false
            }

            17 -> {
                expandedDelegate.value = true
            }

            18 -> {
                expandedDelegate.value = false
            }

            19 -> {
                // Cases 19 and 20 clear the holder to null instead of writing false.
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
                // This unchecked cast throws ClassCastException if the holder holds anything other
                // than a State. copy keeps every field except the one named.
                expandedDelegate.value = (expandedDelegate.value as OrderItemActivityCompose.Companion.State).copy(
                    isShowMessage = false
                )
            }

            24 -> {
                // Unlike cases 23 and 25, this also empties the message list while hiding it.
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
                expandedDelegate.value = (expandedDelegate.value as OrderItemActivityCompose.Companion.State).copy(
                    selectedTab = 0
                )
            }

            else -> {
                // Any classId outside 0 to 28 ends up here, including negative ones, and selects
                // tab 1.
                val state = expandedDelegate.value as OrderItemActivityCompose.Companion.State
                expandedDelegate.value = state.copy(
                    selectedTab = 1
                )
            }
        }
    }
}
