/*
 * Runnable that restyles a MaterialButton from a GpsState snapshot. The icon follows location
 * freshness alone, while the tint is the active color only when the location is fresh and
 * permissions are granted, and the inactive color otherwise.
 */
package ru.pelsatro.app

import android.content.res.ColorStateList

import com.google.android.material.button.MaterialButton

import ru.drarilix.catalog.huawei.R
import ru.drarilix.multiversion.gps.InfoGpsActivity.GpsState

class GpsStatusButtonUpdate(
    private val state: GpsState,
    private val colorActive: Int,
    private val colorInactive: Int,
    private val button: MaterialButton,
) :
    Runnable {
    override fun run() {
        // A fresh location without granted permissions still shows the location-on icon, but with
        // the inactive tint.
        val color = if (state.isLocationFresh && state.isPermissionsGranted) {
            colorActive
        } else {
            colorInactive
        }
        button.setIconResource(
            if (state.isLocationFresh) {
                R.drawable.ic_baseline_location_on
            } else {
                R.drawable.ic_baseline_location_off
            }
        )
        button.setBackgroundTintList(ColorStateList.valueOf(color))
    }
}
