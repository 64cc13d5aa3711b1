/*
 * Callback contract for running one migration step against an open SQLite database.
 */
package org.quaderex.db;

import android.database.sqlite.SQLiteDatabase;

public interface MigrationTask {
    void onUpgrade(SQLiteDatabase theDb);
}
