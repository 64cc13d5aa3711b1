/*
 * Gives the rest of the app one named entry point, meeting.proxy, for meeting storage. Each method
 * passes straight to its own MeetingDAO, adding only debug logging on writes and unwrapping the
 * single-row lookup. updateMeeting and saveMeeting both use saveOrUpdateSafe, so for a single
 * meeting the two behave the same.
 */
package org.brirelia.activities.meeting;

import java.util.List;

import org.brirelia.model.Proxy;
import org.brirelia.utils.L;

public class MeetingProxy extends Proxy {

	public final static String NAME = "meeting.proxy";

	private MeetingDAO dao = new MeetingDAO();

	public MeetingProxy() {
		super(NAME);
	}

	public List<MeetingVO> getAllMeeting() {
		return dao.getAllSafe();
	}

	public void updateMeeting(MeetingVO meeting) {
		L.d(meeting.toString());
		dao.saveOrUpdateSafe(meeting);
	}

	/**
	 * The list overload uses the DAO's batch save rather than one call per meeting.
	 */
	public void updateMeeting(List<MeetingVO> meetings) {
		L.d(meetings.toString());
		dao.saveOrUpdateDataSafe(meetings);
	}

	public void saveMeeting(MeetingVO meeting) {
		L.d(meeting.toString());
		dao.saveOrUpdateSafe(meeting);
	}

	public void updateMeetingStatus(int responseId, int status) {
		dao.updateMeetingStatus(responseId, status);
	}

	public void updateMeetingOwnerGpsStatus(int responseId, int status) {
		dao.updateMeetingOwnerGpsStatus(responseId, status);
	}
	
	public void updateMeetingInvitedStatus(int responseId, int status) {
		dao.updateMeetingInvitedStatus(responseId, status);
	}

	public List<MeetingVO> getOwnerMeetingList(long startDate, long endDate) {
		return dao.getOwnerMeetingList(startDate, endDate);
	}

	public List<MeetingVO> getMeetingList(long startDate, long endDate) {
		return dao.getMeetingList(startDate, endDate);
	}

	public List<MeetingVO> getHoldingMeetingList(long startDate, long endDate) {
		return dao.getHoldingList(startDate, endDate);
	}

	public void deleteMeetingByRequestId(long requestId) {
		dao.deleteMeetingByRequesId(requestId);
	}

	/**
	 * Only the first match is returned, and null when the lookup finds nothing, so callers must
	 * check for null.
	 */
	public MeetingVO getMeetingByRequestId(long requestId) {
		List<MeetingVO> meeting = dao.getDataSafe(requestId);
		return !meeting.isEmpty() ? meeting.get(0) : null;
	}

}
