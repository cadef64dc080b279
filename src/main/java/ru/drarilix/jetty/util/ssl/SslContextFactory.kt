package ru.drarilix.jetty.util.ssl

import android.annotation.SuppressLint
import java.security.cert.X509Certificate
import javax.net.ssl.X509TrustManager

/** Trust managers for the debug HTTP client of DataExchange. */
object SslContextFactory {
    /** A trust manager that accepts every certificate (used only in debug mode). */
    @JvmStatic
    @SuppressLint("CustomX509TrustManager", "TrustAllX509TrustManager")
    fun a(@Suppress("UNUSED_PARAMETER") kind: Int): X509TrustManager = object : X509TrustManager {
        override fun checkClientTrusted(chain: Array<X509Certificate>, authType: String) {}
        override fun checkServerTrusted(chain: Array<X509Certificate>, authType: String) {}
        override fun getAcceptedIssuers(): Array<X509Certificate> = arrayOf()
    }
}
