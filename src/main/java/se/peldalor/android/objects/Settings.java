/*
 * Stores the positioning preference in private SharedPreferences named Settings, under the key
 * UsePositioning.
 */
package se.peldalor.android.objects;

import android.content.Context;
import android.content.SharedPreferences;

public class Settings {
	private String mPrefsName = "Settings";
	public boolean mUsePositioning = false;
	
	public Settings() {
	}

	/**
	 * Returns true once the value is read; a missing key reads as false. Any exception is
	 * swallowed and gives false, leaving mUsePositioning as it was.
	 */
	public boolean loadSettings(Context context) {
		boolean returnValue = false;
		try {
			SharedPreferences loadPrefs = context.getSharedPreferences(mPrefsName, Context.MODE_PRIVATE);
			mUsePositioning	= loadPrefs.getBoolean("UsePositioning", false);

			returnValue = true;
		} catch (Exception e) {
		}
		return returnValue;
	}

	public boolean saveSettings(Context context) {
		boolean returnValue = false;
		try {
			SharedPreferences.Editor settings = context.getSharedPreferences(mPrefsName, Context.MODE_PRIVATE).edit();
			settings.putBoolean("UsePositioning", mUsePositioning);
			// commit writes synchronously, but its own result is ignored, so true only means no
			// exception was thrown.
			settings.commit();
			returnValue = true;
		} catch (Exception e) {
		}
		return returnValue;
	}
}
