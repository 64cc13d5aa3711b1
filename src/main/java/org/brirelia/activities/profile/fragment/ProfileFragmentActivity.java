/*
 * Shows one user's profile screen and also hosts the profile editor as a fragment. onCreate
 * resolves the user id, wires the header buttons, then either opens the editor alone or shows the
 * cached own profile and calls loadProfile. The server answer goes through onProfileLoaded to
 * showProfile, which fills the header, swaps ContactProfileFragment into fragments_content and
 * rebuilds the activity list. The fields profile and profileShown carry state between these steps:
 * profileShown decides whether a failed load shows the error view, and profile is what the header
 * buttons act on. The editor shares fragments_content with the contact page, and
 * onBackStackChanged redraws the profile when an editor pushed on the back stack is popped.
 */
package org.brirelia.activities.profile.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.brirelia.BaseApplication;
import org.brirelia.Checkin;
import org.brirelia.R;
import org.brirelia.UserPreferences;
import org.brirelia.activities.event.api.EventFullJSONRequest;
import org.brirelia.activities.event.fragment.EventDetailsActivity;
import org.brirelia.activities.event.fragment.entity.Event;
import org.brirelia.activities.meeting.TimePlanActivity;
import org.brirelia.activities.profile.fragment.api.ActivityUtils;
import org.brirelia.activities.profile.fragment.api.EActivity;
import org.brirelia.activities.profile.fragment.api.IActivity;
import org.brirelia.activities.profile.fragment.api.ProfileJSONRequest;
import org.brirelia.core.BaseFragmentActivity;
import org.brirelia.core.VolleySuccessListener;
import org.brirelia.event.EventProxy;
import org.brirelia.model.Model;
import org.brirelia.profile.model.Profile;
import org.brirelia.profile.model.ProfileProxy;
import org.brirelia.taxi.utility.util.RequestQueueUtil;
import org.brirelia.utils.EWLoader;
import org.brirelia.utils.L;

/**
 * A user's profile: a header (avatar, name, work, city and the actions) over ContactProfileFragment
 * (social links, contacts, QR code) and the events and train trips of the profile (a tap opens the
 * event or the train). The user is the one of the "key_profile_id" extra; without a
 * usable id ("-1", "null", a text with spaces) it is the signed-in user. The profile comes from
 * the server (POST PROFILE_INFO); the signed-in user's cached profile shows first and is replaced
 * and stored when the answer arrives. With IS_START_EDIT_ACTIVITY the screen opens the profile
 * editor instead and closes when the editor does.
 */
public class ProfileFragmentActivity extends BaseFragmentActivity implements FragmentManager.OnBackStackChangedListener {

    /**
     * Intent extra naming the user whose profile is shown; any value type is accepted and turned
     * into a string by readProfileId.
     */
    public static final String KEY_PROFILE_ID = "key_profile_id";
    /**
     * Boolean intent extra; when true the screen holds only the editor, with no back stack entry,
     * and no profile is ever requested.
     */
    public static final String IS_START_EDIT_ACTIVITY = "is_start_edit_activity";

    /**
     * The company the app belongs to, sent with every profile request.
     */
    private static final String COMPANY_ID = "3456";

    /**
     * The resolved user id; it can still be empty when neither the extra nor the preferences give
     * one, and loadProfile then shows the error view.
     */
    private String profileId;
    /**
     * True when the id is the signed-in user's. It picks the edit button over the meeting and call
     * buttons, and it makes every loaded profile go to the cache in ProfileProxy.
     */
    private boolean isMyProfile;
    /**
     * The profile last shown, or the one waiting behind the editor; null until one arrives, and
     * while null the meeting and call actions do nothing.
     */
    private Profile profile;
    /**
     * Set once any profile has been displayed. It suppresses the loading indicator on a reload and
     * keeps a failed refresh from replacing data already on screen with the error view.
     */
    private boolean profileShown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_fragment_activity);
        // Registered before any fragment is committed, so popping the editor is always seen;
        // onDestroy removes it again.
        getSupportFragmentManager().addOnBackStackChangedListener(this);

        profileId = readProfileId(getIntent().getExtras());
        // Compared as strings, so an id from the extras counts as the own one only when it matches
        // the stored id exactly after trimming.
        isMyProfile = profileId != null && profileId.equals(UserPreferences.getUserId());

        findViewById(R.id.profile_edit_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openEditor(true);
            }
        });
        findViewById(R.id.profile_meeting_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTimePlan();
            }
        });
        findViewById(R.id.profile_call_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callUser();
            }
        });

        // In editor-only mode the header stays hidden and no request is made. On a recreation
        // (savedInstanceState not null) the fragment manager restores the editor itself, so it is
        // not added a second time.
        if (getIntent().getBooleanExtra(IS_START_EDIT_ACTIVITY, false)) {
            findViewById(R.id.profile_header).setVisibility(View.GONE);
            if (savedInstanceState == null) {
                openEditor(false);
            }
            return;
        }

        // For the own profile the cached copy shows at once and the request below still replaces
        // it; without a cache the loading indicator shows until the answer arrives.
        if (isMyProfile) {
            ProfileProxy proxy = (ProfileProxy) Model.instance().getProxy("profile.proxy");
            Profile cached = proxy.getProfile();
            if (cached != null && getSupportFragmentManager().getBackStackEntryCount() > 0) {
                // The editor was restored over the profile: keep it, show the profile when it closes.
                profile = cached;
                profileShown = true;
                findViewById(R.id.profile_header).setVisibility(View.GONE);
                findViewById(R.id.profile_activity).setVisibility(View.GONE);
            } else if (cached != null) {
                showProfile(cached);
            }
        }
        // Runs even when a cached profile is already shown, so the server's version, which carries
        // the activities, follows it.
        loadProfile();
    }

    @Override
    protected void onDestroy() {
        getSupportFragmentManager().removeOnBackStackChangedListener(this);
        super.onDestroy();
    }

    /**
     * The id in the extras (a String, or any value turned into one), or the signed-in user's id
     * when there is none that names a user.
     */
    private static String readProfileId(Bundle extras) {
        // extras.get returns a number as well as a String; String.valueOf turns 42L into "42".
        Object value = extras != null ? extras.get(KEY_PROFILE_ID) : null;
        String id = value != null ? String.valueOf(value).trim() : null;
        // Example: "  17 " becomes "17" and is used, while "-1", "null" or "1 2" fall back to the
        // stored user id, which may itself be empty.
        if (TextUtils.isEmpty(id) || "-1".equals(id) || "null".equals(id) || id.contains(" ")) {
            return UserPreferences.getUserId();
        }
        return id;
    }

    private void loadProfile() {
        // With no id there is nothing to ask for, so the error view shows without sending a
        // request.
        if (TextUtils.isEmpty(profileId)) {
            showError();
            return;
        }
        // When something is already on screen the refresh runs without the loading indicator.
        if (!profileShown) {
            showLoading(true);
        }
        ProfileJSONRequest request = new ProfileJSONRequest(profileId, COMPANY_ID,
                new VolleySuccessListener<Profile, JSONObject>() {
                    @Override
                    public void onResult(Profile result) {
                        onProfileLoaded(result);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        L.e("profile " + profileId + " not loaded: " + error);
                        showLoading(false);
                        // A failed refresh keeps a cached profile on screen; only a screen with
                        // nothing shown turns to the error view.
                        if (!profileShown) {
                            showError();
                        }
                    }
                });
        RequestQueueUtil.addRequest(this, request);
    }

    private void onProfileLoaded(Profile result) {
        showLoading(false);
        // An answer that arrives while the screen is finishing is dropped, and the cache is left
        // untouched too.
        if (isFinishing()) {
            return;
        }
        // The own profile always gets the requested id, and any answer without an id falls back to
        // it. Since loadProfile never sends an empty id, the meeting action then has an id to pass
        // on.
        if (isMyProfile || TextUtils.isEmpty(result.getId())) {
            result.setId(profileId);
        }
        if (isMyProfile) {
            ProfileProxy proxy = (ProfileProxy) Model.instance().getProxy("profile.proxy");
            // Held in memory and stored, so the next opening of the own profile starts from this
            // copy, and onBackStackChanged can read it after editing.
            proxy.setProfile(result);
            proxy.saveProfile(result);
        }
        // While the editor is open the new data waits until it closes (onBackStackChanged).
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            showProfile(result);
        } else {
            profile = result;
        }
    }

    private void showProfile(Profile shown) {
        // From here on this is also the profile the meeting and call buttons use.
        profile = shown;
        profileShown = true;
        findViewById(R.id.profile_error).setVisibility(View.GONE);
        findViewById(R.id.profile_header).setVisibility(View.VISIBLE);

        setTitle(shown.getName());
        ((TextView) findViewById(R.id.profile_name)).setText(shown.getName());
        setTextOrHide((TextView) findViewById(R.id.profile_job), shown.getJob());
        setTextOrHide((TextView) findViewById(R.id.profile_city), shown.getCity());
        EWLoader.loadBigAvatar(this, shown.getAvatarUrl(), (ImageView) findViewById(R.id.profile_avatar));

        // Own profile: only edit. Someone else's: meeting, plus call only when the profile has a
        // phone number.
        findViewById(R.id.profile_edit_button).setVisibility(isMyProfile ? View.VISIBLE : View.GONE);
        findViewById(R.id.profile_meeting_button).setVisibility(isMyProfile ? View.GONE : View.VISIBLE);
        findViewById(R.id.profile_call_button).setVisibility(
                !isMyProfile && !TextUtils.isEmpty(shown.getPhone()) ? View.VISIBLE : View.GONE);

        // replace drops the previous contact page or a closed editor. commitAllowingStateLoss lets
        // this run from a network callback after the state was saved, though such a change is lost
        // if the activity is then recreated.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragments_content, ContactProfileFragment.newInstance(shown),
                        ContactProfileFragment.class.getName())
                .commitAllowingStateLoss();
        showActivities(shown);
    }

    /**
     * The profile's events and train check-ins, newest first; the section is hidden when there
     * are none (the stored profile carries none, the server's answer does).
     */
    private void showActivities(Profile shown) {
        List<IActivity> activities = ActivityUtils.getUserActivity(shown);
        ViewGroup list = (ViewGroup) findViewById(R.id.profile_activity_list);
        // Rows are rebuilt from scratch on every call, so a second showProfile does not duplicate
        // them.
        list.removeAllViews();
        // Dates are formatted in the app's chosen locale, not necessarily the device's.
        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, UserPreferences.getLocale());
        for (final IActivity activity : activities) {
            View row = LayoutInflater.from(this).inflate(android.R.layout.simple_list_item_2, list, false);
            TextView title = (TextView) row.findViewById(android.R.id.text1);
            TextView details = (TextView) row.findViewById(android.R.id.text2);
            if (activity.getActivityType() == EActivity.EVENT) {
                Event event = (Event) activity;
                title.setText(event.getName());
                // "when" comes in epoch seconds
                details.setText(joinDetails(dateFormat.format(new Date(event.getStartDate() * 1000L)),
                        event.getAddress()));
            } else {
                // Every activity that is not an EVENT must be a Checkin, as the casts here and in
                // openActivity require.
                Checkin checkin = (Checkin) activity;
                title.setText(getString(R.string.profile_activity_train,
                        checkin.getTrainNumber() + " " + checkin.getTrainFrom() + " - " + checkin.getTrainTo()));
                // Unlike the event's seconds, the departure time is passed to Date as milliseconds
                // without scaling.
                details.setText(joinDetails(dateFormat.format(new Date(checkin.getDepartTime())),
                        checkin.getDepartStation()));
            }
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openActivity(activity);
                }
            });
            list.addView(row);
        }
        // The whole section, heading included, is hidden when the profile has no activity.
        findViewById(R.id.profile_activity).setVisibility(activities.isEmpty() ? View.GONE : View.VISIBLE);
    }

    private static String joinDetails(String date, String place) {
        // An empty or null place leaves just the date; otherwise a comma and a space join the two.
        return TextUtils.isEmpty(place) ? date : date + ", " + place;
    }

    private void openActivity(IActivity activity) {
        if (activity.getActivityType() == EActivity.EVENT) {
            loadEvent(((Event) activity).getEventId());
        } else {
            Checkin checkin = (Checkin) activity;
            Intent intent = new Intent(this, org.brirelia.activities.train.InfoActivity.class);
            // The train screen gets the departure day as yyyy-MM-dd with Locale.US, so the digits
            // stay ASCII whatever the user locale is; the day follows the device's default time
            // zone.
            intent.putExtra(BaseApplication.KEY_DATE_KEY,
                    new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(checkin.getDepartTime())));
            intent.putExtra(BaseApplication.KEY_TRAIN_NUMBER, checkin.getTrainNumber());
            intent.putExtra(BaseApplication.KEY_DEPART_STATION, checkin.getDepartStation());
            intent.putExtra(BaseApplication.KEY_ARRIVE_STATION, checkin.getArriveStation());
            startActivity(intent);
        }
    }

    /**
     * The event page shows the event EventProxy holds open, so the whole event is loaded first,
     * as the feed does.
     */
    private void loadEvent(long eventId) {
        // The loading indicator stays on until the full event arrives; a failure is only logged,
        // and the user stays on this screen.
        showLoading(true);
        EventFullJSONRequest request = new EventFullJSONRequest(eventId, new VolleySuccessListener<Event, JSONObject>() {
            @Override
            public void onResult(Event event) {
                showLoading(false);
                EventProxy eventProxy = (EventProxy) Model.instance().getProxy("event.proxy");
                eventProxy.setOpenEvent(event);
                startActivity(new Intent(ProfileFragmentActivity.this, EventDetailsActivity.class));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showLoading(false);
                L.e("event not loaded: " + error);
            }
        });
        RequestQueueUtil.addRequest(this, request);
    }

    private static void setTextOrHide(TextView view, String text) {
        // An empty or null text hides the view, so the header leaves no blank line.
        view.setText(text);
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    private void showError() {
        findViewById(R.id.profile_header).setVisibility(View.GONE);
        findViewById(R.id.profile_error).setVisibility(View.VISIBLE);
    }

    /**
     * From the header the editor goes on the back stack, so it returns to the profile; as the
     * screen's only content it finishes the screen when it closes.
     */
    private void openEditor(boolean overProfile) {
        Fragment editor = EditProfileFragment.newInstance();
        if (overProfile) {
            // The header and activity list are hidden here; showProfile brings them back when the
            // back stack empties.
            findViewById(R.id.profile_header).setVisibility(View.GONE);
            findViewById(R.id.profile_activity).setVisibility(View.GONE);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragments_content, editor, EditProfileFragment.class.getName())
                    .addToBackStack(EditProfileFragment.class.getName())
                    .commitAllowingStateLoss();
        } else {
            // Without addToBackStack, back leaves the whole screen, and onBackStackChanged never
            // redraws a profile.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragments_content, editor, EditProfileFragment.class.getName())
                    .commitAllowingStateLoss();
        }
    }

    @Override
    public void onBackStackChanged() {
        // Only when the stack has emptied, meaning the editor was popped, and a profile was shown
        // before; in editor-only mode profileShown stays false, so nothing is redrawn.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0 && profileShown) {
            // Back from the editor: show what was saved.
            Profile shown = profile;
            // For the own profile the proxy's copy wins, since it may hold what the editor saved;
            // for others the last loaded profile is shown again.
            if (isMyProfile) {
                ProfileProxy proxy = (ProfileProxy) Model.instance().getProxy("profile.proxy");
                if (proxy.getProfile() != null) {
                    shown = proxy.getProfile();
                }
            }
            showProfile(shown);
        }
    }

    private void openTimePlan() {
        // Without a profile, still loading or failed, the tap does nothing.
        if (profile == null) {
            return;
        }
        Intent intent = new Intent(this, TimePlanActivity.class);
        intent.putExtra(TimePlanActivity.KEY_USER_ID, profile.getId());
        startActivity(intent);
    }

    private void callUser() {
        if (profile != null && !TextUtils.isEmpty(profile.getPhone())) {
            // ACTION_DIAL only opens the dialer with the number filled in; no call is placed and
            // no call permission is needed.
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + profile.getPhone().trim()));
            startActivity(intent);
        }
    }

    @Override
    public void onFragmentInteraction(int event, Bundle data) {
        // Neither the contact page nor the editor sends any code to this screen.
        L.d("ignored fragment interaction " + event);
    }
}
