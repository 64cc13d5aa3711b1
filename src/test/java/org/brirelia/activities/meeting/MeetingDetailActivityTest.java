/*
 * One Robolectric test walks a meeting's detail screen end to end. The user signs in, opens the
 * planner, taps Details on the first of her own requests and builds MeetingDetailActivity from the
 * intent that tap started. It checks the meeting's texts and the partner's map marker, saves a
 * note and turns on location sharing. It then makes the partner stop sharing through a server
 * call, a push and a broadcast. Finally it rebuilds the screen from the same intent to see that
 * the note and the sharing were kept.
 */
package org.brirelia.activities.meeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;

import java.util.HashMap;
import java.util.Map;

import org.brirelia.AppStart;
import org.brirelia.BaseApplication;
import org.brirelia.MainScreen;
import org.brirelia.R;
import org.brirelia.UserPreferences;
import org.brirelia.event.user_location.holder.UserMarkerHolder;
import org.brirelia.gcm.GCMContract;
import org.brirelia.gcm.MessageGenerator;
import org.brirelia.web.params.RestUrls;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import standin.BackendServer;

/**
 * A meeting's details: Olena opens her meeting with Taras from the planner ("Details"); Taras
 * shares his position (seed), so the screen shows him on the map until he stops (his push); she
 * writes a note and starts sharing her own position.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class MeetingDetailActivityTest {

    @BeforeClass
    public static void backend() {
        BackendServer.start();
    }

    @After
    public void awaitSaves() throws Exception {
        MainScreen.awaitSaves();
    }

    @Test
    public void showsTheMeetingThePartnersPositionKeepsANoteAndSharesTheUsersPosition() throws Exception {
        MainScreen.signIn();
        MyMeetingActivity planner = Robolectric.buildActivity(MyMeetingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyMeetingActivity.class)).setup().get();
        AppStart.settle();
        // ownerList lays the list out first, so row 0 exists as a child view.
        ownerList(planner).getChildAt(0).findViewById(R.id.meeting_item_details).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MeetingDetailActivity.class.getName(), intent.getComponent().getClassName());

        ActivityController<MeetingDetailActivity> controller = Robolectric.buildActivity(MeetingDetailActivity.class, intent).setup();
        MeetingDetailActivity details = controller.get();
        AppStart.settle();
        assertEquals("Taras Melnyk", text(details, R.id.textViewEventDate));
        assertEquals("Hall B, stand 12", text(details, R.id.textViewPlace1));
        assertEquals("Let's go over the ticketing API", text(details, R.id.textViewMsg));
        assertEquals("10:00", text(details, R.id.textViewTimeMeeting));
        assertEquals("Your partner shares the location", text(details, R.id.meeting_detail_partner_location));
        assertEquals(View.VISIBLE, details.findViewById(R.id.meeting_detail_map).getVisibility());
        // The marker is read from the UserMarkerHolder singleton by the partner's user id; its
        // position is compared to within 1e-6 degrees.
        Marker taras = UserMarkerHolder.getInstance().getUserMarker("102");
        assertNotNull(taras);
        assertEquals(50.4501, taras.getPosition().latitude, 1e-6);
        assertEquals(30.5234, taras.getPosition().longitude, 1e-6);

        ((EditText) details.findViewById(R.id.editTextMessageText)).setText("Bring the API draft");
        // The note is saved with no settle here; the rebuilt screen at the end shows whether it
        // was kept.
        details.findViewById(R.id.buttonSaveMessage).performClick();

        CheckBox share = (CheckBox) details.findViewById(R.id.meeting_detail_share_location);
        // Sharing starts off, so one click turns it on and the toast confirms it.
        assertFalse(share.isChecked());
        share.performClick();
        AppStart.settle();
        assertEquals("Your location is shared", ShadowToast.getTextOfLatestToast());

        // Taras stops sharing: his answer's push (code 36) changes the open screen
        String olenaToken = UserPreferences.getToken();
        // authenticate overwrites the static preferences with the partner's token and id, so the
        // user's token is kept before the call and restored with her id right after.
        MainScreen.authenticate("taras.melnyk@example.com", "lviv-coffee-42");
        String tarasToken = UserPreferences.getToken();
        UserPreferences.setToken(olenaToken);
        UserPreferences.setUserId("101");
        // The request id arrives as a String extra and is parsed to an int for the URL format.
        String requestId = intent.getStringExtra(MeetingDetailActivity.EXTRA_REQUEST_ID);
        Map<String, Object> stop = new HashMap<>();
        stop.put("value", 0);
        // Tells the server, under the partner's token, that the partner's value is 0, so the
        // server's state agrees with the push that follows.
        BaseApplication.poster.makeHttpPost(stop, String.format(RestUrls.MEETING_GEO_CHANGE, Integer.parseInt(requestId)), tarasToken);
        Bundle push = new Bundle();
        push.putString("request_id", requestId);
        push.putString("geo", "0");
        // Push code 36 with the request id and geo "0" is generated on the detail screen's
        // context.
        MessageGenerator.generatePush(details, 36, push);
        // A device hands a receiver registered by an activity that activity as its context;
        // Robolectric hands it the application's base context, which GpsChangeReceiver ignores. The
        // test delivers the app's broadcast to the screen's receiver as the device does.
        for (ShadowApplication.Wrapper registered : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (registered.broadcastReceiver instanceof GpsChangeReceiver) {
                registered.broadcastReceiver.onReceive(details, new Intent(GCMContract.ACTION_MEETING_GPS_CHANGE));
            }
        }
        // Runs the work the receiver posted to the main looper before the texts are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Your partner does not share the location", text(details, R.id.meeting_detail_partner_location));
        assertEquals(View.GONE, details.findViewById(R.id.meeting_detail_map).getVisibility());

        // the meeting opened again keeps the note and the sharing
        controller.pause().stop().destroy();
        // The first screen is paused, stopped and destroyed before this second one is built from
        // the same intent, so the checks read what was stored rather than the old view.
        MeetingDetailActivity again = Robolectric.buildActivity(MeetingDetailActivity.class, intent).setup().get();
        AppStart.settle();
        assertEquals("Bring the API draft", text(again, R.id.editTextMessageText));
        assertTrue(((CheckBox) again.findViewById(R.id.meeting_detail_share_location)).isChecked());
    }

    private static ListView ownerList(MyMeetingActivity planner) {
        // Picks the MyMeetingFragment that has a view and whose arguments mark it as the owner's.
        for (Fragment fragment : planner.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MyMeetingFragment && fragment.getView() != null
                    && fragment.getArguments().getBoolean(MyMeetingFragment.IS_OWNER)) {
                ListView list = (ListView) fragment.getView().findViewById(R.id.listViewEvent);
                // Measured and laid out at 400 by 1400, the same numbers as the @Config
                // qualifiers, so the ListView creates its row views.
                list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(1400, View.MeasureSpec.EXACTLY));
                list.layout(0, 0, 400, 1400);
                return list;
            }
        }
        // When there is no owner list, the test fails with an AssertionError instead of getting a
        // null.
        throw new AssertionError("no list of the user's requests");
    }

    private static String text(MeetingDetailActivity details, int id) {
        return ((TextView) details.findViewById(id)).getText().toString();
    }
}
