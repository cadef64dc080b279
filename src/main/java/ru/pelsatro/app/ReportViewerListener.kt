package ru.pelsatro.app

import android.app.Activity
import android.content.DialogInterface

/**
 * A dialog button listener of the app: id picks the action, owner is what it acts on
 * (print's FormPrintRendererRunnable reads owner back).
 */
open class ReportViewerListener(private val id: Int, @JvmField val owner: Any) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (id) {
            // the connection wizard's "settings applied": OK closes the wizard
            6 -> (owner as Activity).finish()
        }
    }
}
