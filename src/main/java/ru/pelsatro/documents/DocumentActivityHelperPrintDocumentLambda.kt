package ru.pelsatro.documents

import android.app.Dialog
import kotlin.jvm.internal.Lambda

/**
 * Обрабочик выбора печатных форм с предупреждениями
 */
class DocumentActivityHelperPrintDocumentLambda(
    private val helper: DocumentActivityHelper,
    private val warnings: java.util.ArrayList<*>,
) : Lambda<Unit>(3), Function3<Boolean, Dialog, Array<DocumentActivityHelperSelectedPrintForm>, Unit> {
    /**
     * The form choice is handled only after showWarnings calls back, so printing waits until the
     * same warnings list has been shown.
     */
    override operator fun invoke(
        status: Boolean,
        dlg: Dialog,
        params: Array<DocumentActivityHelperSelectedPrintForm>,
    ) {
        helper.showWarnings(warnings) { helper.onPrintDocumentCallback(status, params, warnings, dlg) }
    }
}
