package ru.drarilix.multiversion.gps

/**
 * A location source read on its own thread (an external receiver). The thread's uncaught-exception
 * handler and the Bluetooth state listener stop it; Bluetooth coming back starts it again.
 */
abstract class GPSReceiver {
    /** The thread reading the receiver, or null while stopped. */
    @JvmField
    var receiver: Thread? = null

    /** Opens the source and starts [receiver]. */
    abstract fun startReceiver()

    /** Ends the reading thread; stopping a stopped receiver does nothing. */
    open fun stopReceiver() {
        val thread = receiver ?: return
        receiver = null
        thread.interrupt()
    }
}
