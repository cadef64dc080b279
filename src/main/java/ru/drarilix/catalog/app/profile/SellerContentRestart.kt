/*
 * Renders the seller screen's Content with the held State when invoked; every classId value leads
 * to the same Content call.
 */
package ru.drarilix.catalog.app.profile

import androidx.compose.runtime.Composable

class SellerContentRestart(
    private val state: Seller.State,
    private val changed: Int,
    private val classId: Int,
) {
    @Composable
    operator fun invoke() {
        when (classId) {
            0 -> Content(state)
            else -> Content(this.state)
        }
    }
}
