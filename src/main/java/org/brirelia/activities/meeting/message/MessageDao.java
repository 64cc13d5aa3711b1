/*
 * Reads meeting message rows from the meeting_message table in wmf.db, searching and keying them
 * by meeting ID rather than by the _id row column. So each lookup asks for the rows whose
 * meeting_id equals the given value.
 */
package org.brirelia.activities.meeting.message;

import java.util.List;

import org.quaderex.db.AbstractEntityDAO;

public class MessageDao extends AbstractEntityDAO<MessageVO, Long> {

    @Override
    protected String getSearchCondition() {
        return MessageVO.DB.MEETING_ID + " = ?";
    }

    @Override
    protected String[] getSearchConditionArguments(Long theId) {
        // The meeting ID fills the single ? placeholder of the search condition.
        return new String[] {
                theId.toString()
        };
    }

    @Override
    protected String getTableName() {
        return MessageVO.DB.TABLE_NAME;
    }

    @Override
    protected String getDatabaseName() {
        return "wmf.db";
    }

    @Override
    protected MessageVO newInstance() {
        return new MessageVO();
    }

    @Override
    protected String[] getKeyColumns() {
        return new String[] {
                MessageVO.DB.MEETING_ID
        };
    }

    public MessageVO getMessageByMeetingId(int meetingId){
        List<MessageVO> result = getDataSafe((long) meetingId);
        // An empty result gives null; otherwise only the first matching row is returned, even if
        // several share the meeting ID.
        return !result.isEmpty() ? result.get(0) : null;
    }

}
