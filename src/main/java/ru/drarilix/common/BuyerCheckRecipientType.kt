package ru.drarilix.common

/** Where the buyer's receipt goes: nowhere, by SMS or by e-mail. CheckRecipientDismissListener reads the
 *  address by position (1 the phone, 2 the e-mail), so the order stays so. */
enum class BuyerCheckRecipientType { None, Sms, Email }
