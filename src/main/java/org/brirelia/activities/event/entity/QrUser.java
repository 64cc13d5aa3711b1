/*
 * Holds one scan record for the list of people met at events, stored as an ORMLite row. Every
 * field is filled through setters and none carries JSON annotations. The row is keyed by the
 * scan's id, so setId has to be called before the record is saved, and the scanned person's own id
 * is kept apart in userId.
 */
package org.brirelia.activities.event.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A person whose QR code the user scanned at an event. QrUserDeserializer fills it from
 * [{id, event, crdate, user:{user_id, first_name, last_name, company, position, status,
 * avatar_url}}]; it is stored by the scan's id.
 */
@DatabaseTable(tableName = QrUserContract.DB_NAME)
public class QrUser {

    /**
     * Not generated: left at its default 0, every unsaved record would share one key.
     */
    @DatabaseField(columnName = QrUserContract.ID, id = true)
    private long id;

    /**
     * Name of the event where the scan happened.
     */
    @DatabaseField(columnName = QrUserContract.EVENT)
    private String event;

    /**
     * Id of the person scanned; several scans of the same person share it, while each scan keeps
     * its own id.
     */
    @DatabaseField(columnName = QrUserContract.USER_ID)
    private long userId;

    @DatabaseField(columnName = QrUserContract.FIRST_NAME)
    private String firstName;

    @DatabaseField(columnName = QrUserContract.LAST_NAME)
    private String lastName;

    @DatabaseField(columnName = QrUserContract.COMPANY)
    private String company;

    @DatabaseField(columnName = QrUserContract.POSITION)
    private String position;

    @DatabaseField(columnName = QrUserContract.STATUS)
    private String status;

    @DatabaseField(columnName = QrUserContract.AVATAR_URL)
    private String avatarUrl;

    /**
     * Scan time in seconds.
     */
    @DatabaseField(columnName = QrUserContract.CR_DATE)
    private long crDate;

    /**
     * ORMLite builds the rows it reads from the table through this no-argument constructor.
     */
    public QrUser() {
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public long getCrDate() {
        return crDate;
    }

    /**
     * Takes seconds, not milliseconds: a scan at 1,500 s after the epoch needs multiplying by
     * 1000, giving 1,500,000 ms, before it can become a java.util.Date.
     */
    public void setCrDate(long crDate) {
        this.crDate = crDate;
    }
}
