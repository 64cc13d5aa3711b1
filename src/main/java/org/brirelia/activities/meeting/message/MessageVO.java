/*
 * Entity holding one message text for a meeting. It turns into ContentValues for writes and is
 * filled from a Cursor for reads, using the column names declared in DB.
 */
package org.brirelia.activities.meeting.message;

import android.content.ContentValues;
import android.database.Cursor;

import org.quaderex.db.AbstractEntity;

public class MessageVO extends AbstractEntity<Long> {

    private int meetingId;

    private String message;

    @Override
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put(MessageVO.DB.MEETING_ID, meetingId);
        values.put(MessageVO.DB.MESSAGE, message);
        return values;
    }

    @Override
    public void initialize(Cursor theCursor) {
        int indexId = theCursor.getColumnIndex(MessageVO.DB.ID);
        int indexMeetingId = theCursor.getColumnIndex(MessageVO.DB.MEETING_ID);
        int indexMessage = theCursor.getColumnIndex(MessageVO.DB.MESSAGE);

        // id is the key field inherited from AbstractEntity.
        id = theCursor.getLong(indexId);
        meetingId = theCursor.getInt(indexMeetingId);
        message = theCursor.getString(indexMessage);
    }

    public int getMeetingId() {
        return meetingId;
    }

    public void setMeetingId(int meetingId) {
        this.meetingId = meetingId;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Table and column names shared by this entity and by MessageDao's search condition and key
     * columns.
     */
    public abstract class DB {
        public static final String ID = "_id";

        public static final String TABLE_NAME = "meeting_message";

        public static final String MEETING_ID = "meeting_id";

        public static final String MESSAGE = "message";

    }
}
