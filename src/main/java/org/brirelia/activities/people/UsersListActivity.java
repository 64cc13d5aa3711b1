/*
 * Shows a tabbed list of users for an event the user picks. On each resume, loadevent gathers the
 * current user's events from the event proxy, loading them first if the proxy holds none, and
 * offers them in a spinner dialog sorted by start date. Picking an event, or pressing OK, runs
 * loadUsers, which fetches that event's users into the shared UsersProxy, recounts the three tab
 * titles and rebuilds the pager adapter. Both loading steps share one progress dialog field, and
 * both dismiss helpers post the dismissal to the UI thread.
 */
package org.brirelia.activities.people;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.viewpagerindicator.PageIndicator;
import com.viewpagerindicator.TabPageIndicator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.brirelia.R;
import org.brirelia.UserPreferences;
import org.brirelia.Utils;
import org.brirelia.activities.BaseActivity;
import org.brirelia.activities.TabGroupActivity;
import org.brirelia.activities.chat.PrivateActivity;
import org.brirelia.activities.event.LoadEventTask;
import org.brirelia.activities.event.fragment.entity.Event;
import org.brirelia.activities.profile.InfoActivity;
import org.brirelia.event.EventProxy;
import org.brirelia.event.EventType;
import org.brirelia.model.Model;
import org.brirelia.people.User;
import org.brirelia.utils.L;

public class UsersListActivity extends BaseActivity{
	private ViewPager viewPager;
	private FragmentAdapter fragmentAdapter;
	private PageIndicator indicator;
	protected ProgressDialog progressDialog;
	/**
	 * Formats event start dates as year.month.day in the user's locale for the spinner rows.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd", UserPreferences.getLocale());
	/**
	 * Three titles in the order all, friends, checked-in; FragmentAdapter takes its page count and
	 * titles from this list.
	 */
	private List<String> tabsTitle;
	/**
	 * Cleared on each resume; the first onItemSelected call only sets it, and later calls load
	 * users.
	 */
	boolean isLoad = false;
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_people_users_list);
		// Must run before the FragmentAdapter is built, because the adapter fixes its page count
		// from tabsTitle's size when constructed; the zeros give placeholder counts until users
		// load.
		initTabTitle(0, 0, 0);
		viewPager = (ViewPager) findViewById(R.id.pager);
		fragmentAdapter = new FragmentAdapter(getSupportFragmentManager());
		viewPager.setAdapter(fragmentAdapter);
		indicator = (TabPageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(viewPager);
	}

	/**
	 * Builds the event picker from the MY_EVENT list, loading events first only when the proxy has
	 * none cached.
	 */
	private void loadevent() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){ // meaning Android 3.0 and more
			progressDialog = new ProgressDialog(getParent(), ProgressDialog.THEME_HOLO_LIGHT);
		} else {
			progressDialog = new ProgressDialog(getParent());
		}
		progressDialog.setMessage(getString(R.string.loading));
		progressDialog.setCancelable(true);
		progressDialog.show();
		// TreeMap keeps events in ascending start-date order; events sharing a start date
		// overwrite each other, so only the last one put stays.
		final Map<Long, Event> result = new TreeMap<Long, Event>();
		EventProxy proxy = (EventProxy) Model.instance().getProxy("event.proxy");
		if (proxy.getAllEventList() == null || proxy.getAllEventList().size() == 0) {
			LoadEventTask loadEvent = new LoadEventTask() {
				
				@Override
				protected void onResult(List<Event> re) {
					runOnUiThread(new Runnable() {
						public void run(){
							EventProxy proxy = (EventProxy) Model.instance().getProxy("event.proxy");
							// After loading, the list is read back from the proxy rather than from
							// the task's result argument.
							for (int i = 0; i < proxy.getEventListByType(EventType.MY_EVENT).size(); i++) {
								Event event = proxy.getEventListByType(EventType.MY_EVENT).get(i);								
								result.put(event.getStartDate(), event);
							}
							dismissDialog();
							runOnUiThread(new Runnable() {
								public void run() {
									createDialog(result);
								}
							});
						}
					});
				}
				
				@Override
				protected void onError(Exception ex) {
					dismissDialog();
					super.onError(ex);
				}
			};
			loadEvent.execute();
		} else {
			// The dismissal is posted, so it runs after this method returns; the cached list is
			// then used synchronously.
			dismissDialog();
			for (int i = 0; i < proxy.getEventListByType(EventType.MY_EVENT).size(); i++) {
				Event event = proxy.getEventListByType(EventType.MY_EVENT).get(i);
				L.d("event: id" + event.getEventId());
				result.put(event.getStartDate(), event);
			}
			createDialog(result);
		}
	}
	
	private void dismissDialog() {
		runOnUiThread(new Runnable() {
			public void run() {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
		});	
	}
	
	private void createDialog(final Map<Long, Event> list) {
		List<String> items = new ArrayList<String>();
		// Keys and values of a TreeMap both iterate in ascending key order, so index i here
		// matches spinner row i.
		final List<Long> listOkKey = new ArrayList<Long>(list.keySet());
		for (Event event : list.values()) {
			// Start dates are in seconds; times 1000 gives milliseconds, e.g. 1,400,000,000 s
			// becomes 1,400,000,000,000 ms, and the long literal keeps the product in long
			// arithmetic.
			Date date = new Date(event.getStartDate() * 1000l);
			String dateFormatted = dateFormat.format(date);      		
			items.add(dateFormatted + " " + event.getName());
		}
		ArrayAdapter<String> adp = new ArrayAdapter<String>(getParent(), android.R.layout.simple_spinner_item, items);
		adp.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
		final Spinner sp = new Spinner(getParent());
		sp.setPadding(50, 50, 50, 50);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		sp.setLayoutParams(params);
		sp.setAdapter(adp);
		builder.setTitle(R.string.select_event);
		builder.setView(sp);
		// The item selected first fires no selection callback, so OK loads the selected event.
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface d, int which) {
				loadUsers((int) list.get(listOkKey.get(sp.getSelectedItemPosition())).getEventId());
			}
		});
		final Dialog dialog = builder.create();
		dialog.show();
				
		// Attached after the dialog is shown; isLoad decides whether a selection is the spinner's
		// initial one or a real pick.
		sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// the first call comes from the spinner's initial selection and is skipped
				if (isLoad) {
					// Stays 0 if no event's start date matches the selected key.
					int key = 0;
					long value = listOkKey.get(position);
					// Keys are start dates, so the match is the event stored under the selected
					// key.
					for (Map.Entry<Long, Event> entry : list.entrySet()) {
						if (value == entry.getValue().getStartDate()) {
							key = (int) entry.getValue().getEventId();
							break;
						}
					}
					// The picker is closed before loading so only the progress dialog remains
					// visible.
					dialog.dismiss();				
					loadUsers(key);
				} else {
					isLoad = true;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				L.d("on");				
			}
		});				
	}
	
	/**
	 * Loads the users of one event into the shared UsersProxy, then refreshes the tab counts and
	 * rebuilds the pager.
	 */
	private void loadUsers(int eventId) {
		final UsersProxy proxy = (UsersProxy) Model.instance().getProxy(UsersProxy.NAME);
		proxy.getAllUsersList();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){ // meaning Android 3.0 and more
			progressDialog = new ProgressDialog(getParent(), ProgressDialog.THEME_HOLO_LIGHT);
		} else {
			progressDialog = new ProgressDialog(getParent());
		}
		progressDialog.setMessage(getString(R.string.loading));
		progressDialog.show();
		progressDialog.setCancelable(true);

		LoadPeopleTask loadTask = new LoadPeopleTask() {
			@Override
			protected void onResult(final List<User> result) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Stored in the proxy first, because the tab counts computed next read the
						// list from it.
						proxy.setUsersList(result);
						initTabTitleWithCounter();
						try {
							// A new adapter is needed because an adapter's page count is fixed
							// when it is created.
							fragmentAdapter = new FragmentAdapter(getSupportFragmentManager());
							fragmentAdapter.notifyDataSetChanged();
							viewPager.setAdapter(fragmentAdapter);
							indicator = (TabPageIndicator) findViewById(R.id.indicator);
							indicator.notifyDataSetChanged();
							indicator.setViewPager(viewPager);
							L.d("dismiss dialog");
							dismissDialod();
						} catch(IllegalStateException ex) {
							L.d(ex.getMessage());
						}
					}
				});
			}

			@Override
			protected void onError(Exception ex) {
				super.onError(ex);
				L.e("error: " + ex.getMessage());
				dismissDialod();
			}
		};
		// The event id is handed to the task before it starts.
		loadTask.sendEventId(eventId);
		loadTask.execute();
	}
	
	/**
	 * Same as dismissDialog, but an IllegalStateException thrown by dismiss is swallowed.
	 */
	private void dismissDialod() {
		runOnUiThread(new Runnable() {
			
			public void run() {
				if (progressDialog != null && progressDialog.isShowing()) {
					try {
						progressDialog.dismiss();							
					} catch (IllegalStateException ex) {
					}
				}
			}
		});
	}
	
	/**
	 * Each localized title is filled with its count through String.format, e.g. all = 12 puts 12
	 * into the all-users title.
	 */
	private void initTabTitle(int all, int friend , int checkin){
		// A fresh list replaces the old one; the adapter reads the field through the outer
		// instance, so it sees the new titles.
		tabsTitle = new ArrayList<String>();
		tabsTitle.clear();
		String allUsersTabName = String.format(getResources().getString(R.string.people_tab_all_users),all);
		String friendsTabName = String.format(getResources().getString(R.string.people_tab_friends),friend);
		String checkinedUsersTabName = String.format(getResources().getString(R.string.people_tab_checkined_users),checkin);
		tabsTitle.add(allUsersTabName);
		tabsTitle.add(friendsTabName);
		tabsTitle.add(checkinedUsersTabName);
	}
	
	/**
	 * Recounts all, friends and checked-in users from the proxy; nothing changes while no user
	 * list is stored.
	 */
	private void initTabTitleWithCounter(){
		UsersProxy proxy = (UsersProxy) Model.instance().getProxy(UsersProxy.NAME);
		List<User> users = proxy.getAllUsersList();
		if(users != null){
			// The application object is passed because the check-in filter casts the context to
			// BaseApplication.
			int all = proxy.getUsersList(getParent().getApplication(), UserTypeEnum.ALL).size();
			int friends = proxy.getUsersList(getParent().getApplication(), UserTypeEnum.FRIENDS).size();
			int chekin = proxy.getUsersList(getParent().getApplication(), UserTypeEnum.CHEKIN_USER).size();
		
			initTabTitle(all, friends, chekin);
			indicator.notifyDataSetChanged();
		}
	}	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Marks the people footer entry as selected.
		findViewById(R.id.footer_people).setSelected(true);
		// Reset before loadevent so the new picker's initial selection is skipped again.
		isLoad = false;
		loadevent();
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
	
	class FragmentAdapter extends FragmentPagerAdapter {
        /**
         * Read once at construction; later changes to tabsTitle reach getCount only through a new
         * adapter.
         */
        private int mCount = tabsTitle.size();

        public FragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
		public Fragment getItem(int position) {
			// One fragment per tab position: 0 all users, 1 friends, 2 checked-in.
			return UsersFragment.newInstance(position);
		}
        
        @Override
        public int getCount() {
            return mCount;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabsTitle.get(position);
        }
    }
	
	/**
	 * Sends an analytics event hit for the invite button, then opens the share dialog.
	 */
	public void onInviteFriends(View v){
		String id = getResources().getString(R.string.ga_trackingId);
		Tracker tracker = GoogleAnalytics.getInstance(this).newTracker(id);
		tracker.setScreenName("EventUserListActivity");
		tracker.send(new HitBuilders.EventBuilder()
        .setCategory("ui_action")
        .setAction("button_press")
        .setLabel("share_from_people_screen(invite)")
		.build());
		Utils.showShareDialog(this, getString(R.string.share_title),
				getString(R.string.share_invite_friends), null);
	}
	
    public void onSendPm(final View v) {
      // The view's tag holds a user id as text; 0 means no user and does nothing, and a
      // non-numeric tag throws NumberFormatException.
      int tagId = Integer.valueOf(v.getTag().toString());
      if (tagId != 0) {
        Intent intent = new Intent(this, PrivateActivity.class);
        intent.putExtra("key_chat_private_with", v.getTag().toString());
        TabGroupActivity parentActivity = (TabGroupActivity) getParent();
        // Started through the parent TabGroupActivity so the chat opens inside the current tab.
        parentActivity.startChildActivity(PrivateActivity.class.getName(), intent);
      }
    }

    public void onShowUserProfile(final View v) {
      // Same tag rule as onSendPm: the id is parsed and 0 opens nothing.
      int tagId = Integer.valueOf(v.getTag().toString());
      if (tagId != 0) {
          Intent intent = new Intent(this, InfoActivity.class);
          intent.putExtra("key_profile_id", v.getTag().toString());
          TabGroupActivity parentActivity = (TabGroupActivity) getParent();
          parentActivity.startChildActivity(InfoActivity.class.getName(), intent);
      }
    }
}
