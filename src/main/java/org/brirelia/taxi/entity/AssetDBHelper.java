/*
 * Puts a bundled read-only SQLite database on disk and opens it. setDbName records the context and
 * name in static fields and returns an instance bound to that pair; openDatabase reads the static
 * pair, copies the asset when no file exists yet, then opens the file. Both copy paths go through
 * copyDataBase, which stages the bytes in a temporary file and renames it at the end.
 */
package org.brirelia.taxi.entity;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies the prebuilt databases bundled in assets/ (named in AssetDbContract; the asset file has
 * the database name itself) into the app's database folder and opens them read-only.
 * <p>
 * setDbName chooses the database that the next openDatabase call opens. That choice is shared
 * process-wide, so each setDbName must come right before its openDatabase. The helper returned by
 * setDbName keeps its own name, so createDataBase on it is not affected by later setDbName calls.
 */
public class AssetDBHelper {

    private static final String TAG = AssetDBHelper.class.getSimpleName();
    /**
     * 8192 bytes, the most each read in copyDataBase moves at a time.
     */
    private static final int BUFFER_SIZE = 8 * 1024;

    /**
     * Set only by setDbName and read only by openDatabase; both are synchronized on the class, so
     * the two values are always read as they were written together.
     */
    private static Context sContext;
    private static String sDbName;

    private final Context mContext;
    private final String mDbName;

    private AssetDBHelper(Context context, String dbName) {
        mContext = context;
        mDbName = dbName;
    }

    public static synchronized AssetDBHelper setDbName(Context context, String dbName) {
        // The application context is preferred because it is kept in a static field and lives as
        // long as the process, unlike an Activity passed in; the given context is used only when
        // getApplicationContext returns null.
        Context appContext = context.getApplicationContext();
        sContext = appContext != null ? appContext : context;
        sDbName = dbName;
        // The returned helper captures the context and name now, which is why its createDataBase
        // ignores later setDbName calls.
        return new AssetDBHelper(sContext, dbName);
    }

    /**
     * Copies the bundled database into the database folder unless a copy is already there, so
     * data the app finds there is never overwritten.
     */
    public void createDataBase() throws IOException {
        // Existence is the only test: any file under this name, whatever its size or content,
        // counts as already copied.
        File dbFile = mContext.getDatabasePath(mDbName);
        if (!dbFile.exists()) {
            copyDataBase(mContext, mDbName, dbFile);
        }
    }

    /**
     * Opens the database chosen by the last setDbName, copying it out of the assets first if that
     * has not happened yet. The caller owns the returned database and closes it.
     *
     * @throws SQLiteException when no database was chosen, the asset cannot be copied or the file
     *                         cannot be opened
     */
    public static synchronized SQLiteDatabase openDatabase() {
        // Both values come from the same setDbName call; before any such call both are null.
        if (sContext == null || sDbName == null) {
            throw new SQLiteException("No asset database chosen: call setDbName first");
        }
        File dbFile = sContext.getDatabasePath(sDbName);
        if (!dbFile.exists()) {
            try {
                copyDataBase(sContext, sDbName, dbFile);
            } catch (IOException e) {
                throw new SQLiteException("Can't copy asset database " + sDbName + ": " + e);
            }
        }
        // The asset files carry no android_metadata table, so localized collators are not asked
        // for.
        return SQLiteDatabase.openDatabase(dbFile.getPath(), null,
                SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
    }

    /**
     * Writes to a temporary file first and renames it at the end, so an interrupted copy never
     * leaves a partial file under the database name.
     */
    private static void copyDataBase(Context context, String dbName, File dbFile) throws IOException {
        File dir = dbFile.getParentFile();
        // A null parent means the path has no folder part; mkdirs is tried only when the folder is
        // missing.
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            throw new IOException("Can't create the database folder " + dir);
        }
        // The temporary file sits in the same folder as the target, so renameTo only renames
        // within one folder.
        File tmpFile = new File(dir, dbName + ".tmp");
        InputStream input = context.getAssets().open(dbName);
        try {
            // The false argument truncates a .tmp left by an interrupted earlier copy instead of
            // appending to it.
            OutputStream output = new FileOutputStream(tmpFile, false);
            try {
                byte[] buffer = new byte[BUFFER_SIZE];
                int length;
                // read returns at most 8192 bytes and -1 at the end; only length bytes are
                // written, so a short last read is not padded.
                while ((length = input.read(buffer)) != -1) {
                    output.write(buffer, 0, length);
                }
                output.flush();
            } finally {
                output.close();
            }
        } finally {
            // The nested finally blocks close both streams even when a read or write throws, the
            // output first, then the input.
            input.close();
        }
        // Reached only after the copy finished; on a failed rename the temporary file is removed
        // so no staged copy is left behind.
        if (!tmpFile.renameTo(dbFile)) {
            tmpFile.delete();
            throw new IOException("Can't move " + tmpFile + " to " + dbFile);
        }
        Log.d(TAG, "Copied asset database " + dbName + " to " + dbFile);
    }
}
