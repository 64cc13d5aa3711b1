/*
 * Shows the user's past activity as a scrollable list, in one of two modes picked by an intent
 * extra: a trains-only mode fed by LoadCheckinsTask, or a filtered mode where a spinner position
 * drives LoadActivitiesTask. Both tasks end in initList, which refills the shared
 * activityListItems list on the UI thread, creates or refreshes the adapter, and installs a click
 * handler. The click handler routes each row by its activity type to a detail screen, mostly
 * through the parent TabGroupActivity. Ticket rows still inside a 30-minute window open a payment
 * WebView dialog that watches page URLs for a success or failure marker.
 */
package org.brirelia.useractivity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.List;

import org.brirelia.BaseApplication;
import org.brirelia.Checkin;
import org.brirelia.R;
import org.brirelia.activities.TabGroupActivity;
import org.brirelia.activities.TiketGroupActivity;
import org.brirelia.activities.event.fragment.EventDetailsActivity;
import org.brirelia.activities.event.fragment.entity.Event;
import org.brirelia.activities.tickets.InfoActivity;
import org.brirelia.activities.train.BaseActivity;
import org.brirelia.activities.train.SearchActivity;
import org.brirelia.event.EventProxy;
import org.brirelia.model.Model;
import org.brirelia.tickets.db.TicketVO;
import org.brirelia.train.LoadCheckinsTask;

@Deprecated
public class UserActivityScreen extends BaseActivity {
    protected static final String TAG = UserActivityScreen.class.getName();

	/**
	 * Intent extra key read in initView; a missing extra falls back to DISPLAY_TYPE_DEFAULT, and
	 * any value other than DISPLAY_TYPE_TRAINS selects the filter mode.
	 */
	public static final String EXTRA_FILTER_TYPE = "extra.filter.type";

	public static final int DISPLAY_TYPE_DEFAULT = -1;
	public static final int DISPLAY_TYPE_TRAINS = 1;

    private List<UserActivityItem> activityListItems;
    private UserActivityAdapter activityAdapter;
    private ListView activityListView;
    private Dialog buyTicketDialog;

    private String []filterValues;
    /**
     * Paired by index with filterValues in getFilterItems, so both arrays must hold the same
     * number of entries (five) in the same order as the spinner positions passed to
     * loadActivities.
     */
    private int [] filterImages = {R.drawable.ic_activity_all_40_1,
    		                      R.drawable.ic_activity_test_train,
			                      R.drawable.ic_activity_event_bw,
			                      R.drawable.ic_activity_trip_green_pin,
			                      R.drawable.ic_taxi_car_drawer};

    /**
     * Keeps the mode read from the intent; the click handler checks it, while loadActivities takes
     * the spinner position through a parameter of the same name that shadows it.
     */
    private int filterType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_users_activity);
        activityListView = (ListView) findViewById(R.id.listViewActivities);
        // Created before initView because initList clears and refills this same list instance,
        // which the adapter keeps a reference to.
        activityListItems = new ArrayList<UserActivityItem>();

        initView();
    }


    /**
     * Its View parameter fits the signature of a layout click handler; it copies this screen's
     * extras into the search intent and casts getParent() to TabGroupActivity, so it only works
     * when hosted in a tab group.
     */
    public void onSearchTrains(View v) {
		Intent intent = new Intent(this, SearchActivity.class);
		intent.putExtras(getIntent());

		TabGroupActivity parentActivity = ((TabGroupActivity) getParent());
		parentActivity.startChildActivity(SearchActivity.class.getName(), intent);
	}


    private void initView(){
    	filterValues = new String[5];
		filterValues[0] = getString(R.string.all);
		filterValues[1] = getString(R.string.transport);
		filterValues[2] = getString(R.string.events);
		filterValues[3] = getString(R.string.trips);
		filterValues[4] = getString(R.string.taxi);

    	activityListView = (ListView) findViewById(R.id.listViewActivities);

		// The progress bar stays visible until initList hides it at the end of its UI-thread
		// runnable.
		showLoading(true);

		filterType = getIntent().getIntExtra(EXTRA_FILTER_TYPE, DISPLAY_TYPE_DEFAULT);
		if (filterType == DISPLAY_TYPE_TRAINS) {
			findViewById(R.id.layoutSearchTrains).setVisibility(View.VISIBLE);
			findViewById(R.id.layoutFilter).setVisibility(View.GONE);

			// Each Checkin becomes a TRAIN item; the index passed on is 0, so initList ends up
			// calling setSelection(-1) for this mode.
			LoadCheckinsTask loadChekins = new LoadCheckinsTask() {
				@Override
				protected void onResult(List<Checkin> result) {
					List<UserActivityItem> listActivities = new ArrayList<UserActivityItem>();

					int sizeCheckins = result.size();
					for(int i = 0; i < sizeCheckins; i++){
						Checkin checkin = result.get(i);

						UserActivityItem item = new UserActivityItem();
						item.setCheckin(checkin);
						item.setActivityType(UserActivityItem.ACTIVITY_TYPE.TRAIN);
						listActivities.add(item);
					}

					// Refills the list the adapter holds, so the rows after the server sync show
					// as well as the cached ones.
					initList(listActivities, 0);
				}
			};
			loadChekins.execute();
		} else {
			findViewById(R.id.layoutSearchTrains).setVisibility(View.GONE);
			findViewById(R.id.layoutFilter).setVisibility(View.VISIBLE);

			Spinner spinnerFilter = (Spinner) findViewById(R.id.spinnerFilter);
			FilterAdapter adapter = new FilterAdapter(this, getFilterItems());
			spinnerFilter.setAdapter(adapter);

			spinnerFilter.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> arg0, View arg1,
						final int position, long id) {

					// The spinner position (0 to 4) is passed on as the filter, with the second
					// argument set to true, unlike the initial load below.
					loadActivities(position, true);
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {

				}
			});

			// Initial load for position 0 with the second argument false, before the user touches
			// the spinner.
			loadActivities(0, false);
		}
    }

    /**
     * Builds one spinner row per filterValues entry; indexing filterImages with the same i throws
     * if it is shorter.
     */
    private List<FilterItem> getFilterItems(){
    	List<FilterItem> result = new ArrayList<FilterItem>();

    	int size = filterValues.length;
    	for(int i = 0; i < size; i++){
    		FilterItem item = new FilterItem(filterImages[i],filterValues[i]);
    		result.add(item);
    	}

    	return result;
    }


	/**
	 * The second argument goes unchanged to LoadActivitiesTask; each call starts a new task, and
	 * whichever finishes last sets the list.
	 */
	private void loadActivities(int filterType, boolean loadCashed) {

		LoadActivitiesTask activitiesTask = new LoadActivitiesTask(filterType, loadCashed) {
			// Holds the index the task reports through onTodayItemIndex before onResult uses it;
			// it stays 0 if the task never reports one.
			int itemIndex = 0;

			@Override
			protected void onResult(List<UserActivityItem> result) {
				initList(result, itemIndex);
			}

			@Override
			protected void onTodayItemIndex(int itemIndex) {
				this.itemIndex = itemIndex;
			}
		};
		activitiesTask.execute();
	}

	/**
	 * Task callbacks can arrive off the UI thread, so all list, adapter and view changes are
	 * posted with runOnUiThread.
	 */
	private void initList(final List<UserActivityItem> items, final int itemIndex) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The list the adapter shows changes on the UI thread only, between two layouts.
				activityListItems.clear();
				activityListItems.addAll(items);
                // The adapter is built once over activityListItems; later loads only notify it,
                // because the list it holds was refilled in place.
                if(activityAdapter==null) {
                    activityAdapter = new UserActivityAdapter(UserActivityScreen.this, activityListItems);

                    activityListView.setAdapter(activityAdapter);
                    // Scrolls to the row before the reported index, e.g. index 5 selects row 4, so
                    // one earlier row shows above it.
                    activityListView.setSelection(itemIndex - 1);
                }
                else{
                    activityAdapter.notifyDataSetChanged();
                    activityListView.setSelection(itemIndex - 1);
                }

                // The divider and the click listener are set again on every refill, and each new
                // listener replaces the previous one.
                activityListView.setDivider(getResources().getDrawable(R.drawable.rainbow_thin));
                activityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
                        // Position indexes activityListItems directly, so it must match the
                        // adapter's rows one to one.
                        UserActivityItem item = activityListItems.get(position);
                        switch (item.getActivityType()) {
                            case TRAIN: {
                                if (filterType == DISPLAY_TYPE_TRAINS) {
                                    // In trains-only mode, a click hands the row id and the value
                                    // 1012 to the application's observable, then closes this
                                    // screen.
                                    getApp().getObservable().setCheckInId(id);
                                    getApp().getObservable().setValue(1012);
                                    finish();
                                } else {
                                    TicketVO ticket = item.getTicket();
                                    // A ticket whose transaction started less than 1000*60*30 =
                                    // 1,800,000 ms (30 minutes) ago reopens payment, e.g. one
                                    // started 20 minutes ago shows the dialog, one started 31
                                    // minutes ago falls through to the info screen.
                                    if ((ticket != null) && (ticket.getTransactionStartTime() + 1000 * 60 * 30 > System.currentTimeMillis())) {
                                        showBuyTicketDialog(ticket.getPaymentUrl(), String.valueOf(ticket.getOrderId()));
                                    } else {
                                        // Departure millis are formatted as year-month-day for the
                                        // date extra, together with train number and stations.
                                        Checkin transport = item.getCheckin();
                                        Time depart = new Time();
                                        depart.set(transport.getDepartTime());

                                        Intent previewMessage = new Intent(UserActivityScreen.this.getParent(), org.brirelia.activities.train.InfoActivity.class);
                                        previewMessage.putExtra("key_date_key", depart.format("%Y-%m-%d"));
                                        previewMessage.putExtra("key_train_number", transport.getTrainNumber());
                                        previewMessage.putExtra("key_depart_station", transport.getDepartStation());
                                        previewMessage.putExtra("key_arrive_station", transport.getArriveStation());

                                        TabGroupActivity parentActivity = ((TabGroupActivity) getParent());
                                        parentActivity.startChildActivity(InfoActivity.class.getName(), previewMessage);
                                    }
                                }
                                break;
                            }
                            // Same 30-minute payment rule as the TRAIN branch, but without a null
                            // check, so every TICKET item must carry a ticket.
                            case TICKET:
                                TicketVO ticket = item.getTicket();
                                if(ticket.getTransactionStartTime() + 1000*60*30 > System.currentTimeMillis()){
                                    showBuyTicketDialog(ticket.getPaymentUrl(), String.valueOf(ticket.getOrderId()));
                                }else{
                                    Intent intent = new Intent(UserActivityScreen.this, org.brirelia.activities.tickets.InfoActivity.class);
                                    intent.putExtra("order_id", String.valueOf(ticket.getOrderId()));

                                    TabGroupActivity parentActivity = ((TabGroupActivity) getParent());
                                    parentActivity.startChildActivity(org.brirelia.activities.tickets.InfoActivity.class.getName(), intent);
                                }
                                break;
                            // The row id is passed as the trip item id, with profile id "-1" and a
                            // flag asking the profile screen to open the trip view.
                            case TRIP:
                                Intent previewMessage = new Intent(UserActivityScreen.this.getParent(), org.brirelia.activities.profile.InfoActivity.class);
                                previewMessage.putExtra("open_trip_item_id", id);
                                previewMessage.putExtra("key_profile_id", "-1");
                                previewMessage.putExtra("open.create.trip.view", true);

                                TabGroupActivity parentActivity = ((TabGroupActivity) getParent());
                                parentActivity.startChildActivity(org.brirelia.activities.profile.InfoActivity.class.getName(), previewMessage);
                                break;
                            // Event rows reuse Checkin fields: id as event id, train number as
                            // name, stations as place and address, target as logo URL.
                            case EVENT:
                                Event event = new Event();
                                event.setTotalPeople(1);
                                event.setEventId(item.getCheckin().getId().intValue());
                                event.setName(item.getCheckin().getTrainNumber());
                                event.setWhere(item.getCheckin().getDepartStation());
                                event.setAddress(item.getCheckin().getArriveStation());
                                event.setLogoSmallUrl(item.getCheckin().getTarget());
                                event.setMy(true);

                                // The event is handed over through the shared model's
                                // "event.proxy" rather than as an intent extra, so
                                // EventDetailsActivity reads it from there.
                                EventProxy eventProxy = (EventProxy) Model
                                        .instance().getProxy("event.proxy");
                                eventProxy.setOpenEvent(event);

                                // Started directly with request code 101, not through the tab
                                // group as the other branches are.
                                Intent previewMessage1 = new Intent(UserActivityScreen.this, EventDetailsActivity.class);
                                startActivityForResult(previewMessage1, 101);
                                break;
                            default:
                                break;
                        }

                        Log.e(this.getClass().getName(), "position : " + position);
                    }
                });
                showLoading(false);
			}
		});
	}


    /**
     * Casting assumes the application class is BaseApplication; otherwise this throws
     * ClassCastException.
     */
    private BaseApplication getApp() {
        return (BaseApplication) getApplicationContext();
    }

    /**
     * Stops the adapter's timers before the activity is torn down.
     */
    @Override
    protected void onDestroy() {
        if (activityAdapter!=null){
            activityAdapter.clearTimers();
        }
        super.onDestroy();
    }

    private void showBuyTicketDialog(final String link, final String orderId){
        // Dismisses any earlier dialog so only one payment dialog is on screen; the field always
        // points at the latest one.
        if (buyTicketDialog!=null){
            buyTicketDialog.dismiss();
        }

        // Built on the parent activity's context, as this screen runs inside a tab group.
        buyTicketDialog = new Dialog(getParent());
        buyTicketDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        buyTicketDialog.setContentView(R.layout.dialog_ticket_buy);

        // Each page start is matched against two string resources: a URL containing the success
        // marker closes the dialog, sends a "bought_ticket" Analytics event and opens the order
        // through the tab group.
        WebViewClient client = new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.e("OwnersActivity","url : "+url);
                String success = getResources().getString(R.string.ticket_buy_success);
                String unsuccess = getResources().getString(R.string.ticket_buy_unsuccess);

                if(url.contains(success)){
                    buyTicketDialog.dismiss();
                    String id = getResources().getString(R.string.ga_trackingId);
                    // ----- Google Analytics
                    Tracker tracker = GoogleAnalytics.getInstance(UserActivityScreen.this).newTracker(id);
                    // Set screen name.
                    tracker.setScreenName("EventUserListActivity");
                    // Send a ticket purchase event.
                    tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("ui_action")
                            .setAction("button_press")
                            .setLabel("bought_ticket")
                            .build());

                    Intent intent = new Intent(UserActivityScreen.this, org.brirelia.activities.tickets.InfoActivity.class);
                    intent.putExtra("order_id", orderId);

                    TabGroupActivity parentActivity = ((TabGroupActivity) getParent());
                    parentActivity.startChildActivity(TiketGroupActivity.class.getName(), intent);
                }
                else if(url.contains(unsuccess)){
                    buyTicketDialog.dismiss();
                    showBuyTicketDialog(link, orderId);
                }
            }
        };
        WebView buyTicketView = (WebView)buyTicketDialog.findViewById(R.id.buyTicketView);
        buyTicketView.loadUrl(link);
        buyTicketView.setWebViewClient(client);
        buyTicketView.getSettings().setJavaScriptEnabled(true);

        // set the custom dialog button
        Button dialogButton = (Button) buyTicketDialog.findViewById(R.id.dialogButtonCancel);
        // if button is clicked, close the custom dialog
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buyTicketDialog.dismiss();
            }
        });

        // Back presses do not close the dialog; only the cancel button or a success or failure URL
        // does.
        buyTicketDialog.setCancelable(false);
        buyTicketDialog.show();
    }

    /**
     * The bar is removed from layout (GONE) when hidden, not just made invisible.
     */
    private void showLoading(boolean show){
        ProgressBar loadingBar = (ProgressBar) findViewById(R.id.progressBar);
        if(show){
            loadingBar.setVisibility(View.VISIBLE);
        }
        else{
            loadingBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Paired with reportActivityStop in onStop so Analytics sees this screen's visible period.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }
}
