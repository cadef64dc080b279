/*
 * Copies the categories picked in a CategoriesWidget into the document of the owning activity.
 * classId casts the owner to BuyActivity, AnketaActivity or InventoryActivity, or to
 * MovementActivity for any other id. An owner whose real class does not match the id throws
 * ClassCastException.
 */
package ru.pelsatro.documents

import ru.drarilix.multiversion.dbwidgets.CategoriesWidget
import ru.belrorex.documents.MovementActivity

internal class DocCategoriesSetter(private val owner: DocumentActivity, private val widget: CategoriesWidget, private val classId: Int) : (Any?) -> Unit {

    override fun invoke(p: Any?) {
        when (classId) {
            0 -> {
                val activity = owner as BuyActivity
                // Clearing before addAll replaces the old selection rather than appending to it.
                // The helper is then flagged modified so the change gets saved.
                activity.Doc!!.Categories.clear()
                activity.Doc!!.Categories.addAll(widget.get())
                activity.helper.setModified(true)
            }
            1 -> {
                val activity = owner as AnketaActivity
                activity.Doc.Categories.clear()
                activity.Doc.Categories.addAll(widget.get())
                activity.helper.setModified(true)
            }
            2 -> {
                val activity = owner as InventoryActivity
                activity.Doc.Categories.clear()
                activity.Doc.Categories.addAll(widget.get())
                activity.helper.setModified(true)
            }
            else -> {
                val activity = owner as MovementActivity
                activity.Doc.Categories.clear()
                activity.Doc.Categories.addAll(widget.get())
                activity.helper.setModified(true)
            }
        }
    }
}
