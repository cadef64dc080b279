/*
 * Picks a database model class by database version string, and provides a callback that asks
 * Controller to refresh the OrderStatuses table.
 */
package ru.drarilix.catalog.app.orders

import ru.drarilix.catalog.app.Controller
import ru.drarilix.multiversion.database.DbModel
import ru.drarilix.multiversion.documents.DrariLixContext

// Creates the database model implementation that matches the database version
internal fun OrdersDbHelper(
    context: DrariLixContext
) = when(context.dbParams.version){
    "5.4" -> ru.pelsatro.database.DbModel::class.java.getConstructor(DrariLixContext::class.java).newInstance(context) as DbModel
    "5.5" -> ru.belrorex.database.DbModel::class.java.getConstructor(DrariLixContext::class.java).newInstance(context) as DbModel
    else -> null
}!!

internal val startOrderStatusesUpdate = { context: DrariLixContext ->
    Controller.startUpdateTables(context.dbParams.toString(), arrayOf("OrderStatuses"))
}
