package org.brirelia.activities.news.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A news item from [{id, title, text, image, created_at}]; text may hold HTML and created_at is in
 * seconds. Stored by id, so a news item that is already stored is not added again.
 */
@DatabaseTable(tableName = News.DB.TABLE_NAME)
public class News implements Serializable {

    @Expose(serialize = false)
    @SerializedName(DB.ID)
    @DatabaseField(columnName = DB.ID, id = true)
    private long id;

    @Expose(serialize = false)
    @SerializedName(DB.TITLE)
    @DatabaseField(columnName = DB.TITLE)
    private String title;

    @Expose(serialize = false)
    @SerializedName(DB.TEXT)
    @DatabaseField(columnName = DB.TEXT, dataType = DataType.LONG_STRING)
    private String text;

    /**
     * URL of the picture, may be empty.
     */
    @Expose(serialize = false)
    @SerializedName(DB.IMAGE)
    @DatabaseField(columnName = DB.IMAGE)
    private String image;

    @Expose(serialize = false)
    @SerializedName(DB.CREATED_AT)
    @DatabaseField(columnName = DB.CREATED_AT)
    private long createdAt;

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getImage() {
        return image;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    /**
     * Table and column names; also the JSON keys.
     */
    public static class DB {
        public static final String TABLE_NAME = "news";
        public static final String ID = "id";
        public static final String TITLE = "title";
        public static final String TEXT = "text";
        public static final String IMAGE = "image";
        public static final String CREATED_AT = "created_at";
    }
}
