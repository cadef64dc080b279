package ru.belrorex.app

/**
 * The numbered step runnable of the route map, the GPS screens and the client-price load
 * (UpdateLoadThread's `ReportViewer1(16, this)`, MainFormTaskGpsStatus cases 2 and 3): the same
 * class as [ReportViewerTask], which holds every step by id.
 */
typealias ReportViewer1 = ReportViewerTask
