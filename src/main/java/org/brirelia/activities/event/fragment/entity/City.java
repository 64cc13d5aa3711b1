/*
 * Maps one chosen city between JSON, the city table and Java serialization. The nested DB strings
 * serve both as Gson keys and as ORMLite column names, so renaming one renames both.
 */
package org.brirelia.activities.event.fragment.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A city picked in the city search: its id is what the filters and the profile store, its name is
 * what they show. Stored by id, so saving the same city again replaces its row.
 */
@DatabaseTable(tableName = City.DB.TABLE_NAME)
public class City implements Serializable {

    /**
     * Kept fixed so that serialized cities stay readable as long as the fields stay compatible.
     */
    private static final long serialVersionUID = 1882960316528315731L;

    /**
     * With id = true, ORMLite takes the id as given and never generates one, so it must be set
     * before saving.
     */
    @Expose(serialize = true)
    @SerializedName(DB.ID)
    @DatabaseField(columnName = DB.ID, id = true)
    private long id;

    /**
     * Gson fills it from either a "city" or a "name" key, but writes it back only under "city".
     */
    @Expose(serialize = true)
    @SerializedName(value = DB.CITY, alternate = {"name"})
    @DatabaseField(columnName = DB.CITY)
    private String city;

    public City() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    /**
     * Table and column names; also the JSON keys.
     */
    public static class DB {
        public static final String TABLE_NAME = "city";
        public static final String ID = "id";
        public static final String CITY = "city";
    }
}
