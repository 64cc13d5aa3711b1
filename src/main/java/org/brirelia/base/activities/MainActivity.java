/*
 * Main screen: it hosts the event fragment and the drawer, and routes requests from fragments, new
 * intents and the app-wide observable to screens and dialogs. onCreate shows the event list, may
 * stack the profile editor, and subscribes to the application's observable. onDestroy
 * unsubscribes. Intents whose action matches no known value are treated as meeting pushes. A full
 * invitation bundle opens an accept/reject/call dialog, and a titled bundle opens a plain response
 * dialog. Accepting schedules a local reminder 10 minutes before the meeting and posts the reply
 * off the main thread. Rejecting deletes the local meeting and posts the reply.
 */
package org.brirelia.base.activities;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;
import java.util.TimeZone;

import org.brirelia.BaseApplication;
import org.brirelia.R;
import org.brirelia.activities.event.fragment.EventDetailsActivity;
import org.brirelia.activities.event.fragment.entity.Event;
import org.brirelia.activities.event.search.map.tabs.BaseEventFragment;
import org.brirelia.activities.meeting.MeetingProxy;
import org.brirelia.activities.meeting.notification.MeetingNotificationTask;
import org.brirelia.activities.profile.fragment.EditProfileFragment;
import org.brirelia.activities.profile.fragment.ProfileFragmentActivity;
import org.brirelia.core.OnFragmentInteractionListener;
import org.brirelia.event.EventProxy;
import org.brirelia.hotels.fragments.BookingDetailsFragment;
import org.brirelia.hotels.fragments.FilterFragment;
import org.brirelia.hotels.fragments.HotelBookingCancelFragment;
import org.brirelia.hotels.fragments.SortDialog;
import org.brirelia.model.Model;
import org.brirelia.taxi.utility.util.GpsUtil;
import org.brirelia.transport.fragments.AirPlaneBookingDetailsFragment;
import org.brirelia.transport.fragments.TicketDetailsFragment;
import org.brirelia.transport.fragments.TripOfferFragment;
import org.brirelia.useractivity.TrainDetailsFragment;
import org.brirelia.utils.AppContract;
import org.brirelia.utils.DateFormatUtil;
import org.brirelia.utils.EWLoader;
import org.brirelia.utils.L;
import org.brirelia.utils.RoundedTransformation;

public class MainActivity extends BaseMainActivity implements OnFragmentInteractionListener, Observer {

    private static RoundedTransformation imageTransformation = null;
    /**
     * Request code used when starting the event details screen for a result.
     */
    public static final int EVENT_DETAILS_RC = 101;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The event fragment goes in first, so the profile editor added by checkProfile sits above
        // it.
        replaceFragment(BaseEventFragment.newInstance(), false);

        checkProfile();

        initDrawerWidget();

        initObserver();

        // The drawer opens only on a fresh start, not when the activity is recreated from saved
        // state.
        if (savedInstanceState == null) {
            mDrawerLayout.openDrawer(Gravity.START);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BaseApplication application = (BaseApplication) getApplication();
        // Clears the events filter stored on the application, so a later instance starts without
        // it.
        application.setEventsFilterStore(null);
        // Unsubscribing here stops the app-wide observable from keeping and calling this destroyed
        // activity.
        destroyObserver();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String action = intent.getAction();
        // An intent with no action is ignored.
        if (action != null) {
            L.e("action: " + action);
            Bundle bundle = intent.getExtras();
            switch (action) {
                case "friends_chekin":
                    String eventId = bundle.getString("event_id");
                    // The event id arrives as a string and is parsed to a long.
                    if (eventId != null) {
                        openEventPage(Long.valueOf(eventId), false);
                    }
                    break;
                case "open_my_meeting_screen":
                    openMyMeeting();
                    break;
                default:
                    // Any other action is taken as a meeting push. The action is cleared
                    // afterwards on this intent object.
                    openInviteDialog(bundle);
                    intent.setAction(null);
            }
        }
    }

    /**
     * Apart from the one excluded flavor, the profile editor opens when there are no extras, when
     * PROFILE_TAG is absent, or when IS_FIRST_LOGIN is present. Any exception is logged, not
     * rethrown.
     */
    private void checkProfile() {
        try {
            // a new login opens the profile editor
            if (!"AIESEC".equals(AppContract.getOneAppFlavorName(this))) {
                Bundle bundle = getIntent().getExtras();
                if (bundle == null || !bundle.containsKey("PROFILE_TAG") || bundle.containsKey("IS_FIRST_LOGIN")) {
                    addFragment(EditProfileFragment.newInstance(), true);
                }
            }
        } catch (Exception ex) {
            Log.e(getClass().getSimpleName(), "checkProfile : " + ex);
        }
    }


    protected void showMessage(String message) {
        Toast.makeText(this, "error : " + message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Each known code adds its fragment built from the same data bundle. Code 126 shows a sort
     * dialog instead. Unknown codes do nothing.
     */
    @Override
    public void onFragmentInteraction(int code, Bundle data) {
        switch (code) {
            case 108:
                addFragment(TicketDetailsFragment.newInstance(data), true);
                break;
            case 109:
                addFragment(TripOfferFragment.newInstance(data), true);
                break;
            case 111:
                addFragment(TrainDetailsFragment.newInstance(data), true);
                break;
            case 112:
                addFragment(FilterFragment.newInstance(data), true);
                break;
            case 123:
                addFragment(AirPlaneBookingDetailsFragment.newInstance(data), true);
                break;
            case 125:
                addFragment(BookingDetailsFragment.newInstance(data), true);
                break;
            case 128:
                addFragment(HotelBookingCancelFragment.newInstance(data), true);
                break;
            case 126:
                SortDialog dialog = SortDialog.newInstance(data);
                dialog.show(getSupportFragmentManager(), SortDialog.class.getName());
                break;
        }
    }

    @Override
    public void showLoading(boolean isShow) {

    }

    private void initObserver() {
        this.getApp().getObservable().addObserver(this);
    }

    private void destroyObserver() {
        this.getApp().getObservable().deleteObserver(this);
    }

    public BaseApplication getApp() {
        return (BaseApplication) getApplicationContext();
    }

    /**
     * Ignores both arguments and reads the command from the application's observable.
     */
    @Override
    public void update(Observable observable, Object data) {
        int command = this.getApp().getObservable().getValue();
        switch (command) {
            case 1010: {
                // The observable's user-id value is used here as the event id.
                openEventPage(Long.valueOf(this.getApp().getObservable().getUserId()), getApp().getObservable().isOpenTwitterwall());
                break;
            }
            case 1007: {
                openUserProfile(String.valueOf(this.getApp().getObservable().getUserId()));
                break;
            }
        }
    }

    /**
     * A NullPointerException from enabling GPS is only logged.
     */
    private void checkGpsEnable() {
        try {
            GpsUtil.enableGPS(this);
        } catch (NullPointerException e) {
            Log.e(GpsUtil.class.getSimpleName(), e.toString());
        }
    }

    private void openUserProfile(String userId) {
        Intent previewMessage = new Intent(this, ProfileFragmentActivity.class);
        previewMessage.putExtra("key_profile_id", userId);
        startActivity(previewMessage);
    }

    /**
     * Builds a minimal Event with only the id, one person and the my flag. It stores that event as
     * the proxy's open event before starting the details screen, which is how the event reaches
     * it.
     */
    private void openEventPage(long eventId, boolean isOpenTwitterWall) {
        EventProxy eventProxy = (EventProxy) Model.instance().getProxy("event.proxy");

        Event event = new Event();
        event.setEventId(eventId);
        event.setTotalPeople(1);
        event.setMy(true);
        eventProxy.setOpenEvent(event);
        Intent previewMessage = new Intent(this, EventDetailsActivity.class);
        // The twitter-wall extra is added only when true.
        if (isOpenTwitterWall) {
            previewMessage.putExtra("isOpenTwitterWall", isOpenTwitterWall);
        }
        startActivityForResult(previewMessage, EVENT_DETAILS_RC);
    }

    /**
     * Both checks are independent, so one bundle carrying every invitation key and key_title shows
     * both dialogs.
     */
    private void openInviteDialog(Bundle bundle) {
        if (bundle != null) {
            if (bundle.containsKey("key_avatar_url")
                    && bundle.containsKey("key_user_id")
                    && bundle.containsKey("key_first_name")
                    && bundle.containsKey("key_last_name")
                    && bundle.containsKey("key_company")
                    && bundle.containsKey("key_position")) {
                showMeetingDialog(bundle);
            }
        }

        if (bundle != null) {
            if (bundle.containsKey("key_title")) {
                showMeetingResponseDialog(bundle);
            }
        }
    }

    /**
     * Builds the invitation dialog from the push bundle. Message, time and place each hide their
     * view when empty. Tapping the name or the avatar opens that user's profile and dismisses the
     * dialog.
     */
    private void showMeetingDialog(Bundle bundle) {
        SimpleDateFormat formatter = DateFormatUtil.getYyyyMMddEEEEHmmDateFormat();
        String firstName = bundle.getString("key_first_name");
        String lastName = bundle.getString("key_last_name");
        String company = bundle.getString("key_company");
        String position = bundle.getString("key_position");
        String msgUser = bundle.getString("key_msg");
        final String time = bundle.getString("key_timeStart");
        String place = bundle.getString("key_where");
        final String request = bundle.getString("request_id");
        String userAvatarUri = bundle.getString("key_avatar_url");
        final String phone = bundle.getString("phone");
        final String userId = bundle.getString("key_user_id");

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_meeting_invitation);
        dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        ((TextView) dialog.findViewById(R.id.txtUserTitle)).setText(String.format("%s %s", firstName, lastName));
        ((TextView) dialog.findViewById(R.id.txtCompany)).setText(company);
        ((TextView) dialog.findViewById(R.id.txtPosition)).setText(position);
        dialog.findViewById(R.id.txtUserTitle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUserProfile(userId);
                dialog.dismiss();
            }
        });

        if (!TextUtils.isEmpty(msgUser)) {
            ((TextView) dialog.findViewById(R.id.msg)).setText(msgUser);
        } else {
            dialog.findViewById(R.id.msg).setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(time)) {
            // The time is epoch seconds; see getDate.
            Date date = getDate(formatter, time);
            String dateFormatted = formatter.format(date);
            ((TextView) dialog.findViewById(R.id.time)).setText(String.format("%s %s", getString(R.string.space), dateFormatted));
        } else {
            dialog.findViewById(R.id.time).setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(place)) {
            ((TextView) dialog.findViewById(R.id.place)).setText(String.format("%s %s", getString(R.string.space), place));
        } else {
            dialog.findViewById(R.id.place).setVisibility(View.GONE);
        }


        final EditText msg = (EditText) dialog.findViewById(R.id.message);
        ImageView userAvatar = (ImageView) dialog.findViewById(R.id.imgUserAvatar);
        userAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUserProfile(userId);
                dialog.dismiss();
            }
        });
        // The avatar view is tagged with the user id.
        userAvatar.setTag(userId);
        // Without an avatar URL the image stays as the layout defines it.
        if (userAvatarUri != null && userAvatarUri.length() > 0) {
            EWLoader.load(getApplicationContext(), userAvatarUri, userAvatar);
        }

        iniAcceptBtn(formatter, time, request, dialog, msg);

        initRejectBtn(request, dialog, msg);

        initCallBtn(phone, dialog);

        dialog.show();
    }

    @NonNull
    private Date getDate(SimpleDateFormat formatter, String time) {
        Long value = Long.parseLong(time);
        value = value * 1000;
        Date date = new Date(value);
        formatter.setTimeZone(TimeZone.getDefault());
        return date;
    }

    /**
     * On accept, the message is read at click time. Scheduling errors are swallowed, so the reply
     * is still sent and the dialog still closes.
     */
    private void iniAcceptBtn(final SimpleDateFormat formatter, final String time, final String request, final Dialog dialog,
                              final EditText msg) {
        Button btnAccept = (Button) dialog.findViewById(R.id.btnAccept);
        btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String messageText = msg.getText().toString();
                //set notification
                try {
                    Date date = getDate(formatter, time);
                    Calendar cal = Calendar.getInstance();
                    // This local time shadows the parameter. Formatting and re-parsing keeps only
                    // the fields the formatter's pattern holds.
                    String time = formatter.format(date);
                    cal.setTime(formatter.parse(time));
                    // The reminder fires 10 minutes early: a meeting at 14:30 gets an alarm at
                    // 14:20.
                    cal.add(Calendar.MINUTE, -10);

                    setMeetingNotificationTask(cal, request);
                } catch (Exception e) {
                    L.e("error in parse date");
                }
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        // Sends status 1 on a background thread, so the network call stays off the
                        // UI thread.
                        BaseApplication.poster.sendMeetingResponse(request, 1, messageText);
                        return null;
                    }
                }.execute();

                dialog.dismiss();
                // Sets the shared observable's value after the dialog is dismissed.
                getApp().getObservable().setValue(1009);
            }
        });
    }

    /**
     * The request id doubles as the alarm id. A non-numeric or null id throws here, and the accept
     * handler catches it.
     */
    private void setMeetingNotificationTask(Calendar cal, String request) {
        MeetingNotificationTask mnt = new MeetingNotificationTask(getApplicationContext());
        mnt.createAlarm(Integer.valueOf(request), cal.getTimeInMillis());
    }

    /**
     * On reject with a null request, the dialog only closes. Otherwise the meeting is removed from
     * the local proxy first, then status 0 is sent in the background.
     */
    private void initRejectBtn(@Nullable final String request, final Dialog dialog, final EditText msg) {
        Button btnReject = (Button) dialog.findViewById(R.id.btnReject);
        btnReject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (request != null) {
                    final String messageText = msg.getText().toString();
                    MeetingProxy proxy = (MeetingProxy) Model.instance().getProxy("meeting.proxy");
                    proxy.deleteMeetingByRequestId(Long.valueOf(request));
                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... params) {
                            BaseApplication.poster.sendMeetingResponse(request, 0, messageText);
                            return null;
                        }
                    }.execute();
                }
                dialog.dismiss();
            }
        });
    }

    private void initCallBtn(final String phone, final Dialog dialog) {
        Button btnCall = (Button) dialog.findViewById(R.id.call);
        // Without a phone number the call button is hidden.
        if (!TextUtils.isEmpty(phone)) {
            btnCall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    makeCall(phone);
                }
            });
        } else {
            btnCall.setVisibility(View.GONE);
        }
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in and leaves placing the call to the
     * user.
     */
    private void makeCall(String phone) {
        String uri = "tel:" + phone;
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse(uri));
        startActivity(intent);
    }


    /**
     * Shows the push's title and message, and OK only dismisses.
     */
    private void showMeetingResponseDialog(Bundle bundle) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_meeting_response);
        dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        ((TextView) dialog.findViewById(R.id.txtTitle)).setText(bundle.getString("key_title"));
        ((TextView) dialog.findViewById(R.id.txtMsg)).setText(bundle.getString("key_msg"));

        Button btnOk = (Button) dialog.findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }
}
