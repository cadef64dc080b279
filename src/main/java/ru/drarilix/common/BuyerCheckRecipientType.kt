package ru.drarilix.common

/** Where the buyer's receipt goes: nowhere, by e-mail or by SMS. */
enum class BuyerCheckRecipientType { None, Email, Sms }
