package ru.drarilix.catalog.app.orders

import ru.drarilix.catalog.app.Controller
import ru.drarilix.multiversion.documents.DrariLixContext

/** Asks the seller's server for the order statuses again (startOrderStatusesUpdate, the background table update). */
fun Controller.Companion.updateOrderStatuses(context: DrariLixContext) = startOrderStatusesUpdate(context)
