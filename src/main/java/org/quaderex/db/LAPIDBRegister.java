/*
 * Maps database names to facades in one eagerly created singleton. register must run for a name
 * before any DAO asks for its facade, otherwise getFacade throws IllegalStateException. Calling
 * register again for a name swaps in a new helper, closes the old one and clears ORMLite's DAO
 * cache. Each Facade pairs open() and close() with acquireReference and releaseReference on the
 * SQLiteDatabase. Its data calls go straight to the helper's writable database. The register
 * synchronizes its map access; each Facade synchronizes only its own open/close stack.
 */
package org.quaderex.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.DaoManager;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

import org.brirelia.utils.L;

/**
 * Keeps the app's registered SQLite databases and hands out one {@link ILAPIDBFacade} per
 * database name to the DAOs (see AbstractEntityDAO.getDatabaseName()).
 *
 * Each database is opened through a {@link DatabaseHelper} built from its DBInfo, so the raw
 * tables of the DBInfo and the ORMLite tables live in the same file and are created and upgraded
 * together. The app database (WMFDB.DATABASE_NAME, "wmf.db") is also handed to ORMLite's
 * OpenHelperManager, so OpenHelperManager.getHelper(context, DatabaseHelper.class) and the DAOs
 * share one helper and one connection. The register keeps one reference to that helper for the
 * life of the app, so the other callers' releaseHelper() never closes it under the DAOs.
 */
public class LAPIDBRegister {

    private static final LAPIDBRegister INSTANCE = new LAPIDBRegister();

    /**
     * Guarded by the synchronized register and getFacade methods.
     */
    private final Map<String, Facade> mFacades = new HashMap<String, Facade>();

    private LAPIDBRegister() {
    }

    public static LAPIDBRegister getInstance() {
        return INSTANCE;
    }

    /**
     * Registers (or registers again, replacing the earlier helper) the database the DBInfo
     * describes. The file is opened, and its tables created or upgraded, on first use.
     */
    public synchronized void register(Context context, DBInfo dbInfo) {
        // The helper may live as long as the app, so it is given the application context rather
        // than one that could keep an Activity alive; a null application context falls back to the
        // context passed in.
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        String name = dbInfo.getDatabaseName();
        DatabaseHelper helper = new DatabaseHelper(appContext, dbInfo);
        if (WMFDB.DATABASE_NAME.equals(name)) {
            // Setting the helper first makes the getHelper call below, and later getHelper calls
            // elsewhere, return this instance instead of building their own.
            OpenHelperManager.setHelper(helper);
            // The reference taken here is never released.
            OpenHelperManager.getHelper(appContext, DatabaseHelper.class);
        }
        // The new facade is in the map before the old helper is closed, so later lookups never get
        // the closed one.
        Facade previous = mFacades.put(name, new Facade(helper));
        if (previous != null) {
            previous.mHelper.close();
            // ORMLite DAOs cached for the closed helper's connection are of no further use.
            DaoManager.clearDaoCache();
        }
        L.d("registered " + name + " v" + dbInfo.getDatabaseVersion());
    }

    /**
     * @throws IllegalStateException when no database of that name was registered
     */
    public synchronized ILAPIDBFacade getFacade(String databaseName) {
        Facade facade = mFacades.get(databaseName);
        if (facade == null) {
            throw new IllegalStateException("Database " + databaseName + " is not registered");
        }
        return facade;
    }

    /**
     * open() takes a reference on the helper's database so it stays usable until the matching
     * close(), even if the helper is closed in between; the helper reopens the file when it is
     * needed again.
     */
    private static final class Facade implements ILAPIDBFacade {

        private final DatabaseHelper mHelper;
        /**
         * Stack of the database objects that open() referenced, most recent on top. Example: open,
         * open, close, close takes two references and releases both. A close with an empty stack
         * does nothing, because poll returns null.
         */
        private final Deque<SQLiteDatabase> mOpened = new ArrayDeque<SQLiteDatabase>();

        Facade(DatabaseHelper helper) {
            mHelper = helper;
        }

        @Override
        public synchronized void open() {
            // getWritableDatabase can return a newly opened object if the helper was closed since
            // the last call; the reference is taken on that object.
            SQLiteDatabase db = mHelper.getWritableDatabase();
            db.acquireReference();
            mOpened.push(db);
        }

        @Override
        public synchronized void close() {
            // ArrayDeque.poll removes the head, which is the most recent push, so the nested
            // closes release in reverse order.
            SQLiteDatabase db = mOpened.poll();
            if (db != null) {
                db.releaseReference();
            }
        }

        /**
         * Each data call asks the helper again instead of using the top of mOpened, so the calls
         * also work without open() and follow the helper onto a reopened database.
         */
        private SQLiteDatabase database() {
            return mHelper.getWritableDatabase();
        }

        @Override
        public Cursor query(String sql, String[] selectionArgs) {
            return database().rawQuery(sql, selectionArgs);
        }

        @Override
        public Cursor getAllRecords(String table, String[] columns, String selection) {
            return getAllRecords(table, columns, selection, null);
        }

        @Override
        public Cursor getAllRecords(String table, String[] columns, String selection, String[] selectionArgs) {
            // With no ORDER BY the row order is whatever SQLite yields, and null columns selects
            // all of them.
            return database().query(table, columns, selection, selectionArgs, null, null, null);
        }

        @Override
        public long save(String table, ContentValues values) {
            // With no nullColumnHack, an empty ContentValues makes the insert fail, which returns
            // -1.
            return database().insert(table, null, values);
        }

        @Override
        public int update(String table, String whereClause, ContentValues values) {
            return update(table, whereClause, null, values);
        }

        @Override
        public int update(String table, String whereClause, String[] whereArgs, ContentValues values) {
            return database().update(table, values, whereClause, whereArgs);
        }

        @Override
        public int delete(String table, String whereClause, String[] whereArgs) {
            return database().delete(table, whereClause, whereArgs);
        }
    }
}
