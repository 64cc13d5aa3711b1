/*
 * Signs the user in to Uber with the OAuth authorization-code flow inside a WebView and reports
 * the outcome to the host activity. onViewCreated calls start, which loads the authorization page
 * and watches each navigation for the redirect address. A returned code is exchanged for tokens on
 * a worker thread. The new access token is then checked with CheckUberTokenRequest on the Volley
 * queue, whose callbacks store the tokens and finish the activity with OK or ERROR. An
 * expired_token error starts a refresh-token exchange instead. The activity reference is set in
 * onCreate and a main-looper handler is used for toasts raised from worker threads.
 */
package org.brirelia.taxi.uber_api;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.apache.oltu.oauth2.client.OAuthClient;
import org.apache.oltu.oauth2.client.URLConnectionClient;
import org.apache.oltu.oauth2.client.request.OAuthClientRequest;
import org.apache.oltu.oauth2.client.response.OAuthAccessTokenResponse;
import org.apache.oltu.oauth2.common.exception.OAuthProblemException;
import org.apache.oltu.oauth2.common.exception.OAuthSystemException;
import org.apache.oltu.oauth2.common.message.types.GrantType;
import org.json.JSONException;
import org.json.JSONObject;
import org.brirelia.R;
import org.brirelia.UserPreferences;
import org.brirelia.taxi.activity.TaxiServiceAuthorizationActivity;
import org.brirelia.taxi.api.CheckUberTokenRequest;
import org.brirelia.taxi.utility.util.RequestQueueUtil;

public class UberAuthorizationfragment extends Fragment {

    public static final int ACCESS_TOKEN = 0;
    public static final int REFRESH_TOKEN = 1;

    private static int TOKEN_STATUS;

    /**
     * Static, so a newer instance replaces it. It is assigned in onCreateView and read by start,
     * so start can only run after the view exists.
     */
    private static WebView mWebView;
    /**
     * Bound to the main looper so makeErrorToast works when called from the token threads.
     */
    private static Handler mHandler;
    public static final String TAG = UberAuthorizationfragment.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set here, before onCreateView, so every later callback can use it. The cast requires the
        // host to be a TaxiServiceAuthorizationActivity, or a ClassCastException is thrown.
        activity = getActivity();
        ((TaxiServiceAuthorizationActivity)activity).getSupportActionBar().setTitle("UBER Authorization");
        mHandler = new Handler(Looper.getMainLooper());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_uber_authorization, container, false);

        mWebView = (WebView) view.findViewById(R.id.webView);
        // LOAD_NO_CACHE makes the WebView skip cached copies and fetch the authorization page from
        // the network.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Called here rather than in onCreate because start needs mWebView, which onCreateView has
        // just set.
        start();
    }

    public void start() {

        mWebView.getSettings().setJavaScriptEnabled(true);

        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // The trailing slash is part of the match, so a redirect such as the redirect
                // address plus "/?code=abc" is caught, while the bare address without a slash is
                // not.
                if (url.startsWith(UberApiContract.REDIRECT_URL + "/")) {

                    Uri mUri = Uri.parse(url);

                    if (mUri.getQueryParameter("code") != null) {
                        String uberAccessCode = mUri.getQueryParameter("code");
                        getAccessToken(uberAccessCode);
                        // Returning true stops the WebView from loading the redirect address
                        // itself, since the code has already been taken from it.
                        return true;
                    }
                    else if (mUri.getQueryParameter("error") != null){
                        // The branch tests for "error" but reads "error_message"; if that
                        // parameter is absent, error is null and matches neither case below.
                        String error = mUri.getQueryParameter("error_message");
                        Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
                        if ("expired_token".equals(error)) {
                            // The refresh runs on its own thread, and this call then drops to the
                            // super call below, so the WebView still loads the error URL.
                            getRefreshToken();
                        } else if ("unauthorized_client".equals(error)) {
                                return super.shouldOverrideUrlLoading(view, url);
                        }
                    }
                }
                // The default WebViewClient returns false, which lets the WebView load the URL
                // normally.
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        mWebView.loadUrl(getAuthUrl());
    }


    private void getAccessToken(String accessCode) {
        // The request is built on the calling thread, so a buildQueryMessage failure reaches the
        // outer catch. Only the network exchange runs on the new thread.
        final OAuthClient oAuthClient = new OAuthClient(new URLConnectionClient());
        try {
            final OAuthClientRequest request = OAuthClientRequest.tokenLocation(UberApiContract.TOKEN_URL)
                    .setGrantType(GrantType.AUTHORIZATION_CODE)
                    .setClientId(UberApiContract.UBER_CLIENT_ID)
                    .setClientSecret(UberApiContract.UBER_CLIENT_SECRET)
                    .setRedirectURI(UberApiContract.REDIRECT_URL)
                    .setCode(accessCode)
                    .buildQueryMessage();

            // accessToken blocks on a URLConnection, and Android forbids network I/O on the main
            // thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        OAuthAccessTokenResponse oAuthResponse = oAuthClient.accessToken(request);
                        // Still on the worker thread here. checkUberToken only queues a Volley
                        // request, and Volley delivers its listeners on the main thread.
                        checkUberToken(oAuthResponse);
                    } catch (final OAuthSystemException | OAuthProblemException e) {
                        e.printStackTrace();
                        // The error is shown through makeErrorToast because a Toast cannot be
                        // shown directly from this worker thread.
                        makeErrorToast(e.getMessage());
                    }
                }
            }).start();
        } catch (OAuthSystemException e) {
            Log.e("Token", "exception loading oauth ", e);
            makeErrorToast(e.getMessage());
        }
    }


    /**
     * Uses the refresh token in UserPreferences and overwrites both stored tokens on success; this
     * request carries the client secret.
     */
    private void getRefreshToken() {
        final OAuthClient oAuthClient = new OAuthClient(new URLConnectionClient());
        try {
            final OAuthClientRequest request = OAuthClientRequest.tokenLocation(UberApiContract.TOKEN_URL)
                    .setGrantType(GrantType.REFRESH_TOKEN)
                    .setClientId(UberApiContract.UBER_CLIENT_ID)
                    .setClientSecret(UberApiContract.UBER_CLIENT_SECRET)
                    .setRedirectURI(UberApiContract.REDIRECT_URL)
                    .setParameter("refresh_token", UserPreferences.getUberRefreshToken())
                    .buildQueryMessage();

            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        OAuthAccessTokenResponse oAuthResponse = oAuthClient.accessToken(request);
                        // Unlike the code-exchange path, the new tokens are stored without the
                        // isActive check, and both stored values are overwritten.
                        UserPreferences.setUberToken(oAuthResponse.getAccessToken());
                        UserPreferences.setUberRefreshToken(oAuthResponse.getRefreshToken());
                    } catch (final OAuthSystemException | OAuthProblemException e) {
                        e.printStackTrace();
                        makeErrorToast(e.getMessage());
                    }
                }
            }).start();
        } catch (OAuthSystemException e) {
            Log.e("Token", "exception loading oauth ", e);
            makeErrorToast(e.getMessage());
        }
    }

    /**
     * Builds the authorize URL with client_id, response_type code, redirect_uri and the
     * space-separated scope "request profile". The page loaded from it later redirects back to the
     * address start watches for.
     */
    private String getAuthUrl() {

        OAuthClientRequest request = null;

        try {
            request = OAuthClientRequest.authorizationLocation(UberApiContract.AUTHORIZE_URL)
                    .setClientId(UberApiContract.UBER_CLIENT_ID)
                    .setResponseType("code")
                    .setRedirectURI(UberApiContract.REDIRECT_URL)
                    .setScope("request profile")
                    .buildQueryMessage();
        } catch (OAuthSystemException e) {
            Log.e("Token", "exception loading oauth ", e);
            makeErrorToast(e.getMessage());
        }
        return request.getLocationUri();
    }


    /**
     * Tokens are stored and the activity finishes with OK only when the check reports isActive
     * true; otherwise, or when the isActive field is missing, it ends with ERROR.
     */
    private void checkUberToken(final OAuthAccessTokenResponse oAuthResponse) {
        // Only the access token is sent for checking. The listener captures oAuthResponse, so the
        // refresh token is still available when the response arrives.
        CheckUberTokenRequest checkUberTokenRequest = new CheckUberTokenRequest(oAuthResponse.getAccessToken(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // getBoolean also throws JSONException when isActive holds a value
                            // that is not a boolean, which ends in the catch with ERROR.
                            boolean uberTokenState = response.getBoolean("isActive");
                            if (uberTokenState) {
                                Log.e("isActive", "isActive Token: " + response.toString());
                                UserPreferences.setUberToken(oAuthResponse.getAccessToken());
                                UserPreferences.setUberRefreshToken(oAuthResponse.getRefreshToken());
                            }

                            // The intent carries no extras, so the caller can tell the outcome
                            // only from the result code.
                            Intent i = new Intent();
                            activity.setResult(uberTokenState ? UberApiContract.UBER_AUTHORIZATION_OK
                                    : UberApiContract.UBER_AUTHORIZATION_ERROR, i);
                            activity.finish();

                        } catch (JSONException e) {
                            Log.d("CheckUberToken", e.toString());

                            Intent i = new Intent();
                            activity.setResult(UberApiContract.UBER_AUTHORIZATION_ERROR, i);
                            activity.finish();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Volley calls this for network failures and for non-2xx responses. In both cases
                // the activity finishes with ERROR.
                makeErrorToast("Server Error");

                Intent i = new Intent();
                activity.setResult(UberApiContract.UBER_AUTHORIZATION_ERROR, i);
                activity.finish();
            }
        });

        RequestQueueUtil.addRequest(activity, checkUberTokenRequest);
    }


    private void makeErrorToast(final String message) {
        // Posting to the main-looper handler makes this callable from any thread. The toast still
        // shows after the call returns, not during it.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Package-private and assigned in onCreate. Every result code, finish and toast in this class
     * goes through it.
     */
    FragmentActivity activity;

}
