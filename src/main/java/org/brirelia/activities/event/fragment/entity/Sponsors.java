/*
 * Holds one sponsor of an event. SponsorDeserializer fills it through the setters, the savers set
 * eventId and store it, and the screens read the category, company, description, logo and link
 * back through the getters. It has no Gson annotations, so nothing is filled by field names; every
 * value arrives through a setter.
 */
package org.brirelia.activities.event.fragment.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One sponsor of an event. SponsorDeserializer flattens [{name, elements:[{name, description,
 * image, link}]}] into one row per sponsor that carries its category's name. The company name is
 * stored in the "name" column, which the savers and screens query together with "event_id".
 */
@DatabaseTable(tableName = Sponsors.DB.TABLE_NAME)
public class Sponsors {

    /**
     * Generated on insert, so it stays 0 before saving and each newly saved sponsor gets its own
     * row.
     */
    @DatabaseField(columnName = DB.ID, generatedId = true)
    private long id;

    /**
     * Set by the savers before storing; there is no getter, so screens reach it by querying the
     * "event_id" column.
     */
    @DatabaseField(columnName = DB.EVENT_ID)
    private long eventId;

    /**
     * The category's name repeats on every sponsor of that category, so each row stands alone
     * without a separate category table.
     */
    @DatabaseField(columnName = DB.NAME_CATEGORY)
    private String nameCategory;

    @DatabaseField(columnName = DB.NAME)
    private String companyName;

    @DatabaseField(columnName = DB.DESCRIPTION)
    private String description;

    /**
     * URL of the sponsor's logo.
     */
    @DatabaseField(columnName = DB.IMAGE)
    private String image;

    /**
     * URL of the sponsor's site.
     */
    @DatabaseField(columnName = DB.LINK)
    private String link;

    public Sponsors() {
    }

    public void setEventId(long eventId) {
        this.eventId = eventId;
    }

    public String getNameCategory() {
        return nameCategory;
    }

    public void setNameCategory(String nameCategory) {
        this.nameCategory = nameCategory;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    /**
     * Table and column names.
     */
    public static class DB {
        public static final String TABLE_NAME = "sponsors";
        public static final String ID = "id";
        public static final String EVENT_ID = "event_id";
        public static final String NAME_CATEGORY = "name_category";
        /**
         * Holds companyName, not the category name, which has its own column.
         */
        public static final String NAME = "name";
        public static final String DESCRIPTION = "description";
        public static final String IMAGE = "image";
        public static final String LINK = "link";
    }
}
