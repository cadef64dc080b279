/*
 * Carries out the answer to a sale-order dialog for the activity it holds, choosing the step by
 * the action code given at construction. Codes 0 to 2 answer the backup question, code 3 runs
 * price recalculation with true, and any other code runs it with false.
 */
package ru.pelsatro.documents.saleorder

import android.content.DialogInterface

class SaleOrderDialogListener(
    val activity: SaleOrderActivity,
    val action: Int
) : DialogInterface.OnClickListener {

    override fun onClick(dialogInterface: DialogInterface?, i: Int) {
        when (action) {
            0 -> activity.finish()
            1 -> {
                // restore the document from its backup copy
                val doc = activity.mState!!.doc
                // The backup copy is loaded by its backup id and installed as a modified document
                // with all goods changed.
                val document = doc.docInfo.load(activity.contextDrariLix, doc.GetBackupId()) as SaleOrderDocument
                activity.setState(activity.mState!!.copy(
                    doc = document,
                    goodsChanged = SaleOrderState54.GoodsChangeTypeAll(),
                    isModified = true
                ))
                activity.setDoc(document)
                activity.init2(true)
            }
            2 -> {
                // The backup is dropped; the state instance is unchanged, so setState does
                // nothing.
                activity.mState!!.doc.ClearBackup()
                activity.setState(activity.mState!!)
                activity.init2(false)
            }
            3 -> activity.setState(activity.controller.recalcPrices(activity.mState!!) { true })
            else -> activity.setState(activity.controller.recalcPrices(activity.mState!!) { false })
        }
    }
}
