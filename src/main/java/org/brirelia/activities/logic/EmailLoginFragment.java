/*
 * Lets a user sign in with email and password, or move on to sign-up. Clicks on the two buttons
 * wired in initView go to login or signUp. login hashes the credentials into a secret and posts it
 * to the email authentication URL. If the server answers with an error body, it retries once with
 * a secret built from the password alone. A successful reply goes to the hosting activity, which
 * must implement OnAuthSuccess, while signUp hands a new SignUpFragment to the activity as an
 * INavigationFragments.
 */
package org.brirelia.activities.logic;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import java.io.Serializable;

import org.json.JSONObject;
import org.brirelia.R;
import org.brirelia.auth.AuthResponse;
import org.brirelia.auth.RegisterRequest;
import org.brirelia.core.BaseFragment;
import org.brirelia.core.EncryptUtils;
import org.brirelia.core.VolleyErrorListener;
import org.brirelia.core.VolleySuccessListener;
import org.brirelia.core.api.JSONObjectRequest;
import org.brirelia.listeners.INavigationFragments;
import org.brirelia.utils.L;
import org.brirelia.web.params.RestUrls;

/**
 * Use the {@link EmailLoginFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class EmailLoginFragment extends BaseFragment implements View.OnClickListener, Serializable {
    private EditText emailField;
    private EditText passwordField;

    public static EmailLoginFragment newInstance() {
        EmailLoginFragment fragment = new EmailLoginFragment();
        return fragment;
    }

    public static EmailLoginFragment newInstance(Bundle bndl) {
        EmailLoginFragment fragment = new EmailLoginFragment();
        // Storing the bundle as fragment arguments lets Android restore it when it recreates the
        // fragment.
        fragment.setArguments(bndl);
        return fragment;
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_email_login_layout;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // getView() must already be non-null here, so the layout from getContentView has to be
        // inflated before initView runs; the two fields are read later by login and signUp.
        emailField = (EditText) getView().findViewById(R.id.emailField);
        passwordField = (EditText) getView().findViewById(R.id.passwordField);
        getView().findViewById(R.id.loginButton).setOnClickListener(this);
        getView().findViewById(R.id.signUpButton).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Clicks on any other view id fall through and do nothing.
        switch (v.getId()) {
            case R.id.loginButton:
                login();
                break;
            case R.id.signUpButton:
                signUp();
                break;
        }
    }

    private void login() {
        // Both values are read once and captured as finals, so the retry inside the error listener
        // reuses this password even if the field is edited in the meantime.
        final String email = emailField.getText().toString();
        final String password = passwordField.getText().toString();
        RegisterRequest registerRequest = new RegisterRequest();
        // The password is hashed first, then the fixed prefix, the email and that hash are joined
        // and hashed again; the request sets no separate email field, so the email reaches the
        // server only inside this hash.
        registerRequest.setSecret(EncryptUtils.md5Custom("2event" + email + EncryptUtils.md5Custom(password)));
        registerRequest.setDeviceType(RegisterRequest.DEVICE_TYPE_ANDROID);
        registerRequest.setAppName(getResources().getString(R.string.app_name));
        // Each listener below hides this dialog when its outcome is final.
        showProgressDialog("Loading");
        JSONObjectRequest request = new JSONObjectRequest(RestUrls.AUTHINTICATE_BY_EMAIL, registerRequest, new VolleySuccessListener<AuthResponse, JSONObject>() {
            @Override
            public void onResult(AuthResponse result) {
                L.d(result.toString());
                hideProgressDialog();
                // A reply can arrive after the fragment is detached, so a null activity skips the
                // callback; otherwise the activity is cast to OnAuthSuccess and would throw
                // ClassCastException if it does not implement it.
                if (getActivity() != null) {
                    ((OnAuthSuccess) getActivity()).onAuthSuccess(result);
                }
            }
        }, new VolleyErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only an error that carries a server response body starts the second attempt; a
                // timeout or lost connection leaves networkResponse null and just closes the
                // dialog.
                if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                    String body = new String(error.networkResponse.data);
                    // Retry with a secret built from the password hash only
                    RegisterRequest registerRequest = new RegisterRequest();
                    // The second secret is the password hash alone, without the prefix and email
                    // used in the first attempt.
                    registerRequest.setSecret(EncryptUtils.md5Custom(password));
                    registerRequest.setDeviceType(RegisterRequest.DEVICE_TYPE_ANDROID);
                    registerRequest.setAppName(getResources().getString(R.string.app_name));
                    JSONObjectRequest request = new JSONObjectRequest(RestUrls.AUTHINTICATE_BY_EMAIL, registerRequest, new VolleySuccessListener<AuthResponse, JSONObject>() {
                        @Override
                        public void onResult(AuthResponse result) {
                            L.d(result.toString());
                            hideProgressDialog();
                            if (getActivity() != null) {
                                ((OnAuthSuccess) getActivity()).onAuthSuccess(result);
                            }
                        }
                    }, new VolleyErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                                String body = new String(error.networkResponse.data);
                                // The toast appears only when the server answered; a failure with
                                // no response body only closes the dialog.
                                Toast.makeText(getContext(), "User not fount!", Toast.LENGTH_LONG).show();
                            }
                            hideProgressDialog();
                        }
                    });
                    hideProgressDialog();
                    Volley.newRequestQueue(getActivity()).add(request);
                } else {
                    hideProgressDialog();
                }
            }
        });
        // Each request gets a new Volley queue built from the activity, so getActivity() must be
        // non-null when the button is clicked.
        Volley.newRequestQueue(getActivity()).add(request);
    }

    private void signUp() {
        SignUpFragment signUpFragment = SignUpFragment.newInstance();
        FragmentManager fm = getFragmentManager();
        fm.beginTransaction();

        Bundle bundle = new Bundle();
        // The typed email, possibly empty, is passed under the key "email".
        bundle.putString("email", emailField.getText().toString());

        // The activity must implement INavigationFragments or this cast throws.
        signUpFragment.setArguments(bundle);
        ((INavigationFragments) getActivity()).addFragment(signUpFragment, true);
    }
}
