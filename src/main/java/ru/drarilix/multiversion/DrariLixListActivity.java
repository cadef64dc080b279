/*
 * Base screen for list-style activities. The constructor records whether the screen supplies its
 * own content and calls the _HeadersCommonKt hook; finish calls the matching hook first. onCreate
 * picks a light or dark Material theme from the "Theme" preference before the superclass builds
 * anything, then installs list_activity for the list kind. The list helpers all look up R.id.list,
 * so they only work once that layout is set.
 */
package ru.drarilix.multiversion;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.widget.ListView;

import okhttp3.internal._HeadersCommonKt;

import ru.drarilix.catalog.huawei.R;

public abstract class DrariLixListActivity extends DrariLixMaterialActivity {
    /** 1 when the screen sets its own content (Compose or its own layout), 0 for the list_activity list. */
    private final int contentKind;

    public DrariLixListActivity() {
        // Defaults to kind 0, so a subclass without arguments gets the list layout.
        this(0);
    }

    public DrariLixListActivity(int contentKind) {
        this.contentKind = contentKind;
        _HeadersCommonKt.onCreate(this);
    }

    @Override
    public void finish() {
        _HeadersCommonKt.onDestroy(this);
        super.finish();
    }

    public ListView getListView() {
        return findViewById(R.id.list);
    }

    public ViewAdapter getListAdapter() {
        // Throws ClassCastException if another adapter type was set, and fails with a null list
        // before the layout exists.
        return (ViewAdapter) getListView().getAdapter();
    }

    public void setListAdapter(final ViewAdapter adapter) {
        final ListView view = findViewById(R.id.list);
        view.setAdapter(adapter);
        // Asks the list to measure and lay out again for the new adapter's rows.
        view.requestLayout();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Globals.context here is the one set in attachBaseContext, because super.onCreate, which
        // replaces it, runs later.
        SharedPreferences prefs = Globals.context.getSharedPreferences("Global", Context.MODE_PRIVATE);
        String theme;
        // API 29 and later default to following the system night mode; older devices default to
        // light.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            theme = prefs.getString("Theme", "System");
        else
            theme = prefs.getString("Theme", "Light");
        // Any unrecognised theme string keeps this value and so gets the light theme.
        int dark = Configuration.UI_MODE_NIGHT_NO;
        switch (theme) {
            // Masking keeps only the night bits, giving NIGHT_YES, NIGHT_NO or NIGHT_UNDEFINED;
            // only NIGHT_YES turns on the dark theme.
            case "System" -> dark = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;

            case "Black" -> dark = Configuration.UI_MODE_NIGHT_YES;

            case "Light" -> dark = Configuration.UI_MODE_NIGHT_NO;
        }
        // The theme must be set before super.onCreate so that views inflated afterwards use it.
        setTheme(dark == Configuration.UI_MODE_NIGHT_YES ? R.style.MaterialDarkTheme : R.style.MaterialLightTheme);

        super.onCreate(savedInstanceState);

        if (contentKind == 0)
            setContentView(R.layout.list_activity);
    }
}
