/*
 * Describes an HTTP proxy by host and port and builds the matching java.net.Proxy.
 */
package ru.drarilix.communication.websocket

import java.net.InetSocketAddress
import java.net.Proxy

internal class HttpProxyConfig(val host: String, val port: Int) : ProxyConfig() {
    override fun toProxy(): Proxy = Proxy(Proxy.Type.HTTP, InetSocketAddress(host, port))
}
