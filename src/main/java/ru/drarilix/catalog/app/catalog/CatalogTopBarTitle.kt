package ru.drarilix.catalog.app.catalog

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import ru.drarilix.multiversion.dbobjects.GoodGroup

/**
 * Заголовок верхней панели: название группы не более чем в две строки.
 *
 * @param parent группа.
 */
@Composable
fun CatalogTopBarTitle(
    parent: GoodGroup
) {
    // maxLines caps the title at two lines with the default clipping; CatalogTopBarColumn adds an
    // ellipsis and full width.
    Text(parent.Descr, maxLines = 2)
}

/**
 * Название группы на всю ширину, с многоточием после второй строки.
 *
 * @param parent группа.
 */
@Composable
fun CatalogTopBarColumn(
    parent: GoodGroup
){
    Column(modifier = Modifier.fillMaxWidth()) {
        Text(parent.Descr, overflow = TextOverflow.Ellipsis, maxLines = 2)
    }
}
