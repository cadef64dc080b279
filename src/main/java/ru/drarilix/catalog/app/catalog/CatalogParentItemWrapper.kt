/*
 * Wrappers that pass a modifier and a group through unchanged to ParentItem and CatalogItem.
 */
package ru.drarilix.catalog.app.catalog

import java9.util.CatalogItem
import java9.util.CurrentItem
import java9.util.ParentItem
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import ru.drarilix.multiversion.dbobjects.GoodGroup

/**
 * Плашка родительской группы.
 */
@Composable
fun CatalogParentItemWrapper(
    modifier: Modifier,
    item: GoodGroup
){
    // The caller's modifier, for example a clickable one, reaches the parent plate as is.
    ParentItem(modifier = modifier, item = item)
}

/**
 * Плашка дочерней группы.
 */
@Composable
fun CatalogItemWrapper(
    modifier: Modifier,
    item: GoodGroup
){
    CatalogItem(modifier = modifier, item = item)
}
