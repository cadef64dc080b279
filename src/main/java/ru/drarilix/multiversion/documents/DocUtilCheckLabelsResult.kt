package ru.drarilix.multiversion.documents

import java.util.ArrayList

/**
 * All flags default to true, and isExcessOfMarks can only be set at construction.
 */
class DocUtilCheckLabelsResult(val message: String? = null, var isInsufficientOfMarks: Boolean = true, var isInsufficientOfOptionalMarks: Boolean = true, val isExcessOfMarks: Boolean = true)
{
    val messages = ArrayList<String>(4)
    val infoMessages = ArrayList<String>(4)
}
