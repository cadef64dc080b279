/*
 * Draws one section of a seller's short info when invoked, picked by classId: 0 gives Header, 1
 * gives Contacts, any other value Description.
 */
package ru.drarilix.catalog.app.profile

import ru.drarilix.catalog.app.ShortSellerInfo
import androidx.compose.runtime.Composable

class SellerDetailsSection(
    private val sellerInfo: ShortSellerInfo,
    private val changed: Int,
    private val classId: Int,
) {
    @Composable
    operator fun invoke() {
        when (classId) {
            0 -> Header(sellerInfo)
            1 -> Contacts(this.sellerInfo)
            else -> Description(this.sellerInfo)
        }
    }
}
