/*
 * Keeps the Action preference's summary showing the label of the app whose package follows '@' in
 * the chosen value; for example, "android.intent.action.VIEW@pkg" is looked up as "pkg".
 */
package ru.drarilix.print.io;

import android.content.pm.PackageManager;
import android.preference.Preference;

public final class FileInterfaceSettingsActionListener implements Preference.OnPreferenceChangeListener {
    public final FileInterfaceSettings settings;

    public FileInterfaceSettingsActionListener(FileInterfaceSettings settings)
    {
        this.settings = settings;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue)
    {
        // Null becomes an empty string. A value without '@' returns true early, so the change is
        // accepted and the summary is left alone.
        String value = (newValue != null ? newValue : "").toString();
        String[] value_parts = value.split("@");
        if (value_parts.length < 2)
            return true;
        PackageManager pm = settings.getPackageManager();
        String appName;
        try {
            appName = pm.getApplicationLabel(pm.getPackageInfo(value_parts[1], 0).applicationInfo).toString();
        }
        catch (PackageManager.NameNotFoundException e) {
            // A package that isn't installed gives an empty summary instead of an error, and the
            // change is still accepted.
            appName = "";
        }
        preference.setSummary(appName);
        return true;
    }
}
