/*
 * Data class holding a check recipient's type, address, payment and card fields.
 */
package ru.drarilix.common

data class BuyerCheckRecipient (
    val type: BuyerCheckRecipientType,
    val address: String,
    val isElectronicCheckOnly: Boolean,
    val paymentType: PaymentType,
    val paymentCard: String,
)
