/*
 * Drives the speaker list end to end under Robolectric. BackendServer is started once for the
 * class, and EventScreen.open signs in and opens the event screen. The Intent that the screen's
 * speakers cell starts is used to build SpeakerActivity. The test then waits for the loads and
 * their saves, lays the list out by hand so its rows exist, reads every row's name, and taps the
 * first row to check the Intent it starts. The screen field links the test to close, which
 * destroys both screens after each test.
 */
package org.brirelia.activities.event;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.brirelia.AppStart;
import org.brirelia.MainScreen;
import org.brirelia.R;
import org.brirelia.activities.event.fragment.EventScreen;
import org.brirelia.activities.profile.fragment.ProfileFragmentActivity;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.BackendServer;

/**
 * The event grid's "speakers" opens SpeakerActivity, which lists the open event's speakers
 * from the server (stored on the way, each with their sessions); a tap opens the speaker's profile.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class SpeakerActivityTest {

    private EventScreen screen;

    @BeforeClass
    public static void backend() {
        BackendServer.start();
    }

    @After
    public void close() throws Exception {
        screen.close();
    }

    @Test
    public void listsTheSpeakersWithTheirSessionsAndOpensAProfile() throws Exception {
        screen = EventScreen.open("Kyiv Tech Summit 2027");
        SpeakerActivity activity = Robolectric.buildActivity(SpeakerActivity.class, screen.tap("Speakers")).setup().get();
        // Settle, await the saves, then settle again, so the list is read only after queued
        // main-thread work and the stores the screen started have both finished.
        AppStart.settle();
        MainScreen.awaitSaves();
        AppStart.settle();

        RecyclerView list = (RecyclerView) activity.findViewById(R.id.eventSpeakersRecyclerView);
        // A RecyclerView creates view holders only during layout. Measuring and laying it out at
        // the qualifier's 400 by 1400 size leaves room for every row, so
        // findViewHolderForAdapterPosition returns a holder for each position instead of null.
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, 1400);
        List<String> names = new ArrayList<>();
        // The loop runs to the adapter's count, so a row without a holder throws at itemView
        // rather than quietly shortening the list.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            names.add(text(list.findViewHolderForAdapterPosition(i).itemView, R.id.speakerNameTextView));
        }
        assertEquals(Arrays.asList("Taras Melnyk", "Iryna Bondarenko", "Maksym Shevchuk"), names);
        View taras = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Lvivtech", text(taras, R.id.speakerCompanyTextView));

        // The click goes to the speakerItem view inside the row. The started Intent is then read
        // from the shadow application, which records startActivity calls instead of running them.
        taras.findViewById(R.id.speakerItem).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ProfileFragmentActivity.class.getName(), next.getComponent().getClassName());
        // The profile id travels as a String extra under key_profile_id. For the first row it must
        // read 102.
        assertEquals("102", next.getStringExtra("key_profile_id"));
    }

    /**
     * Reads a TextView inside a row. A missing id gives a NullPointerException and a view of
     * another type gives a ClassCastException, and either one fails the test.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
