package ru.drarilix.catalog

import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException
import kotlin.coroutines.resume

class Utils {
    companion object {
        /** Runs the call on OkHttp's dispatcher; cancelling the coroutine cancels the call. */
        suspend fun Call.executeAsync(): Result<Response> = suspendCancellableCoroutine { cont ->
            cont.invokeOnCancellation { cancel() }
            enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    if (cont.isActive) cont.resume(Result.failure(e))
                }

                override fun onResponse(call: Call, response: Response) {
                    if (cont.isActive) cont.resume(Result.success(response)) else response.close()
                }
            })
        }

        /**
         * The catalog's hosts in the code are placeholders (`https://catalog.server.example`, ...).
         * The setting `catalog.server` (a JVM system property, e.g. `http://127.0.0.1:8080`) points
         * them at another server, such as the stand-in in stubs/catalog-server; unset, the URL
         * stays as written.
         */
        fun hostUrl(url: String): String {
            val base = System.getProperty("catalog.server")?.trimEnd('/')
            if (base.isNullOrEmpty()) return url
            return url.replaceFirst(Regex("^https?://[^/]*\\.example(?=/|$)"), base)
        }
    }
}
