/*
 * Profile state survives parceling, except for the menu logo, whose custom parceler writes
 * nothing.
 */
package ru.drarilix.catalog.app.profile

import android.os.Parcel
import android.os.Parcelable

import kotlinx.parcelize.Parceler
import kotlinx.parcelize.Parcelize
import kotlinx.parcelize.WriteWith

object Profile {

    @Parcelize
    data class State( // Profile
        val addressClient: String,
        val phoneClient: String,
        val isFullLoadRunning: Boolean,
        val msgFullLoad: String,
        val errorFullLoad: String?,
        // Menu
        val logo: @WriteWith<ProfileLogoParceler> Any, // menu icon
    ): Parcelable
}

// the menu icon is not written to the parcel
internal object ProfileLogoParceler : Parceler<Any> {

    /**
     * Restoring yields a fresh placeholder object, not the original icon.
     */
    override fun create(parcel: Parcel): Any = Any()

    override fun Any.write(parcel: Parcel, flags: Int) {}
}
