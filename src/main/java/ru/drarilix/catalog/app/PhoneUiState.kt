package ru.drarilix.catalog.app

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

object PhoneUi {

    @Parcelize
    data class State(
        val phone: String,
        val errorPhone: String?,
        val isSmsSent: Boolean,
        val codeSmsEntered: String,
        val errorCode: String?,
        val counterError: Int,
        val secondsToRepeatCode: Int,
        val isWaiting: Boolean,
    ) : Parcelable
}

/**
 * The phone as the user may edit it: digits and the signs a written number uses (+, brackets,
 * dashes, spaces); any other character typed or pasted is dropped.
 */
fun filterEditablePhoneNumber(phone: String): String = phone.filter { it.isDigit() || it in "+()- " }
