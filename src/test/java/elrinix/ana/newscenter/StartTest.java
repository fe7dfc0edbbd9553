/*
 * Covers the app start: MyApp's setup of language, night mode, fonts and crash handler, and the
 * splash screen that decrypts the database asset, waits, then starts MainActivity or stops on
 * back. It also covers the upgrade from database_version 4, which recopies the database and moves
 * old preference lists into tables. decryptStream and decryptDatabase read the asset in fixed-size
 * encrypted chunks. The test builds such chunks itself with crypt, uses trickling to force short
 * reads, and treats the database_version preference becoming 5 as the sign that decryption
 * finished.
 */
package elrinix.ana.newscenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.PreferenceManager;

import app.newsfeed.DatabaseHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTypeface;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** The start, the database upgrade and the decryption of the asset in chunks. */
public class StartTest extends AppTestBase {

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    /** Polls for the activity the splash thread starts, for at least 13 s. */
    private Intent waitForStartedActivity() {
        for (int i = 0; i < 60; i++) {
            Intent intent = nextStartedActivity();
            if (intent != null) return intent;
            idle();
        }
        throw new AssertionError("no activity was started");
    }

    /**
     * Joins the first column of every row with commas, for example rows 3 and 7 give "3,7", and no
     * rows give an empty string.
     */
    private String column(String sql) {
        DatabaseHelper helper = new DatabaseHelper(app);
        List<String> values = new ArrayList<>();
        try (Cursor cursor = helper.getReadableDatabase().rawQuery(sql, null)) {
            while (cursor.moveToNext()) values.add(cursor.getString(0));
        }
        helper.close();
        return String.join(",", values);
    }

    @Test
    public void myAppSavesLanguageSetsNightModeAndChainsCrashHandler() {
        // MyApp.onCreate has already run at test start and saved "en" as the language.
        assertTrue(app instanceof MyApp);
        assertEquals("en", prefs().getString("languages_list", null));
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
        // The default faces are the fonts from the assets, not the system's.
        assertEquals("fonts/DroidKufi-Regular.ttf", ((ShadowTypeface) Shadow.extract(Typeface.SERIF)).getFontDescription().getFamilyName());
        assertEquals("fonts/HelveticaNeueLTArabic-Bold.ttf", ((ShadowTypeface) Shadow.extract(Typeface.MONOSPACE)).getFontDescription().getFamilyName());

        // A start with dark_theme saved, over a handler that was the default before the app.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // MyApp's onCreate runs again over this recording handler, so a crash passed to the
        // handler it installs must reach forwarded.
        List<Throwable> forwarded = new ArrayList<>();
        try {
            Thread.setDefaultUncaughtExceptionHandler((thread, e) -> forwarded.add(e));
            prefs().edit().putBoolean("dark_theme", true).commit();
            ((MyApp) app).onCreate();
            assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());

            Throwable crash = new IllegalStateException("crash");
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
            // The same throwable arrives exactly once, so MyApp's handler forwards to the one that
            // was default before it.
            assertEquals(Arrays.asList(crash), forwarded);
        } finally {
            // Restores the handler and the static night mode so later tests start clean.
            Thread.setDefaultUncaughtExceptionHandler(before);
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
    }

    @Test
    public void firstRunSplashDecryptsDatabaseThenOpensMainAfterDelay() {
        // First run: no database file exists yet.
        assertFalse(app.getDatabasePath("b5NTfioOj").exists());
        long start = System.nanoTime();
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();

        Intent next = waitForStartedActivity();
        // Measured in real time, because the splash waits on its own thread; at least 2700 ms pass
        // before main starts.
        assertTrue((System.nanoTime() - start) / 1_000_000 >= 2700);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // Decryption sets database_version to 5, and the copied database has 67 resources.
        assertEquals(5, prefs().getInt("database_version", 0));
        assertEquals("67", column("SELECT COUNT(*) FROM resources"));
    }

    @Test
    public void backDuringSplashCancelsMain() throws Exception {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // Back once the database is in place and the splash thread waits.
        for (int i = 0; i < 250 && splash.splashThread == null; i++) Thread.sleep(20);
        assertNotNull(splash.splashThread);

        // Back finishes the splash, and its thread must then not start main.
        splash.onBackPressed();
        assertTrue(splash.isFinishing());
        for (int i = 0; i < 14; i++) idle(); // past the 2.8 s the splash waits
        // The real sleep lets the splash thread run past its wait; the following idle runs
        // anything it posted.
        Thread.sleep(500);
        idle();
        assertNull(nextStartedActivity());
    }

    @Test
    public void upgradeRecopiesDatabaseAndMigratesOldPreferences() {
        installDatabase();
        insert("main", "m_item", 9);
        // An old install: version 4, main sources stored as "3-7" and favourites as "5" in
        // preferences, plus a stale main row 9.
        prefs().edit().putInt("database_version", 4).putString("main_items_id", "3-7")
                .putString("favorite_items", "5").commit();

        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        // Main is launched from the intent the splash started, then the tables are read.
        launch(MainActivity.class, waitForStartedActivity());

        // "3-7" becomes rows 3 then 7, and row 9 is gone, so main was rebuilt from the old
        // preference and not kept.
        assertEquals("3,7", column("SELECT m_item FROM main ORDER BY m_id"));
        assertEquals("5", column("SELECT f_item FROM favorite"));
        assertEquals(5, prefs().getInt("database_version", 0));
    }

    private static byte[] crypt(String transformation, byte[] key, byte[] plain) throws Exception {
        Cipher cipher = Cipher.getInstance(transformation);
        // The key bytes also serve as the IV, so they must be 16 bytes long for AES.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(key));
        return cipher.doFinal(plain);
    }

    private static byte[] filled(int length, int value) {
        byte[] bytes = new byte[length];
        Arrays.fill(bytes, (byte) value);
        return bytes;
    }

    @Test
    public void decryptStreamDecryptsEachChunkOnItsOwnAndStopsAtACorruptOne() throws Exception {
        byte[] key = app.getString(R.string.my_db_ed).getBytes();
        // PKCS5 always adds 1 to 16 bytes up to a multiple of 16: 4096 gives 4112, 4100 gives
        // 4112, and chunk - 1 gives chunk. The asserts below therefore hold only with a chunk of
        // 4112.
        int chunk = app.getResources().getInteger(R.integer.buffer_size);
        // Three pages of different lengths, each encrypted on its own to one buffer_size chunk.
        byte[][] pages = {filled(4096, 1), filled(4100, 2), filled(chunk - 1, 3)};
        ByteArrayOutputStream asset = new ByteArrayOutputStream();
        ByteArrayOutputStream expected = new ByteArrayOutputStream();
        for (byte[] page : pages) {
            byte[] encrypted = crypt("AES/CBC/PKCS5Padding", key, page);
            // Each page fills exactly one chunk, so the reader can split on chunk boundaries.
            assertEquals(chunk, encrypted.length);
            asset.write(encrypted);
            expected.write(page);
        }

        // A middle chunk whose last byte decrypts to 0, which no PKCS5 padding ends with.
        ByteArrayOutputStream corrupt = new ByteArrayOutputStream();
        corrupt.write(asset.toByteArray(), 0, chunk);
        // NoPadding encrypts the zeros as they are, so the chunk decrypts to a last byte of 0 and
        // the padding check fails. It sits between two valid chunks.
        corrupt.write(crypt("AES/CBC/NoPadding", key, filled(chunk, 0)));
        corrupt.write(asset.toByteArray(), 2 * chunk, chunk);
        new DatabaseHelper(app).decryptStream(new ByteArrayInputStream(corrupt.toByteArray()), new ByteArrayOutputStream());
        // A failed chunk leaves database_version unset, even though the first chunk decrypted.
        assertFalse(prefs().contains("database_version"));

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Reads of at most 1000 bytes make decryptStream gather each 4112-byte chunk over five
        // reads.
        new DatabaseHelper(app).decryptStream(trickling(asset.toByteArray()), out);
        // Padding is stripped per chunk: 4096 + 4100 + 4111 = 12307 bytes come out, in page order.
        assertTrue(Arrays.equals(expected.toByteArray(), out.toByteArray()));
        // The version is written only after every chunk succeeds.
        assertEquals(5, prefs().getInt("database_version", 0));
    }

    /** A stream that hands out at most 1000 bytes a read, as a slow one may. */
    private static InputStream trickling(byte[] bytes) {
        return new ByteArrayInputStream(bytes) {
            @Override
            public synchronized int read(byte[] b, int off, int len) {
                // At the end of the data the base read returns fewer bytes, then -1, as before.
                return super.read(b, off, Math.min(len, 1000));
            }
        };
    }

    @Test
    public void splashDecryptsShortReadsAndClosesWithoutAFileOnACorruptAsset() throws Exception {
        installDatabase();
        File db = app.getDatabasePath("b5NTfioOj");
        byte[] asset;
        try (InputStream in = app.getAssets().open("b5NTfioOj")) {
            asset = in.readAllBytes();
        }
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        ((Thread) splash.splashThread).interrupt();
        // Removing the version lets the loop below wait until decryptDatabase writes it again.
        prefs().edit().remove("database_version").commit();
        splash.decryptDatabase(trickling(asset), new FileOutputStream(db));
        // Waits up to 2 s, since decryptDatabase finishes off the test thread.
        for (int i = 0; i < 100 && !prefs().contains("database_version"); i++) Thread.sleep(20);
        assertEquals("67", column("SELECT COUNT(*) FROM resources"));

        // A chunk that does not decrypt: the partial file goes and the screen does not wait on.
        SplashScreenActivity corrupt = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        ((Thread) corrupt.splashThread).interrupt();
        // Flips the last byte of the second chunk, index 2 × 4112 − 1 = 8223, which spoils that
        // chunk's padding.
        asset[2 * 4112 - 1] ^= 1;
        corrupt.decryptDatabase(new ByteArrayInputStream(asset), new FileOutputStream(db));
        // On the corrupt asset the splash finishes on its own, and the partial file is deleted.
        for (int i = 0; i < 100 && !corrupt.isFinishing(); i++) Thread.sleep(20);
        assertTrue(corrupt.isFinishing());
        assertFalse(db.exists());
    }
}
