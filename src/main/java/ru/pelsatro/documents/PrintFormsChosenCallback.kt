/*
 * Handles the print-form selection result. It shows the collected warnings through the helper
 * first, then hands the helper whether status equals 1, the selected forms, the same warnings and
 * the dialog.
 */
package ru.pelsatro.documents

import android.app.Dialog
import kotlin.jvm.internal.Lambda
import ru.drarilix.multiversion.documents.Warning

/**
 * Обрабочик выбора печатных форм с предупреждениями
 */
class PrintFormsChosenCallback(
    private val helper: DocumentActivityHelper,
    private val warnings: java.util.ArrayList<Warning>,
) : Lambda<Unit>(3), Function3<Int, Dialog, Array<DocumentActivityHelperSelectedPrintForm>, Unit> {
    override operator fun invoke(
        status: Int,
        dlg: Dialog,
        params: Array<DocumentActivityHelperSelectedPrintForm>,
    ) {
        helper.showWarnings(warnings) { helper.onPrintDocumentCallback(status == 1, params, warnings, dlg) }
    }
}
