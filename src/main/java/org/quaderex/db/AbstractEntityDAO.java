/*
 * Maps between one table's rows and entity objects: reads turn each cursor row into a fresh entity
 * through newInstance and initialize, and writes take the entity's getContentValues. Subclasses
 * supply the database and table names, the id search condition with its arguments, and the key
 * columns. selectionFor decides which row an entity stands for, trying the key columns first and
 * the id condition second, and saveOrUpdate and updateData both rely on it. The unbracketed
 * methods can be chained inside one open/close, as saveOrUpdateDataSafe does. Every facade close
 * is in a finally block, so a failing statement still releases the reference that open took.
 */
package org.quaderex.db;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes one raw table of a registered database (see LAPIDBRegister). Methods named
 * *Safe, and clearData, open and close the facade themselves; the others expect the caller to
 * have opened it.
 *
 * @param <T> the row entity
 * @param <K> the id type the search condition takes
 */
public abstract class AbstractEntityDAO<T extends AbstractEntity<K>, K> {

    /**
     * WHERE clause (with "?" placeholders) that finds rows by id.
     */
    protected abstract String getSearchCondition();

    /**
     * Values bound in order to the "?" placeholders of getSearchCondition; their count must match
     * the placeholders or SQLite rejects the statement.
     */
    protected abstract String[] getSearchConditionArguments(K theId);

    protected abstract String getTableName();

    protected abstract String getDatabaseName();

    protected abstract T newInstance();

    /**
     * Columns whose values (taken from the entity's ContentValues) identify an existing row.
     */
    protected abstract String[] getKeyColumns();

    /**
     * Looks the facade up on every call, so a database registered again is picked up. An
     * unregistered name makes the register throw IllegalStateException.
     */
    protected ILAPIDBFacade getFacade() {
        return LAPIDBRegister.getInstance().getFacade(getDatabaseName());
    }

    public List<T> getAllSafe() {
        ILAPIDBFacade facade = getFacade();
        facade.open();
        try {
            // With a null selection all rows come back; toList has read and closed the cursor
            // before the finally closes the facade.
            return toList(facade.getAllRecords(getTableName(), null, null));
        } finally {
            facade.close();
        }
    }

    /**
     * Rows matching the search condition for the id.
     */
    public List<T> getDataSafe(K theId) {
        ILAPIDBFacade facade = getFacade();
        facade.open();
        try {
            return toList(facade.getAllRecords(getTableName(), null, getSearchCondition(),
                    getSearchConditionArguments(theId)));
        } finally {
            facade.close();
        }
    }

    /**
     * Runs the SQL and reads every row it yields as an entity. A statement that yields no rows
     * (e.g. a DELETE) is still executed.
     */
    public List<T> getDataBySqlQuerySafe(String sql, String[] selectionArgs) {
        ILAPIDBFacade facade = getFacade();
        facade.open();
        try {
            // The statement runs inside toList's moveToFirst, while the facade is still open.
            return toList(facade.query(sql, selectionArgs));
        } finally {
            facade.close();
        }
    }

    /**
     * Inserts every item with no existence check, and the row ids saveData returns are dropped.
     * There is no transaction: a null item throws IllegalArgumentException after the earlier items
     * are already stored.
     */
    public void saveDataSafe(List<T> theList) {
        ILAPIDBFacade facade = getFacade();
        facade.open();
        try {
            for (T item : theList) {
                saveData(item);
            }
        } finally {
            facade.close();
        }
    }

    public void saveOrUpdateSafe(T theObj) {
        ILAPIDBFacade facade = getFacade();
        facade.open();
        try {
            saveOrUpdate(theObj);
        } finally {
            facade.close();
        }
    }

    /**
     * saveOrUpdate for each item, within one open/close of the facade.
     */
    public void saveOrUpdateDataSafe(List<T> theList) {
        ILAPIDBFacade facade = getFacade();
        facade.open();
        try {
            for (T item : theList) {
                saveOrUpdate(item);
            }
        } finally {
            facade.close();
        }
    }

    /**
     * Costs one lookup query plus one write, and both run on whatever the caller's open() made
     * ready.
     */
    public void saveOrUpdate(T theObj) {
        if (containsData(theObj)) {
            updateData(theObj);
        } else {
            saveData(theObj);
        }
    }

    /**
     * Whether a row with the entity's key exists (see {@link #updateData}); an entity without a
     * usable key is never contained.
     */
    public boolean containsData(T theObj) {
        Selection selection = selectionFor(theObj, theObj.getContentValues());
        if (selection == null) {
            return false;
        }
        Cursor cursor = getFacade().getAllRecords(getTableName(), null, selection.mWhere, selection.mArgs);
        try {
            // The cursor is closed in the finally block even if getCount throws, so a lookup never
            // leaves a cursor open.
            return cursor.getCount() > 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * Inserts the entity and returns the new row id (-1 on failure).
     */
    protected long saveData(T theObj) {
        if (theObj == null) {
            throw new IllegalArgumentException("Object can't be null");
        }
        ContentValues values = theObj.getContentValues();
        if (values == null) {
            throw new IllegalArgumentException(theObj.getClass().getSimpleName() + " has no values to save");
        }
        // A failed insert returns -1 instead of throwing.
        return getFacade().save(getTableName(), values);
    }

    /**
     * Updates the row that has the entity's key: the key columns' values from its ContentValues
     * or, when those are missing, the search condition for its id. Returns the number of rows
     * changed.
     */
    protected int updateData(T theObj) {
        if (theObj == null) {
            throw new IllegalArgumentException("Object can't be null");
        }
        ContentValues values = theObj.getContentValues();
        Selection selection = selectionFor(theObj, values);
        // A null values object can still yield an id-based selection, so both checks are needed
        // before update is called. A result of 0 means no usable key, no values or no matching
        // row.
        if (selection == null || values == null) {
            return 0;
        }
        // All of the entity's values are written, including its key columns, which keep their
        // matched values.
        return getFacade().update(getTableName(), selection.mWhere, selection.mArgs, values);
    }

    public void deleteDataSafe(K theId) {
        ILAPIDBFacade facade = getFacade();
        facade.open();
        try {
            facade.delete(getTableName(), getSearchCondition(), getSearchConditionArguments(theId));
        } finally {
            facade.close();
        }
    }

    /**
     * Deletes every row of the table.
     */
    public void clearData() {
        ILAPIDBFacade facade = getFacade();
        facade.open();
        try {
            // A null clause with null arguments removes every row.
            facade.delete(getTableName(), null, null);
        } finally {
            facade.close();
        }
    }

    /**
     * A null cursor gives an empty list. The list is a new ArrayList the caller owns, and the
     * cursor is closed even if initialize throws partway through.
     */
    private List<T> toList(Cursor cursor) {
        List<T> result = new ArrayList<T>();
        if (cursor == null) {
            return result;
        }
        try {
            // On an empty cursor moveToFirst returns false, so the loop body never runs.
            for (boolean moved = cursor.moveToFirst(); moved; moved = cursor.moveToNext()) {
                T item = newInstance();
                item.initialize(cursor);
                result.add(item);
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    /**
     * Builds the WHERE clause and arguments for the entity's row, or returns null when it has no
     * usable key. Example: keys {"a","b"} with values a=5 and b="x" give "a = ? AND b = ?" with
     * args {"5","x"}. If b is absent, it falls back to getSearchCondition with the id's arguments,
     * and with a null id or condition the result is null.
     */
    private Selection selectionFor(T theObj, ContentValues values) {
        String[] keys = getKeyColumns();
        if (keys != null && keys.length > 0 && values != null) {
            StringBuilder where = new StringBuilder();
            String[] args = new String[keys.length];
            boolean complete = true;
            for (int i = 0; i < keys.length; i++) {
                String value = values.getAsString(keys[i]);
                // A key column that is missing or set to null abandons the key selection entirely,
                // because matching on only some of the keys could hit other rows.
                if (value == null) {
                    complete = false;
                    break;
                }
                if (i > 0) {
                    where.append(" AND ");
                }
                where.append(keys[i]).append(" = ?");
                args[i] = value;
            }
            if (complete) {
                return new Selection(where.toString(), args);
            }
        }
        K id = theObj.getId();
        String condition = getSearchCondition();
        if (id != null && condition != null) {
            return new Selection(condition, getSearchConditionArguments(id));
        }
        return null;
    }

    /**
     * Holds a WHERE clause together with the arguments for its placeholders, so selectionFor can
     * return both at once.
     */
    private static final class Selection {
        final String mWhere;
        final String[] mArgs;

        Selection(String where, String[] args) {
            mWhere = where;
            mArgs = args;
        }
    }
}
