/*
 * Caches raw server responses in a SQLite table, keyed by URL and an optional request key, through
 * a single process-wide instance. Each public method is synchronized and opens the database, does
 * its work, then closes the helper, so the db field is only usable between an open and the next
 * close. insertCache adds a row stamped with a time string supplied by the caller. getResponce
 * returns the response of the matching row whose time sorts last.
 */
package org.brirelia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.brirelia.BaseApplication;

public class DataBaseAdapter {

    private static final String DB_NAME = "trains.db";
    private static final int dbVersion = 5;

    private static final String CACHE_TABLE_CREATION_SQL = "CREATE TABLE IF NOT EXISTS responce_cache (added_time TEXT PRIMARY KEY, url TEXT, request_key TEXT, server_responce TEXT);";

    @Deprecated
    private static final String FB_FRIENDS_TABLE_NAME = "facebook_friends";

    private static final String CACHE_TABLE_NAME = "responce_cache";

    private static final String CACHE_ADDED_TIME = "added_time";
    private static final String CACHE_URL = "url";
    private static final String CACHE_REQUEST_KEY = "request_key";
    private static final String CACHE_SERVER_RESPONCE = "server_responce";

    /**
     * Created when the class loads, and the field initializers below read BaseApplication.context
     * at that moment, so that context must be set before anything first touches DataBaseAdapter.
     */
    private static final DataBaseAdapter INSTANCE = new DataBaseAdapter();
    private Context context = BaseApplication.context;
    private DatabaseHelper DBHelper = new DatabaseHelper(context);
    private SQLiteDatabase db;

    private DataBaseAdapter() {
    }

    public static DataBaseAdapter getInstance() {
        return INSTANCE;
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, DB_NAME, null, dbVersion);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(CACHE_TABLE_CREATION_SQL);
        }

        /**
         * Any version change drops the cache table and the friends table, then recreates only the
         * cache, so all cached responses are lost on upgrade.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int from, int to) {
            db.execSQL("DROP TABLE IF EXISTS " + FB_FRIENDS_TABLE_NAME);
            db.execSQL("DROP TABLE IF EXISTS " + CACHE_TABLE_NAME);
            onCreate(db);
        }
    }

    public synchronized DataBaseAdapter open() throws SQLException {
        db = DBHelper.getWritableDatabase();
        return this;
    }

    public synchronized void close() {
        DBHelper.close();
    }


    /**
     * added_time is the primary key, so a second insert with an equal time string fails and
     * SQLiteDatabase.insert returns -1; otherwise the new row id is returned. A null requestKey
     * leaves that column NULL.
     */
    public synchronized long insertCache(String time, String responce, String url, String requestKey) {
        this.open();
        long inserted = 0;
        ContentValues initialValues = new ContentValues();
        initialValues.put(CACHE_ADDED_TIME, "" + time);
        initialValues.put(CACHE_SERVER_RESPONCE, responce);
        initialValues.put(CACHE_URL, url);
        if (requestKey != null) {
            initialValues.put(CACHE_REQUEST_KEY, requestKey);
        }
        inserted += db.insert(CACHE_TABLE_NAME, null, initialValues);
        close();
        return inserted;
    }

    /**
     * With a key, both URL and key must match. With a null key only the URL is compared, so rows
     * stored under any key match. String.valueOf turns a null url into the text "null".
     */
    public synchronized String getResponce(String url, String requestKey) {
        String where;
        String[] whereArgs;
        if (requestKey != null) {
            where = CACHE_URL + "=?" + " and " + CACHE_REQUEST_KEY + "=?";
            whereArgs = new String[] { String.valueOf(url), requestKey };
        } else {
            where = CACHE_URL + "=?";
            whereArgs = new String[] { String.valueOf(url) };
        }
        return getResponse(where, whereArgs, CACHE_ADDED_TIME);
    }

    /**
     * added_time is a TEXT column, so the ascending order is text order and moveToLast takes the
     * row that sorts last as text. For example, "120" sorts after "119" because the strings are
     * the same length. Returns null when nothing matches. Null columns select all, so the response
     * column is looked up by name.
     */
    private synchronized String getResponse(String where, String[] whereArgs, String orderBy) {
        this.open();
        String responceList = null;
        Cursor c = db.query(CACHE_TABLE_NAME, null, where, whereArgs, null, null, orderBy);
        if (c.getCount() > 0) {
            c.moveToLast();
            responceList = c.getString(c.getColumnIndex(CACHE_SERVER_RESPONCE));
        }
        c.close();
        this.close();
        return responceList;
    }
}
