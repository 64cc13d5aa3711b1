/*
 * Home screen of a tabbed app. On create it loads the user's profile, subscribes to the
 * application observable, may offer a feedback prompt, starts XmmpService and places a MapFragment
 * in the map container. Profile data comes from the cached ProfileProxy copy and from a fresh
 * LoadProfileTask, and both go through populateScreen, which fills the header and writes the name
 * back to UserPreferences. onResume redraws from the cache and recomputes the completeness bar.
 * Button handlers and observer codes open other screens, many inside the parent TabGroupActivity
 * so they stay in the tab.
 */
package org.brirelia.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.brirelia.BaseApplication;
import org.brirelia.R;
import org.brirelia.UserPreferences;
import org.brirelia.Utils;
import org.brirelia.activities.camera.CameraActivity;
import org.brirelia.activities.chat.base.XmmpService;
import org.brirelia.activities.event.EventActivity;
import org.brirelia.activities.event.fragment.EventDetailsActivity;
import org.brirelia.activities.event.fragment.entity.Event;
import org.brirelia.activities.event.fragment.interfaces.OpenEventListener;
import org.brirelia.activities.meeting.MyMeetingActivity;
import org.brirelia.activities.profile.EditActivity;
import org.brirelia.activities.profile.InfoActivity;
import org.brirelia.activities.profile.fragment.ProfileFragmentActivity;
import org.brirelia.activities.train.CreateTripActivity;
import org.brirelia.activities.train.SearchActivity;
import org.brirelia.activities.tutorial.TutorialActivity;
import org.brirelia.event.EventProxy;
import org.brirelia.model.Model;
import org.brirelia.profile.api.LoadProfileTask;
import org.brirelia.profile.model.Profile;
import org.brirelia.profile.model.ProfileProxy;
import org.brirelia.transport.activities.TransportMainActivity;
import org.brirelia.useractivity.MyActivitiesActivity;
import org.brirelia.utils.EWLoader;
import org.brirelia.utils.L;
import org.brirelia.utils.Launcher;
import org.brirelia.utils.WMFDialog;

public class HomeActivity extends FragmentActivity implements Observer, OpenEventListener {
	protected static final String TAG = HomeActivity.class.getName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_home);

		loadProfile(UserPreferences.getUserId());

		initObserver();

		showSendFeedBack();
        Intent mServiceIntent = new Intent(this, XmmpService.class);
        startService(mServiceIntent);

        // The map is not added to the back stack, so Back does not pop it off and leave the
        // container empty.
        replaceFragment(MapFragment.newInstance(), false);
	}

    /**
     * Whatever occupies R.id.map is swapped out. The fragment, and its back-stack entry when
     * requested, are tagged with the fragment's class name. commit is asynchronous, so the
     * fragment is attached only when the transaction runs.
     */
    public void replaceFragment(Fragment fragment, boolean addToBackStack) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.map, fragment, fragment.getClass().getName());
        if (addToBackStack) transaction.addToBackStack(fragment.getClass().getName());
        transaction.commit();
    }

	/**
	 * Runs only when the app counter is exactly 3. incrementAppCounter(5) is called before the
	 * dialog appears, so the counter changes whatever the user answers.
	 */
	private void showSendFeedBack() {
		if (UserPreferences.getAppCounter() == 3) {
			// Created on the main thread in onCreate, so it handles messages on the main looper.
			// Only a non-null message whose what is 1 opens the email client with the preset
			// subject and Launcher's feedback body; anything else is ignored.
			Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (msg != null && msg.what == 1) {
						Launcher launcher = new Launcher(getParent());
						Launcher.launchEmailClient(getParent(), "feedback@mail.example", "Inquiry from Android App", launcher.getFeedBackEmail());
					}
				}
			};
			UserPreferences.incrementAppCounter(5);
			new WMFDialog(getParent(), handler, getString(R.string.feedback), getString(R.string.would_you_like_send_feedback_), 11);
		}
	}

	@Override
	protected void onDestroy() {
		// Unsubscribe first so the long-lived application observable stops calling update on this
		// destroyed screen.
		destroyObserver();
		super.onDestroy();
	}

	private void initObserver() {
		getApp().getObservable().addObserver(this);
	}

	private void destroyObserver() {
		getApp().getObservable().deleteObserver(this);
	}

	/**
	 * The application object must be a BaseApplication, or this cast throws ClassCastException.
	 */
	public BaseApplication getApp() {
		return (BaseApplication) getApplicationContext();
	}

	/**
	 * Routes on the value held by the app's observable, not on the arguments. 1007 opens the
	 * profile of the observable's user id. 1010 opens an event whose id is that same value, with
	 * one person set. 1013 opens My Meetings in the tab. 1014 opens the editor with id "-1". Any
	 * other value does nothing.
	 */
	@Override
	public void update(Observable observable, Object data) {
		int value = getApp().getObservable().getValue();
		if (value == 1007) {
			Intent previewMessage = new Intent(this, ProfileFragmentActivity.class);
			previewMessage.putExtra("key_profile_id", String.valueOf(getApp().getObservable().getUserId()));
			startActivity(previewMessage);
		} else if (value == 1010) {
			EventProxy eventProxy = (EventProxy) Model.instance().getProxy("event.proxy");
			Event event = new Event();
			event.setEventId(Long.valueOf(getApp().getObservable().getUserId()));
			event.setTotalPeople(1);
			eventProxy.setOpenEvent(event);
			Intent previewMessage = new Intent(getParent(), EventDetailsActivity.class);
			startActivity(previewMessage);
		} else if (value == 1013) {
			onMyMeetings(null);
		} else if (value == 1014) {
			Intent previewMessage = new Intent(getParent(), EditActivity.class);
			previewMessage.putExtra("key_profile_id", "-1");
			startActivity(previewMessage);
		}
	}

	/**
	 * Works in two phases. A cached profile is drawn at once, then the task fetches the profile
	 * for userId and its result replaces the on-screen data.
	 */
	private void loadProfile(String userId) {
		final ProfileProxy proxy = (ProfileProxy) Model.instance().getProxy("profile.proxy");

		Profile profile = proxy.getProfile();
		if (profile != null) {
			populateScreen(profile);
		}

		LoadProfileTask profileTask = new LoadProfileTask() {
			@Override
			protected void onResult(final Profile result) {
				// The view work is posted with runOnUiThread, which runs it directly when already
				// on the UI thread and queues it otherwise.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Profile profile = result;

						// A null result falls back to the cached profile, so a failed fetch still
						// redraws and resyncs. If both are null, nothing happens.
						if (profile == null) {
							profile = proxy.getProfile();
						}

						if (profile != null && this != null) {
							populateScreen(profile);
							proxy.setProfile(profile);
							proxy.saveProfile(profile);
              syncProfile(profile);
                            // The map is re-initialised only while visible. The edit-profile
                            // prompt needs an existing map fragment and an unset flag, and setting
                            // the flag afterwards limits it to one showing.
                            MapFragment fragment = ((MapFragment)getSupportFragmentManager().findFragmentById(R.id.map));
                            if(fragment != null){
                                if (fragment.isVisible()) {
                                    fragment.init();
                                }
                                if(!UserPreferences.isShowedEditProfile()){
                                    onEditProfile("-1");
                                    UserPreferences.setShowedEditProfile(true);
                                }
                            }
						}
					}
				});
			}
		};

		profileTask.setUserId(userId);
		profileTask.execute();
	}

  /**
   * Copies the profile's VK and Facebook ids into UserPreferences exactly as returned.
   */
  private void syncProfile(Profile profile) {
    String vkId = profile.getVk();
    String facebookId = profile.getFacebook();
    UserPreferences.setFacebookUserId(facebookId);
    UserPreferences.setVkontakteUserId(vkId);
  }

	@Override
	protected void onResume() {
		super.onResume();

		findViewById(R.id.imgUserAvatar).setTag(UserPreferences.getUserId());

		TextView txtUserName = (TextView) findViewById(R.id.txtUserTitle);
		// The name is taken from preferences only when both parts are non-null. populateScreen
		// below overwrites it whenever a profile is cached.
		if (txtUserName != null && UserPreferences.getUserFirstName() != null && UserPreferences.getUserLastName() != null) {
			txtUserName.setText(UserPreferences.getUserFirstName() + " " + UserPreferences.getUserLastName());
		}

		ProfileProxy proxy = (ProfileProxy) Model.instance().getProxy("profile.proxy");
		if (proxy.getProfile() != null) {
			populateScreen(proxy.getProfile());
		}

		calcPersent();
	}

	/**
	 * Shows completeness from calEmptyProfile as text and as progress. Nothing changes when no
	 * profile is cached. The bands are tested in order, so a boundary takes the first match: 25 is
	 * red, 50 is light red, 60 is yellow, and 75 or more uses the default drawable.
	 */
	private void calcPersent() {

		ProfileProxy proxy = (ProfileProxy) Model.instance().getProxy("profile.proxy");

		Profile profile = proxy.getProfile();

		if (profile != null) {
			int persent = profile.calEmptyProfile();
			ProgressBar progressBar = null;

			((TextView) findViewById(R.id.txtProfileComplite)).setText(getString(R.string.profile_completeness) + " " + persent + "%");

			progressBar = (ProgressBar) findViewById(R.id.testSummaryProgressBar);

			progressBar.setProgress(persent);

			Resources res = getResources();

			if (persent <= 25) {
				progressBar.setProgressDrawable(res.getDrawable(R.drawable.progress_bar_red));
			} else if (persent >= 25 && persent <= 50) {
				progressBar.setProgressDrawable(res.getDrawable(R.drawable.progress_bar_light_red));
			} else if (persent >= 50 && persent < 75) {
				progressBar.setProgressDrawable(res.getDrawable(R.drawable.progress_bar_yellow));
			} else if (persent >= 75) {
				progressBar.setProgressDrawable(res.getDrawable(R.drawable.progress_bar));
			}
		}
	}

	/**
	 * Starts AboutActivity inside the parent tab group, using InfoActivity's class name as the
	 * child id. The parent must be a TabGroupActivity, or the cast throws.
	 */
	public void onAboutUs(View v) {
		Intent intent = new Intent(getParent(), AboutActivity.class);
		TabGroupActivity parentActivity = (TabGroupActivity) getParent();
		parentActivity.startChildActivity(InfoActivity.class.getName(), intent);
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
	 * Unlike the tab-hosted handlers, this starts the screen as a normal activity outside the tab
	 * group.
	 */
	public void onMyActivities(View v) {
		Intent previewMessage = new Intent(getParent(), MyActivitiesActivity.class);
		startActivity(previewMessage);
	}

	/**
	 * The extra holds String.valueOf of the cached Profile object, or "null" when none is cached,
	 * rather than a separate id field.
	 */
	public void onProfile(View v) {
		ProfileProxy profileProxy = (ProfileProxy) Model.instance().getProxy("profile.proxy");
		Intent previewMessage = new Intent(this, ProfileFragmentActivity.class);
		previewMessage.putExtra("key_profile_id", String.valueOf(profileProxy.getProfile()));
		startActivity(previewMessage);
	}

	/**
	 * Opens CreateTripActivity in the tab under SearchActivity's class name as the child id, with
	 * profile id "-1".
	 */
	public void onTimetable(View v) {
		Intent previewMessage = new Intent(getParent(), CreateTripActivity.class);
		previewMessage.putExtra("key_profile_id", "-1");
		TabGroupActivity parentActivity = (TabGroupActivity) getParent();
		parentActivity.startChildActivity(SearchActivity.class.getName(), previewMessage);
	}

	/**
	 * The same child id as onTimetable, but it starts SearchActivity with key_search_people set to
	 * true.
	 */
	public void onSearchPeople(View v) {
		Intent previewMessage = new Intent(getParent(), SearchActivity.class);
		previewMessage.putExtra("key_search_people", true);
		TabGroupActivity parentActivity = (TabGroupActivity) getParent();
		parentActivity.startChildActivity(SearchActivity.class.getName(), previewMessage);
	}

	public void onEvents(View v) {
		Intent previewMessage = new Intent(getParent(), EventActivity.class);
		TabGroupActivity parentActivity = (TabGroupActivity) getParent();
		parentActivity.startChildActivity(EventActivity.class.getName(), previewMessage);
	}

	public void onEditProfile(String userId) {
		Intent previewMessage = new Intent(this, ProfileFragmentActivity.class);
		previewMessage.putExtra(ProfileFragmentActivity.IS_START_EDIT_ACTIVITY, true);
		startActivity(previewMessage);
	}

	public void openCreateTrip(View v) {
		Intent previewMessage = new Intent(getParent(), TransportMainActivity.class);
		startActivity(previewMessage);
	}

	public void onSendFeedback(View v) {
		showInfoDialog();
	}

	public void onMyMeetings(View v) {
		Intent previewMessage = new Intent(getParent(), MyMeetingActivity.class);
		TabGroupActivity parentActivity = (TabGroupActivity) getParent();
		parentActivity.startChildActivity(MyMeetingActivity.class.getName(), previewMessage);
	}

	/**
	 * The avatar URL from preferences takes priority over the profile's own URL. An image loads
	 * only for a non-empty URL, and the profile's first and last names are then saved to
	 * preferences.
	 */
	private void populateScreen(Profile profile) {
		((TextView) findViewById(R.id.txtUserTitle)).setText(profile.getFirstName() + " " + profile.getLastName());
		((TextView) findViewById(R.id.txtPosition)).setText(profile.getPosition());

		String userAvatarUrl = null;
		if (UserPreferences.getUserAvatarUrl() != null) {
			userAvatarUrl = UserPreferences.getUserAvatarUrl();
		} else {
			userAvatarUrl = profile.getAvatarUrl();
		}

		if (userAvatarUrl != null && !userAvatarUrl.equals("")) {
			ImageView miv = (ImageView) findViewById(R.id.imgUserAvatar);
	  EWLoader.loadTarget(getApplicationContext(), userAvatarUrl, miv);
		}

		UserPreferences.setUserFirstName(profile.getFirstName());
		UserPreferences.setUserLastName(profile.getLastName());
	}

	/**
	 * Click positions follow getItems order: 0 about, 1 share, 2 feedback email, 3 store page, 4
	 * tutorial. Reordering getItems without the switch would send taps to the wrong action.
	 */
	private void showInfoDialog() {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getParent(), android.R.layout.simple_list_item_1, getItems());

		AlertDialog.Builder dlgAlert = new AlertDialog.Builder(getParent());
		dlgAlert.setAdapter(adapter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0: {
					Intent intent = new Intent(getParent(), AboutActivity.class);
					TabGroupActivity parentActivity = (TabGroupActivity) getParent();
					parentActivity.startChildActivity(InfoActivity.class.getName(), intent);
					break;
				}

				case 1: {
					Utils.showShareDialog(getParent(), getString(R.string.share_title), getString(R.string.share_msg), null);
					break;
				}

				case 2: {
					Launcher launcher = new Launcher(getParent());
					Launcher.launchEmailClient(getParent(), "feedback@mail.example", "Inquiry from Android App", launcher.getFeedBackEmail());
					break;
				}

				case 3: {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=org.brirelia")));
					break;
				}
				case 4: {

					Intent intent = new Intent(HomeActivity.this, TutorialActivity.class);
					intent.putExtra("extra.close.on.skip", true);
					startActivity(intent);

					break;
				}
				}
			}
		});
		dlgAlert.setCancelable(true);
		dlgAlert.create().show();
	}

	private List<String> getItems() {
		List<String> result = new ArrayList<String>();

		result.add(getString(R.string.about_us));
		result.add(getString(R.string.invite_friends));
		result.add(getString(R.string.send_feedback));
		result.add(getString(R.string.rate_us));
		result.add(getString(R.string.tutorial));

		return result;
	}

	public void openQuickChekin(View v) {
		Intent intent = new Intent(this, CameraActivity.class);
		startActivity(intent);
	}

	/**
	 * The event reaches the details screen through EventProxy, since the intent carries no extras.
	 * Because the parent calls startActivityForResult with code 101, the parent receives the
	 * result, not this activity.
	 */
	@Override
	public void openEvent(Event event) {
		L.d("open event lintener");
		Intent previewMessage = new Intent(getParent(), EventDetailsActivity.class);
		EventProxy eventProxy = (EventProxy) Model.instance().getProxy("event.proxy");
		eventProxy.setOpenEvent(event);
		getParent().startActivityForResult(previewMessage, 101);
	}

	/**
	 * Only logs the result code; no request code is handled.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		L.e("HomeActivity onActivityResult : " + resultCode);
	}
}
