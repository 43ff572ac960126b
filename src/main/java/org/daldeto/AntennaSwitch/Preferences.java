/*
 * Shows the settings built from R.xml.preferences and listens to the shared preferences behind
 * them. Any change, even one back to the old value, marks this activity's result RESULT_OK for its
 * caller.
 */
package org.daldeto.AntennaSwitch;

import android.content.SharedPreferences;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockPreferenceActivity;

/**
 * Settings screen for R.xml.preferences. Any change sets RESULT_OK, so MainActivity restarts with
 * the new settings.
 */
public class Preferences extends SherlockPreferenceActivity
        implements SharedPreferences.OnSharedPreferenceChangeListener
{
    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The theme has to be set before super.onCreate so the views made there use it.
        setTheme(MainActivity.THEME);
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
        // The listener is registered on the screen's own SharedPreferences, so edits made through
        // that object reach onSharedPreferenceChanged.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    public void onSharedPreferenceChanged(SharedPreferences preferences, String key)
    {
        setResult(RESULT_OK);
    }
}
