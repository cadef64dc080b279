/*
 * Builds the composable icon and text label for a bottom bar item from its page info; both use the
 * page's description string, as label text and as the icon's content description.
 */
package ru.drarilix.catalog.app

import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

@OptIn(ExperimentalMaterial3Api::class)
fun BottomBarItemIcon(pageInfo: MainActivity.PageInfo): @Composable () -> Unit = {
    val badge = if (pageInfo.badge != null)
    {
        // The badge lambda is called again on each recomposition, so the badge follows its current
        // value; a null result, like a missing lambda, shows the plain icon.
        pageInfo.badge.invoke()
    }
    else
    {
        null
    }

    if (badge != null)
    {
        BadgedBox(
            badge = { Badge { Text(badge) } },
        )
        {
            Icon(imageVector = pageInfo.icon,
                contentDescription = stringResource(pageInfo.residDescr)
            )
        }
    }
    else
    {
        Icon(imageVector = pageInfo.icon,
            contentDescription = stringResource(pageInfo.residDescr))
    }
}

fun BottomBarItemLabel(pageInfo: MainActivity.PageInfo): @Composable () -> Unit = {
    Text(stringResource(pageInfo.residDescr))
}
