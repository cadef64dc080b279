package ru.belrorex.documents

import ru.drarilix.multiversion.documents.DrariLixContext

/** A print form of the database (table PrnForms): the object it prints (-1: the journal), its name and XML body. */
class PrnForm(val objectId: Int, val descr: String, val body: String) {
    companion object {
        /** The form of that object under that name, or null. */
        @JvmStatic
        fun load(context: DrariLixContext, objectId: Int, descr: String): PrnForm? =
            context.db.rawQuery("SELECT Body FROM PrnForms WHERE ObjectId=? AND DESCR=? LIMIT 1", arrayOf(objectId.toString(), descr)).use {
                if (it.moveToNext()) PrnForm(objectId, descr, it.getString(0) ?: "") else null
            }
    }
}
