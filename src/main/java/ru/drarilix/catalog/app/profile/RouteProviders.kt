package ru.drarilix.catalog.app.profile

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import com.google.android.material.button.MaterialButton

/** The route to (latitude, longitude) in Google Maps; null without coordinates. */
fun getGoogleMapsRouteIntent(latitude: Double, longitude: Double): Intent? = routeIntent(latitude, longitude,
    "google.navigation:q=$latitude,$longitude", "com.google.android.apps.maps")

/** The route to (latitude, longitude) in Yandex Maps; null without coordinates. */
fun getYandexMapsRouteIntent(latitude: Double, longitude: Double): Intent? = routeIntent(latitude, longitude,
    "yandexmaps://maps.yandex.ru/?rtext=~$latitude,$longitude&rtt=auto", "ru.yandex.yandexmaps")

/** The route to (latitude, longitude) in Yandex Navigator; null without coordinates. */
fun getYandexNaviRouteIntent(latitude: Double, longitude: Double): Intent? = routeIntent(latitude, longitude,
    "yandexnavi://build_route_on_map?lat_to=$latitude&lon_to=$longitude", "ru.yandex.yandexnavi")

private fun routeIntent(latitude: Double, longitude: Double, uri: String, pkg: String): Intent? =
    if (latitude == 0.0 && longitude == 0.0) null
    else Intent(Intent.ACTION_VIEW, Uri.parse(uri)).setPackage(pkg)

/** A button with the provider's icon and name that starts the route intent. */
fun createRouteProviderButton(context: Context, intent: Intent, icon: Drawable, text: String, id: Int): MaterialButton =
    MaterialButton(context).apply {
        this.id = id
        this.text = text
        this.icon = icon
        iconTint = null
        setOnClickListener { context.startActivity(intent) }
    }
