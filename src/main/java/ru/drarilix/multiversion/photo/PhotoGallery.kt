/*
 * Declares ImageState, a data holder pairing an index and image path with a Compose mutable state
 * and an on-screen offset.
 */
package ru.drarilix.multiversion.photo

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

class PhotoGallery {


        data class ImageState(val idx: Int, val imagePath: String,
                              val stateAsyncImage: MutableState<*>,
                              val offset: Offset
        )



}
