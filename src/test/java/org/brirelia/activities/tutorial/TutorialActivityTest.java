/*
 * Builds the tutorial screen with Robolectric's full setup and checks that this build skips it.
 * The next activity started is sign-in, the tutorial is finishing, its pager adapter is empty, and
 * the title and first bubble indicator are hidden.
 */
package org.brirelia.activities.tutorial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.brirelia.BuildConfig;
import org.brirelia.R;
import org.brirelia.activities.logic.LoginFragmentActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The tutorial. This build is the AIESEC flavour (R.string.app_flavor, BuildConfig.FLAVOR),
 * whose tutorial has no pages: it hands over to sign-in at once and hides its title and bubbles.
 */
@RunWith(RobolectricTestRunner.class)
public class TutorialActivityTest {

    @Test
    public void aiesecFlavourGoesStraightToSignIn() {
        // Checked first so that a run under another flavour fails here, not on the tutorial
        // assertions below, which depend on this flavour.
        assertEquals("AIESEC", BuildConfig.FLAVOR);
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class).setup().get();

        // getNextStartedActivity returns null if the screen started nothing, and that would fail
        // the next line.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginFragmentActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(tutorial.isFinishing());
        assertEquals(0, ((ViewPager) tutorial.findViewById(R.id.tutorialPager)).getAdapter().getCount());
        assertEquals(View.GONE, tutorial.findViewById(R.id.title).getVisibility());
        assertEquals(View.GONE, tutorial.findViewById(R.id.bubbleIndicator1).getVisibility());
    }
}
