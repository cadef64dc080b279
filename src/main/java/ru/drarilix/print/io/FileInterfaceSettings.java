/*
 * Settings screen for the file output channel. onCreate applies the theme saved under "Global" and
 * fills the Action list with every app that answers a SEND or a VIEW intent for the file's MIME
 * type. It also shows the file path read-only. The start intent supplies FilePath, Action and
 * MultiPageMode. finish returns Action and MultiPageMode in a RESULT_OK intent, so the caller gets
 * the choice however the screen is closed. The listener field shows the chosen app's label as the
 * Action summary, both when the user changes it and once at start.
 */
package ru.drarilix.print.io;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

import ru.drarilix.catalog.huawei.R;

@SuppressLint("Registered")
public class FileInterfaceSettings extends PreferenceActivity {
    /**
     * One instance handles the user's changes and also the initial summary call in onCreate; it
     * reads the package manager through this activity.
     */
    public final FileInterfaceSettingsActionListener onActionChanged = new FileInterfaceSettingsActionListener(this);

    @Override
    public final void finish()
    {
        // Values are read from the preference widgets rather than the start intent, so edits made
        // here are what the caller gets back.
        PreferenceManager preferenceManager = getPreferenceManager();
        ListPreference actionPreferences = (ListPreference) preferenceManager.findPreference("Action");
        CheckBoxPreference prefMultiPageMode = (CheckBoxPreference) preferenceManager.findPreference("MultiPageMode");

        Intent result = new Intent();
        result.putExtra("Action", actionPreferences.getValue());
        result.putExtra("MultiPageMode", prefMultiPageMode.isChecked());
        // The result is set before super.finish so that it reaches the caller.
        setResult(Activity.RESULT_OK, result);
        super.finish();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        SharedPreferences prefsGlobal = getSharedPreferences("Global", Context.MODE_PRIVATE);
        // From Android 10 on, an unset theme follows the system; earlier versions default to
        // Light.
        String theme;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            theme = prefsGlobal.getString("Theme", "System");
        else
            theme = prefsGlobal.getString("Theme", "Light");
        switch(theme)
        {
            // An unknown theme name shares the Light branch through default.
            default:
            case "Light":
                setTheme(R.style.MaterialLightTheme);
                break;

            case "Black":
                setTheme(R.style.MaterialDarkTheme);
                break;

            case "System":
                // Masking uiMode leaves only the night bits, so the system's dark-mode flag alone
                // picks the theme.
                int currentNightMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
                if (currentNightMode == Configuration.UI_MODE_NIGHT_YES)
                    setTheme(R.style.MaterialDarkTheme);
                else
                    setTheme(R.style.MaterialLightTheme);
                break;
        }
        // The theme is set before super.onCreate so it applies to the views built from here on.
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // The caller must supply FilePath, because the MIME choice below calls endsWith on it.
        String filePath = intent.getStringExtra("FilePath");
        String action = intent.getStringExtra("Action");
        boolean multiPageMode = intent.getBooleanExtra("MultiPageMode", false);
        addPreferencesFromResource(R.xml.settings_file_interface);
        PackageManager pm = getPackageManager();
        List<ResolveInfo> lst;
        ArrayList<String> lstEntries = new ArrayList<>();
        ArrayList<String> lstEntryValues = new ArrayList<>();
        Intent actionIntent = new Intent();
        String mime;
        if (filePath.endsWith(".png"))
            mime = "image/png";
        else if (filePath.endsWith(".pdf"))
            mime = "application/pdf";
        else
            mime = "image/*";

        actionIntent.setType(mime);
        actionIntent.setAction(Intent.ACTION_SEND);
        lst = pm.queryIntentActivities(actionIntent, 0);
        for (int nState = 0; nState < lst.size(); nState++) {
            ResolveInfo resInfoTmp = lst.get(nState);
            lstEntries.add(lst.get(nState).loadLabel(pm).toString());
            lstEntryValues.add(Intent.ACTION_SEND + "@" + resInfoTmp.activityInfo.packageName);
        }
        // The same intent is reused for VIEW. An app that answers both intents is listed twice,
        // and its stored value records which intent to send.
        actionIntent.setAction(Intent.ACTION_VIEW);
        actionIntent.setType(mime);
        lst = pm.queryIntentActivities(actionIntent, 0);
        for (int nState = 0; nState < lst.size(); nState++) {
            ResolveInfo resInfoTmp = lst.get(nState);
            lstEntries.add(lst.get(nState).loadLabel(pm).toString());
            lstEntryValues.add(Intent.ACTION_VIEW + "@" + resInfoTmp.activityInfo.packageName);
        }

        PreferenceManager prefMgr = getPreferenceManager();
        Preference prefFile = prefMgr.findPreference("FilePath");
        prefFile.setSummary(filePath);
        // Shown as a summary only; it can't be edited here and finish doesn't return it.
        prefFile.setEnabled(false);
        final ListPreference actionPref = (ListPreference) prefMgr.findPreference("Action");
        actionPref.setEntries(lstEntries.toArray(new String[lstEntries.size()]));
        actionPref.setEntryValues(lstEntryValues.toArray(new String[lstEntryValues.size()]));
        actionPref.setOnPreferenceChangeListener(onActionChanged);
        // Calling the listener directly sets the summary for the incoming Action. A null value, or
        // one without '@', leaves the summary unchanged.
        onActionChanged.onPreferenceChange(actionPref, action);
        CheckBoxPreference prefMultiPageMode = (CheckBoxPreference) prefMgr.findPreference("MultiPageMode");
        prefMultiPageMode.setChecked(multiPageMode);
    }
}
