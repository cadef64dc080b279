package com.huawei.hms.hatool

import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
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
 * its root, tab bar [a] and pager [b].
 */
class g0(@JvmField val kind: Int) {
    @JvmField var root: LinearLayout? = null
    @JvmField var a: View? = null
    @JvmField var b: View? = null

    constructor(root: LinearLayout, a: View, b: View) : this(0) {
        this.root = root
        this.a = a
        this.b = b
    }

    private val listeners = WeakHashMap<Any, EventEmitterEventListener<Any?>>()

    @Synchronized
    fun subscribe(listener: (Any?) -> Unit) {
        listeners[listener] = EventEmitterLambdaListener(listener)
    }

    fun emit(value: Any?) {
        val handler = Handler(Looper.getMainLooper())
        synchronized(this) { listeners.entries.toList() }.forEach { handler.post(EventEmitterDeliveryTask(it, value)) }
    }
}
