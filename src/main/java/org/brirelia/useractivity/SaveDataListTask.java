/*
 * Each task runs one save. run takes a lock shared by all instances, writes the copied list in a
 * single ORMLite batch and then reports success or failure through onResult. A failure goes to
 * onError first and becomes false, so run never throws because a row was refused.
 */
package org.brirelia.useractivity;

import com.j256.ormlite.dao.Dao;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.quaderex.db.DatabaseHelper;
import org.brirelia.model.Task;

/**
 * Stores a downloaded list of ORMLite entities of one class in the background and reports true
 * when every row was written, false when the database refused one.
 * <p>
 * An item that carries its id (a natural id such as a check-in id, or the row id taken from the
 * JSON) is created or updated by that id. An item whose generated id is still empty cannot be
 * matched by id, so it is only inserted when no stored row holds the same values; a list saved
 * again therefore adds no duplicate rows.
 * <p>
 * The class is not generic on purpose: callers subclass it as a raw type and override
 * onResult(Boolean).
 */
public abstract class SaveDataListTask extends Task<Boolean> {

    /**
     * Saves run on a shared pool; the lock keeps two saves of the same data from both finding no
     * matching row and both inserting it.
     */
    private static final Object LOCK = new Object();

    private final DatabaseHelper helper;
    private final List<Object> items;
    private final Class<?> dataClass;

    public SaveDataListTask(DatabaseHelper helper, List<?> items, Class<?> dataClass) {
        this.helper = helper;
        // A copy, so the caller may change its list while the save runs.
        this.items = items != null ? new ArrayList<Object>(items) : new ArrayList<Object>();
        this.dataClass = dataClass;
    }

    @Override
    public void run() {
        boolean result;
        synchronized (LOCK) {
            try {
                save();
                result = true;
            } catch (Exception e) {
                onError(e);
                result = false;
            }
        }
        // The result is worked out under the lock but handed over outside it, so a slow onResult
        // does not hold up other saves. A cancelled task reports nothing, not even false, although
        // onError has already run.
        if (!isCancelled()) {
            onResult(result);
        }
    }

    @SuppressWarnings("unchecked")
    private void save() throws Exception {
        // A null list becomes an empty one in the constructor, so it also ends here. getDao is
        // then never called, and run reports true.
        if (items.isEmpty()) {
            return;
        }
        // The raw casts let one untyped Dao serve any entity class. If getDao throws for
        // dataClass, run catches the exception and reports false.
        final Dao<Object, Object> dao = (Dao<Object, Object>) helper.getDao((Class<Object>) dataClass);
        // One transaction for the whole list.
        dao.callBatchTasks(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                for (Object item : items) {
                    // Null entries in the list are skipped rather than written.
                    if (item == null) {
                        continue;
                    }
                    if (hasId(dao.extractId(item))) {
                        dao.createOrUpdate(item);
                    } else if (dao.queryForMatchingArgs(item).isEmpty()) {
                        dao.create(item);
                    }
                }
                return null;
            }
        });
    }

    /**
     * Null and a numeric zero count as no id, which is what a generated id holds before the row is
     * inserted. Any non-numeric id, such as a String, counts as set.
     */
    private static boolean hasId(Object id) {
        if (id == null) {
            return false;
        }
        if (id instanceof Number) {
            return ((Number) id).longValue() != 0;
        }
        return true;
    }
}
