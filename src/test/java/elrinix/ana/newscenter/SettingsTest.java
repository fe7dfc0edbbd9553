/*
 * Drives the settings screen the way a user reaches it, through MainActivity's menu, and checks
 * what MainActivity does with the result. settingsOf records the launching activity and its
 * request, so that backToMain can hand SettingsActivity's result back to that same activity
 * through receiveResult. A test follows this order: open settings, change preferences or
 * sub-screens, call backToMain, then assert on main or on the activity it restarts. Every launched
 * controller is kept in opened, so resetAppCompat can destroy the ones still alive before it
 * resets the static locale, night mode and MainActivity fields that the tests change.
 */
package elrinix.ana.newscenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.os.LocaleListCompat;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** The settings screen, its sub-screens and MainActivity.onSettingsResult. */
public class SettingsTest extends AppTestBase {
    /**
     * The activity that started the current SettingsActivity; request is the intent it started it
     * with. backToMain needs both to route the result back.
     */
    private MainActivity main;
    private ShadowActivity.IntentForResult request;
    /**
     * Holds every controller launched through open, including the restarted mains, so none
     * outlives its test.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    /** AppCompat and MainActivity keep locales, night mode and live activities in statics: leave them clean. */
    @After
    public void resetAppCompat() {
        // Destroys the activities still alive first, so the static resets below find no live
        // activity from this test.
        for (ActivityController<?> controller : opened)
            if (!controller.get().isDestroyed()) controller.destroy();
        AppCompatDelegate.setApplicationLocales(LocaleListCompat.getEmptyLocaleList());
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        // These are the values the tests start from; arabicRestartsMainRightToLeft leaves rtl
        // true.
        MainActivity.languageCode = "en";
        MainActivity.rtl = false;
    }

    /**
     * Launches the activity and registers its controller for cleanup in resetAppCompat.
     */
    private <T extends android.app.Activity> T open(Class<T> activity, Intent intent) {
        ActivityController<T> controller = launch(activity, intent);
        opened.add(controller);
        return controller.get();
    }

    /** Opens Settings from MainActivity's menu, as the user does. */
    private SettingsActivity openSettings(String store) throws Exception {
        // MainActivity needs the database, one main source (item 1) and a timeline store before it
        // launches; store is the JSON array text of the posts.
        installDatabase();
        insert("main", "m_item", 1);
        writeStore(store);
        return settingsOf(open(MainActivity.class, new Intent(app, MainActivity.class)));
    }

    private SettingsActivity settingsOf(MainActivity main) {
        this.main = main;
        // Under Robolectric the menu click only records the startActivityForResult call. The test
        // launches SettingsActivity itself from the recorded intent, after checking where that
        // intent points.
        shadowOf(main).clickMenuItem(R.id.action_settings);
        request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SettingsActivity.class.getName(), request.intent.getComponent().getClassName());
        return open(SettingsActivity.class, request.intent);
    }

    private static PreferenceFragmentCompat screen(SettingsActivity settings) {
        // Whichever screen is shown, main or sub-screen, is the fragment in settingsFrameLayout,
        // so tap and findPreference always see the current one.
        return (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.settingsFrameLayout);
    }

    /** Taps the row of the preference with this title on the screen shown. */
    private static void tap(SettingsActivity settings, int title) {
        // Only laid-out children are searched, matching titles in the current locale. A preference
        // that is not on screen ends in the AssertionError below.
        RecyclerView list = ArchivesTest.laidOut(screen(settings).getListView());
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView view = list.getChildAt(i).findViewById(android.R.id.title);
            if (view != null && view.getText().toString().equals(settings.getString(title))) {
                list.getChildAt(i).performClick();
                // Runs what the click posted, such as the fragment swap to a sub-screen.
                idle();
                return;
            }
        }
        throw new AssertionError("no preference " + settings.getString(title));
    }

    /** Back on the main settings screen: the result goes to MainActivity's settingsLauncher. */
    private void backToMain(SettingsActivity settings) {
        // From the main settings screen, back finishes the activity with result code 2. From a
        // sub-screen it only returns to the main screen, as the other tests show.
        settings.onBackPressed();
        assertTrue(settings.isFinishing());
        assertEquals(2, shadowOf(settings).getResultCode());
        // Assumes the settings activity was the last one opened.
        opened.get(opened.size() - 1).destroy();
        // Delivers code 2 and the result intent to the launcher registered for request.intent.
        // idle then runs what the callback posts, such as finishing main and starting it again.
        shadowOf(main).receiveResult(request.intent, 2, shadowOf(settings).getResultIntent());
        idle();
    }

    @Test
    public void arabicRestartsMainRightToLeft() throws Exception {
        SettingsActivity settings = openSettings("[]");
        ListPreference languages = screen(settings).findPreference("languages_list");
        // Runs the app's change listener as a user choice would, and stores "ar" only if the
        // listener accepts it; setValue alone would skip the listener.
        if (languages.callChangeListener("ar")) languages.setValue("ar");
        backToMain(settings);
        // The restart_activity extra is what makes main finish and start itself again.
        assertTrue(shadowOf(settings).getResultIntent().getBooleanExtra("restart_activity", false));

        assertTrue(main.isFinishing());
        Intent restart = nextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // The system applies the locales the app asked for to its configuration.
        assertEquals("ar", AppCompatDelegate.getApplicationLocales().toLanguageTags());
        // Robolectric does not switch resources to the app locale on its own. Adding the ar
        // qualifier makes the restarted activity load its Arabic strings.
        RuntimeEnvironment.setQualifiers("+ar");
        MainActivity arabic = open(MainActivity.class, restart);
        assertTrue(MainActivity.rtl);
        // In right-to-left mode the pager is shown rotated by 180 degrees.
        assertEquals(180f, ((ViewPager) arabic.findViewById(R.id.container)).getRotation(), 0f);
        // The first character of main_fragment being Arabic shows the ar resources were loaded.
        assertEquals(Character.UnicodeBlock.ARABIC, Character.UnicodeBlock.of(arabic.getString(R.string.main_fragment).charAt(0)));
    }

    @Test
    public void subScreensAndImagesAndConfirmOnDelete() throws Exception {
        SettingsActivity settings = openSettings("[" + post(12, 1001, "Pictured news", "https://example.com/a",
                "https://pbs.twimg.com/media/x.jpg") + "]");
        // Clears earlier toasts so the one checked after backToMain comes from returning to main.
        ShadowToast.reset();
        // The notification row opens a sub-screen, and titleView switches to its title.
        tap(settings, R.string.pref_title_notification);
        assertEquals(settings.getString(R.string.pref_title_notification), settings.titleView.getText().toString());
        // Each tap flips a switch: load_images, read later with default true, turns off, and so
        // does confirm on delete.
        tap(settings, R.string.pref_title_load_images);
        tap(settings, R.string.pref_title_confirm_on_delete);
        // Home on a sub-screen returns to the main settings screen instead of finishing.
        shadowOf(settings).clickMenuItem(android.R.id.home);
        idle();
        assertFalse(settings.isFinishing());
        assertEquals(settings.getString(R.string.action_settings), settings.titleView.getText().toString());
        assertNotNull(screen(settings).findPreference("languages_list"));

        tap(settings, R.string.pref_title_about);
        assertNotNull(screen(settings).findPreference("about_description"));
        settings.onBackPressed();
        idle();
        assertFalse(settings.isFinishing());
        assertNotNull(screen(settings).findPreference("languages_list"));

        backToMain(settings);
        assertFalse(main.isFinishing());
        // One tap left load_images stored as false.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("load_images", true));
        // Coming back with changed settings shows the loading_title toast.
        assertEquals(app.getString(R.string.loading_title), ShadowToast.getTextOfLatestToast());
        RecyclerView feed = ArchivesTest.laidOut(main.findViewById(R.id.main_recycler_view));
        // The row hides its image once images are off, even though the post has an image URL.
        assertEquals(android.view.View.GONE, feed.getChildAt(0).findViewById(R.id.news_image).getVisibility());

        // confirm on delete is off: Edit main removes a source without asking
        shadowOf(main).clickMenuItem(R.id.edit_main);
        // Edit main is also started for result, so it is launched from the recorded intent.
        EditMainActivity edit = open(EditMainActivity.class, shadowOf(main).getNextStartedActivityForResult().intent);
        RecyclerView sources = ArchivesTest.laidOut(edit.findViewById(R.id.edit_main_recycler_view));
        sources.getChildAt(0).findViewById(R.id.remove_main_favorite).performClick();
        idle();
        // With confirm on delete off, no dialog appears and the source is gone at once.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(0, sources.getAdapter().getItemCount());
    }

    @Test
    public void darkThemeRestartsMain() throws Exception {
        SettingsActivity settings = openSettings("[]");
        // Starts from MODE_NIGHT_NO, the value resetAppCompat restores.
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
        tap(settings, R.string.pref_title_dark_theme);
        backToMain(settings);
        // One tap on dark theme gives MODE_NIGHT_YES on return, and main restarts for it.
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertTrue(main.isFinishing());
        assertEquals(MainActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
    }

    /** Only the switch changes: the main screen restarts, and its news tab reads the switch. */
    @Test
    public void linksOpenExternallyOnceSwitchedOnAndInAppOnceOff() throws Exception {
        SettingsActivity settings = openSettings("[" + post(12, 1001, "Linked news", "https://example.com/a", null) + "]");
        // The first pass switches the option on and the second switches it back off. Each pass
        // returns to main and launches the restarted activity.
        for (boolean external : new boolean[] {true, false}) {
            tap(settings, R.string.pref_title_notification);
            tap(settings, R.string.pref_title_open_link_external);
            // Leaves the sub-screen first, because backToMain expects the back press to finish
            // settings.
            settings.onBackPressed();
            idle();
            backToMain(settings);
            assertTrue(main.isFinishing());
            // The restarted main reads the switch when it builds its news tab; the click on the
            // row then starts the link.
            MainActivity restarted = open(MainActivity.class, nextStartedActivity());
            ArchivesTest.row(restarted.findViewById(R.id.main_recycler_view), "Linked news").performClick();
            Intent link = nextStartedActivity();
            if (external) {
                assertEquals(Intent.ACTION_VIEW, link.getAction());
                assertEquals("https://example.com/a", link.getDataString());
                // An external open is a custom tab view intent carrying EXTRA_SESSION; with the
                // switch off, WebViewActivity opens instead.
                assertTrue(link.hasExtra(CustomTabsIntent.EXTRA_SESSION));
                // The next pass needs a settings screen started by the restarted main, so its
                // result goes to that activity.
                settings = settingsOf(restarted);
            } else {
                assertEquals(WebViewActivity.class.getName(), link.getComponent().getClassName());
            }
        }
    }
}
