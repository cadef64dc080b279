package ru.drarilix.communication.websocket

import java.net.Proxy

/** Proxy of the cloud connection: HttpProxyConfig or Socks4ProxyConfig. */
abstract class ProxyConfig {
    abstract fun toProxy(): Proxy
}
