/*
 * Title-less dialog whose window is a ListView of five labels: about, invite friends, send
 * feedback, rate, tutorial. Tapping an item only logs its position under TAG at error level; no
 * action follows. The content is built in the constructor, so it exists before show is called.
 */
package org.brirelia.activities;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.brirelia.R;

public class InfoDialog extends Dialog {
	protected static final String TAG = InfoDialog.class.getName();

	public InfoDialog(Context context) {
		super(context);
		// requestWindowFeature must run before initView calls setContentView, since the framework
		// rejects feature requests once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		initView();
	}

	private void initView() {
		ListView listView = new ListView(getContext());

		// FILL_PARENT is the older name for MATCH_PARENT, so the list fills the dialog in both
		// directions.
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		listView.setLayoutParams(lp);

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), android.R.layout.select_dialog_item, getItems());
		listView.setAdapter(adapter);
		setContentView(listView);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adaoter, View view, int position, long id) {
				Log.e(TAG, "position : " + position);
			}
		});
	}

	/**
	 * Gives the same labels in the same order as HomeActivity's menu list.
	 */
	private List<String> getItems() {
		List<String> result = new ArrayList<String>();

		result.add(getContext().getString(R.string.about_us));
		result.add(getContext().getString(R.string.invite_friends));
		result.add(getContext().getString(R.string.send_feedback));
		result.add(getContext().getString(R.string.rate_us));
		result.add(getContext().getString(R.string.tutorial));

		return result;
	}
}
