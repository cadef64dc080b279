package com.huawei.hms.push

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.ui.graphics.vector.ImageVector

/** Holder of the "location" icon that the shopping cart's address field shows; the served icon set draws it. */
object LocationIcon {
    @JvmStatic
    fun getLocationOn(): ImageVector = Icons.Filled.LocationOn
}
