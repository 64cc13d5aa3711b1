/*
 * Installs a prebuilt local.db from the app's assets into its databases directory and hands out
 * the table accessors that use it. init must run before the getters. It copies the file when the
 * version number bundled as a string resource differs from the one stored in UserPreferences. It
 * then builds one LocalDatabaseHelper, which Checkins and PrivateChatHistory share. If the copy
 * fails, both getters return null.
 */
package org.brirelia.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.brirelia.R;
import org.brirelia.UserPreferences;

public class DatabaseManager {
	private static final String TAG = DatabaseManager.class.getSimpleName();
	public static final String DB_VERSION = "dbVersion";
	public static final String DB_NAME_LOCAL = "local.db";
	private Context mContext;
	private Checkins mCheckins;
	private PrivateChatHistory mPrivateChatHistory;
	private LocalDatabaseHelper mLocalDatabaseHelper;
	private boolean isInit = false;
	
	public DatabaseManager(Context context){
		this.mContext = context;
	}
	
	public void init(){
		if(!putLocalDbToPhone()){
			Log.e(TAG, "Database manager initialization failed");
			isInit = false;
		} else{
			// The helper's callbacks only log, so every table must already exist in the copied
			// file.
			mLocalDatabaseHelper = new LocalDatabaseHelper(mContext, 1);
			mCheckins = new Checkins(mLocalDatabaseHelper);
			mPrivateChatHistory = new PrivateChatHistory(mLocalDatabaseHelper);
			isInit = true;
			Log.i(TAG, "Database manager initialization complete");
		}
	}

	/**
	 * Returns true both when no copy is needed and after a successful copy. The stored version is
	 * updated only once the copy completes, so a failed copy is tried again on the next init.
	 * Integer.parseInt throws NumberFormatException if the resource is not a number, and that is
	 * not caught here.
	 */
	private boolean putLocalDbToPhone(){
		int currentDbVersion = Integer.parseInt(mContext.getResources().getString(R.string.db_version));
		int userVersion = UserPreferences.getDbVersion();
		if (currentDbVersion != userVersion) {
			// Goes up from the files directory to its sibling databases directory, where
			// SQLiteOpenHelper opens local.db by name.
			String destPath = mContext.getFilesDir().getAbsolutePath() + "/../databases/";
			String destDbPath = destPath + DB_NAME_LOCAL;
			File f = new File(destDbPath);
			File destDir = new File(destPath);

			if (f.exists()) {
				// Database already exists, deleting old one.
				f.delete();
			}

			try {
				if (!destDir.exists())
					destDir.mkdir();
				f.createNewFile();
				// Open your local db as the input stream
				InputStream myInput = mContext.getAssets().open(DB_NAME_LOCAL);
				// Open the empty db as the output stream
				OutputStream myOutput = new FileOutputStream(destDbPath, false);
				// transfer byte to inputfile to outputfile
				byte[] buffer = new byte[1024];
				int length;
				// read returns -1 at the end of the stream, which ends the loop; each chunk of up
				// to 1024 bytes is written as it arrives.
				while ((length = myInput.read(buffer)) > 0) {
					myOutput.write(buffer, 0, length);
				}

				// Close the streams
				myInput.close();
				myOutput.close();

			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return false;
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
			UserPreferences.setDbVersion(currentDbVersion);
		}
		
		return true;
	}

	public Checkins getCheckins(){
		if(isInit){
			return mCheckins;
		} else
			return null;
	}
	
	public PrivateChatHistory getPrivateChatHistory(){
		if(isInit){
			return mPrivateChatHistory;
		} else
			return null;
	}

	protected class LocalDatabaseHelper extends SQLiteOpenHelper {

		LocalDatabaseHelper(Context context, int version) {
			super(context, DB_NAME_LOCAL, null, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			Log.e("FOO", "create db");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.e("FOO", "update db from " + oldVersion + " to " + newVersion);
		}
	}

	public Context getContext() {
		return mContext;
	}
}
