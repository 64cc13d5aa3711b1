/*
 * One class serves Gson, ORMLite and Java serialization, and the id is the table's primary key.
 * Because Category is Serializable, a whole instance can be put into a Bundle.
 */
package org.brirelia.activities.event.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * Event category from {categories:[{id, name}]}. Stored by id; the "checked" column keeps the
 * user's filter choice, which the filter screen toggles and the category loader queries.
 */
@DatabaseTable(tableName = Category.DB.TABLE_NAME)
public class Category implements Serializable {

    /**
     * Fixed, so instances serialized earlier still deserialize after compatible changes to the
     * fields.
     */
    private static final long serialVersionUID = -4049411786021829716L;

    @Expose(serialize = true)
    @SerializedName(DB.ID)
    @DatabaseField(columnName = DB.ID, id = true)
    private long id;

    @Expose(serialize = true)
    @SerializedName(DB.NAME)
    @DatabaseField(columnName = DB.NAME)
    private String name;

    /**
     * Local state; the server list leaves it false, and a refresh copies the stored value over.
     */
    @Expose(serialize = true)
    @SerializedName(DB.CHECKED)
    @DatabaseField(columnName = DB.CHECKED)
    private boolean checked;

    /**
     * ORMLite needs a no-argument constructor to build objects from rows.
     */
    public Category() {
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * Changes only this object; the new value reaches the table only when the object is written
     * back.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /**
     * Table and column names; also the JSON keys.
     */
    public static class DB {
        public static final String TABLE_NAME = "event_category";
        public static final String ID = "id";
        public static final String NAME = "name";
        public static final String CHECKED = "checked";
    }
}
