/*
 * Builds the click handler that opens a good's card route. The id is URI-encoded so it stays one
 * path segment: an id of "a/b" gives "GoodCard/a%2Fb".
 */
package ru.drarilix.catalog.app.catalog

import android.net.Uri
import ru.drarilix.multiversion.dbobjects.Good

// Переход к карточке товара
internal object NavigationCallbacks
{
    fun provideGoodCardCallback(onNavigate: (String) -> Unit): (Good) -> Unit {
        return { onNavigate("GoodCard/" + Uri.encode(it.Id)) }
    }

}
