/*
 * Android screen that searches trains either by train number or by a departure and arrival city
 * pair on a chosen date, and lists both the matching trains and the passengers on that route.
 * onCreate fills the city fields from search history, intent extras or the stored current city,
 * and picks the date from an extra or from saved preferences. onResume wires the adapters and
 * listeners, then repeats the last search if the static search fields still hold one. The search
 * button, the date picker and onResume all go through loadTrainsTask, which shows its result on
 * the UI thread, while ReceiveAndPopulateUsersTask fills the passenger list alongside it for city
 * searches.
 */
package org.brirelia.activities.train;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.brirelia.BaseApplication;
import org.brirelia.R;
import org.brirelia.UserPreferences;
import org.brirelia.Utils;
import org.brirelia.activities.TabGroupActivity;
import org.brirelia.domain.TrainInfo;
import org.brirelia.model.LoadTrainsTask;
import org.brirelia.model.Model;
import org.brirelia.people.User;
import org.brirelia.people.UserListAdapter;
import org.brirelia.train.TrainsListAdapter;
import org.brirelia.useractivity.citysearch.CitySearch;
import org.brirelia.useractivity.citysearch.CitySearchHistoryProxy;
import org.brirelia.useractivity.citysearch.CitySearchVO;
import org.brirelia.web.params.ResultReason;

/**
 * Runs inside a parent activity that is cast to TabGroupActivity. Dialogs use getParent() as their
 * context, and detail screens are opened through it as child activities.
 */
public class SearchActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener {

	/**
	 * Intent extras: the departure and arrival city names, which are uppercased before being
	 * shown, and the date as epoch milliseconds.
	 */
	public static final String EXTRA_DEPART_PLACE = "extra.depart.place";
	public static final String EXTRA_ARRIVE_PLACE = "extra.arrive.place";
	public static final String EXTRA_DATE = "extra.date";

	private EditText editTextTrainNumber;
	/**
	 * Static, so these are shared by every instance and outlive a recreated screen. onClick and
	 * the dropdown selections write them, and onResume and the date picker read them to repeat the
	 * search.
	 */
	protected static String cityFrom;
	protected static String cityTo;
	/**
	 * When non-null, a train-number search takes precedence over the city pair in onClick,
	 * onResume and the date picker.
	 */
	protected static String trainNumber;

	private Button btnShowTrains;
	private Button btnShowPassengers;
	private AutoCompleteTextView autoCompleteTextViewTrainFrom;
	private AutoCompleteTextView autoCompleteTextViewTrainTo;
	private Button buttonSearch;
	private TextView textViewPassengers;
	private TextView textViewPassengersCount;
	private Button buttonSetDate;
	/**
	 * The date parts use a 1-based month (1..12), which is converted to 0-based only when handed
	 * to DatePickerDialog.
	 */
	private int mCurrentDay;
	private int mCurrentMonth;
	private int mCurrentYear;
	/**
	 * Null while a load is running or after an empty result, so the list shows nothing then.
	 */
	protected TrainsListAdapter mTrainListdapter;
	private ListView mTrainsList;
	private ListView mPeopleList;
	private UserListAdapter mPeopleListAdapter;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_train_search);
		
		btnShowTrains = (Button)findViewById(R.id.btnShowTrains);
		btnShowPassengers = (Button)findViewById(R.id.btnShowPassengers);
		textViewPassengers = (TextView) findViewById(R.id.textViewPassengers);
		textViewPassengersCount = (TextView) findViewById(R.id.textViewPassengersCount);
		autoCompleteTextViewTrainFrom = (AutoCompleteTextView)findViewById(R.id.autoCompleteTextViewTrainFrom);
		autoCompleteTextViewTrainTo = (AutoCompleteTextView)findViewById(R.id.autoCompleteTextViewTrainTo);

		// Runs before the intent extras are read, so departure and arrival extras override the
		// history-based defaults.
		initCitiesInputs();

		// The plane and bus buttons do nothing beyond showing a not-available message.
		final View.OnClickListener dialolgListener = new View.OnClickListener() {
			public void onClick(View v) {
				SearchActivity.this.showDialog();
			}
		};

		findViewById(R.id.buttonPlaine).setOnClickListener(dialolgListener);
		findViewById(R.id.buttonBus).setOnClickListener(dialolgListener);

		// A missing extra yields 0, so any value that is not positive falls back to the stored
		// filter date.
		final long date = getIntent().getLongExtra(EXTRA_DATE, 0);
		if(date > 0)
		{
			// Example: an extra in March gives Calendar.MONTH 2, which is stored as mCurrentMonth
			// 3.
			final Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(date);
			mCurrentDay = calendar.get(Calendar.DAY_OF_MONTH);
			// months are kept 1-based in this screen
			mCurrentMonth = calendar.get(Calendar.MONTH) + 1;
			mCurrentYear = calendar.get(Calendar.YEAR);
		}
		else
		{
			mCurrentDay = UserPreferences.getTrainFilterDay();
			mCurrentMonth = UserPreferences.getTrainFilterMonth();
			mCurrentYear  = UserPreferences.getTrainFilterYear();
		}

		final String departePlace = getIntent().getStringExtra(EXTRA_DEPART_PLACE);
		if(departePlace != null)
			autoCompleteTextViewTrainFrom.setText(departePlace.toUpperCase());

		final String arrivePlace = getIntent().getStringExtra(EXTRA_ARRIVE_PLACE);
		if(arrivePlace != null)
			autoCompleteTextViewTrainTo.setText(arrivePlace.toUpperCase());
	}
	
	/**
	 * The OK listener is empty, so the button only dismisses the dialog, and setCancelable(true)
	 * also lets back or an outside touch close it.
	 */
	private void showDialog(){
		AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(getParent());
		dlgAlert.setMessage(R.string.msg_settings_no_available);
		dlgAlert.setTitle(R.string.app_name);
		dlgAlert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {				
			}
		});
		dlgAlert.setCancelable(true);
		dlgAlert.create().show();
	}

	/**
	 * Uses the field's window token, so the field must already be attached to a window.
	 */
	private void hideKeyboard(final EditText edittext) {
		final InputMethodManager imm = (InputMethodManager) 
				getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(edittext.getWindowToken(), 0);
	}

	/**
	 * editTextTrainNumber is assigned only in onResume when a city list exists. Any exception from
	 * hiding, such as one from a null field, is printed and swallowed so the search that follows
	 * still runs.
	 */
	private void hideKeyBoard() {
		try{
			hideKeyboard(editTextTrainNumber);
			hideKeyboard(autoCompleteTextViewTrainFrom);
			hideKeyboard(autoCompleteTextViewTrainTo);			
		} catch(final Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Picks default cities from the train search history: a recent city is used only if it has
	 * been searched at least twice.
	 */
	private void initCitiesInputs() {

		final CitySearchHistoryProxy proxy = (CitySearchHistoryProxy)Model.instance().getProxy(
				"city.search.history.proxy");

		final CitySearch cityFrom = proxy.getRecentCityFrom(CitySearchVO.CITY_SEARCH.TRAIN);
		final CitySearch cityTo = proxy.getRecentCityTo(CitySearchVO.CITY_SEARCH.TRAIN);

		Log.e("SearchActivity", "cityFrom : " + cityFrom);
		Log.e("SearchActivity", "cityTo : " + cityTo);

		// Example: if the recent departure has 1 occurrence, the stored current city is used
		// instead, and if that is null the field stays empty.
		if(cityFrom.getOccurences() >= 2)
			autoCompleteTextViewTrainFrom.setText(cityFrom.getCity());
		else {
			final String currentCity = UserPreferences.getCurrentCity();
			if(currentCity != null)
				autoCompleteTextViewTrainFrom.setText(currentCity);
		}

		// The recent destination is skipped when it equals the departure ignoring case, and it has
		// no fallback, so the field may stay empty.
		if(cityTo.getOccurences() >= 2 && !cityFrom.getCity().equalsIgnoreCase(cityTo.getCity()))
			autoCompleteTextViewTrainTo.setText(cityTo.getCity());
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The tab label is formatted with a count of 0 here; onTrainsLoaded rewrites it with the
		// result size.
		final String transportTabName = String.format(getResources().getString(R.string.train_info_transport_tab), 0);
		btnShowTrains.setText(transportTabName);
		textViewPassengers.setText(getString(R.string.train_info_people_tab));

		// Both lists report scrolling to this activity, which collapses the search form (see
		// onScrollStateChanged).
		mTrainsList = (ListView)findViewById(R.id.listViewTrains);
		mTrainsList.setOnScrollListener(this);
		
		mPeopleList = (ListView)findViewById(R.id.listViewPassengers);
		mPeopleList.setOnScrollListener(this);

		// The same list feeds the suggestions for both fields and is the set the destination is
		// checked against.
		final List<String> cities = Utils.createCitiesList();
		if(cities != null) {
			// Creating adapter for city suggestions
			final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, cities);

			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

			editTextTrainNumber = (EditText) findViewById(R.id.editTextTrainNumber);

			autoCompleteTextViewTrainFrom.setAdapter(adapter);
			autoCompleteTextViewTrainFrom.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> arg0, View arg1, int position,
						long arg3) {
					// Choosing a suggestion writes the static field at once; typed text that is
					// not chosen from the list is captured only when the search button is pressed.
					cityFrom = (String) arg0.getItemAtPosition(position);
				}
			});

			autoCompleteTextViewTrainTo.setAdapter(adapter);
			autoCompleteTextViewTrainTo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> arg0, View arg1, int position,
						long arg3) {

					cityTo = (String) arg0.getItemAtPosition(position);
				}
			});

			// When the destination loses focus, its uppercased text is checked against the city
			// list. A toast warns about an unknown city, but the text is kept.
			autoCompleteTextViewTrainTo.setOnFocusChangeListener(new View.OnFocusChangeListener(){
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if(!hasFocus){
						String city = autoCompleteTextViewTrainTo.getText().toString().toUpperCase();
						if(!cities.contains(city)){
							Toast.makeText(getApplicationContext(), 
									getResources().getString(R.string.train_city_hint_error), Toast.LENGTH_LONG).show();
						}
					}
				}
			});
		}

		buttonSetDate = (Button) findViewById(R.id.buttonSetDate);
		// Utils.getMonth is given the 1-based month.
		buttonSetDate.setText(mCurrentDay + " " + Utils.getMonth(mCurrentMonth));

		buttonSetDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picker receives mCurrentMonth - 1 and reports a 0-based month, so picking
				// the first month gives monthOfYear 0, which is stored as 1.
				DatePickerDialog dialog = new DatePickerDialog(getParent(), new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						mCurrentYear = year;
						mCurrentMonth = monthOfYear + 1;
						mCurrentDay = dayOfMonth;
						buttonSetDate.setText(mCurrentDay + " " + Utils.getMonth(mCurrentMonth));

						// Changing the date reloads with isForce true only for a train-number
						// search. The train number is checked before the cities, as in onClick.
						if (trainNumber != null)
							loadTrainsTask(trainNumber, null, null, mCurrentYear, mCurrentMonth, mCurrentDay, true);
						else if (cityFrom != null & cityTo != null) 
							loadTrainsTask(null, cityFrom, cityTo, mCurrentYear, mCurrentMonth, mCurrentDay, false);

						// The date is saved so that a later onCreate without a date extra opens on
						// the same day.
						UserPreferences.setTrainFilterDay(mCurrentDay);
						UserPreferences.setTrainFilterMonth(mCurrentMonth);
						UserPreferences.setTrainFilterYear(mCurrentYear);
					}
				}, mCurrentYear, mCurrentMonth - 1, mCurrentDay);

				dialog.show();
			}
		});

		buttonSearch = (Button)findViewById(R.id.buttonSearch);
		buttonSearch.setOnClickListener(this);

		// A city search left in the static fields is repeated with isForce false, and only this
		// branch also reloads the passengers.
		if (trainNumber == null && cityFrom != null & cityTo != null) {
			loadTrainsTask(null, cityFrom, cityTo, mCurrentYear, mCurrentMonth, mCurrentDay, false);
			
			final String year = "" + mCurrentYear;
			// Month and day are zero-padded to two digits, so month 3 and day 9 give
			// "<year>-03-09".
			final String month = mCurrentMonth < 10 ? "0" + mCurrentMonth : "" + mCurrentMonth;
			final String day = mCurrentDay < 10 ? "0" + mCurrentDay : "" + mCurrentDay ;
			final String date = year + '-' + month + '-' + day;

			// Takes the cities from the current field text rather than the static fields, and asks
			// for the first 100 passengers (limit 100, offset 0).
			final ReceiveAndPopulateUsersTask task = new ReceiveAndPopulateUsersTask(date, 
					autoCompleteTextViewTrainFrom.getText().toString(), 
					autoCompleteTextViewTrainTo.getText().toString(),
					100, 0);
			task.execute();
		}

		if (trainNumber != null) {
			editTextTrainNumber.setText(trainNumber);
			loadTrainsTask(trainNumber, null, null, mCurrentYear, mCurrentMonth, mCurrentDay, false);
		}
		
		// A true key_search_people extra switches straight to the passengers tab.
		final Bundle bundle = getIntent().getExtras();
		if (bundle != null && bundle.containsKey("key_search_people") && bundle.getBoolean("key_search_people") == true)
			onShowPassengers(null);

		moveCursotToEnd(autoCompleteTextViewTrainFrom);
		moveCursotToEnd(autoCompleteTextViewTrainTo);
	}

	/**
	 * Puts the caret after the last character so typing continues at the end of the text.
	 */
	private void moveCursotToEnd(final EditText edit)
	{
		final int position = edit.getText().toString().length();
		edit.setSelection(position);
	}

	@Override
	public void onStart() {
		super.onStart();
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}
	
	/**
	 * Saves the cities to the search history (as nulls for a train-number search), clears the
	 * list, shows the loading overlay and starts a LoadTrainsTask. isForce is passed through
	 * unchanged.
	 */
	private void loadTrainsTask(final String trainNumber, final String cityFrom, final String cityTo,
			final int year, final int month, final int monthDay, final boolean isForce) {
		final CitySearchHistoryProxy proxy = (CitySearchHistoryProxy)Model.instance().getProxy(
				"city.search.history.proxy");
		proxy.saveSearchTrains(cityFrom, cityTo);

		mTrainListdapter = null;
		mTrainsList.setAdapter(mTrainListdapter);

		findViewById(R.id.layoutLoading).setVisibility(View.VISIBLE);

		// year, month and monthDay are captured so that onTrainsLoaded can build the date for each
		// item's detail screen.
		final LoadTrainsTask task = new LoadTrainsTask(trainNumber, cityFrom, cityTo, year, month, monthDay, isForce) {
			@Override
			protected void onResult(final List<TrainInfo> result, final ResultReason resultReason) {
				// onResult may run off the UI thread, so every branch posts to it, directly or
				// through showToast. The loading overlay is hidden in every branch, by showToast
				// for the others.
				switch(resultReason) {
				case IO_EXEPTION:
					showToast(R.string.io_error);
					break;
				case EMPTY_RESULT:
					showToast(R.string.no_trains);
					break;
				case OK:
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							onTrainsLoaded(result, year, month, monthDay);
							findViewById(R.id.layoutLoading).setVisibility(View.GONE);		
						}						
					});
					break;
				// Any other ResultReason gets a generic train error, with the overlay hidden by
				// showToast.
				default: showToast(R.string.train_error);
				}
			}
		};

		task.execute();
	}

	/**
	 * Runs on the UI thread. An empty result clears the list and leaves the tab label as it was;
	 * otherwise the label shows the count and a click listener opens the detail screen.
	 */
	private void onTrainsLoaded(final List<TrainInfo> result, final int year, final int month, final int monthDay)
	{
		if(result.isEmpty()) {
			mTrainListdapter = null;
			mTrainsList.setAdapter(mTrainListdapter);
		} else {
			final String _year = "" + year;
			final String _month = month < 10 ? "0" + month : "" + month;
			final String day = monthDay < 10 ? "0" + monthDay : "" + monthDay ;
			// Built once and captured by the click listener, so each item opens with the date that
			// was searched, even if the picker has since changed it.
			final String date = _year + '-' + _month + '-' + day;

			final String transportTabName = String.format(getResources().getString(R.string.train_info_transport_tab), result.size());
			btnShowTrains.setText(transportTabName);

			mTrainListdapter = new TrainsListAdapter(this, result);
			mTrainsList.setAdapter(mTrainListdapter);

			mTrainsList.setOnItemClickListener(new ListView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
						long arg3) {
					// The train number comes from a tag on the item's trainItemView, while the
					// stations come from the field text at click time.
					final String trainNumber = arg1.findViewById(R.id.trainItemView).getTag(R.id.key_train_number_id).toString();
					final Intent previewMessage = new Intent(getParent(), InfoActivity.class);
					previewMessage.putExtra("key_date_key", date);
					previewMessage.putExtra("key_train_number", trainNumber);
					previewMessage.putExtra("key_depart_station", autoCompleteTextViewTrainFrom.getText().toString());
					previewMessage.putExtra("key_arrive_station", autoCompleteTextViewTrainTo.getText().toString());
					// Starting the detail screen through the tab group keeps navigation inside the
					// current tab.
					final TabGroupActivity parentActivity = (TabGroupActivity)getParent();
					parentActivity.startChildActivity(InfoActivity.class.getName(), previewMessage);
				}
			});
		}		
	}

	/**
	 * Hides the loading overlay as well as showing the message, so each error branch of onResult
	 * ends the loading state.
	 */
	private void showToast(final int messageId) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				findViewById(R.id.layoutLoading).setVisibility(View.GONE);
				Toast.makeText(SearchActivity.this, messageId, Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Trimmed empty inputs become null, so the static fields hold only real values before the
	 * precedence checks run.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == buttonSearch.getId()) {
			String str = editTextTrainNumber.getText().toString().trim();
			String from = autoCompleteTextViewTrainFrom.getText().toString().trim();
			String to = autoCompleteTextViewTrainTo.getText().toString().trim();

			if (from.equals(""))
				cityFrom = null;
			else
				cityFrom = from;

			if (to.equals(""))
				cityTo = null;
			else
				cityTo = to;

			// Example: a train number of "  " trims to "" and becomes null, so with both cities
			// filled the city search runs.
			if (str.equals(""))
				trainNumber = null;
			else
				trainNumber = str;

			if (trainNumber != null) 
			{
				hideKeyBoard();
				// An explicit search passes isForce true, while the repeat in onResume passes
				// false.
				loadTrainsTask(trainNumber, null, null, mCurrentYear, mCurrentMonth, mCurrentDay, true);
			}
			else if (cityFrom != null && cityTo != null)
			{
				hideKeyBoard();
				loadTrainsTask(null, cityFrom, cityTo, mCurrentYear, mCurrentMonth, mCurrentDay, true);

				final String year = "" + mCurrentYear;
				final String month = mCurrentMonth < 10 ? "0" + mCurrentMonth : "" + mCurrentMonth;
				final String day = mCurrentDay < 10 ? "0" + mCurrentDay : "" + mCurrentDay ;
				final String date = year + '-' + month + '-' + day;

				// Uses the trimmed static values, unlike onResume, which passes the raw field
				// text.
				final ReceiveAndPopulateUsersTask task = new ReceiveAndPopulateUsersTask(date, cityFrom, cityTo, 100, 0);
				task.execute();
			}
			else 
				Toast.makeText(this, R.string.please_enter_empty_fields_, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Swaps the uppercased field texts only; the static cities and any results stay as they are
	 * until the next search.
	 */
	public void onReverseSearch(View v)
	{
		final String cityFrom = autoCompleteTextViewTrainFrom.getText().toString().toUpperCase();
		final String cityTo = autoCompleteTextViewTrainTo.getText().toString().toUpperCase();
		autoCompleteTextViewTrainFrom.setText(cityTo);
		autoCompleteTextViewTrainTo.setText(cityFrom);		
		moveCursotToEnd(autoCompleteTextViewTrainFrom);
		moveCursotToEnd(autoCompleteTextViewTrainTo);
	}

	/**
	 * Sends a button-press analytics event through a newly created tracker, then shows the trains
	 * list and highlights its tab button.
	 */
	public void onShowTrains(View v) {
		final String id = getResources().getString(R.string.ga_trackingId);
		final Tracker tracker = GoogleAnalytics.getInstance(this).newTracker(id);
		tracker.setScreenName("EventUserListActivity");
		tracker.send(new HitBuilders.EventBuilder().setCategory("ui_action").setAction("button_press").setLabel("search_trains").build());

		findViewById(R.id.listViewTrains).setVisibility(View.VISIBLE);
		findViewById(R.id.listViewPassengers).setVisibility(View.GONE);
		btnShowTrains.setBackgroundResource(R.drawable.btn_train_blue);
		btnShowPassengers.setBackgroundResource(R.drawable.btn_passanger_grey);
	}

	/**
	 * Same as onShowTrains but for passengers, with the label "search_people".
	 */
	public void onShowPassengers(View v) {
		final String id = getResources().getString(R.string.ga_trackingId);
		final Tracker tracker = GoogleAnalytics.getInstance(this).newTracker(id);
		tracker.setScreenName("EventUserListActivity");
		tracker.send(new HitBuilders.EventBuilder().setCategory("ui_action").setAction("button_press").setLabel("search_people").build());

		findViewById(R.id.listViewTrains).setVisibility(View.GONE);
		findViewById(R.id.listViewPassengers).setVisibility(View.VISIBLE);
		btnShowTrains.setBackgroundResource(R.drawable.btn_train_grey);
		btnShowPassengers.setBackgroundResource(R.drawable.btn_passanger_blue);
	}

	/**
	 * Brings back the full form that onScrollStateChanged hides.
	 */
	public void onShowDetailedSearchView(View v) {
		findViewById(R.id.shortSearchView).setVisibility(View.GONE);
		findViewById(R.id.detailedSearchView).setVisibility(View.VISIBLE);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	/**
	 * When the user starts dragging either list, the form collapses to a summary showing the date
	 * and a "from - to" line built from the field texts.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL)
		{
			((Button)findViewById(R.id.buttonSetDateShort)).setText(mCurrentDay + " " + Utils.getMonth(mCurrentMonth));
			((TextView)findViewById(R.id.txtDestenationStations)).setText(autoCompleteTextViewTrainFrom.getText().toString() + " - " + autoCompleteTextViewTrainTo.getText().toString());

			findViewById(R.id.shortSearchView).setVisibility(View.VISIBLE);
			findViewById(R.id.detailedSearchView).setVisibility(View.GONE);
		}
	}

	/**
	 * Reads the date, train number and both stations from tags on the tapped view, unlike the list
	 * click listener, which takes stations from the fields. The date and train-number tags are
	 * cast to String.
	 */
	public void onShowTrain(final View v)
	{
		final LinearLayout trainView = (LinearLayout)v;
		final String date = (String)trainView.getTag(R.id.key_train_date_id);
		final String trainNumber = (String)trainView.getTag(R.id.key_train_number_id);
		final String departStation = trainView.getTag(R.id.key_city_from_id).toString();
		final String arriveStation = trainView.getTag(R.id.key_city_to_id).toString();

		final Intent previewMessage = new Intent(getParent(), InfoActivity.class);
		previewMessage.putExtra("key_date_key", date);
		previewMessage.putExtra("key_train_number", trainNumber);
		previewMessage.putExtra("key_depart_station", departStation);
		previewMessage.putExtra("key_arrive_station", arriveStation);
		final TabGroupActivity parentActivity = (TabGroupActivity)getParent();
		parentActivity.startChildActivity(InfoActivity.class.getName(), previewMessage);
	}

	public void onShowEvent(final View v) {
		final Intent intent = new Intent(this, org.brirelia.activities.event.InfoActivity.class);
		// The tag is parsed as an integer event id, so a tag that is not numeric throws
		// NumberFormatException.
		intent.putExtra("event_id", Integer.valueOf(v.getTag().toString()));
		final TabGroupActivity parentActivity = (TabGroupActivity)getParent();
		parentActivity.startChildActivity(org.brirelia.activities.event.InfoActivity.class.getName(), intent);
	}

	public void onShowUserProfile(final View v) {
		final Intent intent = new Intent(this, org.brirelia.activities.profile.InfoActivity.class);
		// The profile id is passed on as the tag's string form.
		intent.putExtra("key_profile_id", v.getTag().toString());
		final TabGroupActivity parentActivity = (TabGroupActivity)getParent();
		parentActivity.startChildActivity(org.brirelia.activities.profile.InfoActivity.class.getName(), intent);
	}
	
	/**
	 * onPreExecute clears the passenger list on the UI thread, doInBackground fetches users
	 * through BaseApplication.poster, and onPostExecute shows their count and list on the UI
	 * thread.
	 */
	private class ReceiveAndPopulateUsersTask extends AsyncTask<Void, Void, ArrayList<User>>{

		private String date;
		private String from;
		private String to;
		private int limit;
		private int offset;

		public ReceiveAndPopulateUsersTask(final String date, String from,
				final String to, final int limit, final int offset) {
			this.date = date;
			this.from = from;
			this.to = to;
			this.limit = limit;
			this.offset = offset;
		}

		@Override
		protected void onPreExecute() {
			mPeopleList.setAdapter(null);
		}

		@Override
		protected ArrayList<User> doInBackground(Void... ids) {
			return BaseApplication.poster.getSearchTrainUsers(date, from, to, limit, offset);
		}
		
		@Override
		protected void onPostExecute(ArrayList<User> usersList) {
			textViewPassengers.setText(getString(R.string.train_info_people_tab));
			// The count badge is made visible only once a result arrives, showing the number of
			// users returned, which is at most the requested limit.
			textViewPassengersCount.setText(String.valueOf(usersList.size()));
			textViewPassengersCount.setVisibility(View.VISIBLE);
			mPeopleListAdapter = new UserListAdapter(SearchActivity.this, R.layout.item_list_people, usersList);		
			mPeopleList.setAdapter(mPeopleListAdapter);
		}
	}
}
