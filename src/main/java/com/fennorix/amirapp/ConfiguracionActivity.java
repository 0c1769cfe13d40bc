/*
 * Settings screen. Its one checkbox, "checkbox_wakelock" (Constantes.SP_WAKE_LOCK), is stored in
 * the default shared preferences, where RepasoOnlineActivity reads it to keep the screen on.
 */
package com.fennorix.amirapp;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockPreferenceActivity;

public class ConfiguracionActivity extends SherlockPreferenceActivity {

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferencias);
	}
}
