/*
 * Hosts the login fragment and turns a successful sign-in into a loaded profile and a move to the
 * main screen. Results from Facebook or Google+ sign-in come back through onActivityResult and are
 * routed by the fragment's current login type. On auth success the token and user id go into
 * UserPreferences, a push registration is sent, and the profile is fetched with Volley. A fetched
 * profile, or a non-null error, leads to openDashBoard, which starts the chat service and
 * MainActivity only when a token is stored. One progress dialog is created lazily and toggled
 * through showLoading.
 */
package org.brirelia.activities.logic;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.facebook.Session;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;

import org.json.JSONObject;
import org.brirelia.BaseApplication;
import org.brirelia.R;
import org.brirelia.UserPreferences;
import org.brirelia.activities.BaseActivity;
import org.brirelia.activities.chat.base.XmmpService;
import org.brirelia.activities.logic.api.GPlusLoginCallback;
import org.brirelia.activities.logic.api.SendPushRegistration;
import org.brirelia.activities.profile.fragment.api.ProfileJSONRequest;
import org.brirelia.auth.AuthResponse;
import org.brirelia.base.activities.MainActivity;
import org.brirelia.core.OnFragmentInteractionListener;
import org.brirelia.core.VolleySuccessListener;
import org.brirelia.model.Model;
import org.brirelia.profile.model.Profile;
import org.brirelia.profile.model.ProfileProxy;
import org.brirelia.utils.L;

public class LoginFragmentActivity extends BaseActivity implements OnFragmentInteractionListener, OnAuthSuccess,
        OnSuccessCodeListener {

    public static final int REQUEST_LOGIN = 1;

    /**
     * Ids understood by onCreateDialog; any other id makes it return null.
     */
    public static final int DIALOG_PROGRESS = 0;

    public static final int DIALOG_GET_GOOGLE_PLAY_SERVICES = 1;

    public static final String IS_FIRST_LOGIN = "IS_FIRST_LOGIN";

    private static final int RC_SIGN_IN = 1;

    private ProgressDialog progressDialog;

    /**
     * Set in startLogin, which onCreate calls, so it exists before onActivityResult reads it.
     */
    private LoginFragment loginFragment;

    private GoogleApiClient mGoogleApiClient;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_layout);
        startLogin();
    }

    public void startLogin() {
        loginFragment = LoginFragment.getInstance();
        replaceFragment(loginFragment, false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null login type means the result only reaches super.
        LoginType currentLoginType = loginFragment.getCurrentLogin();
        if (currentLoginType != null) {
            switch (currentLoginType.getKey()) {
                case LoginType.Const.FACEBOOK:
                    // The active Facebook session consumes the result to complete its own sign-in
                    // flow.
                    Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
                    break;
                case LoginType.Const.GPLUS:
                    GPlusLoginCallback gPlusLoginCallback = loginFragment.getPlusLoginCallback();
                    if (gPlusLoginCallback != null) {
                        gPlusLoginCallback.onResult(requestCode, resultCode, data);
                    }
                    break;
            }
        }
        // Called after the provider callbacks so the default handling, such as delivery to
        // fragments, still happens.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onStart() {
        super.onStart();
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        if (id == DIALOG_PROGRESS) {
            dialog = new ProgressDialog(this);
            ((ProgressDialog) dialog).setCancelable(true);
            ((ProgressDialog) dialog).setMessage(getString(R.string.loading));
        } else if (id == DIALOG_GET_GOOGLE_PLAY_SERVICES) {
            int available = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
            // An error alert is built only when Play services are unavailable; otherwise null is
            // returned and no dialog is shown.
            if (available != ConnectionResult.SUCCESS) {
                dialog = new AlertDialog.Builder(this).setMessage(R.string.plus_generic_error).setCancelable(true)
                        .create();
            }
        }
        return dialog;
    }

    @Override
    public void onFragmentInteraction(int event, Bundle data) {

    }

    @Override
    public void showLoading(boolean isShow) {

        try {
            // Created lazily and reused; this dialog is separate from the one onCreateDialog
            // builds and has no message set.
            if(progressDialog == null){
                progressDialog = new ProgressDialog(this);
            }
            if(!isShow) {
                dismissDialog();
            }else {
                showDialog();
            }
        } catch (IllegalArgumentException e) {
            Log.e(LoginFragmentActivity.class.getSimpleName(), e.toString());
        }
    }

    @Override
    public void onAuthSuccess(AuthResponse response) {
        // Stored first because the profile listener and openDashBoard read the id and token back
        // from UserPreferences.
        UserPreferences.setToken(response.getToken());
        UserPreferences.setUserId(response.getId());
        // The push registration result is ignored.
        sendPushId();
        loadUserProfile(response.getId());
    }

    @Override
    public void onSuccessCode() {
        // Relies on a user id already stored in UserPreferences by an earlier onAuthSuccess.
        showLoading(true);
        loadUserProfile(UserPreferences.getUserId());
    }

    private void loadUserProfile(String userId) {
        ProfileJSONRequest jsonRequest = new ProfileJSONRequest(userId, "3456", getProfileListener(), getErrorListener());
        // A new request queue is created for every profile load.
        RequestQueue queue = Volley.newRequestQueue(this);
        queue.add(jsonRequest);
    }

    private VolleySuccessListener<Profile, JSONObject> getProfileListener() {
        return new VolleySuccessListener<Profile, JSONObject>() {
            @Override public void onResult(final Profile profile) {
                // The id comes from UserPreferences.
                profile.setId(UserPreferences.getUserId());

                // The profile is both held in the shared proxy and saved through it, so the
                // background task below can read it back.
                ProfileProxy proxy = (ProfileProxy) Model.instance().getProxy("profile.proxy");
                proxy.setProfile(profile);
                proxy.saveProfile(profile);
                // Starts the main screen and finishes this activity before the avatar check, so
                // any background update below runs after the activity has finished.
                openDashBoard(profile);

                // Runs only when both avatar URLs are non-null and differ; for example server
                // "a.jpg" against stored "b.jpg" triggers an update, while a null on either side
                // or equal values does nothing.
                if (profile.getAvatarUrl() != null
                        && UserPreferences.getUserAvatarUrl() != null
                        && !profile.getAvatarUrl().equals(UserPreferences.getUserAvatarUrl())) {
                    // Locally stored avatar differs from the server one: push the updated profile in the background
                    AsyncTask<Void, Void, Void> bgTask = new AsyncTask<Void, Void, Void>() {
                        @Override protected Void doInBackground(Void... params) {
                            ProfileProxy proxy = (ProfileProxy) Model.instance().getProxy("profile.proxy");
                            // Reads back the profile stored by setProfile above and overwrites its
                            // avatar with the locally stored one.
                            Profile updateProfile = proxy.getProfile();
                            updateProfile.setAvatarUrl(UserPreferences.getUserAvatarUrl());
                            // Empty first or last names are filled from UserPreferences so the
                            // update does not send blanks.
                            if (TextUtils.isEmpty(updateProfile.getFirstName())) {
                                updateProfile.setFirstName(UserPreferences.getUserFirstName());
                            }
                            if (TextUtils.isEmpty(updateProfile.getLastName())) {
                                updateProfile.setLastName(UserPreferences.getUserLastName());
                            }
                            BaseApplication.poster.updateProfile(updateProfile);
                            return null;
                        }
                    };
                    bgTask.execute();
                }
            }
        };
    }

    protected Response.ErrorListener getErrorListener() {
        return new Response.ErrorListener() {
            @Override public void onErrorResponse(VolleyError error) {
                // With a null error nothing happens and the loading dialog stays visible.
                if (error != null) {
                    L.d(error.getMessage());
                    error.getStackTrace();
                    error.printStackTrace();
                    // A failed fetch still proceeds to the main screen, passing a null profile.
                    openDashBoard(null);
                }
            }
        };
    }

    private void openDashBoard(Profile profile) {
        showLoading(false);
        // Without a stored token the dialog is hidden and the user stays on the login screen.
        if (UserPreferences.getToken() != null) {
            initXmppService();
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("PROFILE_TAG", profile);
            // This path always marks the launch as a first login.
            intent.putExtra(IS_FIRST_LOGIN, true);
            startActivity(intent);
            // Finishing removes the login screen, so back from MainActivity does not return here.
            finish();
        }
    }

    private void sendPushId() {
        SendPushRegistration spr = new SendPushRegistration(getString(R.string.app_id)) {
            @Override protected void onResult(Boolean result) {

            }
        };
        spr.execute();
    }

    private void initXmppService() {
        Intent mServiceIntent = new Intent(this, XmmpService.class);
        startService(mServiceIntent);
    }

    private void showDialog() {
        // Skipped once the activity is finishing, because a dialog cannot be shown for a window
        // that is going away.
        if (!isFinishing()) {
            progressDialog.show();
        }
    }

    private void dismissDialog() {
        if (!isFinishing()) {
            progressDialog.dismiss();
        }
    }

    @Override public void onBackPressed() {
        // Back first pops fragments pushed onto the back stack, and only leaves the activity when
        // that stack is empty.
        if (getSupportFragmentManager().getBackStackEntryCount()>0){
            getSupportFragmentManager().popBackStack();
        } else {
            super.onBackPressed();
        }
    }
}
