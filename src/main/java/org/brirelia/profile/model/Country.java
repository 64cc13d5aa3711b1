/*
 * ORMLite and Gson model of one country tag, with its id used as the table's primary key.
 */
package org.brirelia.profile.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Profile tag naming a country, from the list of countries [{id, name}] that TagsManager
 * loads once and stores by id; the profile editor offers the stored names.
 */
@DatabaseTable(tableName = Country.DB.TABLE_NAME)
public class Country {

    @Expose(serialize = false)
    @SerializedName(DB.ID)
    @DatabaseField(columnName = DB.ID, id = true)
    private long id;

    @Expose(serialize = false)
    @SerializedName(DB.NAME)
    @DatabaseField(columnName = DB.NAME)
    private String name;

    public String getName() {
        return name;
    }

    /**
     * Table and column names; also the JSON keys.
     */
    public static class DB {
        public static final String TABLE_NAME = "country";
        public static final String ID = "id";
        public static final String NAME = "name";
    }
}
