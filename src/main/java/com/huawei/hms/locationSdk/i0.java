package com.huawei.hms.locationSdk;

import ru.drarilix.multiversion.DrariLixListActivity;

/**
 * The app's presenter base under the name its subclasses give it (no HMS SDK is on the class path):
 * it keeps the screen it presents as {@code a}. InfoSettingsPresenter extends it.
 */
public class i0 {
    public final DrariLixListActivity a;

    public i0(DrariLixListActivity activity) {
        this.a = activity;
    }
}
