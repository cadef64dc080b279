package ru.pelsatro.app;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import ru.drarilix.catalog.huawei.R;

public class SettingsActivity extends PreferenceActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The main form reads these settings from the "Global" preferences.
		getPreferenceManager().setSharedPreferencesName("Global");
		addPreferencesFromResource(R.xml.settings_color);
	}
}
