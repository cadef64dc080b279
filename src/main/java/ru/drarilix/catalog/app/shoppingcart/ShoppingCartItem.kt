/*
 * Holds one private composable with a RowScope receiver that shows the localized delete label, for
 * use within this file.
 */
package ru.drarilix.catalog.app.shoppingcart

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import ru.drarilix.catalog.huawei.R

private val lambda_1: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.delete))
}
