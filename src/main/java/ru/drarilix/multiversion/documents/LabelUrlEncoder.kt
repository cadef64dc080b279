/*
 * Percent-encodes a label as UTF-8; spaces become '+'.
 */
package ru.drarilix.multiversion.documents

import java.net.URLEncoder

internal object LabelUrlEncoder : (String) -> String {
    override fun invoke(label: String) = URLEncoder.encode(label, "UTF-8")
}
