/*
 * Fragment activity whose only work is to show the map_framgent layout as its content.
 */
package org.brirelia.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import org.brirelia.R;

public class TestMapAc extends FragmentActivity {
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.map_framgent);
	}
}
