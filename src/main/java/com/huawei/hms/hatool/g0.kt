package com.huawei.hms.hatool

import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import java.lang.ref.WeakReference
import java.util.WeakHashMap
import ru.drarilix.common.EventEmitterEventListener
import ru.drarilix.common.EventEmitterDeliveryTask
import ru.drarilix.common.EventEmitterLambdaListener

/**
 * Event emitter (Globals.eventFullLoadOrUpdateCompleted, eventOrderStatusesChanged,
 * PrintRenderer.progress). A listener is kept weakly, keyed by the function passed to subscribe,
 * so subscribing the same function again does not add it twice and a dropped subscriber stops
 * hearing. emit delivers the value to every listener on the main thread.
 * The same name also stands for the 5.5 order item screen's view binding (OrderItemActivity2):
 * its root, tab bar [tabs] and pager [pager].
 */
class g0(@JvmField val kind: Int) {
    @JvmField var root: LinearLayout? = null
    @JvmField var tabs: View? = null
    @JvmField var pager: View? = null

    constructor(root: LinearLayout, tabs: View, pager: View) : this(0) {
        this.root = root
        this.tabs = tabs
        this.pager = pager
    }

    private val listeners = WeakHashMap<Any, EventEmitterEventListener<Any?>>()

    @Synchronized
    fun subscribe(listener: (Any?) -> Unit) {
        // The value reaches the listener through a weak reference: holding it would keep its own key.
        val ref = WeakReference(listener)
        listeners[listener] = EventEmitterLambdaListener<Any?> { ref.get()?.invoke(it) }
    }

    @Synchronized
    fun unsubscribe(listener: Any) {
        listeners.remove(listener)
    }

    fun emit(value: Any?) {
        val handler = Handler(Looper.getMainLooper())
        synchronized(this) { listeners.entries.toList() }.forEach { handler.post(EventEmitterDeliveryTask(it, value)) }
    }
}
