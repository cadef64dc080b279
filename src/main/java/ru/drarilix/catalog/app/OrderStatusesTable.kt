package ru.drarilix.catalog.app

/** The table of order statuses that the seller's server fills (see Metadata, "OrderStatuses"). */
object OrderStatusesTable {
    const val NAME = "OrderStatuses"
}
