package ru.drarilix.multiversion

import ru.pelsatro.app.MainForm

/**
 * Tells the screens that show the unsent-document count (the main form's journal badge) that it may
 * have changed. Listeners sit in [b] (the main form adds and removes its own under a lock on the
 * instance); [documentSendUpdate] counts the unsent documents and hands the count to each.
 */
class ExchangeManager private constructor() {
    @JvmField
    val b = HashSet<Any>()

    @Suppress("UNCHECKED_CAST")
    fun documentSendUpdate() {
        val count = MainForm.getNonSendDoc()
        val listeners = synchronized(this) { b.toList() }
        listeners.forEach { (it as (Int) -> Unit)(count) }
    }

    companion object {
        private val instance = ExchangeManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
