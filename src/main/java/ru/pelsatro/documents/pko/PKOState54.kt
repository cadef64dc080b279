/*
 * Holds a document, client text, a sum error and a modified flag. copy always builds a
 * PKOState54Parcelable and casts doc to PKODocument54Parcelable, so passing any other
 * PKODocument54 throws ClassCastException.
 */
package ru.pelsatro.documents.pko

abstract class PKOState54(
    doc: PKODocument54,
    aboutClient: String,
) {
    abstract val doc: PKODocument54
    abstract val aboutClient: String
    abstract val errorSum: Throwable?
    abstract val isModified: Boolean

    open fun copy(
        doc: PKODocument54 = this.doc,
        aboutClient: String = this.aboutClient,
        errorSum: Throwable? = this.errorSum,
        isModified: Boolean = this.isModified,
    ): PKOState54 = PKOState54Parcelable(
        doc = doc as PKODocument54Parcelable,
        aboutClient = aboutClient,
        errorSum = errorSum,
        isModified = isModified,
    )

}
