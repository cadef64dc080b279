package com.huawei.hms.opendevice

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Image
import androidx.compose.ui.graphics.vector.ImageVector

/** The catalog's holder under this name: the picture shown while a good has no photo. */
object p {
    /** The placeholder drawn in place of a photo that is missing or cannot be read. */
    @JvmStatic
    fun getImage(): ImageVector = Icons.Outlined.Image
}
