package ru.drarilix.multiversion

import android.webkit.WebViewClient

/**
 * The route map's page client in the form MainForm.TaskGpsStatus case 1 reads: [outer] is the
 * RouteActivity it serves, whose map the task refreshes. RouteActivity draws its route from its own
 * anonymous client, so nothing in this tree schedules that case.
 */
class HelpBrowser1(@JvmField val outer: Any) : WebViewClient()
