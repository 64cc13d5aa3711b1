/*
 * Hosts a three-tab shell (home, chat, users) and reacts to launch intents: a known action string
 * posts a code to the application's shared observable, while extras that describe a meeting
 * invitation or a meeting reply open a dialog. Each tab indicator carries its tag, so the touch
 * handler can spot a re-tap of the selected tab and post a per-tab code instead of switching tabs.
 * The invitation dialog's accept and reject buttons send the answer through BaseApplication.poster
 * on a background task. Accept also schedules a local reminder alarm.
 */
package org.brirelia.activities;

import android.app.Dialog;
import android.app.TabActivity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.brirelia.BaseApplication;
import org.brirelia.R;
import org.brirelia.UserPreferences;
import org.brirelia.activities.meeting.MeetingProxy;
import org.brirelia.activities.meeting.notification.MeetingNotificationTask;
import org.brirelia.model.Model;
import org.brirelia.utils.EWLoader;
import org.brirelia.utils.L;
import org.brirelia.utils.RoundedTransformation;
import org.brirelia.utils.SystemUtils;

public class MainTabActivity extends TabActivity {

	private static RoundedTransformation imageTransformation;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_tab);
		initTabs();
		// A non-null saved state means the activity is being recreated, so returning here stops
		// the launch intent's codes and dialogs from firing a second time. The tabs are still
		// built first because the layout needs them.
		if (savedInstanceState != null) {
			return;
		}
		Bundle bundle = this.getIntent().getExtras();
		// Unlike onNewIntent, the invitation check below runs whatever the action was, so an
		// intent that has both an action and invitation extras does both.
		if (getIntent().getAction() != null) {
			L.e("action: " + getIntent().getAction());
			if ("open_my_meeting_screen".equals(getIntent().getAction())) {
				openMyMeetingsScreen();
			} else if("friends_chekin".equals(getIntent().getAction())){
				openEvent(bundle);
			}
		}
		openInvaiteDialog(bundle);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Paired with reportActivityStop in onStop, so Google Analytics records the span while the
		// activity is started.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

	/**
	 * The event id is stored through setUserId before 1010 is set, so the id is already in place
	 * when the value changes. bundle must be non-null, or this throws NullPointerException.
	 */
	public void openEvent(Bundle bundle) {
		this.getApp().getObservable().setUserId(bundle.getString("event_id"));
		this.getApp().getObservable().setValue(1010);

	}

	private void initTabs() {

		LayoutInflater inflater = LayoutInflater.from(this);
		TabHost host = this.getTabHost();

		// Each indicator view is tagged with its tab tag so the touch listener can compare it with
		// the host's current tag.
		final TabHost.TabSpec ts1 = host.newTabSpec(TabsTags.HOME_SCREEN);
		View home = inflater.inflate(R.layout.home_tab_new, null);
		home.setTag(TabsTags.HOME_SCREEN);
		ts1.setIndicator(home);
		ts1.setContent(new Intent(this, HomeGroupActivity.class));
		host.addTab(ts1);

		final TabHost.TabSpec ts2 = host.newTabSpec(TabsTags.CHAT_SCREEN);
		View chat = inflater.inflate(R.layout.chat_tab, null);
		chat.setTag(TabsTags.CHAT_SCREEN);
		ts2.setIndicator(chat);
		ts2.setContent(new Intent(this, ChatGroupActivity.class));
		host.addTab(ts2);

		final TabHost.TabSpec ts3 = host.newTabSpec(TabsTags.USER_SCREEN);
		View users = inflater.inflate(R.layout.users_tab, null);
		users.setTag(TabsTags.USER_SCREEN);
		ts3.setIndicator(users);
		ts3.setContent(new Intent(this, UserGroupActivity.class));
		host.addTab(ts3);

		// Listeners are attached only after all tabs are added, so the widget's child count covers
		// every indicator.
		int numberOfTabs = this.getTabWidget().getChildCount();
		for(int t = 0; t < numberOfTabs; t++) {
			this.getTabWidget().getChildAt(t).setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Only the finger-up event is examined. Returning false for other events, and
					// for taps on a tab that is not selected, lets the TabHost switch tabs as
					// usual.
					if (event.getAction() == MotionEvent.ACTION_UP) {
						SystemUtils.hideKeyboard(v);
						final String currentSelectedTag = getTabHost().getCurrentTabTag();
						String currentTag = (String) v.getTag();
						L.d("currentSelectedTag: " + currentSelectedTag + " currentTag: " + currentTag);
						// A re-tap on the tab already selected is consumed here and a code is
						// posted for that tab. For example, re-tapping the chat tab (tag
						// "page.chat") matches CHAT_SCREEN and posts 1002.
						if (currentSelectedTag.equalsIgnoreCase(currentTag)) {
							getTabHost().setCurrentTabByTag(currentTag);
							String newSelectedTabTag = getTabHost().getCurrentTabTag();
							// Matching uses indexOf on the lower-cased tag, so the first constant
							// contained in the tag wins, checked in this order starting with home.
							if (newSelectedTabTag.toLowerCase().indexOf(TabsTags.HOME_SCREEN) != -1) {
								getApp().getObservable().setValue(1001);
							    return true;
							}
							else if (newSelectedTabTag.toLowerCase().indexOf(TabsTags.CHAT_SCREEN) != -1) {
								getApp().getObservable().setValue(1002);
							    return true;
							}
							else if (newSelectedTabTag.toLowerCase().indexOf(TabsTags.USER_SCREEN) != -1) {
								getApp().getObservable().setValue(1003);
							    return true;
							}
							else if (newSelectedTabTag.toLowerCase().indexOf(TabsTags.EVENTS_SCREEN) != -1) {
								L.d("clear");
								getApp().getObservable().setValue(1008);
							    return true;
							}
							else if (newSelectedTabTag.toLowerCase().indexOf(TabsTags.TICKET_SCREEN) != -1) {
								getApp().getObservable().setValue(1005);
							}
							// The re-tap is consumed even when no tag matches.
							return true;
						}
					}
					return false;
				}
			});
		}
	}

	/**
	 * openInvaiteDialog calls this only when the name, company, position, avatar and user id keys
	 * are present. The remaining keys may be absent and arrive as null, which the checks below
	 * handle per field.
	 */
	private void showMeetingDialog(Bundle bundle) {
		final String firstName = bundle.getString("key_first_name");
		final String lastName = bundle.getString("key_last_name");
		final String company = bundle.getString("key_company");
		final String position = bundle.getString("key_position");
		final String msgUser = bundle.getString("key_msg");
		final String time = bundle.getString("key_timeStart");
		final String plase = bundle.getString("key_where");

		final String request = bundle.getString("request_id");
		final String userAvatarUri = bundle.getString("key_avatar_url");
		final String phone = bundle.getString("phone");
		final String userId = bundle.getString("key_user_id");
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_meeting_invitation);
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		((TextView)dialog.findViewById(R.id.txtUserTitle)).setText(firstName + " " + lastName);
		((TextView)dialog.findViewById(R.id.txtCompany)).setText(company);
		((TextView)dialog.findViewById(R.id.txtPosition)).setText(position);
		dialog.findViewById(R.id.txtUserTitle).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The user id is set before code 1007 is posted, the same pair the avatar tap
				// sends, and then the dialog closes.
				MainTabActivity.this.getApp().getObservable().setUserId(userId);
				MainTabActivity.this.getApp().getObservable().setValue(1007);
				dialog.dismiss();
			}
		});

		if(msgUser != null && msgUser.length() > 0) {
			((TextView)dialog.findViewById(R.id.msg)).setText(msgUser);
		} else {
			dialog.findViewById(R.id.msg).setVisibility(View.GONE);
		}

		// key_timeStart is treated as seconds and multiplied into milliseconds: "1500000000"
		// becomes 1500000000000. A non-numeric value throws NumberFormatException here, since
		// nothing catches it.
		if(time != null && time.length() > 0) {
			Long value = Long.parseLong(time);
			value = value *1000;
			final Date date = new Date(value);
			// The pattern gives year, month, day, the weekday name, the hour without padding and
			// the minutes, in the device's default time zone.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd EEEE H:mm");
			formatter.setTimeZone(TimeZone.getDefault());
			final String dateFormatted = formatter.format(date);
			((TextView)dialog.findViewById(R.id.time)).setText(getString(R.string.meeting_time) + dateFormatted);
		} else {
			dialog.findViewById(R.id.time).setVisibility(View.GONE);
		}

		if(plase != null && plase.length() > 0) {
			((TextView)dialog.findViewById(R.id.place)).setText(getString(R.string.meeting_place) + plase);
		} else {
			dialog.findViewById(R.id.place).setVisibility(View.GONE);
		}

		final EditText msg = ((EditText)dialog.findViewById(R.id.message));
		ImageView userAvatar = (ImageView)dialog.findViewById(R.id.imgUserAvatar);
		userAvatar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MainTabActivity.this.getApp().getObservable().setUserId(userId);
				MainTabActivity.this.getApp().getObservable().setValue(1007);
				dialog.dismiss();

			}
		});
		userAvatar.setTag(userId);


		if(userAvatarUri != null && userAvatarUri.length() > 0) {
			// The avatar loads only for a non-empty URL; otherwise the ImageView keeps whatever
			// the layout gave it.
			EWLoader.load(getApplicationContext(), userAvatarUri, userAvatar);
		}
		Button btnAccept = (Button)dialog.findViewById(R.id.btnAccept);
		btnAccept.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
					// The reminder time is made by formatting the start to minute precision and
					// parsing it back, which drops the seconds. A 14:37:45 start becomes 14:37:00,
					// so the alarm is set for 14:27:00. The request id is also used as the alarm
					// id via Integer.valueOf.
					try {
						Long value = Long.parseLong(time);
						value = value * 1000;
						Date date = new Date(value);
						SimpleDateFormat formatter = new SimpleDateFormat(
								"yyyy.MM.dd EEEE H:mm");
						formatter.setTimeZone(TimeZone.getDefault());
						 Calendar cal = Calendar.getInstance();

						String time = formatter.format(date);
						cal.setTime(formatter.parse(time));
						// remind ten minutes before the meeting
						cal.add(Calendar.MINUTE, -10);
						MeetingNotificationTask mnt = new MeetingNotificationTask(MainTabActivity.this.getApplicationContext());
						mnt.createAlarm(Integer.valueOf(request), cal.getTimeInMillis());
					} catch (Exception e) {
						e.printStackTrace();
						L.e("error in parse date");
					}
				// The note is read on the UI thread before the task starts, because views must not
				// be touched from doInBackground.
				final String mess = msg.getText().toString();
				new AsyncTask<Void, Void, Void>(){
					@Override
					protected Void doInBackground(Void... params) {
						BaseApplication.poster.sendMeetingResponse(request, 1, mess);
						return null;
					}
				}.execute();
				dialog.dismiss();
				/*     0 - отказали  1 - согласились
    			*/
				MainTabActivity.this.getApp().getObservable().setValue(1009);

			}
		});

		Button btnReject = (Button)dialog.findViewById(R.id.btnReject);
		btnReject.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final String mess = msg.getText().toString();
				// The local meeting for this request is removed before the refusal is sent.
				// Long.valueOf throws if request is null or non-numeric, and nothing here catches
				// it.
				MeetingProxy proxy = (MeetingProxy) Model.instance().getProxy("meeting.proxy");
				proxy.deleteMeetingByRequestId(Long.valueOf(request));
				new AsyncTask<Void, Void, Void>(){
					@Override
					protected Void doInBackground(Void... params) {
						BaseApplication.poster.sendMeetingResponse(request, 0, mess);
						return null;
					}
				}.execute();
				dialog.dismiss();

			}
		});
		Button btnCall = (Button)dialog.findViewById(R.id.call);
		// With no phone number the button is hidden, so the listener below cannot be reached by a
		// tap.
		if(phone == null || phone.length() == 0) {
			btnCall.setVisibility(View.GONE);
		}
		btnCall.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String uri = "tel:" + phone;
				// ACTION_DIAL only opens the dialer with the number filled in. It places no call
				// and needs no call permission.
				Intent intent = new Intent(Intent.ACTION_DIAL);
				intent.setData(Uri.parse(uri));
				startActivity(intent);
			}
		});
		dialog.show();
	}

	/**
	 * Shown when the extras carry key_title. The title and message come straight from the extras,
	 * and OK only closes the dialog.
	 */
	private void showMeetingResponseDialog(Bundle bundle) {
		L.d("show dialog response");
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_meeting_response);
        dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        ((TextView)dialog.findViewById(R.id.txtTitle)).setText(bundle.getString("key_title"));
        ((TextView)dialog.findViewById(R.id.txtMsg)).setText(bundle.getString("key_msg"));
        Button btnOk = (Button)dialog.findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
        dialog.show();
	}
	/**
	 * Class contain tags for tabs.
	 *
	 */
	private class TabsTags {
		/**
		 * All values are lower case. The touch listener depends on this, because it lower-cases
		 * the current tag before searching it for these constants.
		 */
		public static final String HOME_SCREEN = "page.home.screen";
		public static final String CHAT_SCREEN = "page.chat";
		public static final String USER_SCREEN = "page.users";
		public static final String TICKET_SCREEN = "page.ticket";
		public static final String EVENTS_SCREEN = "page.events";
		public static final String PROFILE_DETAILS = "page.progile.details";
	}

	
	
	/**
	 * The application object must be a BaseApplication, or this cast throws ClassCastException.
	 */
	private BaseApplication getApp(){
		return (BaseApplication) getApplicationContext();
	}

	@Override
	protected void onNewIntent(Intent newIntent) {
		super.onNewIntent(newIntent);
		String action = newIntent.getAction();
		L.e("fsd" + action);
		// An intent with no action shows nothing here, unlike in onCreate. Any action other than
		// the two known ones is treated as carrying dialog extras.
		if ( action != null)  {
			L.e("action: "+action);
			Bundle bundle = newIntent.getExtras();
			if (action.equals("open_my_meeting_screen")) {
				openMyMeetingsScreen();
			} else if(action.equals("friends_chekin")){
				// A null extras bundle makes openEvent throw NullPointerException.
				openEvent(bundle);
			} else {
				openInvaiteDialog(bundle);
				newIntent.setAction(null);
			}
		}

	}

	private void openMyMeetingsScreen(){
		getApp().getObservable().setValue(1013);
	}

	private void openInvaiteDialog(Bundle bundle) {
		L.d("is null:" + ( bundle == null));
		// Both dialogs can appear together when the extras hold both the invitation keys and
		// key_title.
		if(bundle != null && bundle.containsKey("key_avatar_url") && bundle.containsKey("key_user_id") && bundle.containsKey("key_first_name")
				&& bundle.containsKey("key_last_name") && bundle.containsKey("key_company") && bundle.containsKey("key_position")) {	
			showMeetingDialog(bundle);
		}
		if(bundle != null && bundle.containsKey("key_title")) {
			showMeetingResponseDialog(bundle);
		}
	}
	
	public void openHomeTab(){		
		// Index 0 is the home tab, the first one added in initTabs.
		getTabHost().setCurrentTab(0);
	}
	@Override
	protected void onDestroy() {
		L.d("destroy");
		// The counter advances on every destroy, including recreation after a configuration
		// change.
		UserPreferences.incrementAppCounter();
		super.onDestroy();
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Results are only forwarded to the superclass and logged; no request code is handled
		// here.
		super.onActivityResult(requestCode, resultCode, intent);
		L.d("requestCode" + requestCode);


		L.d("requestCode" + requestCode);

	}
}
