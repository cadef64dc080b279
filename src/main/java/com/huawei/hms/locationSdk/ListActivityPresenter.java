package com.huawei.hms.locationSdk;

import ru.drarilix.multiversion.DrariLixListActivity;

/**
 * The app's presenter base under the name its subclasses give it (no HMS SDK is on the class path):
 * it keeps the screen it presents as {@code activity}. InfoSettingsPresenter extends it.
 */
public class ListActivityPresenter {
    public final DrariLixListActivity activity;

    public ListActivityPresenter(DrariLixListActivity activity) {
        this.activity = activity;
    }
}
