/*
 * Two toggle buttons drive it. Record checks the RECORD_AUDIO permission and asks for it, and
 * recording starts once the permission is granted. Play starts or stops playback. The recorder and
 * player fields are the only in-progress state: each is set only after a successful start and
 * cleared on stop. updateViews derives every label and enabled state from these fields and from
 * whether the note file exists. Starting a recording first stops playback, and onPause stops both,
 * so nothing keeps the microphone or the file once the screen leaves.
 */
package org.brirelia.activities.meeting;

import android.Manifest;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

import org.brirelia.R;
import org.brirelia.utils.L;

/**
 * The spoken note of one meeting: records it from the microphone into the app's files
 * (meeting_notes/meeting_&lt;id&gt;.3gp, one note per meeting, a new recording replaces it) and
 * plays it back.
 */
public class MeetingNoteRecordFragment extends Fragment {

    public static final String MEETING_ID = "meeting_id";

    /**
     * Matched in onRequestPermissionsResult; other request codes go on to super.
     */
    private static final int REQUEST_RECORD_AUDIO = 31;

    private int meetingId;
    private MediaRecorder recorder;
    private MediaPlayer player;

    private TextView stateView;
    private Button recordButton;
    private Button playButton;

    public static MeetingNoteRecordFragment getInstance(int meetingId) {
        MeetingNoteRecordFragment fragment = new MeetingNoteRecordFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(MEETING_ID, meetingId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the id is −1, so the note file becomes meeting_-1.3gp.
        meetingId = getArguments() != null ? getArguments().getInt(MEETING_ID, -1) : -1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.meeting_note_record_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        stateView = (TextView) view.findViewById(R.id.meeting_record_state);
        recordButton = (Button) view.findViewById(R.id.meeting_record_button);
        playButton = (Button) view.findViewById(R.id.meeting_record_play);
        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A non-null recorder means a recording is running, so the same button stops it.
                if (recorder != null) {
                    stopRecording();
                } else if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO)
                        == PackageManager.PERMISSION_GRANTED) {
                    startRecording();
                } else {
                    // Asked through the fragment, so the answer arrives in this fragment's
                    // onRequestPermissionsResult.
                    requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_RECORD_AUDIO);
                }
            }
        });
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player != null) {
                    stopPlaying();
                } else {
                    startPlaying();
                }
            }
        });
        updateViews();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_RECORD_AUDIO) {
            // An empty result, as when the request was interrupted, counts as a refusal.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startRecording();
            } else {
                Toast.makeText(getActivity(), R.string.meeting_record_no_permission, Toast.LENGTH_SHORT).show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onPause() {
        // Both calls do nothing when idle, so pausing is always safe to repeat.
        stopRecording();
        stopPlaying();
        super.onPause();
    }

    private File getNoteFile() {
        File dir = new File(getActivity().getFilesDir(), "meeting_notes");
        return new File(dir, "meeting_" + meetingId + ".3gp");
    }

    private void startRecording() {
        // A permission answer can arrive after the fragment has detached; without an activity
        // there is no files directory.
        if (getActivity() == null) {
            return;
        }
        // Playback stops first, so the file is not read while it is being written.
        stopPlaying();
        File file = getNoteFile();
        File dir = file.getParentFile();
        // The directory is created only when missing; if it cannot be created, no recorder is
        // made.
        if (!dir.exists() && !dir.mkdirs()) {
            Toast.makeText(getActivity(), R.string.meeting_record_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        MediaRecorder mediaRecorder = new MediaRecorder();
        try {
            // MediaRecorder needs this order (source, format, encoder, output file, prepare,
            // start); calls out of order throw IllegalStateException, which the catch below
            // handles.
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mediaRecorder.setOutputFile(file.getAbsolutePath());
            mediaRecorder.prepare();
            mediaRecorder.start();
            // Assigned only after start succeeded, so a non-null recorder always means recording.
            recorder = mediaRecorder;
        } catch (IOException | RuntimeException e) {
            L.e("recording failed: " + e);
            // Released on failure so the microphone is not held by a recorder that never started.
            mediaRecorder.release();
            Toast.makeText(getActivity(), R.string.meeting_record_failed, Toast.LENGTH_SHORT).show();
        }
        updateViews();
    }

    private void stopRecording() {
        if (recorder == null) {
            return;
        }
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // Stopped right after starting: nothing was recorded.
            L.e("recording not kept: " + e);
            // Removing the file makes the screen show no note and disables play.
            getNoteFile().delete();
        }
        // Released whether or not stop succeeded.
        recorder.release();
        recorder = null;
        updateViews();
    }

    private void startPlaying() {
        File file = getNoteFile();
        // Without a file there is nothing to play; the button is disabled in that case anyway.
        if (!file.exists()) {
            return;
        }
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(file.getAbsolutePath());
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // At the end of the clip the player is released and the buttons return to
                    // idle.
                    stopPlaying();
                }
            });
            mediaPlayer.prepare();
            mediaPlayer.start();
            // Assigned only after start succeeded, so a non-null player always means playing.
            player = mediaPlayer;
        } catch (IOException | RuntimeException e) {
            L.e("playing failed: " + e);
            mediaPlayer.release();
            Toast.makeText(getActivity(), R.string.meeting_record_play_failed, Toast.LENGTH_SHORT).show();
        }
        updateViews();
    }

    private void stopPlaying() {
        if (player == null) {
            return;
        }
        try {
            player.stop();
        } catch (IllegalStateException e) {
            L.e("player already stopped: " + e);
        }
        player.release();
        player = null;
        updateViews();
    }

    private void updateViews() {
        // Calls made before onViewCreated or after detaching have no views or activity to update.
        if (stateView == null || getActivity() == null) {
            return;
        }
        // The file's existence alone decides whether a note exists and whether play is enabled.
        boolean hasNote = getNoteFile().exists();
        if (recorder != null) {
            stateView.setText(R.string.meeting_record_recording);
        } else if (player != null) {
            stateView.setText(R.string.meeting_record_playing);
        } else {
            stateView.setText(hasNote ? R.string.meeting_record_has_note : R.string.meeting_record_no_note);
        }
        recordButton.setText(recorder != null ? R.string.meeting_record_stop : R.string.meeting_record_start);
        // Recording cannot start during playback, and play is disabled while recording or when
        // there is no note.
        recordButton.setEnabled(player == null);
        playButton.setText(player != null ? R.string.meeting_record_stop : R.string.meeting_record_play);
        playButton.setEnabled(recorder == null && hasNote);
    }
}
