/*
 * Declares the database operations the DAOs call on one registered database: a raw query, table
 * reads, insert, update and delete, each returning an Android Cursor or a row count.
 * LAPIDBRegister's Facade implements it on the helper's writable database.
 */
package org.quaderex.db;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * Access to one registered database. open() and close() bracket a unit of work and may nest;
 * the calls in between run on the database that open() made ready. Selections are SQL WHERE
 * clauses without the WHERE keyword; values go in as "?" arguments.
 */
public interface ILAPIDBFacade {

    void open();

    void close();

    /**
     * Runs raw SQL; the statement is executed when the returned cursor is first moved.
     */
    Cursor query(String sql, String[] selectionArgs);

    /**
     * Same as the four-argument form with null arguments, so the selection must contain no
     * placeholders.
     */
    Cursor getAllRecords(String table, String[] columns, String selection);

    Cursor getAllRecords(String table, String[] columns, String selection, String[] selectionArgs);

    /**
     * Inserts a row and returns its row id, or -1 when the insert failed.
     */
    long save(String table, ContentValues values);

    /**
     * Returns the number of rows changed.
     */
    int update(String table, String whereClause, ContentValues values);

    /**
     * whereArgs are bound in order to the clause's "?" placeholders.
     */
    int update(String table, String whereClause, String[] whereArgs, ContentValues values);

    /**
     * Returns the number of rows deleted; a null clause deletes every row.
     */
    int delete(String table, String whereClause, String[] whereArgs);
}
