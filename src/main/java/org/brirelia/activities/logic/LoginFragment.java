/*
 * Runs the login screen: each provider button starts its own sign-in flow (Facebook session, VK
 * LoginActivity, Google+ through Play Services, Twitter OAuth, or the email fragment) and records
 * which one in currentLogin, so onActivityResult can route the returned Intent to the matching
 * callback. The provider callbacks report back through onComplete or onError. onComplete reads the
 * credentials the callback stored in UserPreferences and posts them to the authenticate endpoint,
 * and a 404 there triggers a registration request built from the stored profile fields. A
 * successful response is handed to the host activity, which must implement OnAuthSuccess, and
 * INavigationFragments for the email button. The Facebook callback is attached in onStart and
 * detached in onStop. Google+ needs GET_ACCOUNTS, which is requested through a child
 * PermissionRequestFragment.
 */
package org.brirelia.activities.logic;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.facebook.Session;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.brirelia.PermissionRequestFragment;
import org.brirelia.R;
import org.brirelia.UserPreferences;
import org.brirelia.activities.chat.base.XmmpService;
import org.brirelia.activities.logic.api.CallbackInterface;
import org.brirelia.activities.logic.api.FacebookLoginCallback;
import org.brirelia.activities.logic.api.GPlusLoginCallback;
import org.brirelia.activities.logic.api.IEmailListener;
import org.brirelia.activities.logic.api.SendPushRegistration;
import org.brirelia.activities.logic.api.TwitterLoginCallback;
import org.brirelia.activities.logic.api.VkLoginCallback;
import org.brirelia.auth.AuthResponse;
import org.brirelia.auth.RegisterRequest;
import org.brirelia.auth.WMFAuth;
import org.brirelia.base.activities.MainActivity;
import org.brirelia.core.BaseFragment;
import org.brirelia.core.EncryptUtils;
import org.brirelia.core.VolleyErrorListener;
import org.brirelia.core.VolleySuccessListener;
import org.brirelia.core.api.JSONObjectRequest;
import org.brirelia.listeners.INavigationFragments;
import org.brirelia.profile.model.Profile;
import org.brirelia.twitter.TwitterApp;
import org.brirelia.twitter.TwitterAuthListener;
import org.brirelia.utils.L;
import org.brirelia.vkontakte.Account;
import org.brirelia.vkontakte.LoginActivity;
import org.brirelia.web.params.RestUrls;

public class LoginFragment extends BaseFragment implements View.OnClickListener, CallbackInterface, PermissionRequestFragment.OnRequestPermissionsListener {

    /**
     * Set by each execute*Logic method before its flow starts. While it is null, onActivityResult
     * routes nothing and only calls super.
     */
    private LoginType currentLogin;
    /**
     * Created once in initFacebookSession and registered on the active Session in onStart, then
     * unregistered in onStop.
     */
    private FacebookLoginCallback facebookLoginCallback;
    private GPlusLoginCallback gPlusLoginCallback;
    /**
     * Cached in initView and used as the context for every callback, dialog and Volley queue, so
     * the methods below assume initView has already run.
     */
    private FragmentActivity activity;
    private EditText emailField;
    private EditText passwordField;
    private PermissionRequestFragment mPermissionFragment;

    public static LoginFragment getInstance() {
        LoginFragment login = new LoginFragment();
        return login;
    }

    /**
     * The given bundle becomes the fragment arguments. Nothing in this class reads them back.
     */
    public static LoginFragment getInstance(Bundle bndl) {
        LoginFragment loginFragment = new LoginFragment();
        loginFragment.setArguments(bndl);
        return loginFragment;
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_main;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // Must come first, because both callback constructors below receive activity.
        this.activity = getActivity();
        initGPushCallback();
        initFacebookSession(savedInstanceState);
        // Buttons are wired only if getView() is already non-null when initView runs. Otherwise no
        // click listener is set.
        initWidget();
    }


    @Override
    public void onStart() {
        super.onStart();
        // The active Session is dereferenced without a null check. initFacebookSession makes sure
        // one exists by creating a fresh Session when none is active.
        Session.getActiveSession().addCallback(facebookLoginCallback);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Drops any permission fragment that is still showing. Its commit can fail once state is
        // saved, which removePermissionFragment catches.
        removePermissionFragment();
        Session.getActiveSession().removeCallback(facebookLoginCallback);
    }

    private void initGPushCallback() {
        gPlusLoginCallback = new GPlusLoginCallback(activity);
        gPlusLoginCallback.setCallbackInterface(this);
    }

    /**
     * Reuses an existing active session untouched. Otherwise it tries to restore one from
     * savedInstanceState with the callback attached, falls back to a new Session, and only then
     * installs it as active.
     */
    private void initFacebookSession(Bundle savedInstanceState) {
        facebookLoginCallback = new FacebookLoginCallback(activity,this);
        facebookLoginCallback.setCallbackInterface(this);
        Session session = Session.getActiveSession();
        if (session == null) {
            if (savedInstanceState != null) {
                session = Session.restoreSession(activity, null, facebookLoginCallback, savedInstanceState);
            }
            if (session == null) {
                session = new Session(activity);
            }
            Session.setActiveSession(session);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code is not checked. Results are routed purely by the last provider chosen,
        // using the same key numbering onComplete uses: 1 Facebook, 2 VK, 3 Google+, 4 Twitter.
        if (currentLogin != null) {
            switch (currentLogin.getKey()) {
                case 2:
                    startVkSession(data);
                    break;
                case 1: {
                    Session.getActiveSession().onActivityResult(activity, requestCode, resultCode, data);
                    break;
                }
                // Twitter completes through the TwitterAuthListener set in executeTwitterLogic, so
                // no activity result is processed for it.
                case 4:
                    break;
                case 3:
                    gPlusLoginCallback.onResult(requestCode, resultCode, data);
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * A null Intent, for example when the VK activity returns nothing, means no callback is made
     * and the login silently stops.
     */
    void startVkSession(Intent data) {
        if (data != null) {
            VkLoginCallback vlc = new VkLoginCallback();
            vlc.setContext(activity);
            vlc.setCallbackInterface(this);
            vlc.call(data, activity);
        }
    }

    private void initWidget() {
        if (getView() != null) {
            getView().findViewById(R.id.imageButtonFacebook).setOnClickListener(this);
            getView().findViewById(R.id.imageButtonVk).setOnClickListener(this);
            getView().findViewById(R.id.imageButtonGPlus).setOnClickListener(this);
            getView().findViewById(R.id.imageButtonTwitter).setOnClickListener(this);
            getView().findViewById(R.id.imageButtonEmail).setOnClickListener(this);
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageButtonFacebook:
                executeFacebookLogic();
                break;
            case R.id.imageButtonGPlus:
                // Without GET_ACCOUNTS the tap only opens the permission fragment. Because
                // permissionGranted merely removes that fragment, the user must tap Google+ again
                // to start the login.
                if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
                    startPermissionFragment(Manifest.permission.GET_ACCOUNTS);
                } else {
                    executeGPlusLogic();
                }
                break;
            case R.id.imageButtonVk:
                executeVkLogic();
                break;
            case R.id.imageButtonTwitter:
                executeTwitterLogic();
                break;
            // The host activity is cast to INavigationFragments, so a host that does not implement
            // it throws ClassCastException here.
            case R.id.imageButtonEmail:
                ((INavigationFragments) activity).addFragment(EmailLoginFragment.newInstance(), true);
                break;
        }
    }

    /**
     * Package-private accessors that expose the active flow and the Google+ callback to other
     * classes in this package.
     */
    LoginType getCurrentLogin() {
        return currentLogin;
    }

    GPlusLoginCallback getPlusLoginCallback() {
        return gPlusLoginCallback;
    }

    private void executeVkLogic() {
        currentLogin = LoginType.VK;
        Intent intent = new Intent();
        intent.setClass(activity, LoginActivity.class);
        // Request code 1 is passed, but onActivityResult ignores codes and uses currentLogin = VK
        // to call startVkSession.
        startActivityForResult(intent, 1);
    }

    private void executeGPlusLogic() {
        currentLogin = LoginType.GPLUS;
        int available = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
        // When Play Services is not usable, the activity's managed dialog with id 1 is shown
        // instead of calling the Google+ callback.
        if (available != ConnectionResult.SUCCESS) {
            activity.showDialog(1);
        } else {
            L.d("call");
            gPlusLoginCallback.call();
        }
    }

    private void executeFacebookLogic() {
        currentLogin = LoginType.FACEBOOK;
        Session session = Session.getActiveSession();
        L.e("Начало логина через фейсбук");
        if (session != null) {
            L.e("session not null");
            // A session that is neither opened nor closed, such as the fresh one made in
            // initFacebookSession, is opened with this fragment as the request source, so its
            // result comes back through onActivityResult case 1. An opened or closed session is
            // replaced through openActiveSession, with the login UI allowed.
            if (!session.isOpened() && !session.isClosed()) {
                L.e("(!session.isOpened() && !session.isClosed()) true");
                session.openForRead(new Session.OpenRequest(this).setPermissions(Arrays.asList("user_friends", "email")).setCallback(facebookLoginCallback));
            } else {
                Session.openActiveSession(activity, true, Arrays.asList("user_friends", "email"), facebookLoginCallback);
            }
        }
    }

    private void executeTwitterLogic() {
        currentLogin = LoginType.TWITTER;
        // A new TwitterApp is built on every tap using the literal key and secret strings.
        TwitterApp mTwitterApp = new TwitterApp(activity, "YOUR_TWITTER_CONSUMER_KEY", "YOUR_TWITTER_CONSUMER_SECRET");
        mTwitterApp.setListener(new TwitterAuthListener() {
            public void onError(String value) {
                // A failed authorization clears the stored access token, so the next tap runs
                // authorize() again.
                mTwitterApp.resetAccessToken();
            }

            public void onComplete(String value) {
                loginWithTwitter(mTwitterApp, null);
            }
        });

        // A cached access token skips the browser authorization and goes straight to
        // TwitterLoginCallback.
        if (mTwitterApp.hasAccessToken()) {
            loginWithTwitter(mTwitterApp, null);
        } else {
            mTwitterApp.authorize();
        }
    }

    /**
     * Both callers pass null for email, so TwitterLoginCallback always receives a null email from
     * this class.
     */
    private void loginWithTwitter(TwitterApp mTwitterApp, String email) {
        TwitterLoginCallback tlc = new TwitterLoginCallback();
        tlc.setEmail(email);
        tlc.setCallbackInterface(this);
        tlc.call(mTwitterApp);
    }

    /**
     * Each provider callback saves its id and token to UserPreferences before calling back. This
     * method only selects which stored pair to send. VK is the exception: it reads from an Account
     * restored from activity storage.
     */
    @Override
    public void onComplete(LoginType loginType) {
        switch (loginType.getKey()) {
            case 1:
                auth(LoginType.FACEBOOK, UserPreferences.getFacebookId(), UserPreferences.getFacebookAccessToken());
                break;
            case 4:
                auth(LoginType.TWITTER, UserPreferences.getTwitter(), UserPreferences.getTwitterToken());
                break;
            case 3:
                auth(LoginType.GPLUS, UserPreferences.getGPlusId(), UserPreferences.getGpus());
                break;
            case 2:
                Account account = new Account();
                account.restore(activity);
                L.d("account.user_id: " + account.user_id);
                // The numeric VK user_id is turned into text, so it becomes the socId string sent
                // to the server.
                auth(LoginType.VK, String.valueOf(account.user_id), account.access_token);
                break;
        }
    }

    /**
     * The isAdded guard matters because getResources below needs an attached fragment. If the
     * fragment is detached, the login result is dropped without any message.
     */
    private void auth(final LoginType loginType, final String userId, String socialToken) {
        if (isAdded()) {
            // The progress dialog is posted through runOnUiThread, so it appears whichever thread
            // delivers onComplete.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showProgressDialog("Loading");
                }
            });
            // The request carries the social user id, the provider key, the app_name string and
            // the Android device type. No social token is included in the authenticate call.
            WMFAuth auth = new WMFAuth(userId, loginType.getKey(), getResources().getString(R.string.app_name), RegisterRequest.DEVICE_TYPE_ANDROID);
            JSONObjectRequest request = new JSONObjectRequest(RestUrls.AUTHINTICATE,
                    auth, new VolleySuccessListener<AuthResponse, JSONObject>() {
                @Override
                public void onResult(AuthResponse response) {
                    hideProgressDialog();
                    // A null response only hides the progress dialog. Otherwise the host must
                    // implement OnAuthSuccess, or the cast throws.
                    if (activity != null && response != null)
                        ((OnAuthSuccess) activity).onAuthSuccess(response);
                }
            }, new VolleyErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    hideProgressDialog();
                    error.printStackTrace();
                    // Volley errors without a network response, such as connection failures, are
                    // only logged. A status code other than 404 is also only logged.
                    if (error.networkResponse != null) {
                        L.e("statusCode : " + error.networkResponse.statusCode);
                        // unknown account: register it with the stored profile data
                        if (error.networkResponse.statusCode == 404)
                            registerUser(loginType, userId, socialToken, UserPreferences.getUserFirstName(), UserPreferences.getUserLastName(), UserPreferences.getUserAvatarUrl(), UserPreferences.getEmail());
                    }
                }
            });
            // A new RequestQueue is created for every call rather than shared.
            Volley.newRequestQueue(activity).add(request);
        }
    }

    private void registerUser(LoginType loginType, String userId, String socialToken, String firstName, String lastName, String avatar, String email) {
        RegisterRequest registerRequest = new RegisterRequest();
        registerRequest.setAvatar(avatar);
        registerRequest.setEmail(email);
        registerRequest.setFirstName(firstName);
        registerRequest.setLastName(lastName);
        // The secret is the MD5 of a fixed prefix followed by the user id and the provider key.
        // For example, user id "123" with key 3 hashes the string "brirelia1233".
        registerRequest.setSecret(EncryptUtils.md5("brirelia" + userId + loginType.getKey()));
        registerRequest.setSocId(userId);
        registerRequest.setSocNet(loginType.getKey());
        registerRequest.setSocToken(socialToken);
        registerRequest.setDeviceType(RegisterRequest.DEVICE_TYPE_ANDROID);
        registerRequest.setAppName(getResources().getString(R.string.app_name));

        JSONObjectRequest request = new JSONObjectRequest(RestUrls.REGISTER_USER,
                registerRequest, new VolleySuccessListener<AuthResponse, JSONObject>() {
            @Override
            public void onResult(AuthResponse response) {
                // The NullPointerException catch covers a null activity. Registration failures are
                // only logged, with no message shown to the user.
                try {
                    ((OnAuthSuccess) activity).onAuthSuccess(response);
                } catch (NullPointerException e) {
                    L.e(e.toString());
                }
            }
        }, new VolleyErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                L.e(error.toString());
            }
        });
        Volley.newRequestQueue(activity).add(request);
    }

    /**
     * Offers a sign-up button that registers with the stored profile fields. The other button has
     * a null listener, so it only dismisses the dialog.
     */
    private void showDialogAccountNotFound(final LoginType loginType, final String userId, final String socialToken) {
        if (isAdded()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(R.string.we_can_t_recognize_your_account)
                    .setPositiveButton(R.string.sign_up, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            registerUser(loginType, userId, socialToken, UserPreferences.getUserFirstName(), UserPreferences.getUserLastName(), UserPreferences.getUserAvatarUrl(), UserPreferences.getEmail());
                        }
                    })
                    .setNegativeButton(R.string.choose_another, null);
            builder.create().show();
        }
    }

    /**
     * Called by the provider callbacks on failure. It wipes stored credentials so the next attempt
     * starts clean.
     */
    @Override
    public void onError() {
        resetPreference();
    }

    /**
     * Clears the app token, the Facebook token with its expiry and last-update values, and the
     * stored VK Account.
     */
    private void resetPreference() {
        UserPreferences.setToken(null);
        UserPreferences.setFacebookAccessExpires(0);
        UserPreferences.setFacebookAccessToken(null);
        UserPreferences.setFacebookLastAccessUpdate(0);
        UserPreferences.setToken(null);
        Account account = new Account();
        account.reset(activity);
    }

    private void openDashBoard(Profile profile) {
        // Nothing happens unless an app token is stored. Otherwise it starts the XMPP service,
        // opens MainActivity with the profile and a first-login flag, and finishes the login
        // activity.
        if (UserPreferences.getToken() != null) {
            initXmppService();
            Intent intent = new Intent(activity, MainActivity.class);
            intent.putExtra("PROFILE_TAG", profile);
            intent.putExtra("IS_FIRST_LOGIN", true);

            hideProgressDialog();
            startActivity(intent);

            activity.finish();
        }
    }

    private void initXmppService(){
        Intent mServiceIntent = new Intent(activity, XmmpService.class);
        activity.startService(mServiceIntent);
    }

    private void sendPushId() {
        // The app_id string is given to SendPushRegistration, and the Boolean result it returns is
        // ignored.
        SendPushRegistration spr = new SendPushRegistration(activity.getString(R.string.app_id)) {
            @Override
            protected void onResult(Boolean result) {

            }
        };
        spr.execute();
    }


    /**
     * Offers the device accounts whose names match the email pattern. Choosing one reports it, and
     * cancelling reports null. With no matching account it falls back to manual entry.
     */
    private void showEmailsDialog(final IEmailListener emailListener) {
        final List<String> listEmails = new ArrayList<>();
        Pattern emailPattern = Patterns.EMAIL_ADDRESS;
        android.accounts.Account[] accounts = AccountManager.get(activity).getAccounts();
        for (android.accounts.Account account : accounts) {
            if (emailPattern.matcher(account.name).matches()) {
                listEmails.add(account.name);
            }
        }
        if (listEmails.size() == 0) {
            showEnterEmailDialog(emailListener);
        } else {
            String[] array = new String[listEmails.size()];
            listEmails.toArray(array);
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(activity.getResources().getString(R.string.choose_email)).setItems(array, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    emailListener.onEmailSelected(listEmails.get(which));
                }
            }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    emailListener.onEmailSelected(null);
                }
            });
            builder.create().show();
        }
    }

    /**
     * The Skip button reports null to the listener. The positive button is given no listener here
     * so it can be replaced once the dialog is shown.
     */
    private void showEnterEmailDialog(final IEmailListener emailListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        final EditText editText = new EditText(activity);

        builder.setTitle("Enter email").setView(editText).setCancelable(true).setNegativeButton("Skip", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                emailListener.onEmailSelected(null);
            }
        }).setPositiveButton("Continnue", null);

        // getButton only returns the button after the dialog is shown, which is why the override
        // happens inside an OnShowListener.
        final AlertDialog alertDialog = builder.create();
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {

                // replaces the default listener so the dialog stays open on invalid input
                Button b = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        String email = editText.getText().toString();
                        Pattern emailPattern = Patterns.EMAIL_ADDRESS;
                        // Only a value that matches the pattern is reported and closes the dialog.
                        // Invalid text leaves the dialog open and shows a toast.
                        if (emailPattern.matcher(email).matches()) {
                            emailListener.onEmailSelected(email);
                            alertDialog.dismiss();
                        } else {
                            Toast.makeText(activity, "Please, enter correct email", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
        alertDialog.show();
    }

    /**
     * An error with a message is logged and then goes to openDashBoard(null), which proceeds only
     * if an app token is already stored. Errors that are null or have no message are ignored.
     */
    @Override
    protected Response.ErrorListener getErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error != null) {
                    String message = error.getMessage();
                    if (message != null) {
                        L.d(message);
                        error.getStackTrace();
                        error.printStackTrace();
                        openDashBoard(null);
                    }
                }
            }
        };
    }

    /**
     * The permission name is passed under the "PERMISSION NAME" key. The fragment is added under
     * FRAGMENT_TAG so removePermissionFragment can find it later.
     */
    private void startPermissionFragment(String permission) {
        PermissionRequestFragment fragment = new PermissionRequestFragment();
        Bundle bundle = new Bundle();
        bundle.putString("PERMISSION NAME", permission);
        fragment.setArguments(bundle);
        getChildFragmentManager().beginTransaction()
                .add(R.id.fragment_container, fragment, PermissionRequestFragment.FRAGMENT_TAG)
                .commit();
    }

    /**
     * Granting and denying behave the same way: the fragment is removed and no login is started.
     */
    @Override
    public void permissionGranted() {
        removePermissionFragment();
    }

    @Override
    public void permissionDenied() {
        removePermissionFragment();
    }

    /**
     * An IllegalStateException from committing after the state has been saved, as can happen when
     * this runs from onStop, is logged instead of crashing.
     */
    private void removePermissionFragment() {
        Fragment fragment = getChildFragmentManager().findFragmentByTag(PermissionRequestFragment.FRAGMENT_TAG);
        if (fragment != null) {
            try {
                getChildFragmentManager().beginTransaction().remove(fragment).commit();
            } catch (IllegalStateException e) {
                L.e(e.toString());
            }
        }
    }
}
