package org.brirelia.base.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brirelia.AppStart;
import org.brirelia.BaseApplication;
import org.brirelia.MainScreen;
import org.brirelia.R;
import org.brirelia.UserPreferences;
import org.brirelia.activities.AboutActivity;
import org.brirelia.activities.event.fragment.EventDetailsActivity;
import org.brirelia.activities.event.search.map.tabs.BaseEventFragment;
import org.brirelia.activities.logic.LoginFragmentActivity;
import org.brirelia.activities.meeting.MeetingDAO;
import org.brirelia.activities.meeting.MeetingEnum;
import org.brirelia.activities.meeting.MeetingVO;
import org.brirelia.activities.meeting.MyMeetingActivity;
import org.brirelia.activities.meeting.notification.MeetingReceiver;
import org.brirelia.activities.members.MembersActivity;
import org.brirelia.activities.profile.fragment.ProfileFragmentActivity;
import org.brirelia.activities.report.ReportActivity;
import org.brirelia.activities.useful.UsefulActivity;
import org.brirelia.event.EventProxy;
import org.brirelia.gcm.MessageGenerator;
import org.brirelia.model.Model;
import org.brirelia.transport.fragments.TransportFragment;
import org.brirelia.web.params.RestUrls;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.BackendServer;

/**
 * The main screen a signed-in user reaches from the launcher: the events home, the drawer
 * built by MenuManager with the profile header, the rows' screens, double back to exit, the
 * actions of new Intents and the commands of the app's observable. A tall screen, so that every
 * drawer row is laid out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class MainActivityTest {

    /**
     * Kept alongside the activity so tests can deliver new Intents and drive pause, stop and
     * destroy on the same instance.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @BeforeClass
    public static void backend() {
        BackendServer.start();
    }

    @Before
    public void openMainScreen() throws Exception {
        // MainScreen.signIn must yield an intent for MainActivity; otherwise every test below
        // would run against the wrong screen.
        Intent intent = MainScreen.signIn();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        main = controller.get();
        // Lets the work started by setup finish, so each test begins from the settled screen.
        AppStart.settle();
    }

    @After
    public void awaitSaves() throws Exception {
        // Runs after every test, so work a test left running finishes before the next test's
        // sign-in.
        MainScreen.awaitSaves();
    }

    @Test
    public void showsEventsAndOpensDrawerWithProfileHeader() {
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragments_content) instanceof BaseEventFragment);
        // the drawer opens on the first launch; the company app (type 4) closes it a second later
        assertTrue(drawer().isDrawerOpen(GravityCompat.START));
        afterTheDrawerClosedItself();
        assertFalse(drawer().isDrawerOpen(GravityCompat.START));

        // A fresh MenuManager builds the expected list for the same activity, so the adapter's
        // count is compared with what the menu code would produce.
        List<DrawerItem> items = new MenuManager().getDrawerItems(main);
        RecyclerView menu = (RecyclerView) main.findViewById(R.id.recycler_main_menu);
        assertEquals(items.size(), menu.getAdapter().getItemCount());
        // Each title must belong to a laid-out row, because row throws when no child of the
        // RecyclerView carries it.
        for (String title : new String[]{"Events", "Taxi", "Transport", "Hotels", "Friends", "Messages",
                "My meetings", "Scan QR code", "My activity", "Logout", "About us", "Send feedback"}) {
            assertEquals(title, ((TextView) row(title).findViewById(R.id.textViewDrawerTitle)).getText().toString());
        }

        assertEquals("Olena Kovalenko", text(R.id.textViewUserName));
        assertEquals("Event manager", text(R.id.textViewUserPosition));
        assertEquals("Northwind Events", text(R.id.textViewUserCompany));
        assertTrue(text(R.id.textViewProgressComplited).matches("Profile completeness \\d+%"));
    }

    @Test
    public void drawerRowsOpenTheirScreens() {
        row("My meetings").performClick();
        assertEquals(MyMeetingActivity.class.getName(), nextStarted().getComponent().getClassName());
        settleDrawer();
        assertFalse(drawer().isDrawerOpen(GravityCompat.START));

        row("Transport").performClick();
        // Idling the main looper lets the fragment transaction started by the click commit before
        // findFragmentById reads the container.
        shadowOf(main.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragments_content) instanceof TransportFragment);
        assertEquals("Transport", main.getSupportActionBar().getTitle().toString());

        row("Events").performClick();
        shadowOf(main.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragments_content) instanceof BaseEventFragment);

        ((android.view.View) main.findViewById(R.id.textViewUserName).getParent()).performClick();
        Intent profile = nextStarted();
        assertEquals(ProfileFragmentActivity.class.getName(), profile.getComponent().getClassName());
        // The same id that invitationFromTaras stores back as the signed-in user's id.
        assertEquals("101", profile.getStringExtra("key_profile_id"));

        row("Create an event").performClick();
        Intent page = nextStarted();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("http://portal.example/admin/events/create", page.getDataString());

        row("Logout").performClick();
        assertEquals(LoginFragmentActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertNull(UserPreferences.getToken());
    }

    @Test
    public void aboutShareAndFeedbackRows() throws Exception {
        row("About us").performClick();
        Intent about = nextStarted();
        AboutActivity aboutScreen = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        assertEquals("Version 1.0 (build 2)", ((TextView) aboutScreen.findViewById(R.id.tvAboutVersion)).getText().toString());

        row("Share").performClick();
        // The started intent is a chooser; the share intent itself is its EXTRA_INTENT extra.
        Intent share = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("I find events and the people going to them with Brirelia.", share.getStringExtra(Intent.EXTRA_TEXT));

        // "No" sends nothing; "Yes" opens a mail app with the address and subject
        row("Send feedback").performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Lets the dialog button's click handling run before the started-activity queue is read.
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity returns null when nothing new was started, so "No" must start no
        // mail intent.
        assertNull(nextStarted());
        row("Send feedback").performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // As with Share, the mail intent sits inside a chooser's EXTRA_INTENT.
        Intent mail = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Inquiry from Android App", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("feedback@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    /** The club's screens: drawer codes this flavour's menu leaves out, handled by the same switch. */
    @Test
    public void clubDrawerCodesOpenTheirScreens() throws Exception {
        // The activity's own list is changed in place, so onMenuItemClick finds the added codes by
        // index, though the RecyclerView does not show them.
        List<DrawerItem> items = ReflectionHelpers.getField(main, "items");
        for (int code : new int[]{Const.MEMBERS_CLUB, Const.REPORT, Const.USEFUL, Const.CLUB_RULES}) {
            DrawerItem item = new DrawerItem();
            item.action = code;
            items.add(item);
        }
        // With four items appended in order, size minus 4 down to minus 1 pick MEMBERS_CLUB,
        // REPORT, USEFUL and CLUB_RULES.
        main.onMenuItemClick(items.size() - 4);
        assertEquals(MembersActivity.class.getName(), nextStarted().getComponent().getClassName());
        main.onMenuItemClick(items.size() - 3);
        assertEquals(ReportActivity.class.getName(), nextStarted().getComponent().getClassName());
        main.onMenuItemClick(items.size() - 2);
        UsefulActivity useful = Robolectric.buildActivity(UsefulActivity.class, nextStarted()).setup().get();
        // The content root's first child is a scroll container, and its first child is the
        // TextView whose text is checked.
        ViewGroup scroll = (ViewGroup) ((ViewGroup) useful.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(((TextView) scroll.getChildAt(0)).getText().toString().startsWith("Keep your profile up to date"));

        main.onMenuItemClick(items.size() - 1);
        // The rules code replaces the fragment in place rather than starting a screen, so the
        // looper is idled before the title and rules text are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Club rules", main.getSupportActionBar().getTitle().toString());
        assertTrue(text(R.id.rules).startsWith("1. Introduce yourself"));
    }

    @Test
    public void backExitsOnlyOnASecondPressWithinTwoSeconds() throws Exception {
        // Starts with the drawer closed, so the first back press comes from the plain events
        // screen.
        afterTheDrawerClosedItself();

        main.onBackPressed();
        settleDrawer();
        assertEquals("Press again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // the first press also opens the drawer; more than two seconds (of the wall clock the
        // screen reads) later, back closes it and a press counts as a first one again
        assertTrue(drawer().isDrawerOpen(GravityCompat.START));
        // The screen reads the wall clock, so advancing the looper's clock would not pass the
        // window; 2100 ms sleeps just past the two-second limit.
        Thread.sleep(2100);
        main.onBackPressed();
        settleDrawer();
        assertFalse(drawer().isDrawerOpen(GravityCompat.START));
        assertFalse(main.isFinishing());
        // Counting toasts first shows that the next press adds exactly one toast, that is, it
        // counts as a first press.
        int toasts = ShadowToast.shownToastCount();
        main.onBackPressed();
        settleDrawer();
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertFalse(main.isFinishing());
        // a second press within two seconds exits, though the first one opened the drawer
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void newIntentsOpenTheEventTheMeetingsOrTheAnswerToAnInvitation() {
        // A "friends_chekin" action with an event_id extra opens event details for result and
        // makes that event the proxy's open event.
        controller.newIntent(new Intent("friends_chekin").putExtra("event_id", "1002"));
        // The activity's shadow keeps the request code of startActivityForResult, which the
        // application's queue would not show.
        ShadowActivity.IntentForResult event = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(EventDetailsActivity.class.getName(), event.intent.getComponent().getClassName());
        assertEquals(MainActivity.EVENT_DETAILS_RC, event.requestCode);
        assertEquals(1002, openEventId());

        controller.newIntent(new Intent("open_my_meeting_screen"));
        assertEquals(MyMeetingActivity.class.getName(), nextStarted().getComponent().getClassName());

        // The invitation answer action shows a dialog filled from the key_title and key_msg
        // extras.
        controller.newIntent(new Intent("message_invaite")
                .putExtra("key_title", "Meeting accepted")
                .putExtra("key_msg", "Taras Melnyk will meet you at 15:00"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Meeting accepted", ((TextView) dialog.findViewById(R.id.txtTitle)).getText().toString());
        assertEquals("Taras Melnyk will meet you at 15:00", ((TextView) dialog.findViewById(R.id.txtMsg)).getText().toString());
    }

    @Test
    public void observableCommandsOpenEventAndProfileWhileTheScreenLives() {
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        // The user id and twitter-wall flag are set before setValue, because setValue is the call
        // after which the screen acts.
        app.getObservable().setUserId("1001");
        app.getObservable().setOpenTwitterwall(true);
        app.getObservable().setValue(1010);
        // After setValue(1010) the screen opens event details for result, using the id set through
        // setUserId as the event id (1001 here).
        ShadowActivity.IntentForResult event = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(EventDetailsActivity.class.getName(), event.intent.getComponent().getClassName());
        assertTrue(event.intent.getBooleanExtra("isOpenTwitterWall", false));
        assertEquals(1001, openEventId());
        // Clears the queue so the profile start below is read, not something left over from the
        // event command.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        app.getObservable().setUserId("102");
        app.getObservable().setValue(1007);
        Intent profile = nextStarted();
        assertEquals(ProfileFragmentActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("102", profile.getStringExtra("key_profile_id"));

        // After destroy the same command must start nothing, so the screen stops acting on the
        // observable when it is destroyed.
        controller.pause().stop().destroy();
        app.getObservable().setValue(1007);
        assertNull(nextStarted());
    }

    /**
     * Taras invites Olena; his invitation's push (MessageGenerator, code 31) opens the main
     * screen's invitation dialog. She accepts with a word: the reminder is set 10 minutes before
     * the meeting and the server has the answer; when the reminder goes off, MeetingReceiver shows
     * it. A second invitation she declines: it leaves the device's planner and the server has
     * that answer too.
     */
    @Test
    public void anInvitationIsAcceptedWithAReminderOrDeclined() throws Exception {
        // Truncates the current epoch seconds to a whole day, then adds 4 days and 11 hours. For
        // example, 1000000000 s gives 999993600, and adding 345600 and 39600 gives 1000378800.
        long start = System.currentTimeMillis() / 1000 / 86400 * 86400 + 4 * 86400 + 11 * 3600;
        int accepted = invitationFromTaras(start);
        controller.newIntent(invitationIntent(accepted, start));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Taras Melnyk", ((TextView) dialog.findViewById(R.id.txtUserTitle)).getText().toString());
        // The place text is shown with two leading spaces before the "where" value.
        assertEquals("  Hall C", ((TextView) dialog.findViewById(R.id.place)).getText().toString());
        ((EditText) dialog.findViewById(R.id.message)).setText("See you there");
        // Accept sends the typed message with the answer; the settle that follows lets the request
        // and the alarm setup finish.
        dialog.findViewById(R.id.btnAccept).performClick();
        AppStart.settle();
        assertFalse(dialog.isShowing());

        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm();
        // The reminder fires 10 minutes (600 s) before start, converted to milliseconds. With
        // start 1000378800 that is 1000378200000.
        assertEquals((start - 10 * 60) * 1000, alarm.triggerAtTime);
        assertEquals(MeetingEnum.DONE, serverStatus(accepted, start));

        // The alarm's PendingIntent keeps the broadcast intent, and that intent is handed to
        // MeetingReceiver directly.
        Intent remind = shadowOf(alarm.operation).getSavedIntent();
        assertEquals("meeting_remind", remind.getAction());
        new MeetingReceiver().onReceive(main, remind);
        Notification reminder = shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(R.string.call);
        assertEquals("Meeting with Taras Melnyk", reminder.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // The second invitation starts an hour later, so serverStatus's ±60 s window cannot match
        // the accepted meeting instead.
        int declined = invitationFromTaras(start + 3600);
        controller.newIntent(invitationIntent(declined, start + 3600));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnReject).performClick();
        AppStart.settle();
        // Rejecting removes the meeting from the local MeetingDAO, so its lookup by request id
        // comes back empty.
        assertTrue(new MeetingDAO().getMeetingById(String.valueOf(declined)).isEmpty());
        assertEquals(MeetingEnum.INGNORE, serverStatus(declined, start + 3600));
    }

    /** Taras signs in on his device and asks Olena for a meeting; the request id. */
    private static int invitationFromTaras(long start) throws Exception {
        // authenticate replaces the stored token. The current one is kept first so it can be put
        // back after the inviting user's token is obtained.
        String olenaToken = UserPreferences.getToken();
        MainScreen.authenticate("taras.melnyk@example.com", "lviv-coffee-42");
        String tarasToken = UserPreferences.getToken();
        UserPreferences.setToken(olenaToken);
        // Restores the signed-in user's token and id, so calls after this one act as the invitee
        // again.
        UserPreferences.setUserId("101");
        Map<String, Object> invite = new HashMap<>();
        // The invitee's id: the request goes from the inviting user to user 101.
        invite.put("user_id", 101);
        invite.put("msg", "Shall we sync on the API?");
        invite.put("timeStart", start);
        // The meeting lasts half an hour (1800 s) from start.
        invite.put("timeEnd", start + 1800);
        invite.put("where", "Hall C");
        invite.put("geo", false);
        // Posts the request with the inviting user's token, though the stored token is now the
        // invitee's; the server's reply carries the new request_id.
        return new JSONObject(BaseApplication.poster.makeHttpPost(invite, RestUrls.PROFILE_MEETING_REQ, tarasToken))
                .getInt("request_id");
    }

    /** What the invitation's push (code 31, the keys the server sends) makes the device open. */
    private Intent invitationIntent(int requestId, long start) {
        Bundle push = new Bundle();
        for (String[] pair : new String[][]{{"user_id", "102"}, {"first_name", "Taras"}, {"last_name", "Melnyk"},
                {"avatar_url", ""}, {"company", "Lvivtech"}, {"position", "Backend developer"}, {"where", "Hall C"},
                {"request_id", String.valueOf(requestId)}, {"phone", "+380 50 731 0926"},
                {"msg", "Shall we sync on the API?"}, {"timeStart", String.valueOf(start)}}) {
            push.putString(pair[0], pair[1]);
        }
        // generatePush returns a pair, and its first element is the intent the push would open.
        return MessageGenerator.generatePush(main, 31, push).first;
    }

    /** The meeting's state in Olena's schedule on the server. */
    private static MeetingEnum serverStatus(int requestId, long start) {
        // Asks for the stored user's schedule in a window of 60 s either side of start, which
        // brackets only the meeting that begins then.
        for (MeetingVO meeting : BaseApplication.poster.getMyShedule(0, start - 60, start + 60)) {
            if (meeting.getRequestId() == requestId) {
                return meeting.getStatus();
            }
        }
        // Throws AssertionError so that a meeting missing from the server fails the test.
        throw new AssertionError("no meeting " + requestId + " on the server");
    }

    private void afterTheDrawerClosedItself() {
        // Advancing the looper's clock by a second runs the delayed close of the drawer;
        // settleDrawer then lets the slide finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        settleDrawer();
    }

    /**
     * Lets the drawer's slide run to its end: half a second of frames; the drawer moves on each
     * frame, when its parent draws it (which calls computeScroll).
     */
    private void settleDrawer() {
        // 30 frames of 16 ms advance the clock by 480 ms, and computeScroll moves the drawer after
        // each frame.
        for (int frame = 0; frame < 30; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer().computeScroll();
        }
    }

    private DrawerLayout drawer() {
        return (DrawerLayout) main.findViewById(R.id.drawer_layout);
    }

    /** The laid-out drawer row with that title. */
    private android.view.View row(String title) {
        RecyclerView menu = (RecyclerView) main.findViewById(R.id.recycler_main_menu);
        for (int i = 0; i < menu.getChildCount(); i++) {
            TextView label = (TextView) menu.getChildAt(i).findViewById(R.id.textViewDrawerTitle);
            // label is null for rows without a title view, and contentEquals compares the title
            // with the view's CharSequence text.
            if (label != null && title.contentEquals(label.getText())) {
                return menu.getChildAt(i);
            }
        }
        // Failing here, rather than returning null, names the missing row in the failure.
        throw new AssertionError("no drawer row " + title);
    }

    private String text(int id) {
        TextView view = (TextView) main.findViewById(id);
        // Turns a missing view into an assertion failure instead of a NullPointerException.
        assertNotNull(view);
        return view.getText().toString();
    }

    private Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static long openEventId() {
        // Reads the event id from the event proxy's open event, the shared state that the
        // event-opening actions set.
        return ((EventProxy) Model.instance().getProxy("event.proxy")).getOpenEvent().getEventId();
    }
}
