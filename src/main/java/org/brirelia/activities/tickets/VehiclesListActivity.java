/*
 * Lists the vehicles of one train, split by vehicle class, and opens VehicleActivity for the
 * vehicle the user taps. onCreate reads the trip from the intent, fills the header, starts
 * ReceiveAndPopulateScreenTask and hides every class tab. When a Train arrives, initTabs shows a
 * tab with its free-seat count for each class present and selects one, then
 * populateVehicleListView lists that class's vehicles. The tabs' clickable flags are the shared
 * state: activeTab leaves only the chosen tab non-clickable, and getActiveTab reads this back to
 * pick the class to list. Each onTab handler moves the selection and lists the vehicles again.
 */
package org.brirelia.activities.tickets;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;

import java.util.ArrayList;
import java.util.Map;

import org.brirelia.BaseApplication;
import org.brirelia.R;
import org.brirelia.activities.TabGroupActivity;
import org.brirelia.tickets.Vehicle;
import org.brirelia.tickets.VehicleListAdapter;
import org.brirelia.train.Train;

/**
 * A tickets booking screen. Shows the vehicles of the selected train, grouped
 * into tabs by vehicle class.
 */
public class VehiclesListActivity extends BaseActivity {

	private String mFrom;
	private String mTo;
	private int mFriendsCount;
	private int mTotalPeople;
	private String mTrainNumber;
	private String mTrainDate;
	private String mDepartStation;
	private String mArriveStation;
	/**
	 * Set only when the fetch succeeds, and null until then.
	 */
	private Train mCurrentTrain;

	/**
	 * Replaced with a new adapter on every tab change.
	 */
	private VehicleListAdapter mVehicleListAdapter;
	private ListView mVehicleList;

	private Button mTabFirstClass;
	private Button mTabSecondClass;
	private Button mTabThirdClass;
	private Button mTabReservedFirstClass;
	private Button mTabReservedSecondClass;
	private Button mTabReservedThirdClass;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tickets_vehicles_list);
		// Without extras there is no train to query, so the screen leaves straight away.
		if (getIntent().getExtras() != null) {
			mTrainDate = getIntent().getExtras().getString("key_date_key");
			mTrainNumber = getIntent().getExtras().getString("key_train_number");
			mDepartStation = getIntent().getExtras().getString("key_depart_station");
			mArriveStation = getIntent().getExtras().getString("key_arrive_station");
			mFrom = getIntent().getExtras().getString("key_city_from");
			mTo = getIntent().getExtras().getString("key_city_to");
			mFriendsCount = getIntent().getExtras().getInt("key_friends_count");
			mTotalPeople = getIntent().getExtras().getInt("key_total_peoples");

			populateHeader();
			// get data for current Train
			new ReceiveAndPopulateScreenTask(mTrainDate, mTrainNumber, mDepartStation,
					mArriveStation).execute();

			mTabFirstClass = (Button) findViewById(R.id.tabFirstClass);
			mTabSecondClass = (Button) findViewById(R.id.tabSecondClass);
			mTabThirdClass = (Button) findViewById(R.id.tabThirdClass);
			mTabReservedFirstClass = (Button) findViewById(R.id.tabReservedFirstClass);
			mTabReservedSecondClass = (Button) findViewById(R.id.tabReservedSecondClass);
			mTabReservedThirdClass = (Button) findViewById(R.id.tabReservedThirdClass);

			mVehicleList = (ListView) findViewById(R.id.vehicleList);
			mVehicleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(final AdapterView<?> arg0, final View view, final int position, final long arg3) {
					// Vehicle id, number and ticket price are read from tags on the row's
					// vehicleView rather than from the adapter's data.
					String vehicleId = view.findViewById(R.id.vehicleView).getTag(R.id.key_vehicle_id).toString();
					String vehicleNumber = view.findViewById(R.id.vehicleView).getTag(R.id.key_vehicle_number_id).toString();
					String ticketCoast = view.findViewById(R.id.vehicleView).getTag(R.id.key_vehicle_ticket_coast_id).toString();
					Intent intent = new Intent(VehiclesListActivity.this, VehicleActivity.class);
					// Rows exist only after populateVehicleListView, which runs after
					// mCurrentTrain is set, so mCurrentTrain is not null here.
					intent.putExtra("key_tickets_session_id", mCurrentTrain.getTicketsSessionId());
					intent.putExtra("key_vehicle_id", vehicleId);
					intent.putExtra("key_vehicle_number", vehicleNumber);
					intent.putExtra("key_vehicle_ticket_coast", ticketCoast);
					intent.putExtra("key_train_number", mTrainNumber);
					intent.putExtra("key_city_from", mFrom);
					intent.putExtra("key_city_to", mTo);
					intent.putExtra("key_friends_count", mFriendsCount);
					intent.putExtra("key_total_peoples", mTotalPeople);
					// Departure and arrival times are forwarded from this screen's own intent, and
					// are 0 when absent.
					intent.putExtra("key_depart_time", getIntent().getLongExtra("key_depart_time",0L));
					intent.putExtra("key_arrive_time", getIntent().getLongExtra("key_arrive_time",0L));
					
					TabGroupActivity parentActivity = ((TabGroupActivity) getParent());
					// Started through the tab group so that VehicleActivity opens inside the same
					// tab.
					parentActivity.startChildActivity(VehicleActivity.class.getName(), intent);
				}
			});
			// This runs before the task's onPostExecute, which is posted to the UI thread and
			// cannot run until onCreate returns. This ordering keeps hideAllTabs from undoing the
			// tabs that initTabs shows.
			hideAllTabs();
		} else {
			onBackPressed();
			finish();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	/**
	 * Receives the data for the selected Train using accepted initial
	 * parameters
	 */
	private class ReceiveAndPopulateScreenTask extends AsyncTask<Void, Void, Train> {

		private String trainDate;
		private String trainNumber;
		private String departStation;
		private String arriveStation;

		private ProgressDialog progressDialog;

		public ReceiveAndPopulateScreenTask(final String trainDate, final String trainNumber, final String departStation, final String arriveStation) {
			this.trainDate = trainDate;
			this.trainNumber = trainNumber;
			this.departStation = departStation;
			this.arriveStation = arriveStation;
		}

		@Override
		protected void onPreExecute() {
			// The dialog is attached to getParent(), the hosting TabGroupActivity, because this
			// screen runs as a child inside it.
			progressDialog = ProgressDialog.show(getParent(), "", getString(R.string.loading));
			progressDialog.setCancelable(true);
		}

		@Override
		protected Train doInBackground(final Void... ids) {
			// Runs on a background thread; a null result makes onPostExecute close the screen.
			return BaseApplication.poster.getTrainVehiclesByClass(trainNumber, trainDate, departStation, arriveStation);
		}

		@Override
		protected void onPostExecute(final Train train) {
			// With no train data there is nothing to choose from, so the dialog is dismissed and
			// the screen is left.
			if (train == null) {
				Toast.makeText(VehiclesListActivity.this, getResources().getString(R.string.tickets_no_free), Toast.LENGTH_SHORT).show();
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				onBackPressed();
				finish();
			} else {
				mCurrentTrain = train;

				// The tabs must be set up first, because populateVehicleListView asks getActiveTab
				// which class to show.
				initTabs(train.getVehicleClassSeats());			
				populateVehicleListView();

				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}

		}

	}

	/**
	 * Shows a tab for each available vehicle class with its count of free
	 * seats
	 * 
	 * @param vehicleClasses - free seats count per vehicle class
	 */
	private void initTabs(final Map<Train.VehicleClassEnum, Integer> vehicleClasses) {

		// Classes are checked from COMFORTABLE up to FIRST, and each class present calls
		// activeTab, so the last one found stays active. For example, with RESERVED=12 and
		// THIRD=40 the reserved-first tab and the third tab are both shown, the third tab ends up
		// active, and its text becomes its label plus "\n40 " and the free label. An empty map
		// shows no tab and leaves none active. The counts are appended to the button's current
		// text.
		String freeLabel = getResources().getString(R.string.tickets_vehicle_free);
		if (vehicleClasses.containsKey(Train.VehicleClassEnum.COMFORTABLE)) {
			showTab(mTabReservedThirdClass.getId());
			activeTab(mTabReservedThirdClass.getId());
			int seatsCount = vehicleClasses.get(Train.VehicleClassEnum.COMFORTABLE);
			mTabReservedThirdClass.setText(mTabReservedThirdClass.getText().toString() + "\n" + seatsCount + " " + freeLabel);
		}

		if (vehicleClasses.containsKey(Train.VehicleClassEnum.NON_RESERVED)) {
			showTab(mTabReservedSecondClass.getId());
			activeTab(mTabReservedSecondClass.getId());
			int seatsCount = vehicleClasses.get(Train.VehicleClassEnum.NON_RESERVED);
			mTabReservedSecondClass.setText(mTabReservedSecondClass.getText()
					.toString() + "\n" + seatsCount + " " + freeLabel);
		}

		if (vehicleClasses.containsKey(Train.VehicleClassEnum.RESERVED)) {
			showTab(mTabReservedFirstClass.getId());
			activeTab(mTabReservedFirstClass.getId());
			int seatsCount = vehicleClasses.get(Train.VehicleClassEnum.RESERVED);
			mTabReservedFirstClass.setText(mTabReservedFirstClass.getText().toString() + "\n" + seatsCount + " " + freeLabel);
		}

		if (vehicleClasses.containsKey(Train.VehicleClassEnum.THIRD)) {
			showTab(mTabThirdClass.getId());
			activeTab(mTabThirdClass.getId());
			int seatsCount = vehicleClasses.get(Train.VehicleClassEnum.THIRD);
			mTabThirdClass.setText(mTabThirdClass.getText().toString() + "\n" + seatsCount + " " + freeLabel);
		}

		if (vehicleClasses.containsKey(Train.VehicleClassEnum.SECOND)) {
			showTab(mTabSecondClass.getId());
			activeTab(mTabSecondClass.getId());
			int seatsCount = vehicleClasses.get(Train.VehicleClassEnum.SECOND);
			mTabSecondClass.setText(mTabSecondClass.getText().toString() + "\n" + seatsCount + " " + freeLabel);
		}

		if (vehicleClasses.containsKey(Train.VehicleClassEnum.FIRST)) {
			showTab(mTabFirstClass.getId());
			activeTab(mTabFirstClass.getId());
			int seatsCount = vehicleClasses.get(Train.VehicleClassEnum.FIRST);
			mTabFirstClass.setText(mTabFirstClass.getText().toString() + "\n" + seatsCount + " " + freeLabel);
		}

	}

	/**
	 * Shows the vehicles of the class selected by the active tab
	 */
	private void populateVehicleListView() {
		// getActiveTab yields null when no tab is active, and that null is passed on as is.
		ArrayList<Vehicle> vehicleClasses = mCurrentTrain.getVehicleByClass(getActiveTab());
		mVehicleListAdapter = new VehicleListAdapter(this,
				R.layout.item_list_vehicle, vehicleClasses);

		mVehicleList.setAdapter(mVehicleListAdapter);
	}

	private void populateHeader() {
		((TextView) findViewById(R.id.textViewItemTrainCountFriends)).setText(""
				+ mFriendsCount);
		((TextView) findViewById(R.id.textViewItemTrainCountTotal)).setText(""
				+ mTotalPeople);
		((TextView) findViewById(R.id.txtTrainName)).setText(mFrom + " - "
				+ mTo);
		((TextView) findViewById(R.id.txtTrainNumber)).setText(mTrainNumber);
	}

	/**
	 * Makes tab to be visible
	 * 
	 * @param tabId - identifier of the tab
	 */
	private void showTab(final int tabId) {
		// Looks the view up by id, so any of the six tab buttons can be passed in.
		findViewById(tabId).setVisibility(View.VISIBLE);
	}

	/**
	 * Makes all known tabs to be gone.
	 */
	private void hideAllTabs() {
		// GONE rather than INVISIBLE, so the hidden tabs take up no room in the layout.
		mTabFirstClass.setVisibility(View.GONE);
		mTabSecondClass.setVisibility(View.GONE);
		mTabThirdClass.setVisibility(View.GONE);
		mTabReservedFirstClass.setVisibility(View.GONE);
		mTabReservedSecondClass.setVisibility(View.GONE);
		mTabReservedThirdClass.setVisibility(View.GONE);
	}

	/**
	 * Activate current tab (pointed by tabId). Resets the "selected" state of
	 * all known tabs and activates the given tab.
	 * 
	 * @param tabId - id of the tab that should be activated
	 */
	private void activeTab(final int tabId) {
		// reset all tabs to the not-selected state and making them clickable
		mTabFirstClass.setSelected(false);
		mTabSecondClass.setSelected(false);
		mTabThirdClass.setSelected(false);
		mTabReservedFirstClass.setSelected(false);
		mTabReservedSecondClass.setSelected(false);
		mTabReservedThirdClass.setSelected(false);

		// Every tab, hidden ones included, becomes clickable again, so afterwards only the tab
		// below is non-clickable.
		mTabFirstClass.setClickable(true);
		mTabSecondClass.setClickable(true);
		mTabThirdClass.setClickable(true);
		mTabReservedFirstClass.setClickable(true);
		mTabReservedSecondClass.setClickable(true);
		mTabReservedThirdClass.setClickable(true);

		// The following setClickable(false) is what getActiveTab relies on to find this tab.
		findViewById(tabId).setSelected(true);
		// deactivating the selected Tab, so it can not be clicked again.
		findViewById(tabId).setClickable(false);
	}

	/**
	 * Get the type of vehicle that currently is viewed by the user. checks what
	 * tab is not clickable, which indicates the current tab. If all of the tabs
	 * ARE clickable - returns null
	 * 
	 * @return a type of currently selected vehicle class (TAB is on that screen
	 *         is currently selected)
	 */
	private Train.VehicleClassEnum getActiveTab() {
		// Tabs are tested in the order FIRST, SECOND, THIRD, RESERVED, NON_RESERVED, COMFORTABLE.
		// The reserved first, second and third tabs map to RESERVED, NON_RESERVED and COMFORTABLE,
		// matching initTabs.
		return (!mTabFirstClass.isClickable() ? Train.VehicleClassEnum.FIRST : (!mTabSecondClass.isClickable() ? Train.VehicleClassEnum.SECOND : (!mTabThirdClass.isClickable() ? Train.VehicleClassEnum.THIRD : (!mTabReservedFirstClass.isClickable() ? Train.VehicleClassEnum.RESERVED : (!mTabReservedSecondClass.isClickable() ? Train.VehicleClassEnum.NON_RESERVED : (!mTabReservedThirdClass.isClickable() ? Train.VehicleClassEnum.COMFORTABLE : null))))));
	}

	/**
	 * Each tab handler makes the tapped view the active tab and lists its class. A tap on the
	 * already active tab never arrives, because that tab is not clickable.
	 */
	public void onTabFirstClass(final View v) {
		activeTab(v.getId());
		populateVehicleListView();
	}

	public void onTabSecondClass(final View v) {
		activeTab(v.getId());
		populateVehicleListView();
	}

	public void onTabThirdClass(final View v) {
		activeTab(v.getId());
		populateVehicleListView();
	}

	public void onTabReservedFirstClass(final View v) {
		activeTab(v.getId());
		populateVehicleListView();
	}

	public void onTabReservedSecondClass(final View v) {
		activeTab(v.getId());
		populateVehicleListView();
	}

	/**
	 * Same pattern for the tab that holds COMFORTABLE vehicles.
	 */
	public void onTabReservedThirdClass(final View v) {
		activeTab(v.getId());
		populateVehicleListView();
	}

}
