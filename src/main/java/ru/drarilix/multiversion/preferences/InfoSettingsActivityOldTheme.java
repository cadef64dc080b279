/*
 * Fills an About screen with the version and edition name, version code, device id (or its error
 * text), a fixed build time, debug marker and GPS binding state. While the screen is resumed, a
 * timer runs the GPS status task every five seconds. onPause cancels that timer, so it relies on
 * onResume having created it first.
 */
package ru.drarilix.multiversion.preferences;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.util.Date;
import java.util.Timer;

import ru.drarilix.communication.DeviceIdProvider;

import ru.drarilix.catalog.huawei.R;
import ru.drarilix.common.Log;
import ru.drarilix.common.MessageException;
import ru.drarilix.multiversion.Globals;
import ru.drarilix.multiversion.DrariLixEditionEnum;
import ru.drarilix.multiversion.DrariLixMaterialActivity;
import ru.drarilix.multiversion.database.DatabaseParams;
import ru.pelsatro.app.MainForm;

/** Пункт меню: Настройки/О программе. */
public class InfoSettingsActivityOldTheme extends DrariLixMaterialActivity {
	/**
	 * This is created in onResume and cancelled and cleared in onPause, so it is non-null only
	 * between those two calls.
	 */
	public Timer timerGPSState = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_info);
		StringBuilder appVersion = new StringBuilder();
		appVersion.append(Globals.getPackageVersion());
		AppPreferences prefs = new AppPreferences(true);
		String edition = prefs.getEdition_2().toString();
		if (edition.length() > 0) appVersion.append(" " + edition);
		((TextView)findViewById(R.id.textVersion)).setText(appVersion);
		((TextView)findViewById(R.id.textVersionCode)).setText(Integer.toString(Globals.getPackageVersionCode()));
		TextView deviceId = (TextView)findViewById(R.id.textDeviceID);
		try {
			deviceId.setText(DeviceIdProvider.getDeviceId());
		} catch (MessageException e) {
			// When the id cannot be obtained, the exception's message is shown in its place.
			deviceId.setText(e.getMessage());
		}
		// Время сборки
		Date buildDate = new Date(1717155537095L);
		((TextView)findViewById(R.id.textBuildTime)).setText(Log.formatDate(this, buildDate));
		TextView debugMode = (TextView)findViewById(R.id.textDebugMode);
		if (Globals.debugMode) debugMode.setVisibility(View.VISIBLE);
		// Проверить наличие автоматической привязки к GPS
		boolean gpsEnabled = prefs.getEdition_2() == DrariLixEditionEnum.Pro || prefs.getEdition_2() == DrariLixEditionEnum.Demo;
		// GPS binding shows "yes" only for Pro or Demo editions that also have at least one
		// database with a positive scan period. The Normal edition always shows "no".
		if (gpsEnabled) {
			DatabaseParams[] params = DatabaseParams.getAllDatabasePreferences();
			gpsEnabled = false;
			for (DatabaseParams param : params) {
				if (param.getGPSScanPeriod() > 0) {
					gpsEnabled = true;
					break;
				}
			}
		}
		((TextView)findViewById(R.id.textGPSState)).setText(gpsEnabled ? R.string.yes : R.string.no);
		setTitle(getResources().getText(R.string.app_name_main) + " - " + getString(R.string.about));
	}

	@Override
	public void onPause() {
		super.onPause();
		// cancel stops further runs and purge drops the cancelled task from the queue. Nulling the
		// field lets onResume start a fresh timer.
		timerGPSState.cancel();
		timerGPSState.purge();
		timerGPSState = null;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (timerGPSState != null) {
			timerGPSState.cancel();
			timerGPSState.purge();
		}
		timerGPSState = new Timer();
		// The first run starts immediately (delay 0), and later runs repeat every 5000 ms at a
		// fixed rate.
		timerGPSState.scheduleAtFixedRate(new MainForm.TaskGpsStatus(5, this), 0, 5000);
	}

}
