/*
 * Opens a private chat with a second connected user, the way another screen's "write" button does.
 * It checks that messages go both ways, that they are kept on the phone, and that the conversation
 * then appears in the list of private chats. The activity serves both cases: with
 * KEY_CHAT_PRIVATE_WITH it is one conversation, and without it is the list of conversations. The
 * first instance is destroyed before the second is built, so the history must come from storage
 * and not from the live screen.
 */
package org.brirelia.activities.chat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.brirelia.BaseApplication;
import org.brirelia.R;
import org.brirelia.activities.chat.db.Message;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.BackendServer;

/** The private chat of the chat tabs, with another user on a second connection. */
@RunWith(RobolectricTestRunner.class)
public class PrivateActivityTest {

    @BeforeClass
    public static void backend() {
        BackendServer.start();
    }

    @Test
    public void chatWithAUserIsExchangedKeptAndListed() throws Exception {
        String me = ChatPartner.signInApp("olena.kovalenko@example.com", "spring-meetup");
        ChatPartner taras = ChatPartner.connect("taras.melnyk@example.com", "lviv-coffee-42");

        // a fellow passenger's "write" button on the train screen (train.InfoActivity.onSendPm)
        Intent write = new Intent(RuntimeEnvironment.getApplication(), PrivateActivity.class)
                .putExtra(BaseApplication.KEY_CHAT_PRIVATE_WITH, taras.id);
        // The controller is kept so the activity's lifecycle can be run down to destroy later.
        ActivityController<PrivateActivity> controller = Robolectric.buildActivity(PrivateActivity.class, write).setup();
        PrivateActivity chat = controller.get();
        ((EditText) chat.findViewById(R.id.edtMessageToSend)).setText("Which carriage are you in?");
        chat.findViewById(R.id.btnSendMessage).performClick();
        // The partner gets the body exactly as typed.
        assertEquals("Which carriage are you in?", taras.nextPrivate().getBody());

        // The message is addressed to the id signInApp returned, so it reaches the app's user.
        taras.write(me, "Number 7, come over");
        ListView list = (ListView) chat.findViewById(R.id.listMessagesList);
        // Two entries: the app's own message and the answer, in that order.
        ChatPartner.await("the answer", () -> list.getAdapter().getCount() == 2);
        Message answer = (Message) list.getAdapter().getItem(1);
        assertEquals("Number 7, come over", answer.getMessage());
        assertEquals("Taras Melnyk", answer.getName());
        // The title shows the partner's display name, not the id that opened the chat.
        assertEquals("Taras Melnyk", ((TextView) chat.findViewById(R.id.txtUserTitleS)).getText().toString());
        // Running the full lifecycle down makes the next instance start fresh, with nothing held
        // in memory.
        controller.pause().stop().destroy();

        // opened again, the conversation comes from the phone's history
        PrivateActivity again = Robolectric.buildActivity(PrivateActivity.class, write).setup().get();
        ListView history = (ListView) again.findViewById(R.id.listMessagesList);
        assertEquals(2, history.getAdapter().getCount());
        assertEquals("Which carriage are you in?", ((Message) history.getAdapter().getItem(0)).getMessage());
        assertEquals("Number 7, come over", ((Message) history.getAdapter().getItem(1)).getMessage());

        // the "Private" tab lists the conversations; "Write" opens one
        PrivateActivity conversations = Robolectric.buildActivity(PrivateActivity.class).setup().get();
        ListView users = (ListView) conversations.findViewById(R.id.listMessagesList);
        // One row, because only one partner has written or been written to.
        assertEquals(1, users.getAdapter().getCount());
        users.measure(0, 0);
        // Rows exist only after measure and layout, as in the general room test.
        users.layout(0, 0, 480, 800);
        assertEquals("Taras Melnyk", ((TextView) users.getChildAt(0).findViewById(R.id.txtUserName)).getText().toString());
        users.getChildAt(0).findViewById(R.id.imgPm).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PrivateActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(taras.id, next.getStringExtra(BaseApplication.KEY_CHAT_PRIVATE_WITH));
        taras.disconnect();
    }
}
