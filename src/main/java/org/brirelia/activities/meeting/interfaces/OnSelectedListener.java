/*
 * Callback through which a listener receives the request ID of a chosen meeting.
 */
package org.brirelia.activities.meeting.interfaces;

public interface OnSelectedListener {
    void onMeetingSelected(int requestID);
}
