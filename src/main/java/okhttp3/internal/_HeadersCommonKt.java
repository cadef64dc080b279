package okhttp3.internal;

import android.app.Activity;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * The app's open screens (DrariLixMaterialActivity, DrariLixListActivity): each joins when it is
 * constructed and leaves when it finishes. Held weakly, so a screen destroyed without finish()
 * does not stay.
 */
public final class _HeadersCommonKt {
    public static final Set<Activity> activities = Collections.newSetFromMap(new WeakHashMap<>());

    private _HeadersCommonKt() {
    }

    public static synchronized void onCreate(Activity activity) {
        activities.add(activity);
    }

    public static synchronized void onDestroy(Activity activity) {
        activities.remove(activity);
    }
}
