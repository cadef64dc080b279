/*
 * Describes a SOCKS proxy by host and port and builds the matching java.net.Proxy of type SOCKS.
 */
package ru.drarilix.communication.websocket

import java.net.InetSocketAddress
import java.net.Proxy

internal class Socks4ProxyConfig(val host: String, val port: Int) : ProxyConfig() {
    override fun toProxy(): Proxy = Proxy(Proxy.Type.SOCKS, InetSocketAddress(host, port))
}
