/*
 * Adapts a lambda to DialogInterface.OnClickListener. Its result is ignored, so any return type
 * fits.
 */
package ru.drarilix.common

import android.content.DialogInterface

class LambdaDialogClickListener(
    private val listener: (DialogInterface, Int) -> Any?
) : DialogInterface.OnClickListener {

    override fun onClick(dialogInterface: DialogInterface, which: Int) {
        listener.invoke(dialogInterface, which)
    }
}
