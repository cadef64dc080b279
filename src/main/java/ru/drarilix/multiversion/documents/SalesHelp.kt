package ru.drarilix.multiversion.documents

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Sales hints of a good for the client of a document (table SalesHelp): its sales history and
 * plan texts, and whether the good is in an action (channel).
 */
@Parcelize
class SalesHelp(
    @JvmField val GoodId: String,
    @JvmField val History: String,
    @JvmField val Plan: String,
    @JvmField val Channel: Boolean
) : Parcelable
