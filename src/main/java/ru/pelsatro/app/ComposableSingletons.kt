package ru.pelsatro.app

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import ru.drarilix.catalog.huawei.R

/**
 * Each lambda captures nothing, so one shared instance is reused by every composition instead of
 * being rebuilt.
 */
object ComposableSingletons {
    object SummaryActivityKt {
        // Title of the day report screen
        @JvmField
        val lambda_1 = composableLambdaInstance(1731577530, false) @Composable {
            // Resolved from resources during composition, so it follows the current locale.
            Text(stringResource(R.string.dayReport))
        }

        // Day total icon with padding around it
        @JvmField
        val lambda_2 = composableLambdaInstance(1971817276, false) @Composable {
            Box(modifier = Modifier.padding(8.dp)) {
                Image(painter = painterResource(R.drawable.day_total), contentDescription = "")
            }
        }

        // Label of the documents tab
        @JvmField
        val lambda_4 = composableLambdaInstance(-1087497451, false, @Composable fun ColumnScope.() {
            Text(stringResource(R.string.documents))
        })

        /**
         * Wraps TopBar; false marks it untracked, since it captures no values that could change.
         */
        @JvmField
        val lambda_3 = composableLambdaInstance(1897973552, false) @Composable {
            TopBar()
        }

        // Label of the visits tab
        @JvmField
        val lambda_5 = composableLambdaInstance(1489387340, false, @Composable fun ColumnScope.() {
            Text(stringResource(R.string.visits))
        })
    }
}
