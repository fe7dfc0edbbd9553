/*
 * Sets up process-wide state when the app starts: it initializes the Twitter, Firebase and Mobile
 * Ads SDKs, replaces the default typefaces with bundled fonts, wraps the default
 * uncaught-exception handler, and applies the stored language and dark-theme preferences. On first
 * run no language is stored yet. It then picks Arabic if the device language is Arabic and English
 * otherwise, and saves that choice. Later orientation changes reapply the stored language as the
 * app locale. That step reads the preferences field that onCreate assigns, so onCreate must have
 * run first.
 */
package elrinix.ana.newscenter;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.os.LocaleListCompat;
import androidx.multidex.MultiDex;
import androidx.preference.PreferenceManager;

import fonts.FontsOverride;

import com.google.android.gms.ads.MobileAds;
import com.google.firebase.FirebaseApp;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterConfig;

import java.util.Locale;

public class MyApp extends Application {
    private static Thread.UncaughtExceptionHandler defaultExceptionHandler;
    /**
     * Forwards every uncaught exception to the handler captured in onCreate, so it depends on
     * onCreate having stored that handler before any thread fails.
     */
    private static Thread.UncaughtExceptionHandler exceptionHandlerProxy=new Thread.UncaughtExceptionHandler() {
        @Override
        public void uncaughtException(Thread thread, Throwable throwable) {
            defaultExceptionHandler.uncaughtException(thread,throwable);
        }
    };
    SharedPreferences preferences;
    String language;
    boolean darkTheme;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs right after the base context is attached and before onCreate, so classes in
        // secondary dex files can be loaded by the time the SDKs start up.
        MultiDex.install(this);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Both orientations reapply the same stored language, with "en" used if the key is
        // missing. Any other orientation value leaves the locale as it is.
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                //it's portrait
                language=preferences.getString("languages_list","en");
                AppCompatDelegate.setApplicationLocales(LocaleListCompat.forLanguageTags(language));

                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                //it's landscape
                language=preferences.getString("languages_list","en");
                AppCompatDelegate.setApplicationLocales(LocaleListCompat.forLanguageTags(language));

                break;
        }
    }
    @Override
    public void onCreate() {
        super.onCreate();

        // Set up Twitter SDK
        TwitterConfig config = new TwitterConfig.Builder(this)
                .twitterAuthConfig(new TwitterAuthConfig(getString(R.string.twitter_sdk_CONSUMER_KEY),
                        getString(R.string.twitter_sdk_CONSUMER_SECRET)))
                .debug(true)
                .build();
        Twitter.initialize(config);
        FirebaseApp.initializeApp(this);
        MobileAds.initialize(this);

        // Load fonts
        FontsOverride.setDefaultFont(this, "MONOSPACE", "fonts/HelveticaNeueLTArabic-Bold.ttf");
        FontsOverride.setDefaultFont(this, "SERIF", "fonts/DroidKufi-Regular.ttf");
        FontsOverride.setDefaultFont(this, "SANS_SERIF", "fonts/HelveticaNeueLTArabic-Roman.ttf");

        //get default handler, and decorate it with my own handler
        defaultExceptionHandler=Thread.getDefaultUncaughtExceptionHandler();
        // The current handler is read before the proxy is installed; in the other order the proxy
        // would forward to itself.
        Thread.setDefaultUncaughtExceptionHandler(exceptionHandlerProxy);

        // Initialize the language and theme from preferences
        preferences= PreferenceManager.getDefaultSharedPreferences(this);
        // The "null" text is a sentinel returned only when the key is absent, and it marks first
        // run.
        language=preferences.getString("languages_list","null");
        if(language.equals("null")){
            SharedPreferences.Editor editor=preferences.edit();
            Locale arabicLocale=new Locale("ar");
            Locale deviceLocale= Locale.getDefault();
            // Only language codes are compared, so a device locale of ar_EG gives "ar" and selects
            // Arabic regardless of region.
            if(deviceLocale.getLanguage().equals(arabicLocale.getLanguage())){
                language="ar";
                editor.putString("languages_list","ar");
            }
            else{
                language="en";
                editor.putString("languages_list","en");
            }
            // apply writes asynchronously; the language field already holds the choice, so nothing
            // here waits for the write.
            editor.apply();
        }
        // Night mode is set explicitly in both branches, so the app is light unless the preference
        // is true, whatever the system setting.
        darkTheme=preferences.getBoolean("dark_theme",false);
        if(darkTheme){
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        }else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
    }
}
