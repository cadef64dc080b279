@file:JvmName("_HeadersCommonKt")

package okhttp3.internal

import android.app.Activity
import java.util.Collections
import java.util.WeakHashMap

/**
 * The app's open screens (DrariLixMaterialActivity, DrariLixListActivity, DeviceIdActivity): each
 * joins when it is constructed and leaves when it finishes. Held weakly, so a screen destroyed
 * without finish() does not stay.
 */
@JvmField
val activities: MutableSet<Activity> = Collections.synchronizedSet(Collections.newSetFromMap(WeakHashMap()))

fun onCreate(activity: Activity) {
    activities.add(activity)
}

fun onDestroy(activity: Activity) {
    activities.remove(activity)
}
