/*
 * Provides fixed Compose content lambdas for the day summary screen: a title, an icon, two tab
 * labels that take a ColumnScope receiver, and a top bar that delegates to TopBar. Each lambda is
 * built once when its object initializes and is shared by every caller, so it is not reallocated
 * on recomposition. Text is read from string resources at composition time, so it follows the
 * current configuration.
 */
package ru.pelsatro.app

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import ru.drarilix.catalog.huawei.R

object ComposableSingletons {
    object SummaryActivityKt {
        // Title of the day report screen
        @JvmField
        val dayReportTitle: @Composable () -> Unit = {
            Text(stringResource(R.string.dayReport))
        }

        // Day total icon with padding around it
        @JvmField
        val dayTotalIcon: @Composable () -> Unit = {
            Box(modifier = Modifier.padding(8.dp)) {
                // With no size modifier, the image takes the drawable's intrinsic size inside the
                // Box's 8.dp inset.
                Image(painter = painterResource(R.drawable.day_total), contentDescription = "")
            }
        }

        // Label of the documents tab
        @JvmField
        val documentsTabLabel: @Composable ColumnScope.() -> Unit = {
            Text(stringResource(R.string.documents))
        }

        /**
         * Wraps TopBar.
         */
        @JvmField
        val topBar: @Composable () -> Unit = {
            TopBar()
        }

        // Label of the visits tab
        @JvmField
        val visitsTabLabel: @Composable ColumnScope.() -> Unit = {
            Text(stringResource(R.string.visits))
        }
    }
}
