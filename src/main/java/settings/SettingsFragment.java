/*
 * Builds its preference screen from an xml id chosen when the fragment is created. It attaches one
 * shared change listener to two keys. Clicks on two keys push a fresh instance of itself carrying
 * the matching screen id. The host activity must implement SelectionListener, since both the
 * change and click paths cast getActivity to it.
 */
package settings;

import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import app.newsfeed.SelectionListener;

import elrinix.ana.newscenter.R;

/**
 * Shows one preference screen: pref_settings, or the screen whose xml id the arguments hold under
 * "screen". The notification and about entries open their screen in a new fragment in place of
 * this one and report it to the activity, whose Back and Up return to pref_settings by that id.
 */
public class SettingsFragment extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        int screen = R.xml.pref_settings;
        // getInt returns 0 when the key is missing, so any arguments bundle passed in must carry
        // "screen".
        if (getArguments() != null)
            screen = getArguments().getInt("screen");
        setPreferencesFromResource(screen, rootKey);

        // The language list (pref_settings) and the open-links switch (pref_notification) both
        // flag the main screen for a restart; the activity also applies a new locale, and a null
        // tag leaves the locales alone. Returning true then saves the value.
        Preference.OnPreferenceChangeListener restartMain = new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // The language list's new value is its selected string, used as the locale tag.
                // For open_link_external, newValue is not read here.
                String locale = "languages_list".equals(preference.getKey()) ? (String) newValue : null;
                ((SelectionListener) getActivity()).onRestartRequested(locale, true);
                return true;
            }
        };
        // findPreference returns null for keys absent from the current screen. That lets the same
        // loop serve every screen, wiring only the keys present.
        for (String key : new String[] {"languages_list", "open_link_external"}) {
            Preference preference = findPreference(key);
            if (preference != null)
                preference.setOnPreferenceChangeListener(restartMain);
        }
    }

    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        int screen;
        // Every other key falls through to the default handling.
        if ("notification".equals(preference.getKey()))
            screen = R.xml.pref_notification;
        else if ("about".equals(preference.getKey()))
            screen = R.xml.pref_about_screen;
        else
            return super.onPreferenceTreeClick(preference);

        Bundle args = new Bundle();
        args.putInt("screen", screen);
        SettingsFragment fragment = new SettingsFragment();
        fragment.setArguments(args);
        // The transaction is committed asynchronously, while onScreenChanged below runs right away
        // with the clicked preference's title and the new screen id.
        getParentFragmentManager().beginTransaction().replace(R.id.settingsFrameLayout,
                fragment, "setting_frg").commit();

        ((SelectionListener) getActivity()).onScreenChanged(preference.getTitle().toString(), screen);
        return true;
    }
}
