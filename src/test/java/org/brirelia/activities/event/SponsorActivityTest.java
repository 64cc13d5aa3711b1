/*
 * Checks the sponsor grid. After EventScreen opens the event, its sponsors cell starts
 * SponsorActivity, whose RecyclerView mixes category header rows with sponsor rows. The test lays
 * the grid out and reads the headers at the positions they must hold. It then taps one sponsor's
 * image and builds SponsorDetailActivity from the Intent that tap started, reading its name,
 * category and link fields.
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
import org.brirelia.R;
import org.brirelia.activities.event.fragment.EventScreen;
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
 * The event grid's "sponsor" opens SponsorActivity: the sponsors the event screen stored, in a
 * grid with a header per category; a tap opens the sponsor (SponsorDetailActivity).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class SponsorActivityTest {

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
    public void gridByCategoryOpensTheSponsor() throws Exception {
        screen = EventScreen.open("Kyiv Tech Summit 2027");
        SponsorActivity activity = Robolectric.buildActivity(SponsorActivity.class, screen.tap("Sponsors")).setup().get();

        // Measure and layout create the view holders for all five positions. Without them,
        // findViewHolderForAdapterPosition would return null.
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.temp_recycler_view_list);
        grid.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1400, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 400, 1400);
        // headers and sponsors: General partners, DataForge, Lvivtech, Media partners, Blue Harbour
        assertEquals(5, grid.getAdapter().getItemCount());
        List<String> headers = new ArrayList<>();
        // Each category's header comes before its sponsors: header, two sponsors, header, one
        // sponsor. That puts the two headers at positions 0 and 3.
        for (int i : new int[]{0, 3}) {
            headers.add(((TextView) grid.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.section_text))
                    .getText().toString());
        }
        assertEquals(Arrays.asList("General partners", "Media partners"), headers);

        // Position 2 is the second sponsor under the first header. The click goes to its
        // sponsorImage view, not to the row.
        grid.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.sponsorImage).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SponsorDetailActivity.class.getName(), next.getComponent().getClassName());

        // The detail screen is built from the captured Intent, so the name, category and link
        // checked below are the ones that screen derives from the tap on position 2.
        SponsorDetailActivity detail = Robolectric.buildActivity(SponsorDetailActivity.class, next).setup().get();
        assertEquals("Lvivtech", text(detail, R.id.sponsorNameTv));
        assertEquals("General partners", text(detail, R.id.sponsorCategoryTv));
        assertEquals("https://lvivtech.example", text(detail, R.id.sponsorLinkTv));
        AppStart.settle();
    }

    /**
     * Reads a TextView of a whole activity by id. A missing or mistyped view fails the test with
     * an exception.
     */
    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
