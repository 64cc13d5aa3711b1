/*
 * Runs a Google+ sign-in through a GoogleApiClient and stores the resulting profile and OAuth
 * token. call builds and connects the client, and onConnected loads the current person into
 * saveLoginPreference, which fetches a token on an AsyncTask. Connection problems may start a
 * resolution activity. The hosting activity must forward those results to onResult(int, int,
 * Intent) so the client reconnects. Listeners hear onComplete(GPLUS) only after the token is
 * stored.
 */
package org.brirelia.activities.logic.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.widget.Toast;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.plus.People;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;

import org.brirelia.R;
import org.brirelia.UserPreferences;
import org.brirelia.activities.logic.LoginType;

public class GPlusLoginCallback extends LoginCallback<Person> implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, ResultCallback<People.LoadPeopleResult> {

    /**
     * Request codes matched in onResult; the activity must pass results for them through
     * unchanged.
     */
    public static final int REQUEST_CODE_GET_GOOGLE_PLAY_SERVICES = 0x02;
    public static final int REQUEST_CODE_RESOLVE_ERR = 0x03;
    public static final int MY_ACTIVITYS_AUTH_REQUEST_CODE = 0x04;
    public static final int REQUEST_CODE_SIGN_IN = 0x05;

    /**
     * Weak, so this object alone does not keep the activity reachable.
     */
    private WeakReference<Context> mWeakReferenceContext;

    private GoogleApiClient mClient;

    public GPlusLoginCallback(Context context) {
        super();
        this.mWeakReferenceContext = new WeakReference<>(context);
    }

    @Override
    public void saveLoginPreference(Person person) {
        UserPreferences.setGPlusUserId(person.getId());
        UserPreferences.setUserFirstName(person.getName().getGivenName());
        UserPreferences.setUserLastName(person.getName().getFamilyName());
        // Without GET_ACCOUNTS the account name cannot be read. The login is then reported as
        // failed after only the id and names were stored.
        if (ActivityCompat.checkSelfPermission(mWeakReferenceContext.get(), android.Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
            if (getCallbackInterface() != null) {
                getCallbackInterface().onError();
            }
            return;
        }
        UserPreferences.setEmail(Plus.AccountApi.getAccountName(mClient));
        person.getImage().getUrl();
        UserPreferences.setUserAvatarUrl(person.getImage().getUrl());
        UserPreferences.setUserAbout(person.getAboutMe());
        UserPreferences.setUserBirthday(person.getBirthday());
        // Completion is left to the token fetch; this method never calls onComplete itself.
        retieveGPlus(person.getId());
    }

    public void call() {
        if (mWeakReferenceContext.get() != null){
            mClient = new GoogleApiClient.Builder(mWeakReferenceContext.get()).addApi(Plus.API)
                    .addScope(Plus.SCOPE_PLUS_LOGIN)
                    .addScope(Plus.SCOPE_PLUS_PROFILE)
                    .addConnectionCallbacks(GPlusLoginCallback.this)
                    .addOnConnectionFailedListener(this)
                    .build();
            // Results arrive through onConnected or onConnectionFailed, since this object was
            // registered for both.
            mClient.connect();
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // A resolvable failure launches the system UI, whose result returns through onResult with
        // REQUEST_CODE_RESOLVE_ERR. If the intent cannot be sent, it simply connects again.
        if (result.hasResolution()) {
            try {
                if (mWeakReferenceContext.get() != null) {
                    result.startResolutionForResult((Activity) mWeakReferenceContext.get(), REQUEST_CODE_RESOLVE_ERR);
                }
            } catch (IntentSender.SendIntentException e) {
                mClient.connect();
            }
        } else if (getCallbackInterface() != null) {
            getCallbackInterface().onError();
        }

    }

    @Override
    public void onConnected(Bundle bundle) {
        // Get user's information
        if (mClient.isConnected()) {
            Plus.PeopleApi.loadVisible(mClient, null).setResultCallback(this);
            Person person = Plus.PeopleApi.getCurrentPerson(mClient);
            // A null current person ends the login with onError.
            if (person != null) {
                saveLoginPreference(person);
            } else {
                if (getCallbackInterface() != null) {
                    getCallbackInterface().onError();
                }
            }
        }
    }

    @Override
    public void onResult(People.LoadPeopleResult loadPeopleResult) {
    }

    private void retieveGPlus(final String id) {
        // If the permission is missing here, no callback fires from this method.
        if (ActivityCompat.checkSelfPermission(mWeakReferenceContext.get(), android.Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
        return;
        }
        final String account = Plus.AccountApi.getAccountName(mClient);
        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                String token = null;
                HttpURLConnection httpclient = null;
                try {
                    if (mWeakReferenceContext.get() != null) {
                        // GoogleAuthUtil.getToken blocks on the network, which is why it runs in
                        // doInBackground. The scope string asks for plus.login and the user's
                        // email.
                        token = GoogleAuthUtil
                                .getToken(mWeakReferenceContext.get(), account,
                                        "oauth2:https://www.googleapis.com/auth/plus.login " +
                                        "https://www.googleapis.com/auth/userinfo.email");
                    }
                } catch (UserRecoverableAuthException userAuthEx) {
                    // Consent is needed first. The consent screen's result returns to onResult
                    // with MY_ACTIVITYS_AUTH_REQUEST_CODE, which reruns onConnected and this
                    // fetch. Returning null here makes onPostExecute report onError meanwhile.
                    userAuthEx.printStackTrace();
                    if (mWeakReferenceContext.get() != null) {
                        ((Activity) mWeakReferenceContext.get()).startActivityForResult(
                                userAuthEx.getIntent(), MY_ACTIVITYS_AUTH_REQUEST_CODE);
                    }
                    return null;
                } catch (Exception e) {
                    // Any other failure leaves token null, which onPostExecute reports as an
                    // error.
                    e.printStackTrace();
                }finally {
                    if (httpclient != null) {
                        httpclient.disconnect();
                    }
                }
                return token;
            }

            @Override
            protected void onPostExecute(String token) {
                // Runs on the main thread. The token is stored before onComplete(GPLUS), so
                // listeners can read it.
                if (getCallbackInterface() != null) {
                    if (token != null) {
                        UserPreferences.setGpusToken(token);
                        getCallbackInterface().onComplete(LoginType.GPLUS);
                    } else {
                        getCallbackInterface().onError();
                    }
                }
            }
        };
        task.execute();
    }

    public void onResult(int requestCode, int responseCode, Intent data) {


        // A successful sign-in or Play services result reconnects only when the client is idle,
        // avoiding a second connect while one is pending.
        if ((requestCode == REQUEST_CODE_SIGN_IN
                || requestCode == REQUEST_CODE_GET_GOOGLE_PLAY_SERVICES)
                && responseCode == Activity.RESULT_OK) {
            if (!mClient.isConnected() && !mClient.isConnecting()) {
                mClient.connect();
            }
        }

        if ((requestCode == REQUEST_CODE_RESOLVE_ERR) && responseCode == Activity.RESULT_OK) {
            mClient.connect();
        }

        // A cancelled resolution shows a no-connection toast and does not notify the
        // CallbackInterface.
        if ((requestCode == REQUEST_CODE_RESOLVE_ERR) && responseCode == Activity.RESULT_CANCELED) {
            if (mWeakReferenceContext.get() != null) {
                Toast.makeText(mWeakReferenceContext.get(), R.string.no_internet_connection, Toast.LENGTH_SHORT)
                        .show();
            }
        }
        // After consent, a connected client reruns onConnected to fetch the token again; otherwise
        // connecting leads there.
        if ((requestCode == MY_ACTIVITYS_AUTH_REQUEST_CODE) && responseCode == Activity.RESULT_OK) {
            if (mClient.isConnected()) {
                onConnected(null);
            } else {
                mClient.connect();
            }
        }
    }

}
