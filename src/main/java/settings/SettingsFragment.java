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
        if (getArguments() != null)
            screen = getArguments().getInt("screen");
        setPreferencesFromResource(screen, rootKey);

        // Only pref_settings holds the language list.
        Preference languages = findPreference("languages_list");
        if (languages != null) {
            languages.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // The activity applies the new locale and flags the main screen for a restart;
                    // returning true then saves the value.
                    ((SelectionListener) getActivity()).onSelectionToggled((String) newValue, true);
                    return true;
                }
            });
        }

        // Only pref_notification holds this switch; the main screen reads it when it is rebuilt.
        Preference openExternal = findPreference("open_link_external");
        if (openExternal != null) {
            openExternal.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    ((SelectionListener) getActivity()).onSelectionToggled(null, true);
                    return true;
                }
            });
        }
    }

    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        int screen;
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
        getParentFragmentManager().beginTransaction().replace(R.id.settingsFrameLayout,
                fragment, "setting_frg").commit();

        ((SelectionListener) getActivity()).onSelectionCount(preference.getTitle().toString(), screen);
        return true;
    }
}
