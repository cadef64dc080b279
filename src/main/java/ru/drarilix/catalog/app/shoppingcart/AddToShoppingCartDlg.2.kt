package ru.drarilix.catalog.app.shoppingcart

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import ru.drarilix.catalog.huawei.R

/**
 * Top-level values, so each label lambda is created once instead of on every recomposition.
 */
private val lambda_1: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.ok))
}

private val lambda_2: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.cancel))
}
