/*
 * Startup screen that applies the saved language and then routes the user. Without both a stored
 * token and a user id it opens LoginFragmentActivity; with them it sends the push registration and
 * requests the profile via Volley. A successful profile stores the result in ProfileProxy and
 * opens MainActivity with it. An error opens MainActivity with a null profile. startMainActivity
 * also starts XmmpService and finishes the splash. onSuccessCode repeats the registration and
 * profile load once login reports success.
 */
package org.brirelia.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.facebook.android.Facebook;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.perm.kate.api.Api;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import org.json.JSONObject;
import org.brirelia.R;
import org.brirelia.UserPreferences;
import org.brirelia.Utils;
import org.brirelia.activities.chat.base.XmmpService;
import org.brirelia.activities.logic.LoginFragmentActivity;
import org.brirelia.activities.logic.OnSuccessCodeListener;
import org.brirelia.activities.profile.fragment.api.ProfileJSONRequest;
import org.brirelia.activities.tutorial.TutorialActivity;
import org.brirelia.core.OnFragmentInteractionListener;
import org.brirelia.core.VolleySuccessListener;
import org.brirelia.gcm.RegGCMTask;
import org.brirelia.model.LocationService;
import org.brirelia.model.Model;
import org.brirelia.profile.model.Profile;
import org.brirelia.profile.model.ProfileProxy;
import org.brirelia.taxi.service.SavePhoneNumberService;
import org.brirelia.taxi.utility.util.TaxiServiceUtil;
import org.brirelia.utils.L;
import org.brirelia.vkontakte.Account;

public class SplashActivity extends AppCompatActivity implements OnSuccessCodeListener, OnFragmentInteractionListener {

    /**
     * Request code passed to the Play Services error dialog.
     */
    static final int REQUEST_CODE_RECOVER_PLAY_SERVICES = 1001;
    ProgressDialog progressDialog;
    /**
     * initAccounts restores this session from cached token values.
     */
    private Facebook facebook = new Facebook("YOUR_FACEBOOK_APP_ID");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // The language is set before initHandler, so screens launched afterward use the stored
        // locale.
        initAppLanguage();
        initHandler();
        TaxiServiceUtil.initTaxiServiceDb(this);
    }

    @SuppressWarnings("UnusedDeclaration")
    private void generateHashKeyValue() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Base64.encodeToString(md.digest(), Base64.DEFAULT);
                Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
        }
    }

    private void initAppLanguage() {
        // A null stored language leaves the device locale in place.
        String appLanguage = UserPreferences.getLanguage();
        if (appLanguage != null) {
            changeAppLanguage(appLanguage);
        }
    }

    private void initHandler() {
        initAccounts();
        Log.v("USER_TOKEN", "" + (UserPreferences.getToken() != null));
        // The token and the user id are both required. If either is missing, the app goes to login
        // and no profile request is made.
        if (UserPreferences.getToken() == null || UserPreferences.getUserId() == null) {
            startLogin();
        } else {
            sendGCM();
            loadUserProfile();
        }
    }

    private void saveTaxiPhoneNumbers() {
        // The phone-number service is started only when Utils.isOnline() reports a connection.
        if (org.brirelia.Utils.isOnline()) {
            Intent intent = new Intent(SplashActivity.this, SavePhoneNumberService.class);
            startService(intent);
        }
    }

    public void changeAppLanguage(String code) {
        // Built from the language code alone, so the locale has no country part. It becomes both
        // the JVM default and the locale of a fresh Configuration applied to the resources.
        Locale locale = new Locale(code);
        Log.e("Locale", locale.getCountry());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    private void sendGCM() {
        // Registers under the app_id string resource. The Boolean result is ignored.
        RegGCMTask sendGCMTask = new RegGCMTask(getString(R.string.app_id)) {
            @Override
            protected void onResult(Boolean result) {
            }
        };
        sendGCMTask.execute();
    }

    private void initXmppService() {
        Intent mServiceIntent = new Intent(this, XmmpService.class);
        startService(mServiceIntent);
    }

    private void loadUserProfile() {
        // Requests the profile for the stored user id. The outcome goes to the listeners below,
        // both of which end in startMainActivity.
        ProfileJSONRequest profileRequest = new ProfileJSONRequest(UserPreferences.getUserId(), "3456", getProfileListener(), getErrorListener());
        // A new request queue is created on every call.
        RequestQueue queue = Volley.newRequestQueue(this);
        queue.add(profileRequest);
    }

    private void initAccounts() {
        // Restores the Facebook session from the stored token, expiry and last-update values.
        facebook.setTokenFromCache(UserPreferences.getFacebookAccessToken(), UserPreferences.getFacebookAccessExpires(), UserPreferences.getFacebookLastAccessUpdate());
        Account vkAccount = new Account();
        // The VK account is reloaded from its saved state in this context.
        vkAccount.restore(this);
        Api api = new Api(vkAccount.access_token, "YOUR_VK_APP_ID");
    }

    private void startLogin() {
        Intent intent = new Intent(this, LoginFragmentActivity.class);
        startActivity(intent);
        // Finishing means Back from login does not return here.
        finish();
    }

    private void startMainActivity(Profile profile) {
        Intent intent = new Intent(this, org.brirelia.base.activities.MainActivity.class);
        // The profile is null when it comes from the error path.
        intent.putExtra("PROFILE_TAG", profile);
        startActivity(intent);
        // The chat service starts after MainActivity is launched and before the splash finishes.
        initXmppService();
        finish();
    }

    public void replaceFragment(Fragment fragment, boolean isAddToBackStack) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Tagging by class name lets the fragment be found later with findFragmentByTag.
        transaction.replace(R.id.container, fragment, fragment.getClass().getName());
        if (isAddToBackStack) {
            transaction.addToBackStack(null);
        }
        // Allowing state loss lets the commit go through even after state is saved, but the change
        // is then not restored if the activity is recreated.
        transaction.commitAllowingStateLoss();
    }

    private void startLocationService() {
        Intent intentService = new Intent(this, LocationService.class);
        startService(intentService);
    }

    private void startTutorial() {
        Intent intent = new Intent(this, TutorialActivity.class);
        startActivity(intent);
    }

    private VolleySuccessListener<Profile, JSONObject> getProfileListener() {
        return new VolleySuccessListener<Profile, JSONObject>() {

            @Override
            public void onResult(Profile result) {
                // The stored user id overrides the id in the response before the profile is shared
                // and saved.
                result.setId(UserPreferences.getUserId());
                ProfileProxy profileProxy = (ProfileProxy) Model.instance().getProxy("profile.proxy");
                profileProxy.setProfile(result);
                profileProxy.saveProfile(result);
                startMainActivity(result);
            }
        };
    }

    private Response.ErrorListener getErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Both branches open MainActivity without a profile. A non-null error also shows a
                // toast and logs its message.
                if (error != null) {
                    Toast.makeText(SplashActivity.this, "Error load user data!", Toast.LENGTH_LONG).show();
                    startMainActivity(null);
                    L.d(error.getMessage());
                    error.getStackTrace();
                } else {
                    startMainActivity(null);
                }
            }
        };
    }

    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        // Any result other than SUCCESS returns false. A recoverable error shows the Play Services
        // dialog, and any other error shows a toast and closes the activity.
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                showErrorDialog(resultCode);
            } else {
                Toast.makeText(this, "This device is not supported.", Toast.LENGTH_LONG).show();
                finish();
            }
            return false;
        }
        return true;
    }

    private void showErrorDialog(int code) {
        GooglePlayServicesUtil.getErrorDialog(code, this, REQUEST_CODE_RECOVER_PLAY_SERVICES).show();
    }

    @Override
    public void onSuccessCode() {
        sendGCM();
        loadUserProfile();
    }

    @Override
    public void onFragmentInteraction(int fragmentId, Bundle args) {

    }

    @Override
    public void showLoading(boolean isShowLoading) {

    }

    @Override
    public void onBackPressed() {
        startLogin();
    }
}
