/*
 * Shows and edits one text note tied to a single meeting. getInstance stores the meeting id in the
 * fragment arguments, and onCreate reads it back into meetingId. onViewCreated then loads any
 * saved note for that id into the text field and wires the save button. Saving writes a fresh
 * MessageVO through the same MessageDao that did the load, and each view creation also sends one
 * analytics event for the screen.
 */
package org.brirelia.activities.meeting;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import org.brirelia.R;
import org.brirelia.activities.meeting.message.MessageDao;
import org.brirelia.activities.meeting.message.MessageVO;
import org.brirelia.utils.L;

public class MeetingNoteFragment extends Fragment {

	/**
	 * Arguments key written by getInstance and read back by onCreate.
	 */
	public static final String MEETING_ID = "meeting_id";

	public int meetingId;

	/**
	 * The id goes through arguments rather than a constructor, so it is still there when the
	 * framework recreates the fragment through its no-argument constructor.
	 */
	public static MeetingNoteFragment getInstance(int meetingId) {
		MeetingNoteFragment mnf = new MeetingNoteFragment();
		Bundle bundle = new Bundle();
		bundle.putInt(MEETING_ID, meetingId);
		mnf.setArguments(bundle);
		return mnf;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		L.d("init");
		return inflater.inflate(R.layout.meetin_note_fragment, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		final MessageDao dao = new MessageDao();
		L.d("meeting: "+meetingId);
		// Null when no note has been saved for this meeting yet; the field then keeps its layout
		// default.
		MessageVO message = dao.getMessageByMeetingId(meetingId);

		final TextView messageView=(TextView)view.findViewById(R.id.editTextMessageText);

		if(message!=null){
			messageView.setText(message.getMessage());	
		}
		
		View saveButton = view.findViewById(R.id.buttonSaveMessage);
		saveButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				L.d("save message");
				MessageVO message = new MessageVO();
				message.setMessage(messageView.getText().toString());
				message.setMeetingId(meetingId);
				// The message id is the meeting id, so each meeting's note is always saved under
				// one fixed id, e.g. meeting 7 saves as message id 7.
				message.setId((long)meetingId); 
				dao.saveOrUpdateSafe(message);
				Toast.makeText(getActivity(), "Message saved", Toast.LENGTH_SHORT).show();
			}
		});
        // A new tracker is built from the tracking id resource each time the view is created, so
        // every opening of the screen sends its own event.
        String id = getResources().getString(R.string.ga_trackingId);
        Tracker tracker = GoogleAnalytics.getInstance(getActivity()).newTracker(id);
        tracker.setScreenName("MeetingNoteFragment");
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("ui_action")
                .setAction("open_screen")
                .setLabel("Meeting Note Fragment")
                .build());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Falls back to -1 when the bundle has no id, but getArguments itself must be non-null, so
		// the fragment has to be created through getInstance.
		meetingId = getArguments().getInt(MEETING_ID,-1);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
}
