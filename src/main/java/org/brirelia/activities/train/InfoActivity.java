/*
 * Shows one train trip whose date, number and stations arrive as intent extras. Background tasks
 * call BaseApplication.poster to fetch the train info, the passenger list and free-seat
 * availability, then fill the layout. ReceiveAndPopulateScreenTask stores its result in
 * mCurrentTrain, which the button handlers and later tasks rely on, so most handlers return early
 * while it is still null. Flipping the check-in toggle runs CheckInOutTask, and a success re-runs
 * the seat and passenger queries. Dialogs and child screens go through the parent TabGroupActivity
 * returned by getParent().
 */
package org.brirelia.activities.train;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

import org.brirelia.BaseApplication;
import org.brirelia.Checkin;
import org.brirelia.R;
import org.brirelia.UserPreferences;
import org.brirelia.Utils;
import org.brirelia.activities.TabGroupActivity;
import org.brirelia.activities.chat.PrivateActivity;
import org.brirelia.activities.event.fragment.entity.Event;
import org.brirelia.activities.tickets.VehiclesListActivity;
import org.brirelia.domain.Passenger;
import org.brirelia.event.EventListAdapter;
import org.brirelia.model.Model;
import org.brirelia.profile.model.ProfileProxy;
import org.brirelia.tickets.Ticket;
import org.brirelia.train.PassengerAdapter;
import org.brirelia.train.Train;
import org.brirelia.utils.L;

/**
 * Extends BaseActivity, which supplies the mDatabaseManager field used here to read and write
 * locally stored check-ins.
 */
public class InfoActivity extends BaseActivity {

	/**
	 * Raw intent extras, kept so FreeTicketsTask, UsersListTask and goToBuyTickets query with the
	 * same keys the screen was opened with.
	 */
	private String       mTrainDate;
	private String       mTrainNumber;
	private String       mDepartStation;
	private String       mArriveStation;
	/**
	 * Stays null until ReceiveAndPopulateScreenTask gets a non-null Train; onBuyTickets,
	 * onShowTripTarget and onTrainShareButton check for null before using it.
	 */
	private Train        mCurrentTrain;

	private PassengerAdapter mUsersListAdapter;
	/**
	 * Mirrors tbCheckin: the toggle's listener copies every checked change onto this checkbox.
	 */
	private CheckBox         mChCheckin;
	private ListView         mUsersList;

	private ToggleButton     tbCheckin;

	private RadioGroup       mRgCategory1;
	private RadioGroup       mRgCategory2;
	private ListView         mEventsList;
	private EventListAdapter mEventListAdapter;
	private TextView         txtEventsUnavailable;
	private Dialog           mTripTargetDialog;
	/**
	 * True only while populateScreen sets the check-in state from server data, so the toggle
	 * listener doesn't send a check-in or check-out for a state that was only loaded.
	 */
	private boolean          mPopulating;

	/**
	 * Classifies a train against the current clock; getTrainType produces it.
	 */
	public enum TrainType{
		PAST,
		CURRENT,
		FUTURE
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_train_info);
		
		mUsersList  = (ListView) findViewById(R.id.listViewTrains);
		mChCheckin  = (CheckBox) findViewById(R.id.chCheckin);
		tbCheckin   = (ToggleButton) findViewById(R.id.chCheckinTButton);

		// The checkbox is synced before the mPopulating test, so it matches the toggle even during
		// programmatic updates. Checking sends a check-in and unchecking sends a check-out, each
		// after an analytics event.
		tbCheckin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				mChCheckin.setChecked(isChecked);
				if (mPopulating) {
					return;
				}
				if(isChecked) {
					//GA
					String gaTrackingId = getResources().getString(R.string.ga_trackingId);
					Tracker t = GoogleAnalytics.getInstance(InfoActivity.this).newTracker(gaTrackingId);
					t.setScreenName("EventUserListActivity");
					t.send(new HitBuilders.EventBuilder()
					.setCategory("ui_action")
					.setAction("button_press")
					.setLabel("check_from_train")
					.build());
					//Send data
					new CheckInOutTask(true, mCurrentTrain).execute();
				} else {
					//GA
					String gaTrackingId = getResources().getString(R.string.ga_trackingId);
					Tracker t = GoogleAnalytics.getInstance(InfoActivity.this).newTracker(gaTrackingId);
					t.setScreenName("EventUserListActivity");
					t.send(new HitBuilders.EventBuilder()
					.setCategory("ui_action")
					.setAction("button_press")
					.setLabel("checkin_on_train")
					.build());
					//Send data
					new CheckInOutTask(false, mCurrentTrain).execute();
				}
			}
		});
			
		// Without extras there is no train to query, so the screen closes itself at once.
		if (getIntent().getExtras() != null) {
			mTrainDate     = getIntent().getExtras().getString("key_date_key");
			mTrainNumber   = getIntent().getExtras().getString("key_train_number");
			mDepartStation = getIntent().getExtras().getString("key_depart_station");
			mArriveStation = getIntent().getExtras().getString("key_arrive_station");
			
			// Train info and passengers load at the same time because neither needs the other. The
			// seat query waits for train info, because its result is written into mCurrentTrain.
			new ReceiveAndPopulateScreenTask(mTrainDate, mTrainNumber, mDepartStation, mArriveStation).execute();
			new UsersListTask(mTrainDate, mTrainNumber, 100, 0).execute();
		} else {
			onBackPressed();
			finish();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Reports activity start and stop so analytics can track the screen automatically.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

	/**
	 * If both times are before now the result is PAST, and if both are after now it is FUTURE.
	 * Anything else is CURRENT, which covers a trip under way and a time exactly equal to now.
	 * Example: departs 10:00, arrives 14:00, now 12:00 gives CURRENT.
	 */
	private TrainType getTrainType(Train train) {
		long currentTime = System.currentTimeMillis();
		long departTime  = train.getDepartTime();
		long arriveTime  = train.getArriveTime();
	    if (departTime < currentTime && arriveTime < currentTime) {
	    	return TrainType.PAST;
	    } else if (departTime > currentTime && arriveTime > currentTime) {
	    	return TrainType.FUTURE;
	    } else {
	    	return TrainType.CURRENT;
	    }
	}

	/**
	 * Runs on the main thread from ReceiveAndPopulateScreenTask. It fills the number and route
	 * labels, the check-in state, the formatted departure and arrival, and the trip progress bar.
	 */
	private void populateScreen(Train train) {
		((TextView) findViewById(R.id.textViewTrainNumber)).setText(train.getNumber());
		((TextView) findViewById(R.id.textViewTrainName)).setText(train.getFrom() + " - " + train.getTo());
		
		// Setting the toggle below fires its listener; the flag makes that listener return after
		// syncing the checkbox, so no network task starts.
		mPopulating = true;
		// A positive check-in id means the user is already checked in on this train.
		if (train.getCheckinId() > 0) {
			mChCheckin.setChecked(true);
			tbCheckin.setChecked(true);
		} else {
			mChCheckin.setChecked(false);
			tbCheckin.setChecked(false);
		}
		mPopulating = false;
		
		Time depart = new Time();
		depart.set(train.getDepartTime());
		
		L.d(train.toString());
		
		// The checkin_address resource takes the station, the date as day.month.year and the time
		// as hours:minutes, and is rendered as HTML.
		String departAddress = String.format(getResources().getString(R.string.checkin_address), train.getDepartStation(), depart.format("%d.%m.%Y"), depart.format("%H:%M"));
		((TextView) findViewById(R.id.textViewItemTrainDepart)).setText(Html.fromHtml(departAddress));
		
		Time arrive = new Time();
		arrive.set(train.getArriveTime());
		
		String arriveAddress = String.format(getResources().getString(R.string.checkin_address), train.getArriveStation(), arrive.format("%d.%m.%Y"), arrive.format("%H:%M"));
		((TextView) findViewById(R.id.textViewItemTrainArrive)).setText(Html.fromHtml(arriveAddress));

        // Progress is elapsed time over trip length, as a percentage. Doubles keep the fraction
        // from truncating to zero before the multiply. Example: departs 10:00, arrives 14:00, now
        // 11:00 gives 1h / 4h * 100 = 25. The value is negative before departure and above 100
        // after arrival.
        double currentTime = System.currentTimeMillis();
        double departTime  = train.getDepartTime();
        double arriveTime  = train.getArriveTime();
        double  tripTime      = arriveTime - departTime;
        double  timeInTrip    = currentTime - departTime;
        int     persentage    = (int)(timeInTrip / tripTime * 100);
	    SeekBar seekBarTrip = (SeekBar) findViewById(R.id.seekBarTrip);
	    seekBarTrip.setProgress(persentage);
	    // Disabled so the bar only shows progress and the user can't drag it.
	    seekBarTrip.setEnabled(false);
	    seekBarTrip.setMax(99);
	}

	/**
	 * The clicked view's tag supplies the value passed as the private-chat partner.
	 */
	public void onSendPm(View v) {
		Intent intent = new Intent(this, PrivateActivity.class);
		intent.putExtra("key_chat_private_with", v.getTag().toString());
		startActivity(intent);
	}
	
	/**
	 * The analytics event goes out even before train info has loaded. Availability comes from
	 * mCurrentTrain, which FreeTicketsTask updates. An unregistered user sees the registration
	 * dialog, and a successful registration then calls goToBuyTickets itself.
	 */
	public void onBuyTickets(View v) {
		//GA
		String gaTrackingId = getResources().getString(R.string.ga_trackingId);
		Tracker t = GoogleAnalytics.getInstance(this).newTracker(gaTrackingId);
		t.setScreenName("EventUserListActivity");
		t.send(new HitBuilders.EventBuilder()
		.setCategory("ui_action")
		.setAction("button_press")
		.setLabel("want_to_buy_tickets")
		.build());
		if (mCurrentTrain == null) {
			return;
		}
		if (!mCurrentTrain.hasFreeTickets()) {
			Toast.makeText(this, getResources().getString(R.string.tickets_no_free), Toast.LENGTH_SHORT).show();
		} else {
			if (UserPreferences.isRegisteredForTickets()) {
				goToBuyTickets();
			} else {
				showTicketRegistrationDialog();
			}
		}
	}

	/**
	 * Builds a new dialog on every call and stores the dialog, both radio groups, the list and the
	 * empty label in fields. The category listeners, searchEvents and SearchEventsListTask read
	 * those fields, so they work only after this has run.
	 */
	public void onShowTripTarget(View v) {
		//GA
		String gaTrackingId = getResources().getString(R.string.ga_trackingId);
		Tracker t = GoogleAnalytics.getInstance(this).newTracker(gaTrackingId);
		t.setScreenName("EventUserListActivity");
		t.send(new HitBuilders.EventBuilder()
		.setCategory("ui_action")
		.setAction("button_press")
		.setLabel("set_trip_target")
		.build());
		if (mCurrentTrain == null) {
			return;
		}
		// Like the other dialogs in this class, it uses the parent tab-group activity as its
		// context.
		mTripTargetDialog = new Dialog(getParent());
		mTripTargetDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		mTripTargetDialog.setContentView(R.layout.dialog_trip_target);
		mTripTargetDialog.setTitle(R.string.train_target_label);

		mRgCategory1 = (RadioGroup) mTripTargetDialog.findViewById(R.id.radioGroup1);
		mRgCategory2 = (RadioGroup) mTripTargetDialog.findViewById(R.id.radioGroup2);

		mRgCategory1.setOnCheckedChangeListener(mCategoryChangeListener1);
		mRgCategory2.setOnCheckedChangeListener(mCategoryChangeListener2);

		mEventsList          = (ListView) mTripTargetDialog.findViewById(R.id.listViewEventList);
		txtEventsUnavailable = (TextView) mTripTargetDialog.findViewById(R.id.txtEventsUnavailable);
		mTripTargetDialog.show();
	}

	/**
	 * Opens the profile screen as a child of the tab group so it stays in the same tab's stack.
	 * The view's tag holds the profile id, and the cast assumes the parent is a TabGroupActivity.
	 */
	public void onShowUserProfile(View v) {
		Intent intent = new Intent(this, org.brirelia.activities.profile.InfoActivity.class);
		intent.putExtra("key_profile_id", v.getTag().toString());
		TabGroupActivity parentActivity = (TabGroupActivity)getParent();
		parentActivity.startChildActivity(org.brirelia.activities.profile.InfoActivity.class.getName(), intent);
	}

	/**
	 * The two radio groups act as one choice: a selection in either clears the other. The other
	 * group's listener is removed while it clears, so the clear doesn't run that group's handler.
	 * An id of -1 is what RadioGroup reports when cleared, so it is ignored.
	 */
	private RadioGroup.OnCheckedChangeListener mCategoryChangeListener1 = new RadioGroup.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
			if(checkedId != -1){
				mRgCategory2.setOnCheckedChangeListener(null);
				mRgCategory2.clearCheck();
				mRgCategory2.setOnCheckedChangeListener(mCategoryChangeListener2);

				searchEvents();
			}
		}
	};

	private RadioGroup.OnCheckedChangeListener mCategoryChangeListener2 = new RadioGroup.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
			if(checkedId != -1){
				mRgCategory1.setOnCheckedChangeListener(null);
				mRgCategory1.clearCheck();
				mRgCategory1.setOnCheckedChangeListener(mCategoryChangeListener1);

				searchEvents();
			}
		}
	};

	/**
	 * The other group has just been cleared and reports -1, so the larger checked id belongs to
	 * the selected button. Example: group1 at -1 and group2 at a positive id picks group2's
	 * button. That button's tag is the category sent to the server.
	 */
	private void searchEvents(){
		String tag = (mRgCategory1.getCheckedRadioButtonId() > mRgCategory2.getCheckedRadioButtonId())
				? mRgCategory1.findViewById(mRgCategory1.getCheckedRadioButtonId()).getTag().toString()
				: mRgCategory2.findViewById(mRgCategory2.getCheckedRadioButtonId()).getTag().toString();

		// five days after arrival
		long interval = 432000000L;
		// Both bounds are formatted as year-month-day for the events query, starting on the
		// departure date.
		Time dateFrom = new Time(); dateFrom.set(mCurrentTrain.getDepartTime());
		Time dateTo = new Time();   dateTo.set(mCurrentTrain.getArriveTime() + interval);

		new SearchEventsListTask(tag, dateFrom.format("%Y-%m-%d"), dateTo.format("%Y-%m-%d")).execute();
	}

	/**
	 * Pre-fills email from the profile, then the stored preference, then empty. Pre-fills phone
	 * from the SIM line number, then the profile. The name is first plus last from preferences. OK
	 * validates email, then name, then phone, and shows only the first error. Only when all pass
	 * does it start TicketRegistrationTask, handing it the dialog so the task can close it.
	 */
	private void showTicketRegistrationDialog() {
		// custom dialog
		final Dialog dialog = new Dialog(getParent());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_ticket_registration);
		
		TelephonyManager phoneManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		
		Log.e(getClass().getName(), "phone : " + phoneManager.getLine1Number());
		
		// The profile proxy comes from the Model singleton by key; its profile can be null, which
		// the branches below handle.
		ProfileProxy profileProxy = (ProfileProxy) Model.instance().getProxy("profile.proxy");
		
		EditText etEmail = (EditText) dialog.findViewById(R.id.etEmail);
		String profileEmai;
		
		if (profileProxy.getProfile() != null)
			profileEmai = profileProxy.getProfile().getEmail();
		else
			profileEmai = "";
		
		String emailHint;
		
		// Example: a profile email of "" falls through to the stored preference email, and to an
		// empty string if that is null too.
		if (profileEmai != null && profileEmai.length() > 0)
			emailHint = profileEmai;
		else if (UserPreferences.getEmail() != null)
			emailHint = UserPreferences.getEmail();
		else
			emailHint = "";
		
		etEmail.setText(emailHint);

		EditText etPhone = (EditText) dialog.findViewById(R.id.etPhone);
		
		if (phoneManager.getLine1Number() != null && phoneManager.getLine1Number().length() > 0)
			etPhone.setText(phoneManager.getLine1Number());
		else if (profileProxy.getProfile() != null)
				etPhone.setText(profileProxy.getProfile().getPhone());
		
		EditText etName = (EditText) dialog.findViewById(R.id.etName);
		etName.setText(UserPreferences.getUserFirstName() + " " + UserPreferences.getUserLastName());
		
		Button dialogButton = (Button) dialog.findViewById(R.id.dialogButtonOK);
		dialogButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The fields are read again at click time so the user's edits are what get
				// validated and sent.
				EditText etEmail = (EditText) dialog.findViewById(R.id.etEmail);
				EditText etName  = (EditText) dialog.findViewById(R.id.etName);
				EditText etPhone = (EditText) dialog.findViewById(R.id.etPhone);
				TextView txtError = (TextView) dialog.findViewById(R.id.txtError);
				String errorMsg;
				
				if (!Utils.checkEmail(etEmail.getText().toString())) {
					errorMsg = getResources().getString(R.string.tickets_error_email);
					txtError.setText(errorMsg);
				} else if (etName.getText().toString().equals("")) {
					errorMsg = getResources().getString(R.string.tickets_error_name);
					txtError.setText(errorMsg);
				} else if (!Utils.checkPhoneNumber(etPhone.getText().toString())) {
					errorMsg = getResources().getString(R.string.tickets_error_phone);
					txtError.setText(errorMsg);
				} else {
					new TicketRegistrationTask(dialog, etEmail.getText().toString(), etName.getText().toString(), etPhone.getText().toString()).execute();
				}
								
			}
		});
		
		dialog.show();
	}
	
	/**
	 * Needs a non-null mCurrentTrain, which both callers guarantee. The date and number come from
	 * the intent extras; the stations, cities, counts and times come from the loaded Train.
	 */
	private void goToBuyTickets() {
		Intent intent = new Intent(this, VehiclesListActivity.class);
		intent.putExtra("key_date_key", mTrainDate);
		intent.putExtra("key_train_number", mTrainNumber);
		intent.putExtra("key_depart_station", mCurrentTrain.getDepartStation());
		intent.putExtra("key_arrive_station", mCurrentTrain.getArriveStation());
		intent.putExtra("key_city_from", mCurrentTrain.getFrom());
		intent.putExtra("key_city_to", mCurrentTrain.getTo());
		intent.putExtra("key_friends_count", mCurrentTrain.getFriendsCount());
		intent.putExtra("key_total_peoples", mCurrentTrain.getTotalPeople());
		intent.putExtra("key_depart_time", mCurrentTrain.getDepartTime());
		intent.putExtra("key_arrive_time", mCurrentTrain.getArriveTime());
		TabGroupActivity parentActivity = (TabGroupActivity)getParent();
		parentActivity.startChildActivity(VehiclesListActivity.class.getName(), intent);
	}

	/**
	 * Picks between round-trip and single-trip share text. Round trip needs the next local
	 * check-in to depart after this train arrives, with the stations reversed (compared ignoring
	 * case). Example: this train A to B arriving Monday and a next check-in B to A on Friday gives
	 * the round-trip message with both dates.
	 */
	public void onTrainShareButton(final View v) {
		//GA
		String gaTrackingId = getResources().getString(R.string.ga_trackingId);
		Tracker t = GoogleAnalytics.getInstance(this).newTracker(gaTrackingId);
		t.setScreenName("EventUserListActivity");
		t.send(new HitBuilders.EventBuilder()
		.setCategory("ui_action")
		.setAction("button_press")
		.setLabel("share_from_train_screen")
		.build());
		if (mCurrentTrain == null) {
			return;
		}

		Time eventDate  = new Time();
        String date;
        Checkin nextTrain = mDatabaseManager.getCheckins().getNextCheckin();
        int position;
        if (nextTrain != null && mCurrentTrain.getArriveTime() < nextTrain.getDepartTime() &&
        		mCurrentTrain.getArriveStation().toLowerCase().equals(nextTrain.getDepartStation().toLowerCase()) &&
        		mCurrentTrain.getDepartStation().toLowerCase().equals(nextTrain.getArriveStation().toLowerCase())) {
        	String trainTargetStation;
        	// The destination is shortened to the text before the first space or, failing that,
        	// before the first hyphen. Example: "North Station" gives "North"; a name with neither
        	// stays whole.
        	position = mCurrentTrain.getArriveStation().indexOf(" ");
    		if (position == -1) {
    			position = mCurrentTrain.getArriveStation().indexOf("-");
    		}
    		if (position == -1) {
    			trainTargetStation = mCurrentTrain.getArriveStation();
    		} else {
    			trainTargetStation = mCurrentTrain.getArriveStation().substring(0, position);
    		}
    		eventDate.set(mCurrentTrain.getDepartTime());
    		String date1 = eventDate.format("%d.%m.%Y");
    		eventDate.set(nextTrain.getDepartTime());
    		String date2 = eventDate.format("%d.%m.%Y");
    		String title = getResources().getString(R.string.share_train_and_train_title);
    		String msg = String.format(getResources().getString(R.string.share_train_and_train_msg), trainTargetStation, date1, date2, mCurrentTrain.getNumber(), (mCurrentTrain.getFrom() + " - " + mCurrentTrain.getTo()), nextTrain.getTrainNumber(), (nextTrain.getTrainFrom() + " - " + nextTrain.getTrainTo()));
    		Utils.showShareDialog(this, title, msg, null);
        } else {
        	eventDate.set(mCurrentTrain.getDepartTime());
    		position = mCurrentTrain.getArriveStation().indexOf(" ");
    		if (position == -1) {
    			position = mCurrentTrain.getArriveStation().indexOf("-");
    		}
    		if (position == -1) {
    			// In this branch the variable date holds the shortened station name; the actual
    			// date comes from eventDate.
    			date = mCurrentTrain.getArriveStation();
    		} else {
    			date = mCurrentTrain.getArriveStation().substring(0, position);
    		}  		
    		
    		String title = getResources().getString(R.string.share_train_title);
    		String msg = String.format(getResources().getString(R.string.share_train_msg), date, eventDate.format("%d.%m.%Y"), mCurrentTrain.getNumber(), (mCurrentTrain.getFrom() + " - " + mCurrentTrain.getTo()));
    		Utils.showShareDialog(this, title, msg, null);
        }

	}

	/**
	 * Shows a cancelable progress dialog, queries events for one category and date range, and
	 * fills the trip-target dialog's list. Tapping an event adds it as planned and closes the
	 * dialog.
	 */
	private class SearchEventsListTask extends AsyncTask<Void, Void, ArrayList<Event>> {

		private String _mCategory;
		private String _mDateFrom;
		private String _mDateTo;

		private ProgressDialog progressDialog;

		public SearchEventsListTask(String category, String dateFrom, String dateTo) {
			_mCategory = category;
			_mDateFrom = dateFrom;
			_mDateTo   = dateTo;
		}

		@Override
		protected void onPreExecute() {
			// The Holo light theme constant is used only from API 11, where it exists.
			if (Build.VERSION.SDK_INT >= 11)
			{
                progressDialog = new ProgressDialog(getParent(), ProgressDialog.THEME_HOLO_LIGHT);
			}
			else {
				progressDialog = new ProgressDialog(getParent());
			}
			progressDialog.setMessage(getString(R.string.loading));
	        progressDialog.setCancelable(true);
	        progressDialog.show();
		}
		
		@Override
		protected ArrayList<Event> doInBackground(Void... arg0) {
			// Runs on the worker thread; the language code and page number are fixed arguments.
			return BaseApplication.poster.getAllEvents("ua", 1, _mCategory, "", _mDateFrom, _mDateTo);
		}

		@Override
		protected void onPostExecute(final ArrayList<Event> eventList) {

			mEventListAdapter = new EventListAdapter(InfoActivity.this, R.layout.item_list_events, eventList, false);
			mEventsList.setAdapter(mEventListAdapter);

			mEventsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					BaseApplication.poster.addPlannedEvent(eventList.get(position).getEventId());

					mTripTargetDialog.dismiss();
				}
			});

			// The empty label is shown or hidden on each result, so an earlier search's state
			// never stays.
			if (eventList.size() == 0) {
				txtEventsUnavailable.setVisibility(View.VISIBLE);
			} else {
				txtEventsUnavailable.setVisibility(View.GONE);
			}

			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
	}

	/**
	 * Greys out and disables the buy button while seats load, then records availability on
	 * mCurrentTrain and restyles the button. It is started only after mCurrentTrain is set: on
	 * train-info success and on check-in/out success.
	 */
	private class FreeTicketsTask extends AsyncTask<Void, Void, ArrayList<Ticket>> {

		private ProgressBar      progressBar;
		private LinearLayout     layoutBuyTicket;
		private String           trainDate;
		private String           trainNumber;
		private String           departStation;
		private String           arriveStation;
		private int              limit;
		private int              offset;
		
		public FreeTicketsTask(String trainDate, String trainNumber, String departStation, String arriveStation, int limit, int offset) {
			this.trainDate     = trainDate;
			this.trainNumber   = trainNumber;
			this.departStation = departStation;
			this.arriveStation = arriveStation;
			this.limit         = limit;
			this.offset        = offset;
		}
		
		@Override
		protected void onPreExecute() {
			progressBar = (ProgressBar) findViewById(R.id.pbFreeTickets);
			layoutBuyTicket = (LinearLayout) findViewById(R.id.layoutBuyTicket);
			// Stays unclickable during loading; only the branch that finds seats makes it
			// clickable again.
			layoutBuyTicket.setClickable(false);
			layoutBuyTicket.setBackgroundColor(Color.GRAY);
			progressBar.getIndeterminateDrawable().setColorFilter(Color.GRAY, android.graphics.PorterDuff.Mode.MULTIPLY);
			progressBar.setVisibility(View.VISIBLE);
			findViewById(R.id.imgBuyTickets).setVisibility(View.GONE);
			((TextView) findViewById(R.id.txtBuyTicketsLbl)).setText(R.string.train_info_buy_ticket_btn_loading);
		}
		
		@Override
		protected ArrayList<Ticket> doInBackground(Void... ids) {			
			return BaseApplication.poster.getTrainSeats(trainDate, trainNumber, departStation, arriveStation, limit, offset);
		}
		
		@Override
		protected void onPostExecute(ArrayList<Ticket> ticketsList) {
			// No seats leaves the button unclickable and grey, with the disabled icon.
			if (ticketsList.size() == 0) {
				((TextView) findViewById(R.id.txtBuyTicketsLbl)).setText(R.string.train_info_buy_ticket_btn_not_found);
				mCurrentTrain.freeTicketsAvailable(false);
				((ImageView) findViewById(R.id.imgBuyTickets)).setImageResource(R.drawable.ic_buy_ticket_disabled);
				layoutBuyTicket.setBackgroundColor(Color.GRAY);
			} else {
				mCurrentTrain.freeTicketsAvailable(true);
				((TextView) findViewById(R.id.txtBuyTicketsLbl)).setText(R.string.train_info_buy_ticket_btn);
				((ImageView) findViewById(R.id.imgBuyTickets)).setImageResource(R.drawable.ic_buy_ticket_enabled);
				layoutBuyTicket.setBackgroundColor(Color.parseColor("#A2D9F7"));
				layoutBuyTicket.setClickable(true);
			}
			progressBar.setVisibility(View.GONE);
			findViewById(R.id.imgBuyTickets).setVisibility(View.VISIBLE);
		}

	}
	
	/**
	 * Sends the dialog's email, name and phone for ticket registration, then closes both the
	 * progress dialog and the form.
	 */
	private class TicketRegistrationTask extends AsyncTask<Void, Void, Boolean> {

		private ProgressDialog progressDialog;
		private Dialog         mDialog; 
		private String         mEmail;
		private String         mName;
		private String         mPhone;

		public TicketRegistrationTask(Dialog dialog, String email, String name, String phone) {
			this.mDialog = dialog;
			this.mEmail  = email;
			this.mName   = name;
			this.mPhone  = phone;
		}

		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(getParent(), "", getString(R.string.loading));
			progressDialog.setCancelable(true);
		}

		@Override
		protected Boolean doInBackground(Void... ids) {			
			return BaseApplication.poster.makeTicketRegistration(mEmail, mName, mPhone);
		}

		@Override
		protected void onPostExecute(Boolean isSuccessfull) {
			String msg = (isSuccessfull) ? getResources().getString(R.string.tickets_registration_successfull) : getResources().getString(R.string.tickets_registration_unsuccessfull);
			// The outcome is saved to UserPreferences whether it succeeded or not.
			UserPreferences.setTicketRegistrationState(isSuccessfull);
			Toast.makeText(InfoActivity.this, msg, Toast.LENGTH_SHORT).show();

			// close progressDialog & alertDialog
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			if (mDialog != null && mDialog.isShowing()) {
				mDialog.dismiss();
			}

			// go to buy tickets
			if (isSuccessfull) {
				// A successful registration goes straight on to the vehicle list for this train.
				goToBuyTickets();
			}

		}

	}

	/**
	 * Checks in or out on the server and mirrors it in the local check-in store. onPreExecute
	 * creates no dialog, so progressDialog stays null and the dismiss in onPostExecute is skipped.
	 */
	public class CheckInOutTask extends AsyncTask<Void, Void, Boolean> {

		private ProgressDialog progressDialog;
		private boolean        doCheckIn;
		private Train          train;

		public CheckInOutTask(boolean doCheckIn, Train train) {
			this.doCheckIn = doCheckIn;
			this.train     = train;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Boolean doInBackground(Void... ids) {
			if(doCheckIn) {
				// The server returns a check-in id, and it is stored on the train before testing,
				// so check-out later sends the same id. A non-positive id counts as failure.
				int checkinId = BaseApplication.poster.checkIn(train, "");

				train.setCheckinId(checkinId);

				if(checkinId > 0) {
					// Times are stored in seconds (milliseconds / 1000), and total people is
					// raised by one to count this user.
					mDatabaseManager.getCheckins().addItem(train.getNumber(), train.getFrom(), train.getTo(), train.getDepartTime() / 1000L, train.getArriveTime() / 1000L, train.getDepartStation(), train.getArriveStation(), checkinId, train.getFriendsCount(), train.getTotalPeople() + 1);
				} else {
					return false;
				}
			} else {
				// The check-out result isn't inspected, so the local record is removed and the
				// task reports success regardless.
				BaseApplication.poster.checkOut(train.getCheckinId());
				mDatabaseManager.getCheckins().removeItem(train.getCheckinId());
			}

			return true;
		}

		@Override
		protected void onPostExecute(Boolean isSuccessfull) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// A failed check-in shows an error and unchecks the toggle.
			if (!isSuccessfull) {
				Toast.makeText(InfoActivity.this, getResources().getString(R.string.checkin_error), Toast.LENGTH_LONG).show();
				tbCheckin.setChecked(false);
			} else {
				// After a change, seats and passengers are queried again, since this user's
				// check-in state affects the passenger list.
				new FreeTicketsTask(mTrainDate, mTrainNumber, mDepartStation, mArriveStation, 100, 0).execute();
				new UsersListTask(mTrainDate, mTrainNumber, 100, 0).execute();
			}
		}

	}

	/**
	 * Hides the list behind a spinner, fetches up to limit passengers starting at offset, and
	 * binds a new adapter. The callers pass 100 and 0, which is the first hundred.
	 */
	private class UsersListTask extends AsyncTask<Void, Void, ArrayList<Passenger>> {
		
		private String       trainDate;
		private String       trainNumber;
		private int          limit;
		private int          offset;
		private ProgressBar  progressBar;
		
		public UsersListTask(String trainDate, String trainNumber, int limit, int offset) {
			this.trainDate   = trainDate;
			this.trainNumber = trainNumber;
			this.limit       = limit;
			this.offset      = offset;
		}
		
		@Override
		protected void onPreExecute() {
			progressBar = (ProgressBar) findViewById(R.id.pbUsers);
			progressBar.getIndeterminateDrawable().setColorFilter(Color.GRAY, android.graphics.PorterDuff.Mode.MULTIPLY);
			progressBar.setVisibility(View.VISIBLE);
			mUsersList.setVisibility(View.GONE);
		}
		
		@Override
		protected ArrayList<Passenger> doInBackground(Void... ids) {
			return BaseApplication.poster.getTrainUsers(trainDate, trainNumber, limit, offset);
		}
		
		@Override
		protected void onPostExecute(ArrayList<Passenger> trainPassengerList) {
			mUsersListAdapter = new PassengerAdapter(InfoActivity.this, trainPassengerList);
			mUsersList.setAdapter(mUsersListAdapter);
			progressBar.setVisibility(View.GONE);
			mUsersList.setVisibility(View.VISIBLE);
		}

	}
	
	/**
	 * Passes the number before the date to getTrainInfo, the reverse of this constructor's order.
	 * A null result shows a toast and closes the screen. Otherwise it stores the train, fills the
	 * screen, then starts the seat query. That order matters, because FreeTicketsTask writes into
	 * mCurrentTrain.
	 */
	private class ReceiveAndPopulateScreenTask extends AsyncTask<Void, Void, Train> {

		private String trainDate;
		private String trainNumber;
		private String departStation;
		private String arriveStation;

		private ProgressDialog progressDialog;

		public ReceiveAndPopulateScreenTask(String trainDate, String trainNumber, String departStation, String arriveStation) {
			this.trainDate     = trainDate;
			this.trainNumber   = trainNumber;
			this.departStation = departStation;
			this.arriveStation = arriveStation;
		}

		@Override
		protected void onPreExecute() {
			Activity activity = getParent();
			// The progress dialog needs the parent activity as its context, so none is shown when
			// there is no parent.
			if (activity != null) {
				if (Build.VERSION.SDK_INT >= 11) {
                    progressDialog = new ProgressDialog(activity, ProgressDialog.THEME_HOLO_LIGHT);
                } else {
                    progressDialog = new ProgressDialog(activity);
                }
				progressDialog.setMessage(getString(R.string.loading));
		        progressDialog.setCancelable(true);
		        progressDialog.show();
			}
		}
		
		@Override
		protected Train doInBackground(Void... ids) {
			return BaseApplication.poster.getTrainInfo(trainNumber, trainDate, departStation, arriveStation);
		}
		
		@Override
		protected void onPostExecute(Train train) {
			if (train == null) {
				Toast.makeText(InfoActivity.this, getResources().getString(R.string.train_info_unavailable), Toast.LENGTH_SHORT).show();
				if(progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				onBackPressed();
				finish();
			} else {
				mCurrentTrain = train;
				populateScreen(train);
				// Uses the activity's intent-derived fields, which hold the same values this task
				// was built with.
				new FreeTicketsTask(mTrainDate, mTrainNumber, mDepartStation, mArriveStation, 100, 0).execute();
				if(progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
		}

	}
	   
}
