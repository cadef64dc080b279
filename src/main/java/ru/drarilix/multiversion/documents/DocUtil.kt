package ru.drarilix.multiversion.documents

import java.util.ArrayList

/** Helpers of the document screens. */
object DocUtil {

    /**
     * Outcome of the marking-label check of a document: the message to show (null: nothing to
     * say) and which of the three cases it is. All flags default to true, and isExcessOfMarks can
     * only be set at construction.
     */
    class CheckLabelsResult(val message: String? = null, var isInsufficientOfMarks: Boolean = true, var isInsufficientOfOptionalMarks: Boolean = true, val isExcessOfMarks: Boolean = true)
    {
        val messages = ArrayList<String>(4)
        val infoMessages = ArrayList<String>(4)
    }

    /** The labels of a document row as one field of an export line: each form-encoded, comma-separated. */
    @JvmStatic
    fun exportLabels(labels: Array<String>): String = labels.joinToString(",", transform = LabelUrlEncoder)
}
