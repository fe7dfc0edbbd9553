package app.newsfeed;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.preference.PreferenceManager;

import elrinix.ana.newscenter.R;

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

/**
 * Opens the database shipped encrypted in the assets.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Both flags are set in copyDatabase and never cleared in this class.
     */
    public static boolean copying = false;
    public static boolean databaseReplaced = false;

    private final Context context;
    private Cipher cipher;

    public DatabaseHelper(Context context) {
        // The version here must match the "database_version" value written in decryptStream.
        super(context, "b5NTfioOj", null, 5);
        this.context = context;
    }

    /**
     * Decrypts the AES/CBC encrypted stream buffer by buffer into the output stream
     * and records the database version in the default preferences.
     */
    public void decryptStream(InputStream in, OutputStream out) {

        String ed = this.context.getString(R.string.my_db_ed);

        try {
            // The same string supplies both key and IV, so its byte length must be a valid AES key
            // size and exactly 16 for the IV.
            SecretKeySpec key = new SecretKeySpec(ed.getBytes(), "AES");
            IvParameterSpec iv = new IvParameterSpec(ed.getBytes());
            cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key, iv);

            byte[] buffer = new byte[context.getResources().getInteger(R.integer.buffer_size)];
            // Each chunk is decrypted on its own with doFinal, so the asset must be laid out as
            // separately encrypted chunks of buffer_size bytes; a short read is topped up to one.
            int read;
            while ((read = in.read(buffer)) > 0) {
                int more;
                while (read < buffer.length && (more = in.read(buffer, read, buffer.length - read)) > 0)
                    read += more;

                byte[] outBuf = cipher.doFinal(buffer, 0, read);
                out.write(outBuf, 0, outBuf.length);
            }

            // Reached only when every chunk decrypts; on any exception nothing is recorded and
            // copyDatabase closes the streams.
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            editor.putInt("database_version", 5);
            editor.apply();

            in.close();
            out.flush();
            out.close();

        } catch (java.io.IOException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the database from the assets folder to the app's databases folder,
     * replacing any existing copy and its journal.
     */
    public void copyDatabase() {

        copying = true;
        databaseReplaced = true;

        try {
            // The file name must match the one passed to the superclass, so the helper opens the
            // copied file.
            String appRootPath = context.getDatabasePath("b5NTfioOj").getParent() + "/";
            String filePath = appRootPath + "b5NTfioOj";
            File dbFile = new File(filePath);
            File journalFile = new File(dbFile.getPath() + "-journal");

            // The old journal goes too, so SQLite does not apply a stale rollback journal to the
            // new file.
            if (dbFile.exists()) dbFile.delete();
            if (journalFile.exists()) journalFile.delete();

            try (InputStream in = context.getAssets().open("b5NTfioOj");
                 OutputStream out = new FileOutputStream(filePath)) {
                decryptStream(in, out);
            }

        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The schema arrives in the copied file, so nothing is created here, and a version bump runs
     * no migration.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
