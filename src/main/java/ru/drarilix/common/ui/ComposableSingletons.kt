/*
 * Holds fixed composable content lambdas as single shared instances, grouped into nested objects,
 * so callers can pass the same lambda object each time instead of building a new one on every
 * composition. The calculator group gives RowScope content for key labels and icons. The field
 * group gives an icon and an empty slot, and the top bar group gives two empty slots. None of
 * these lambdas read any state, so what they draw depends only on where a caller places them.
 */
package ru.drarilix.common.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Backspace
import androidx.compose.material.icons.outlined.Calculate
import androidx.compose.material.icons.outlined.Done
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Object for storing composable singletons
 */
object ComposableSingletons {

    // Contents of the calculator key buttons
    object CalculatorKt {

        @JvmField
        val lambda_1: @Composable RowScope.() -> Unit = {
            Text("+")
        }

        @JvmField
        val lambda_2: @Composable RowScope.() -> Unit = {
            Text("1")
        }

        @JvmField
        val lambda_3: @Composable RowScope.() -> Unit = {
            Text("2")
        }

        @JvmField
        val lambda_4: @Composable RowScope.() -> Unit = {
            Text("3")
        }

        @JvmField
        val lambda_5: @Composable RowScope.() -> Unit = {
            Text("C")
        }

        @JvmField
        val lambda_6: @Composable RowScope.() -> Unit = {
            Text("-")
        }

        @JvmField
        val lambda_7: @Composable RowScope.() -> Unit = {
            Text("4")
        }

        @JvmField
        val lambda_8: @Composable RowScope.() -> Unit = {
            Text("5")
        }

        @JvmField
        val lambda_9: @Composable RowScope.() -> Unit = {
            Text("6")
        }

        /**
         * This icon is sized explicitly to 20 dp, unlike the Done icon in lambda_20, which keeps
         * the Icon default; neither icon sets a content description.
         */
        @JvmField
        val lambda_10: @Composable RowScope.() -> Unit = {
            Icon(
                imageVector = Icons.Outlined.Backspace,
                contentDescription = null,
                modifier = Modifier.size(20.dp)
            )
        }

        @JvmField
        val lambda_11: @Composable RowScope.() -> Unit = {
            Text("*")
        }

        @JvmField
        val lambda_12: @Composable RowScope.() -> Unit = {
            Text("7")
        }

        @JvmField
        val lambda_13: @Composable RowScope.() -> Unit = {
            Text("8")
        }

        @JvmField
        val lambda_14: @Composable RowScope.() -> Unit = {
            Text("9")
        }

        @JvmField
        val lambda_15: @Composable RowScope.() -> Unit = {
            Text("%")
        }

        @JvmField
        val lambda_16: @Composable RowScope.() -> Unit = {
            Text("/")
        }

        /**
         * The decimal key's label is a comma, not a dot.
         */
        @JvmField
        val lambda_17: @Composable RowScope.() -> Unit = {
            Text(",")
        }

        @JvmField
        val lambda_18: @Composable RowScope.() -> Unit = {
            Text("0")
        }

        @JvmField
        val lambda_19: @Composable RowScope.() -> Unit = {
            Text("=")
        }

        @JvmField
        val lambda_20: @Composable RowScope.() -> Unit = {
            Icon(
                imageVector = Icons.Outlined.Done,
                contentDescription = null
            )
        }
    }

    object FieldKt {

        /**
         * FieldKt lambdas take no RowScope receiver, so they fit plain composable slots rather
         * than row-scoped ones.
         */
        @JvmField
        val lambda_1: @Composable () -> Unit = {
            Icon(
                imageVector = Icons.Outlined.Calculate,
                contentDescription = null
            )
        }

        /**
         * An empty body renders nothing, so this fills a composable slot with no visible content
         * while staying one shared instance.
         */
        @JvmField
        val lambda_2: @Composable () -> Unit = {
        }
    }

    object DrarilixTopBarKt {

        @JvmField
        val lambda_1: @Composable () -> Unit = {
        }

        /**
         * This is empty content with the same RowScope receiver type as the calculator key
         * lambdas, so it can fill a row-scoped slot with nothing.
         */
        @JvmField
        val lambda_2: @Composable RowScope.() -> Unit = {
        }
    }
}
