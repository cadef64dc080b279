/*
 * Parcelable screen state that keeps the previously saved phone number.
 */
package ru.drarilix.catalog.app.profile

import android.os.Parcelable

import kotlinx.parcelize.Parcelize

object PhoneScreen {

    @Parcelize
    data class State(
        val phoneOld: String,
    ) : Parcelable
}
