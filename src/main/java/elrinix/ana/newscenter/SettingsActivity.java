/*
 * Hosts the preference screens in one frame and tracks which one is visible through the
 * SelectionListener callbacks. onScreenChanged sets the custom action-bar title and currentScreen.
 * Back and the Up arrow use currentScreen either to return from a sub-screen to a fresh root
 * SettingsFragment or, from the root, to finish with a result. onRestartRequested can switch the
 * app locale and raises the restart flag, which finishWithResult returns and then clears.
 */
package elrinix.ana.newscenter;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.os.LocaleListCompat;

import app.newsfeed.SelectionListener;

import settings.SettingsFragment;

public class SettingsActivity extends AppCompatActivity implements SelectionListener {
    int currentScreen;
    int uiMode;
    TextView titleView;
    /**
     * Static, so the flag outlives this instance. finishWithResult copies it into the result and
     * then resets it to false.
     */
    public static boolean restartActivity;
    LocaleListCompat appLocales;

    @Override
    public void onRestartRequested(String tag, boolean isChecked) {

        if (tag != null) {

            appLocales = LocaleListCompat.forLanguageTags(tag);
            AppCompatDelegate.setApplicationLocales(appLocales);
        }

        restartActivity = true;
    }

    @Override
    public void onScreenChanged(String title, int screen) {
        titleView.setText(title);
        currentScreen = screen;
    }

    /**
     * RESULT_FIRST_USER is 1, so the result code is 2. It carries restart_activity as a boolean
     * extra.
     */
    public void finishWithResult() {

        Intent resultIntent = new Intent();
        resultIntent.putExtra("restart_activity", restartActivity);
        setResult(Activity.RESULT_FIRST_USER + 1, resultIntent);

        restartActivity = false;
        finish();
    }

    @Override
    public void onBackPressed() {

        // currentScreen holds the XML id of the visible preference screen, set through
        // onScreenChanged. Sub-screens return to the root, the root finishes with a result, and
        // any other id makes Back do nothing.
        switch (currentScreen) {

            case R.xml.pref_notification:
                getSupportFragmentManager().beginTransaction().replace(R.id.settingsFrameLayout,
                        new SettingsFragment()).commit();

                currentScreen = R.xml.pref_settings;
                titleView.setText(getString(R.string.action_settings));
                break;

            case R.xml.pref_about_screen:
                getSupportFragmentManager().beginTransaction().replace(R.id.settingsFrameLayout,
                        new SettingsFragment()).commit();

                currentScreen = R.xml.pref_settings;
                titleView.setText(getString(R.string.action_settings));
                break;

            case R.xml.pref_settings:
                finishWithResult();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);
        uiMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        titleView = new TextView(this);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            titleView.setTextAppearance(this, R.style.MyActionBar);
        else
            titleView.setTextAppearance(R.style.MyActionBar);

        titleView.setText(getString(R.string.action_settings));

        getSupportActionBar().setCustomView(titleView);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP |ActionBar.DISPLAY_SHOW_CUSTOM);
        // Starts at the root to match the SettingsFragment added below; later screens are reported
        // through onScreenChanged.
        currentScreen = R.xml.pref_settings;

        SettingsFragment settingsFragment = new SettingsFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.settingsFrameLayout,
                settingsFragment, "setting_frg").commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:
                switch (currentScreen) {

                    case R.xml.pref_notification:
                        getSupportFragmentManager().beginTransaction().replace(R.id.settingsFrameLayout,
                                new SettingsFragment(), "setting_frg").commit();

                        currentScreen = R.xml.pref_settings;
                        titleView.setText(getString(R.string.action_settings));
                        break;

                    case R.xml.pref_about_screen:
                        getSupportFragmentManager().beginTransaction().replace(R.id.settingsFrameLayout,
                                new SettingsFragment(), "setting_frg").commit();

                        currentScreen = R.xml.pref_settings;
                        titleView.setText(getString(R.string.action_settings));
                        break;

                    case R.xml.pref_settings:
                        finishWithResult();
                        break;
                }

                return true;
        }

        return false;
    }
}
