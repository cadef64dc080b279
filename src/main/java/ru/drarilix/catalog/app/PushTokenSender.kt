/*
 * Sends a new push token to the catalog server once for each local database. It does this only
 * when both the stored client phone and dsa are non-empty.
 */
package ru.drarilix.catalog.app

import android.content.Context

import ru.drarilix.catalog.communication.CatalogServer
import ru.drarilix.common.Log
import ru.drarilix.multiversion.database.DatabaseParams
import ru.drarilix.multiversion.push.PushToken

internal fun sendPushTokens(context: Context, newPushToken: PushToken) {
    val pref = AppPreferences(false)

    val (phone, dsa) = pref.getClientPhoneAndDsa()
    if (phone.isEmpty() || dsa.isEmpty())
        return

    val installationId = pref.getInstallationId()

    for (bdParams in DatabaseParams.allDatabasePreferences) {
        val dbName = bdParams.toString()
        // A failure for one database is logged and does not stop sending to the rest.
        CatalogServer.sendPushToken(context, dbName, installationId, phone, dsa, newPushToken)
            .exceptionOrNull()?.let { e ->
                Log.logError(e)
            }
    }
}
