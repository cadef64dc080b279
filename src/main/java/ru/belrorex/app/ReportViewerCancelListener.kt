package ru.belrorex.app

import android.content.Context
import android.content.DialogInterface
import androidx.fragment.app.DialogFragment
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import ru.drarilix.print.FROperationActivity
import ru.drarilix.print.io.FRBluetoothInterface
import ru.drarilix.print.io.PrinterInterface
import ru.pelsatro.documents.AnketaActivity

/**
 * Cancel handler chosen by id. The type of outer depends on id.
 */
class ReportViewerCancelListener(id: Int, outer: Any) :
    DialogInterface.OnCancelListener {
    val id: Int
    val outer: Any

    override fun onCancel(dialog: DialogInterface) {
        when (id) {
            1 -> {
                val dg = outer as DialogFragment
                // Forwards the cancel to the fragment only while it still holds a dialog.
                if (dg.mDialog != null) dg.onCancel(dg.mDialog!!)
            }
            // Resumes the waiting coroutine with false. A continuation resumed twice throws
            // IllegalStateException.
            2 -> (outer as Continuation<Boolean>).resume(false)
            // Stops the driver, closes the interface and replaces it with a new instance of the
            // class named by "FRInterface", which defaults to Bluetooth.
            3 -> {
                (outer as FROperationActivity).drv?.stop()
                (outer as FROperationActivity).interf?.let{ intf->
                    intf.close(outer as FROperationActivity)
                    val pref = (outer as FROperationActivity).getSharedPreferences("Global", Context.MODE_PRIVATE)
                    // The named class needs a public constructor taking a Context. Any failure
                    // falls back to the Bluetooth interface.
                    try {
                        val classMame = pref.getString("FRInterface", FRBluetoothInterface::class.java.name)
                        (outer as FROperationActivity).interf =
                            Class.forName(classMame!!).getConstructor(Context::class.java).newInstance(outer as FROperationActivity) as PrinterInterface
                    } catch (e: java.lang.Exception) {
                        (outer as FROperationActivity).interf =
                            FRBluetoothInterface(outer as FROperationActivity)
                    }
                }
            }
            else -> {
                // Drops the backup and rebuilds the controls. prepareControls gets true only when
                // the activity was started with action "New".
                val activity = outer as AnketaActivity
                activity.Doc.ClearBackup()
                activity.prepareControls(activity.intent.action == "New")
                activity.setModified(true)
                activity.updateTitle()
            }
        }
    }

    init {
        this.id = id
        this.outer = outer
    }
}
