/*
 * Shows an animated logo and title, makes sure the local database file exists, then opens
 * MainActivity. If the file is already there, the splash timer starts at once, and
 * DatabaseHelper.copyDatabase runs when the stored database_version is not 5. Otherwise a worker
 * thread decrypts the bundled asset with AES/CBC into the database path and starts the timer only
 * after that succeeds. SplashThread waits 2.8 seconds, then opens MainActivity and finishes unless
 * it was interrupted, which Back does when DatabaseHelper.copying is false.
 */
package elrinix.ana.newscenter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.os.LocaleListCompat;
import androidx.preference.PreferenceManager;

import app.newsfeed.DatabaseHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SplashScreenActivity extends AppCompatActivity {
    private static final String TAG = SplashScreenActivity.class.getName();
    SplashThread splashThread;
    ImageView logoView;
    TextView titleView;
    SharedPreferences prefs;
    AnimationDrawable logoAnimation;
    Animation fadeIn;
    int databaseVersion;
    private Cipher cipher;
    /**
     * Overwritten from languages_list in attachBaseContext, which runs before onCreate, so the
     * font choice in onCreate sees the stored language.
     */
    String language = "en";

    @Override
    protected void attachBaseContext(Context context) {

        // attachBaseContext runs before onCreate. Preferences are read from the incoming context
        // because this activity's own context is not attached yet, and the app locale is set
        // before any layout is inflated.
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        databaseVersion = prefs.getInt("database_version", 0);
        language = prefs.getString("languages_list", "en");
        AppCompatDelegate.setApplicationLocales(LocaleListCompat.forLanguageTags(language));
        super.attachBaseContext(context);
    }

    /**
     * Runs on its own thread. Only a full success writes version 5 and starts the splash timer;
     * any caught exception deletes the partial file and closes the screen.
     */
    public void decryptDatabase(final InputStream input, final OutputStream output) {

        new Thread() {
            public void run() {

                // try-with-resources closes both streams on every exit, including the catch path.
                try (input; output) {
                    // Key and IV are both built from the bytes of the my_db_ed string. AES needs a
                    // 16, 24 or 32 byte key and CBC needs a 16-byte IV; any other length makes
                    // init throw and sends control to the catch path.
                    SecretKeySpec sks = new SecretKeySpec((getString(R.string.my_db_ed)).getBytes(), "AES");
                    IvParameterSpec iv = new IvParameterSpec(getString(R.string.my_db_ed).getBytes());

                    cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                    cipher.init(Cipher.DECRYPT_MODE, sks, iv);

                    // Each chunk goes through its own doFinal, which resets the cipher to the same
                    // key and IV. Every chunk of the asset must therefore be a complete encryption
                    // of its own. A chunk whose length is not a multiple of 16 fails with
                    // IllegalBlockSizeException.
                    byte[] data = new byte[getResources().getInteger(R.integer.buffer_size)];

                    // Every buffer-sized chunk of the asset is decrypted on its own
                    int read;
                    while ((read = input.read(data)) > 0) {
                        // A short read is topped up to a whole chunk; only the last may be shorter.
                        int more;
                        while (read < data.length && (more = input.read(data, read, data.length - read)) > 0)
                            read += more;
                        // doFinal strips the padding, so output_bytes can be shorter than read,
                        // and its own length is what gets written.
                        byte[] output_bytes = cipher.doFinal(data, 0, read);
                        output.write(output_bytes, 0, output_bytes.length);
                    }

                    input.close();
                    output.flush();
                    output.close();
                    // apply saves in the background; attachBaseContext reads the value on the next
                    // launch.
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putInt("database_version", 5);
                    editor.apply();

                    // The timer starts from this worker thread only after the file is written, so
                    // MainActivity cannot open before the decrypted file exists.
                    splashThread = new SplashThread();
                    splashThread.start();

                } catch (IOException | NoSuchAlgorithmException | InvalidKeyException | InvalidAlgorithmParameterException | NoSuchPaddingException | BadPaddingException | IllegalBlockSizeException e) {
                    e.printStackTrace();
                    // No partial file may pass for the database on the next start.
                    getDatabasePath("b5NTfioOj").delete();
                    finish();
                }

            }
        }.start();
    }

    @Override
    public void onBackPressed() {

        // While DatabaseHelper.copying is true, Back is ignored. Otherwise the timer is
        // interrupted so it will not open MainActivity, and the screen closes. If no timer exists
        // yet because decryption is still running, the screen simply closes.
        if (!DatabaseHelper.copying) {
            if (splashThread != null)
                splashThread.interrupt();

            finish();
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash_screen);
        logoView = findViewById(R.id.logo);
        titleView = findViewById(R.id.app_title);

        // The logo's background is the frame animation. A hardware layer is kept for the fade and
        // released in onStop.
        logoView.setBackgroundResource(R.drawable.logo_animation);
        logoView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        logoAnimation = (AnimationDrawable) logoView.getBackground();
        fadeIn = new AlphaAnimation(0.0f , 1.0f );

        //Set fonts
        Typeface titleFont;

        // Arabic gets its own font; every other language, including the default en, gets the
        // second asset.
        if (language.equals("ar")) {
            titleFont = Typeface.createFromAsset(getAssets(), "fonts/HelveticaNeueLTArabic-Roman.ttf");
        } else
            titleFont = Typeface.createFromAsset(getAssets(), "fonts/CaviarDreams.ttf");

        titleView.setTypeface(titleFont);

        // The directory and the full path both come from getDatabasePath, so the file lands where
        // that method points.
        String destinationPathDB = getDatabasePath("b5NTfioOj").getParent() + "/";
        String destinationFile = destinationPathDB + "b5NTfioOj";
        File file = new File(destinationFile);

        //Check if database file exists
        if (file.exists()) {

            // The timer starts before any upgrade copy, so the copy and the wait overlap.
            splashThread = new SplashThread();
            splashThread.start();

            //Check if database should be upgraded
            DatabaseHelper databaseHelper = new DatabaseHelper(getApplicationContext());
            // Any stored version other than 5 triggers the copy, including 0 when the version was
            // never set.
            if (databaseVersion != 5)
                databaseHelper.copyDatabase();

        } else {
            new File(destinationPathDB).mkdirs();

            try {
                // If this open fails, no splash thread starts and the screen closes.
                decryptDatabase(getAssets().open("b5NTfioOj"), new FileOutputStream(destinationFile));
            } catch (IOException e) {
                e.printStackTrace();
                finish();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // A 900 ms fade from transparent to opaque runs alongside the frame animation and replays
        // on every onStart.
        fadeIn.setDuration(900);
        logoAnimation.start();
        logoView.startAnimation(fadeIn);
    }

    @Override
    public void onStop() {
        super.onStop();
        logoView.setLayerType( View.LAYER_TYPE_NONE , null );
    }

    /**
     * Sleeps 2800 ms. An interrupt during the sleep clears the flag, so the catch sets it again;
     * Thread.interrupted then sees the flag, clears it, and the thread exits without opening
     * MainActivity. Without an interrupt, MainActivity starts and the splash screen finishes.
     */
    private class SplashThread extends Thread {

        @Override
        public void run() {

            try {
                Thread.sleep(2800);

            } catch (InterruptedException e) {
                interrupt();

            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }

            if (!Thread.interrupted()) {
                Intent intent = new Intent(SplashScreenActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        }
    }
}
