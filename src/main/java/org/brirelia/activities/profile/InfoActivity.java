/*
 * Shows a user's profile, either the signed-in user's cached one or another user's fetched in the
 * background, and lets the signed-in user build, edit, save and delete trips. A ViewFlipper
 * switches among loading, profile, create-trip and edit-trip children, using the indices in Const.
 * In trip mode, CreateTripLayout rows call back here: a click records the row in lastCreatedView
 * and opens a picker screen. The picked value comes back through the application's shared
 * Observable, and update() fills in the row or appends a new one. saveTrip turns the row tags into
 * TripItemVO objects and submits them, storing them locally if the submit fails.
 */
package org.brirelia.activities.profile;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.brirelia.BaseApplication;
import org.brirelia.Checkin;
import org.brirelia.R;
import org.brirelia.UserPreferences;
import org.brirelia.activities.BaseActivity;
import org.brirelia.activities.MainTabActivity;
import org.brirelia.activities.ProfileTabFragment;
import org.brirelia.activities.chat.base.ChatType;
import org.brirelia.activities.chat.base.BrireLiaChatActivity;
import org.brirelia.activities.event.EventActivity;
import org.brirelia.activities.event.fragment.entity.Event;
import org.brirelia.activities.meeting.TimePlanActivity;
import org.brirelia.event.EventProxy;
import org.brirelia.event.trip.TripItemVO;
import org.brirelia.event.trip.TripProxy;
import org.brirelia.event.trip.TripVO;
import org.brirelia.event.trip.api.DeleteTripTask;
import org.brirelia.event.trip.api.SubmmitTripItemTask;
import org.brirelia.model.Model;
import org.brirelia.profile.model.Profile;
import org.brirelia.profile.model.ProfileProxy;
import org.brirelia.train.CheckinDao;
import org.brirelia.useractivity.UserActivityScreen;
import org.brirelia.utils.CreateTripLayout;
import org.brirelia.utils.EWLoader;
import org.brirelia.utils.L;

/**
 * Registers as an Observer on the application-wide observable so it hears picker results. It also
 * listens to list scrolling so it can collapse the header.
 */
public class InfoActivity extends BaseActivity implements Observer,
		AbsListView.OnScrollListener {

	/**
	 * When this is passed as "key_profile_id", the cached own profile is shown at once instead of
	 * being loaded.
	 */
	public static final String MY_PROFILE = "-1";

	/**
	 * Extras that open the trip builder directly; a non-zero OPEN_TRIP_ITEM_ID opens that trip for
	 * editing, and zero or absent opens an empty create view.
	 */
	public static final String OPEN_CREATE_TRIP_VIEW = "open.create.trip.view";
	public static final String OPEN_TRIP_ITEM_ID = "open_trip_item_id";
	protected static final String TAG = InfoActivity.class.getSimpleName();

	/**
	 * Each value is passed straight to ViewFlipper.setDisplayedChild, so it must match the child
	 * order in the layout.
	 */
	class Const {
		/**
		 * On this tab we are showing user profile information.
		 */
		public static final int PROFILE_INFO = 1;
		/**
		 * This is the default state.
		 */
		public static final int LOADING_STATE = 0;
		/**
		 * These state we are showing when we want to create trip.
		 */
		public static final int CREATE_TRIP_ITEM = 2;
		/**
		 * These state we are showing when we want edit trip.
		 */
		public static final int EDIT_TRIP_ITEM = 3;

	}

	/**
	 * Stays null until populate() or the load callback sets it; the click handlers that read it
	 * assume the profile is already shown.
	 */
	private Profile mCurrentProfile;

	/**
	 * Records the clicked row before opening the event picker, so update() knows which row the
	 * returned event belongs to.
	 */
	private View.OnClickListener openEvent = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			lastCreatedView = v;
			openEventActivity();
		}
	};
	private View.OnClickListener openChekin = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			lastCreatedView = v;
			openCheckInListActivity();
		}

	};
	/**
	 * Row whose picker was opened last; update() ignores every notification while this is null.
	 */
	private View lastCreatedView;
	private String mCurrentProfileId;
	private View.OnClickListener openModeDialog = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			lastCreatedView = v;
			createAddMoreItemDialog();

		}

	};

	boolean isFirstItem;
	boolean isSlidingViewVisible;

	/**
	 * Acts only on views tagged with a TripVO; the full header is restored before the flipper
	 * moves to the edit child.
	 */
	public View.OnClickListener editTrim = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			if (v.getTag() != null && v.getTag() instanceof TripVO) {

				showHeader(null);
				TripVO trip = (TripVO) v.getTag();

				editTripItem(trip);

			}

		}

	};
	/**
	 * Set by the add-item dialog; update() then appends one transport row and clears it, so each
	 * dialog choice adds at most one row.
	 */
	private boolean isNeedAddView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile_info);

		// initProfile runs before openCreateTrip, so a trip view chosen from the extras replaces
		// the profile child it may have just shown.
		initProfile();
		initObserver();
		openCreateTrip();

	}

	private void openCreateTrip() {

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// The trip builder opens only when this extra is true; otherwise the profile view
			// stays.
			boolean isOpen = bundle.getBoolean(OPEN_CREATE_TRIP_VIEW, false);

			if (isOpen) {

				long tripItem = bundle.getLong(OPEN_TRIP_ITEM_ID, 0);

				// Zero is the default from getLong, so a missing id means creating a new trip.
				if (tripItem != 0) {

					TripProxy tripProxy = (TripProxy) Model.instance().getProxy(
							"trip.proxy");
					L.d("tripItem: " + tripItem);
					TripVO trip = tripProxy.getTrip(tripItem);

					L.d(trip.toString());

					editTripItem(trip);
				} else {
					setFlipperVisibleItem(Const.CREATE_TRIP_ITEM);

					initViewForCreateTrip();

					// These profile actions are hidden while a new trip is being built.
					findViewById(R.id.btnSendMessage).setVisibility(View.GONE);
					findViewById(R.id.btnMakeMeeting).setVisibility(View.GONE);

				}
			}
		}
	}

	private void initProfile() {
		Bundle bundle = getIntent().getExtras();
		// Without a profile id there is nothing to show, so the user is sent back to the main
		// tabs.
		if (bundle != null && bundle.containsKey("key_profile_id")) {
			mCurrentProfileId = bundle.getString("key_profile_id");

			// Own profile is read synchronously; any other id is fetched, and the flipper stays on
			// LOADING_STATE until the result arrives.
			if (MY_PROFILE.equals(mCurrentProfileId)) {
				populate();
				initPageAdapter();
				findViewById(R.id.controlsView).setVisibility(View.VISIBLE);
			} else {
				loadProfile(mCurrentProfileId);
			}
		} else {
			finishApplication();
		}
	}

	private void populate() {

		// Reads the cached profile from the "profile.proxy" proxy; if it is null, the activity
		// goes back to the main tabs.
		ProfileProxy proxy = (ProfileProxy) Model.instance().getProxy(
				"profile.proxy");

		Profile profile = proxy.getProfile();
		if (profile != null) {
			mCurrentProfile = profile;
			populateScreen(profile);
			setFlipperVisibleItem(Const.PROFILE_INFO);
		} else {
			finishApplication();
		}
	}

	@Override
	public void replaceFragment(Fragment fragment, boolean addToBackStack) {

		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();

		transaction.replace(R.id.cont, fragment, fragment.getClass().getName());

		if (addToBackStack) {
			transaction.addToBackStack(fragment.getClass().getName());
		}
		transaction.commit();
	}

	private void initPageAdapter() {
		replaceFragment(ProfileTabFragment.getInstance(mCurrentProfile), false);

	}

	/**
	 * Fills the full header and the views ending in "S", the small header shown after
	 * hideHeader(), with the same data.
	 */
	private void populateScreen(final Profile profile) {

		TextView txtUserTitle = (TextView) findViewById(R.id.txtUserTitle);
		txtUserTitle.setText(profile.getFirstName() + " "
				+ profile.getLastName());
		TextView txtUserTitleS = (TextView) findViewById(R.id.txtUserTitleS);
		txtUserTitleS.setText(profile.getFirstName() + " "
				+ profile.getLastName());

		TextView txtCompany = (TextView) findViewById(R.id.txtCompany);
		txtCompany.setText(profile.getCompany());

		TextView txtPosition = (TextView) findViewById(R.id.txtPosition);
		txtPosition.setText(profile.getPosition());

		TextView txtActivity = (TextView) findViewById(R.id.txtActivity);
		txtActivity.setText(profile.getActivity());

		TextView txtPhone = (TextView) findViewById(R.id.txtPhone);
		// A null phone shows as empty text rather than "null".
		txtPhone.setText(profile.getPhone() != null ? profile.getPhone().trim() : "");

		View btnMakeCall = findViewById(R.id.btnMakeCall);
		btnMakeCall.setTag(profile.getPhone());
		findViewById(R.id.phoneView).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// ACTION_DIAL only opens the dialer with the number filled in; it does not
						// place the call.
						String uri = "tel:" + profile.getPhone();
						Intent intent = new Intent(Intent.ACTION_DIAL);
						intent.setData(Uri.parse(uri));
						startActivity(intent);
					}
				});

		// For the signed-in user, the avatar URL stored in UserPreferences takes precedence over
		// the one in the profile; ids are compared ignoring case here.
		if (profile.getId().equalsIgnoreCase(UserPreferences.getUserId())) {
			String userAvatarUrl;
			if (UserPreferences.getUserAvatarUrl() != null) {
				userAvatarUrl = UserPreferences.getUserAvatarUrl();
			} else {
				userAvatarUrl = profile.getAvatarUrl();
			}

			if (userAvatarUrl != null && !userAvatarUrl.equals("")) {
				EWLoader.loadWithoutHolder(this, userAvatarUrl,
						(ImageView) findViewById(R.id.imgUserAvatar));

				EWLoader.loadWithoutHolder(this, userAvatarUrl,
						(ImageView) findViewById(R.id.imgUserAvatarS));
			}
		} else if (profile.getAvatarUrl() != null
				&& !profile.getAvatarUrl().equals("")) {
			EWLoader.loadWithoutHolder(this, profile.getAvatarUrl(),
					(ImageView) findViewById(R.id.imgUserAvatar));

			EWLoader.loadWithoutHolder(this, profile.getAvatarUrl(),
					(ImageView) findViewById(R.id.imgUserAvatarS));
		}

		// The phone row is hidden when the number is null or empty, so it cannot be tapped with
		// nothing to dial.
		if (profile.getPhone() != null && !profile.getPhone().equals("")) {
			findViewById(R.id.phoneView).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.phoneView).setVisibility(View.GONE);
		}

		populateActionButton(profile);
	}

	private void populateActionButton(Profile profile) {
		Button btnSendMessage = (Button) findViewById(R.id.btnSendMessage);

		Button btnMakeMeeting = (Button) findViewById(R.id.btnMakeMeeting);

		ImageButton imgEditProfile = (ImageButton) findViewById(R.id.imgEditProfile);

		ImageButton imgAddFriend = (ImageButton) findViewById(R.id.imgAddFriend);

		// Unlike populateScreen, this comparison is case-sensitive.
		if (profile.getId().equals(UserPreferences.getUserId())) {
			imgEditProfile.setVisibility(View.VISIBLE);
			imgAddFriend.setVisibility(View.GONE);

			btnMakeMeeting.setText(R.string.profile_create_trim);
			btnSendMessage.setText(R.string.profile_trip_history);

			Drawable img = getResources().getDrawable(
					R.drawable.profile_create_trip);
			// setCompoundDrawables draws with the bounds exactly as set, so without this 60x60 box
			// the icons would have no size.
			img.setBounds(0, 0, 60, 60);
			btnMakeMeeting.setCompoundDrawables(img, null, null, null);

			img = getResources().getDrawable(R.drawable.profile_show_history);
			img.setBounds(0, 0, 60, 60);
			btnSendMessage.setCompoundDrawables(img, null, null, null);
			// Both buttons are relabelled for the own profile but stay hidden until a trip is
			// saved; updateCreateTripView shows btnMakeMeeting.
			btnSendMessage.setVisibility(View.GONE);
			btnMakeMeeting.setVisibility(View.GONE);

		} else {
			findViewById(R.id.imgEditProfileMy).setVisibility(View.INVISIBLE);
			imgEditProfile.setVisibility(View.GONE);
			imgAddFriend.setVisibility(View.VISIBLE);

		}
		// Applies in both branches, so the add-friend button ends up hidden either way.
		imgAddFriend.setVisibility(View.GONE);
	}

	private void loadProfile(String id) {

		// The task's callbacks may run off the main thread, so every view change is posted with
		// runOnUiThread. A null result or any error closes the activity.
		LoadProfileTask profileTask = new LoadProfileTask() {

			@Override
			protected void onResult(final Profile result) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (result != null) {
							mCurrentProfile = result;
							populateScreen(mCurrentProfile);
							initPageAdapter();
							setFlipperVisibleItem(Const.PROFILE_INFO);
							findViewById(R.id.controlsView).setVisibility(
									View.VISIBLE);
						} else {
							finish();
						}
					}
				});
			}

			@Override
			protected void onError(Exception ex) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						finish();
					}
				});
			}
		};
		profileTask.setUserId(id);
		profileTask.execute();
	}

	/**
	 * Expects one of the Const indices.
	 */
	private void setFlipperVisibleItem(int i) {
		ViewFlipper viewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper1);
		viewFlipper.setDisplayedChild(i);
	}

	private int getCurrentItem() {
		ViewFlipper viewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper1);
		return viewFlipper.getDisplayedChild();
	}

	private void finishApplication() {
		// The activity finishes first and then opens the main tab screen, so pressing back does
		// not return here.
		finish();
		Intent intent = new Intent(InfoActivity.this, MainTabActivity.class);
		startActivity(intent);
	}

	public void onEditProfile(View v) {
		L.d("click");
		// Setting 1014 notifies every registered observer, this one included; update() here acts
		// only on 1011 and 1012.
		getApp().getObservable().setValue(1014);

		L.d("click");
	}

	public void onMakeFriend(View v) {
		// The button is hidden before the request, and the background call's outcome is not
		// reported back to the screen.
		findViewById(R.id.imgAddFriend).setVisibility(View.GONE);

		new Thread(new Runnable() {

			@Override
			public void run() {
				BaseApplication.poster.friendRequest(mCurrentProfile.getId());
			}
		}).start();
	}

	public void onMakeMeeting(View v) {

		// Every press sends an analytics event, whichever branch follows.
		String id = getResources().getString(R.string.ga_trackingId);
		Tracker tracker = GoogleAnalytics.getInstance(this)
				.newTracker(id);
		tracker.setScreenName("EventUserListActivity");
		tracker.send(new HitBuilders.EventBuilder().setCategory("ui_action")
				.setAction("button_press").setLabel("make_meeting").build());

		if (mCurrentProfile.getUserType() == Profile.UserType.ME) {
			// The create view is rebuilt only when switching to it, so a second press while it is
			// shown keeps the rows already added.
			if (getCurrentItem() != Const.CREATE_TRIP_ITEM) {
				setFlipperVisibleItem(Const.CREATE_TRIP_ITEM);

				initViewForCreateTrip();

			}
		} else {
			// For another user's profile, opens meeting planning with that user's id.
			Intent intent = new Intent(this, TimePlanActivity.class);
			intent.putExtra("key_chat_private_with",
					mCurrentProfile.getId());
			startActivity(intent);
		}
	}

	private void initViewForCreateTrip() {
		L.d("[initViewForCreateTrip]");

		// The three callbacks must be set before buildCreateTripView so the rows it builds get
		// these listeners.
		CreateTripLayout ctl = (CreateTripLayout) findViewById(R.id.createTrip);
		ctl.setEvent(openEvent);
		ctl.setCheckings(openChekin);
		ctl.setAddMode(openModeDialog);
		ctl.buildCreateTripView();
	}

	public void onSendMessage(View v) {
		Intent intent = new Intent(this, BrireLiaChatActivity.class);
		// Opens a private chat keyed by the other user's id, passing their avatar and full name
		// for display.
		intent.putExtra("open_chat_type", ChatType.PRIVATE_CHAT);
		intent.putExtra("key_chat_private_with",
				mCurrentProfile.getId());

		// Begining of chat loading.
		intent.putExtra("open_chat_root", mCurrentProfile.getId());
		intent.putExtra("open_chat_user_avatar",
				mCurrentProfile.getAvatarUrl());
		intent.putExtra("open_chat_user_name",
				mCurrentProfile.getFirstName() + " "
						+ mCurrentProfile.getLastName());
		startActivity(intent);
	}

	private void openEventActivity() {

		// The intent is built with the parent activity as its context.
		Intent previewMessage = new Intent(getParent(), EventActivity.class);
		previewMessage.putExtra("choose_profile", true);
		startActivity(previewMessage);
	}

	private void openCheckInListActivity() {

		Intent previewMessage = new Intent(getParent(), UserActivityScreen.class);
		previewMessage.putExtra("choose_profile", true);
		// Opens the same screen as the event picker with "choose_profile" set, plus filter type 1.
		previewMessage.putExtra("extra.filter.type", 1);
		startActivity(previewMessage);
	}

	/**
	 * Storing the trip as the layout's tag lets getItemsForUpdate read its chain id later.
	 */
	private void editTripItem(TripVO trip) {
		setFlipperVisibleItem(Const.EDIT_TRIP_ITEM);

		CreateTripLayout editTrip = (CreateTripLayout) findViewById(R.id.createTripEdit);
		editTrip.setEvent(openEvent);
		editTrip.setCheckings(openChekin);
		editTrip.setAddMode(openModeDialog);

		editTrip.build(trip, true);
		editTrip.setTag(trip);

	}

	@Override
	public void onStart() {
		super.onStart();

		// Reports start and stop to analytics, matching onStart and onStop.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();

		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

	@Override
	public void update(Observable observable, Object data) {
		L.d("observer");
		// Both parameters are ignored; the value is read from the application observable itself.
		int value = getApp().getObservable().getValue();

		if (lastCreatedView != null) {
			L.d("isnees add view: " + isNeedAddView);
			// The new row is appended before the switch below, so a value can be applied to it.
			// For example, choosing transport in the dialog sets the flag; when 1012 arrives,
			// addTransport runs and updateCheckInValue then fills lastCreatedView.
			if (isNeedAddView) {

				if (getCurrentItem() == Const.CREATE_TRIP_ITEM) {
					CreateTripLayout ctl = (CreateTripLayout) findViewById(R.id.createTrip);
					ctl.addTransport(lastCreatedView);
				} else if (getCurrentItem() == Const.EDIT_TRIP_ITEM) {
					CreateTripLayout ctl = (CreateTripLayout) findViewById(R.id.createTripEdit);
					ctl.addTransport(lastCreatedView);
				}
				isNeedAddView = false;
			}

			switch (value) {
			case 1011:

				long eventId = getApp().getObservable().getEventId();
				updateEvent(eventId);

				L.d("Update event");
				break;

			case 1012:

				long checkinId = getApp().getObservable().getCheckInId();
				updateCheckInValue(checkinId);

				L.d("Update checkin");
				break;

			default:
				break;
			}
		}
	}

	private void updateEvent(long eventId) {
		EventProxy proxy = (EventProxy) Model.instance().getProxy(
				"event.proxy");

	}

	private void updateCheckInValue(long checkInId) {

		CheckinDao checkinDao = new CheckinDao();
		// The check-in is re-read from the local database by the id the observable carried.
		Checkin checkin = checkinDao.getCheckin(checkInId);

		L.d(checkin.toString());

		if (getCurrentItem() == Const.CREATE_TRIP_ITEM) {
			CreateTripLayout ctl = (CreateTripLayout) findViewById(R.id.createTrip);
			ctl.updateCheckinValue(lastCreatedView, checkin);
		} else if (getCurrentItem() == Const.EDIT_TRIP_ITEM) {
			CreateTripLayout ctl = (CreateTripLayout) findViewById(R.id.createTripEdit);
			// In edit mode the stored item behind the replaced row is deleted before the row gets
			// the new check-in.
			removeLastUpdateView();

			ctl.updateCheckinValue(lastCreatedView, checkin);
		}
	}

	private void removeLastUpdateView() {
		// Deletes only rows tagged with a saved TripItemVO; rows holding a fresh Event or Checkin
		// have nothing stored yet.
		if (lastCreatedView.getTag() != null
				&& lastCreatedView.getTag() instanceof TripItemVO) {
			TripItemVO item = (TripItemVO) lastCreatedView.getTag();
			TripProxy tripProxy = (TripProxy) Model.instance().getProxy(
					"trip.proxy");
			tripProxy.deleteTrip(item.getItemId());

		}

	}

	private void createAddMoreItemDialog() {
		String[] items = new String[] {

		getString(R.string.trip_item_transport),

		getString(R.string.trip_item_event) };
		AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
		builder.setTitle(R.string.trip_profile_choose);
		builder.setItems(items, new DialogInterface.OnClickListener() {
			// Нажатие кнопки
			@Override
			public void onClick(DialogInterface dialog, int item) {
				// Set before the picker opens, so the next notification appends a row: index 0
				// leads to the check-in list and index 1 to the event list.
				isNeedAddView = true;
				switch (item) {
				case 0:
					openCheckInListActivity();
					break;
				case 1:
					openEventActivity();

					break;
				default:
					break;
				}

			}

		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	protected void onDestroy() {
		// Unregisters before the superclass teardown so the application-level observable stops
		// calling this activity once it is gone.
		destroyObserver();
		super.onDestroy();

	}

	// ==========================================================
	// Observerable
	// ==========================================================

	private void initObserver() {
		getApp().getObservable().addObserver(this);
	}

	private void destroyObserver() {
		getApp().getObservable().deleteObserver(this);

	}

	public BaseApplication getApp() {

		// The cast assumes the application class is BaseApplication, as the manifest must declare.
		return (BaseApplication) getApplicationContext();

	}

	// ==========================================================
	// Submmit trip
	// ==========================================================
	public void saveTrip(View v) {
		// Collects the rows of whichever trip child is shown and submits them; with any other
		// child shown, ctl stays null and nothing happens. A non-null v means a button press and a
		// new trip, while null, from updateTripItem, means an update. The trip id comes from the
		// last TripItemVO row: rows tagged [Event, TripItemVO with chain 7] give two items and
		// tripId 7, and with no saved rows tripId stays 0.
		L.e("============ save start ============");
		TripProxy tripProxy = (TripProxy) Model.instance().getProxy(
				"trip.proxy");

		List<TripItemVO> result = new ArrayList<TripItemVO>();

		CreateTripLayout ctl = null;

		if (getCurrentItem() == Const.CREATE_TRIP_ITEM) {
			ctl = (CreateTripLayout) findViewById(R.id.createTrip);
		} else if (getCurrentItem() == Const.EDIT_TRIP_ITEM) {
			ctl = (CreateTripLayout) findViewById(R.id.createTripEdit);

		}

		long tripId = 0;

		if (ctl != null) {
			int childView = ctl.getChildCount();

			for (int index = 0; index < childView; index++) {
				View view = ctl.getChildAt(index);
				Object tag = view.getTag();
				if (tag != null) {
					L.d(tag.getClass().getName());

					if (tag instanceof Event) {
						result.add(tripProxy.getTrip((Event) tag));
					} else if (tag instanceof Checkin) {
						result.add(tripProxy.getTrip((Checkin) tag));

					} else if (tag instanceof TripItemVO) {

						tripId = ((TripItemVO) tag).getChainId();
						L.d("((TripItemVO)tag).getChainId(): " + tag.toString());

						result.add((TripItemVO) tag);

					}
				}
			}

			L.d("tripId: " + tripId);
			// When no row carries a tag, the user gets a toast and nothing is submitted.
			if (result.isEmpty()) {
				Toast.makeText(getApp(), getString(R.string.dont_choose_trip_item),
						Toast.LENGTH_SHORT).show();
			} else {

				if (v != null) {
					submmitTrip(result, false, tripId);
				} else {
					submmitTrip(result, true, tripId);
				}
			}
			L.e("============ end start ============");
		}

	}

	private void submmitTrip(final List<TripItemVO> tripItems,
			boolean isUpdate, long tripid) {
		// Success and failure both reset the view; failure first stores the items locally through
		// saveTripInDB.
		SubmmitTripItemTask stit = new SubmmitTripItemTask() {

			@Override
			protected void onResult(List<TripItemVO> result) {

				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						updateCreateTripView();

					}
				});
			}

			@Override
			protected void onError(Exception ex) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						L.d("submmit error");
						saveTripInDB(tripItems);
						updateCreateTripView();
					}
				});
			}
		};

		stit.setTripItems(tripItems);
		stit.setUpdate(isUpdate);
		stit.setTripId(tripid);
		stit.execute();

	}

	private void updateCreateTripView() {
		CreateTripLayout ctl = null;

		// Resets only when a trip child is showing: it switches back to the profile, clears the
		// rows and shows the create-trip button.
		if (getCurrentItem() == Const.CREATE_TRIP_ITEM) {
			ctl = (CreateTripLayout) findViewById(R.id.createTrip);
		} else if (getCurrentItem() == Const.EDIT_TRIP_ITEM) {
			ctl = (CreateTripLayout) findViewById(R.id.createTripEdit);

		}
		if (ctl != null) {
			setFlipperVisibleItem(Const.PROFILE_INFO);
			ctl.removeAllViews();
			findViewById(R.id.btnMakeMeeting).setVisibility(View.VISIBLE);
			findViewById(R.id.btnSendMessage).setVisibility(View.INVISIBLE);
		}
	}

	public void updateTripItem(View v) {
		L.d("update trip");
		// With a null view, deleteTripItem removes the items only locally; saveTrip(null) then
		// submits them as an update.
		deleteTripItem(null);

		saveTrip(null);
	}

	public void updateTrip() {

	}

	/**
	 * Local deletion always happens. A button press (non-null v) also returns to the profile and
	 * deletes the trip on the server by the first item's chain id, skipped when there are no
	 * items.
	 */
	public void deleteTripItem(View v) {

		L.e("============ delete start ============");
		TripProxy tripProxy = (TripProxy) Model.instance().getProxy(
				"trip.proxy");

		List<TripItemVO> tripItems = getItemsForUpdate();

		tripProxy.deleteTrip(tripItems);
		if (v != null) {
			updateTripTab();

			DeleteTripTask dtt = new DeleteTripTask() {

				@Override
				protected void onResult(Boolean result) {

				}
			};

			if (tripItems != null && !tripItems.isEmpty()) {

				TripItemVO item = tripItems.get(0);
				dtt.setTripId(item.getChainId());
				dtt.execute();

			}
		}

		L.e("============ delete end ============");

	}

	private void updateTripTab() {
		setFlipperVisibleItem(Const.PROFILE_INFO);

	}

	private List<TripItemVO> getItemsForUpdate() {

		List<TripItemVO> result = new ArrayList<TripItemVO>();

		TripProxy tripProxy = (TripProxy) Model.instance().getProxy(
				"trip.proxy");

		// Always reads the edit layout, whatever flipper child is shown.
		CreateTripLayout ctl = (CreateTripLayout) findViewById(R.id.createTripEdit);
		TripVO trip = null;

		if (ctl.getTag() != null && ctl.getTag() instanceof TripVO) {
			trip = (TripVO) ctl.getTag();

		}
		int childView = ctl.getChildCount();

		L.d("childView: " + childView);
		for (int index = 0; index < childView; index++) {

			View view = ctl.getChildAt(index);

			Object tag = view.getTag();

			if (tag != null) {

				if (tag instanceof TripItemVO) {

					L.d(tag.toString());

					result.add((TripItemVO) tag);

				} else if (tag instanceof Event) {
					result.add(tripProxy.getTrip((Event) tag));
				} else if (tag instanceof Checkin) {
					result.add(tripProxy.getTrip((Checkin) tag));

				}
			}
		}

		// Every collected item, new ones included, gets the chain id of the trip being edited, so
		// the whole list stays in one trip.
		if (trip != null) {
			for (int i = 0; i < result.size(); i++) {
				result.get(i).setChainId(trip.getChain().getId());
			}
		}

		return result;
	}

	private long saveTripInDB(List<TripItemVO> list) {
		// Returns 0 when the list is empty, since nothing is saved.
		long tripId = 0;
		if (!list.isEmpty()) {

			TripProxy tripProxy = (TripProxy) Model.instance().getProxy(
					"trip.proxy");

			tripId = tripProxy.saveTrip(list);

		}
		return tripId;
	}

	private void hideHeader() {
		// Swaps the full header and controls for the compact header that populateScreen filled.
		findViewById(R.id.controlsView).setVisibility(View.GONE);
		findViewById(R.id.titleView).setVisibility(View.GONE);
		findViewById(R.id.smallHeader).setVisibility(View.VISIBLE);
	}

	public void showHeader(View v) {
		// Restores the full header; editTrim also calls it before editing.
		findViewById(R.id.controlsView).setVisibility(View.VISIBLE);
		findViewById(R.id.titleView).setVisibility(View.VISIBLE);
		findViewById(R.id.smallHeader).setVisibility(View.GONE);

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		L.d("onScrollStateChanged");
		// Only the start of a touch scroll collapses the header; nothing here restores it on
		// scroll.
		if (SCROLL_STATE_TOUCH_SCROLL == scrollState) {
			hideHeader();

		}
	}

}
