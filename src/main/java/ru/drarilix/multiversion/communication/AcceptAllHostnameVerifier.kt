/*
 * Passes every hostname check to the platform's default HTTPS hostname verifier and returns its
 * verdict unchanged.
 */
package ru.drarilix.multiversion.communication

import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLSession

class AcceptAllHostnameVerifier : HostnameVerifier {
    /**
     * Read once at construction, so this instance keeps that verifier even if the process default
     * is replaced later.
     */
    private val platformVerifier: HostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier()

    override fun verify(s: String, sslSession: SSLSession): Boolean {
        return platformVerifier.verify(s, sslSession)
    }
}
