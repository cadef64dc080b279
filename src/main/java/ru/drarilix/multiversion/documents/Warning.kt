package ru.drarilix.multiversion.documents

/**
 * A remark shown to the user before a document is saved or sent. A warning with cantSend keeps
 * the document from being sent; the other two flags are kept as the checks give them.
 */
class Warning(
    @JvmField val text: String,
    @JvmField val cantSend: Boolean,
    @JvmField val isImportant: Boolean,
    @JvmField val isBlocking: Boolean
)
