/*
 * Suggestion entry that is both serializable and parcelable, with two text forms, and whose
 * toString yields only value.
 */
package ru.drarilix.catalog.ui.controls

import android.os.Parcelable

import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Serializable

@Parcelize
@Serializable
class SuggestionItem(val value : String, val unrestricted_value : String) : Parcelable{
    override fun toString(): String {
        return value
    }
}
