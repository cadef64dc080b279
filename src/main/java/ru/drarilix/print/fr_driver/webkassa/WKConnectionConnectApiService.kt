/*
 * Binds to the Webkassa ApiService and suspends until the connection reports success or failure.
 * One-shot listeners on both outcome events are subscribed before binding, so the result cannot
 * arrive unobserved.
 */
package ru.drarilix.print.fr_driver.webkassa

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import java.io.IOException
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

internal suspend fun WKConnection.connectApiService(connection: ApiServiceConnection) {
    // The cast throws if executorServiceOrNull does not hold an Android Context.
    val context = executorServiceOrNull as Context
    suspendCoroutine { cont ->
        val apiServiceComponentName = ComponentName("com.WebKassa.ApiService", "kkm.webkassa.kz.WebCashHttpService")
        val intent = Intent().apply { component = apiServiceComponentName }

        // 0 - connected listener, 1 - connection failed listener
        connection.eventConnected.subscribeOnce(ApiServiceConnectListener(connection, cont, 0))
        connection.eventConnectionFailed.subscribeOnce(ApiServiceConnectListener(connection, cont, 1))
        val ok = context.bindService(intent, connection, Context.BIND_AUTO_CREATE)
        // bindService returning false means neither event will fire, so the subscriptions are
        // dropped and the caller resumes with an IOException.
        if (!ok) {
            connection.eventConnected.unsubscribeAll()
            connection.eventConnectionFailed.unsubscribeAll()
            cont.resumeWithException(IOException("Не удалось установить соединение с Webkassa ApiService"))
        }
    }
}
