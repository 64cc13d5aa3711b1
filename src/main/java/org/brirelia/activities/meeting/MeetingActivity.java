/*
 * An empty FragmentActivity that adds no behaviour of its own.
 */
package org.brirelia.activities.meeting;

import android.support.v4.app.FragmentActivity;

public class MeetingActivity extends FragmentActivity {
}
