package ru.drarilix.catalog.app.catalog

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import ru.drarilix.multiversion.dbobjects.GoodGroup

/** The catalog tree's place: the current group, the groups above it and its child groups. */
@Parcelize
@Suppress("ArrayInDataClass")
data class State(
    val current: GoodGroup,
    val parents: Array<GoodGroup>,
    val items: Array<GoodGroup>,
) : Parcelable
