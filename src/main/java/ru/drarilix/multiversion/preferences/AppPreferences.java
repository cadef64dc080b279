/*
 * Wraps the print preferences under store number 1 with the global context. It decodes the saved
 * edition number into an edition value and writes the device id type, committing at once only when
 * autoSave is set.
 */
package ru.drarilix.multiversion.preferences;

import ru.drarilix.common.Log;
import ru.drarilix.multiversion.Globals;
import ru.drarilix.multiversion.DrariLixEditionEnum;
import ru.drarilix.print.PrintAppPreferences;

public class AppPreferences extends PrintAppPreferences {
	public AppPreferences(boolean autoSave) {
		super(1, Globals.context, autoSave);
	}

	/**
	 * The stored int maps 0 to Demo, 1 to Pro and 2 to Normal; for example, 2 yields Normal. Any
	 * exception, including one from the assertion call, yields Demo. An out-of-range value that
	 * gets past the assertion matches no case and also stays Demo.
	 */
	public DrariLixEditionEnum getEdition_2() {
		try {
			int edition = globalPreferences.getInt("Edition", 0);
			DrariLixEditionEnum defaultValue = DrariLixEditionEnum.Demo;
			Log.assertTrue("Invalid DrariLix edition", edition >= 0 && edition <= 2);
			DrariLixEditionEnum result = DrariLixEditionEnum.Demo;
			switch (edition) {
				case 0:
					result = DrariLixEditionEnum.Demo;
					break;
				case 1:
					result = DrariLixEditionEnum.Pro;
					break;
				case 2:
					result = DrariLixEditionEnum.Normal;
			}
			return result;
		} catch (Exception e) {
			return DrariLixEditionEnum.Demo;
		}
	}

	/** Установить тип идентификатора устройства. */
	public void setDeviceIdType(String value) {
		prepareEditor();
		editor.putString("DeviceIdType", value);
		// Without autoSave, the value stays in the editor until something else commits it.
		if (autoSave) editor.commit();
	}

}
