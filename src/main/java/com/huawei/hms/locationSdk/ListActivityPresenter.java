package com.huawei.hms.locationSdk;

import ru.drarilix.multiversion.DrariLixListActivity;

/**
 * The app's presenter base under the name its subclasses give it (no HMS SDK is on the class path):
 * it keeps the screen it presents as {@code a}. InfoSettingsPresenter extends it.
 */
public class ListActivityPresenter {
    public final DrariLixListActivity a;

    public ListActivityPresenter(DrariLixListActivity activity) {
        this.a = activity;
    }
}
