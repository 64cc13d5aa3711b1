/*
 * Checks that the report screen lists the reports it gets from the BackendServer and that tapping
 * the first row's play button prepares and starts that row's track. The shadow media player is
 * given the track's info before the activity is built, so the player already knows the track when
 * the click happens. After the click, the main looper is idled so the player's prepare and start
 * callbacks run before the shown length is read.
 */
package org.brirelia.activities.report;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.brirelia.AppStart;
import org.brirelia.MainScreen;
import org.brirelia.R;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import standin.BackendServer;

/** The company's audio reports (drawer code 18, BaseMainActivity.openReport): list and play. */
@RunWith(RobolectricTestRunner.class)
public class ReportActivityTest {

    /**
     * This must equal the data source the app hands the player for the first report, because
     * ShadowMediaPlayer looks media info up by that exact source. With any other value the track
     * never becomes prepared.
     */
    private static final String OPENING = "https://api2.eventhub.example/media/reports/spring-opening.mp3";

    @BeforeClass
    public static void backend() {
        // This is started once for the class, before any test builds an activity that talks to it.
        BackendServer.start();
    }

    @Test
    public void reportsAreListedAndATapPlaysTheTrack() throws Exception {
        // the device's player: the track lasts 1:35 and is ready at once
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(OPENING), new ShadowMediaPlayer.MediaInfo(95000, 0));
        MainScreen.authenticate("olena.kovalenko@example.com", "spring-meetup");
        ReportActivity reports = Robolectric.buildActivity(ReportActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ReportActivity.class)).setup().get();
        AppStart.settle();
        // This is read after AppStart.settle, so the adapter already holds the rows it fetched and
        // row 0 has been laid out as a child view.
        RecyclerView list = (RecyclerView) reports.findViewById(R.id.rvReports);
        assertEquals(2, list.getAdapter().getItemCount());
        View first = list.getChildAt(0);
        assertEquals("Spring meetup: opening talk", ((TextView) first.findViewById(R.id.name_track)).getText().toString());

        first.findViewById(R.id.play_audio_button).performClick();
        // Idling runs the player's queued prepare and start. The 95000 ms duration then shows as
        // 95 s, which is 1 min 35 s, hence "1:35".
        shadowOf(Looper.getMainLooper()).idle();
        // prepared and started: its length is shown
        assertEquals("1:35", ((TextView) first.findViewById(R.id.duration_text)).getText().toString());
    }
}
