package ru.belrorex.app

// Branches moved out of the report viewer's dialog listeners. ReportViewerCancelListener id 1 is
// androidx.fragment's DialogFragment cancel forwarding (library code, on its private mDialog). The
// rest are the fiscal-register steps, written against another FROperationActivity (drv, interf,
// showProgressDialog and its anonymous classes $4, $8$1) than print's, which runs cash in/out and
// reports itself: ReportViewerCancelListener id 3, ReportViewerClickListener ids 2-3,
// ReportViewerDismissListener id 2. Nothing constructs the listeners with these ids. Kept aside,
// out of the build.
import android.content.Context
import android.content.DialogInterface
import androidx.fragment.app.DialogFragment
import ru.drarilix.catalog.huawei.R
import ru.drarilix.print.FROperationActivity
import ru.drarilix.print.`FROperationActivity$4`
import ru.drarilix.print.`FROperationActivity$8$1`
import ru.drarilix.print.io.FRBluetoothInterface
import ru.drarilix.print.io.PrinterInterface

internal class ReportViewerListenersAside(val id: Int, val outer: Any) : DialogInterface.OnCancelListener, DialogInterface.OnClickListener {
    override fun onCancel(dialog: DialogInterface) {
        when (id) {
            1 -> {
                val dg = outer as DialogFragment
                // Forwards the cancel to the fragment only while it still holds a dialog.
                if (dg.mDialog != null) dg.onCancel(dg.mDialog!!)
            }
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
        }
    }

    override fun onClick(dialog: DialogInterface, which: Int) {
        when (id) {
            2 -> {
                // Starts the cash-in worker first, then shows a progress dialog while it runs.
                `FROperationActivity$8$1`(5, this).start()
                val activity = (outer as `FROperationActivity$4`).`this$0`
                FROperationActivity.`_$$Nest$mshowProgressDialog`(activity,
                    activity.resources.getString(R.string.cashIn))
            }
            3 -> {
                // Same order as the cash-in case: the worker starts, then the progress dialog is
                // shown.
                `FROperationActivity$8$1`(6, this).start()
                FROperationActivity.`_$$Nest$mshowProgressDialog`((outer as `FROperationActivity$4`).`this$0`,
                    "Изъятие наличных")
            }
        }
    }

    /** ReportViewerDismissListener's branch. */
    fun onDismissClick(dialog: DialogInterface, which: Int) {
        when (id) {
            2 -> {
                `FROperationActivity$8$1`(4, this).start()
                FROperationActivity.`_$$Nest$mshowProgressDialog`((outer as `FROperationActivity$4`).`this$0`,
                    "Инициализация ККМ")
            }
        }
    }
}
