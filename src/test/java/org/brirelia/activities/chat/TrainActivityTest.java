/*
 * Checks the train tab's room, whose name depends on the current check-in. With no check-in, the
 * tab joins one shared room; the test checks the join and, after the screen is destroyed, the
 * leave. A check-in whose times cover the present is then stored. The partner joins the room named
 * by the MD5 of those times, and messages go both ways there. Last, a private message to the app
 * closes the train screen and starts PrivateActivity with the sender, text and name as extras.
 * openTrainTab reaches the screen through the tab, as a user does.
 */
package org.brirelia.activities.chat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import org.brirelia.BaseApplication;
import org.brirelia.Checkin;
import org.brirelia.R;
import org.brirelia.TrainUtils;
import org.brirelia.activities.chat.db.Message;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.BackendServer;

/** The room of the passengers of one train, with another passenger on a second connection. */
@RunWith(RobolectricTestRunner.class)
public class TrainActivityTest {

    @BeforeClass
    public static void backend() {
        BackendServer.start();
    }

    @Test
    public void passengersOfTheTrainNowShareItsRoom() throws Exception {
        String me = ChatPartner.signInApp("olena.kovalenko@example.com", "spring-meetup");
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        ChatPartner taras = ChatPartner.connect("taras.melnyk@example.com", "lviv-coffee-42");

        // before the user is on a train, the tab opens the room common to all such users
        MultiUserChat common = taras.join("temp_chat");
        ActivityController<TrainActivity> before = openTrainTab(app);
        ChatPartner.await("the join", () -> common.getOccupantsCount() == 2);
        before.pause().stop().destroy();
        // Destroying the screen must leave the room, dropping the count back to one.
        ChatPartner.await("the leave", () -> common.getOccupantsCount() == 1);
        common.leave();

        // the train the user is on now: a check-in as the server lists it (times in seconds)
        Checkin train = new Checkin();
        train.setCheckinId(4401);
        train.setTrainNumber("091K");
        train.setTrainFrom("Kyiv");
        train.setTrainTo("Lviv");
        // Depart and arrive times are in seconds: one hour ago and four hours ahead, so the
        // present falls within the trip and this check-in is the current one.
        train.setDepartTime(System.currentTimeMillis() / 1000 - 3600);
        train.setArriveTime(System.currentTimeMillis() / 1000 + 4 * 3600);
        // Stored in the app's own database, where the app looks up the current check-in.
        app.getDatabaseManager().getCheckins().addItem(train);
        // a fellow passenger on it, whose phone names the room after the train's times
        Checkin current = app.getDatabaseManager().getCheckins().getCurrentCheckin();
        // The room name is the MD5 of the departure seconds followed by the arrival seconds, both
        // as decimal strings with no separator.
        MultiUserChat room = taras.join(TrainUtils.md5(Long.toString(current.getDepartTime())
                + Long.toString(current.getArriveTime())));

        TrainActivity chat = openTrainTab(app).get();
        // The app must have computed the same name, or it would be in another room and the count
        // would stay at one.
        ChatPartner.await("the join", () -> room.getOccupantsCount() == 2);
        room.sendMessage("Anyone in carriage 7?");
        ListView list = (ListView) chat.findViewById(R.id.listMessagesList);
        ChatPartner.await("the room's message", () -> list.getAdapter().getCount() == 1);
        Message received = (Message) list.getAdapter().getItem(0);
        assertEquals("Taras Melnyk", received.getName());
        assertEquals("Anyone in carriage 7?", received.getMessage());

        ((EditText) chat.findViewById(R.id.edtMessageToSend)).setText("Carriage 7, seat 12");
        chat.findViewById(R.id.btnSendMessage).performClick();
        // The room sends the partner's own message back first, so the app's message is the second
        // one in the queue.
        assertEquals("Anyone in carriage 7?", taras.nextInRoom().getBody());
        org.jivesoftware.smack.packet.Message sent = taras.nextInRoom();
        // Only the nickname after the slash is compared, so the check does not depend on the
        // room's hashed address.
        assertEquals(me, sent.getFrom().substring(sent.getFrom().indexOf('/') + 1));
        assertEquals("Carriage 7, seat 12", sent.getBody());

        // a private message in the room's time opens the private chat with it
        taras.write(me, "Coming over");
        // the chat's thread starts the private chat, then finishes this screen: both are awaited
        ChatPartner.await("the private chat", () -> shadowOf(app).peekNextStartedActivity() != null
                && chat.isFinishing());
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(PrivateActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(taras.id, opened.getStringExtra(BaseApplication.KEY_CHAT_PRIVATE_WITH));
        // The first message rides in the intent, so the private chat can show it at once.
        assertEquals("Coming over", opened.getStringExtra(BaseApplication.KEY_CHAT_PRIVATE_MSG));
        assertEquals("Taras Melnyk", opened.getStringExtra(BaseApplication.KEY_CHAT_PRIVATE_NAME));
        taras.disconnect();
    }

    /** The chat tabs, opened on the private chats; the user taps "Train". */
    private static ActivityController<TrainActivity> openTrainTab(Application app) {
        PrivateActivity tabs = Robolectric.buildActivity(PrivateActivity.class).setup().get();
        tabs.findViewById(R.id.tabTrain).performClick();
        Intent train = shadowOf(app).getNextStartedActivity();
        assertEquals(TrainActivity.class.getName(), train.getComponent().getClassName());
        // The controller is returned, not the activity, so a caller can run the lifecycle down to
        // destroy.
        return Robolectric.buildActivity(TrainActivity.class, train).setup();
    }
}
