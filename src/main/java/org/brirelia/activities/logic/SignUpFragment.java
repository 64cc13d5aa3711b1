/*
 * Collects a name, email and password, rejects any blank field, and posts a registration request.
 * The password is sent as an md5Custom hash, together with a secret derived from a fixed prefix,
 * the email and that hash. On success, the entered names go to UserPreferences and to the profile
 * proxy before the AuthResponse reaches the host activity. The host must implement OnAuthSuccess,
 * because the activity is cast to it. An optional "email" argument pre-fills the email field.
 */
package org.brirelia.activities.logic;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import org.json.JSONObject;
import org.brirelia.R;
import org.brirelia.UserPreferences;
import org.brirelia.auth.AuthResponse;
import org.brirelia.auth.RegisterRequest;
import org.brirelia.core.BaseFragment;
import org.brirelia.core.EncryptUtils;
import org.brirelia.core.VolleyErrorListener;
import org.brirelia.core.VolleySuccessListener;
import org.brirelia.core.api.JSONObjectRequest;
import org.brirelia.model.Model;
import org.brirelia.profile.model.Profile;
import org.brirelia.profile.model.ProfileProxy;
import org.brirelia.transport.SearchCitiesEditView;
import org.brirelia.utils.L;
import org.brirelia.web.params.RestUrls;

public class SignUpFragment extends BaseFragment implements View.OnClickListener {

    private EditText firstName;

    private EditText lastName;

    private EditText emailField;

    private EditText passwordField;

    private SearchCitiesEditView homeCityView;

    private SearchCitiesEditView cityField;

    public static SignUpFragment newInstance() {
        return new SignUpFragment();
    }

    public static SignUpFragment newInstance(Bundle args) {
        final SignUpFragment fragment = new SignUpFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // initView reads views through getView(), so it depends on this inflated layout already
        // existing.
        return inflater.inflate(R.layout.signup_profile_fragment_new, container, false);
    }

    @Override
    protected int getContentView() {
        return R.layout.signup_profile_fragment_new;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        getView().findViewById(R.id.acceptChanges).setOnClickListener(this);
        firstName = (EditText) getView().findViewById(R.id.firstName);
        lastName = (EditText) getView().findViewById(R.id.lastName);
        emailField = (EditText) getView().findViewById(R.id.emailField);
        passwordField = (EditText) getView().findViewById(R.id.passwordField);

        Bundle args = getArguments();
        if (args != null) {
            emailField.setText(args.getString("email"));
        }

    }

    @Override public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.acceptChanges:
                if (confirmFields()) {
                    signUp();
                }
                break;
        }
    }

    private boolean confirmFields() {
        // Because && short-circuits, only the first blank field gets the error and focus; for
        // example, with both names empty, only firstName is flagged.
        return  checkTextField(firstName) &&
                checkTextField(lastName) &&
                checkTextField(emailField) &&
                checkTextField(passwordField);
    }

    private boolean checkTextField(TextView textField) {
        // Only a zero-length value fails this check, so a field containing just spaces counts as
        // filled.
        if (TextUtils.isEmpty(textField.getText().toString())) {
            textField.setError(getResources().getString(R.string.please_enter_empty_fields_));
            textField.requestFocus();
            return false;
        } else {
            return true;
        }
    }

    private void signUp() {
        String email = emailField.getText().toString();
        // The password is hashed once, and the same hash is both sent and folded into the secret
        // below.
        String password = EncryptUtils.md5Custom(passwordField.getText().toString());

        RegisterRequest request = new RegisterRequest();
        // The secret concatenates the prefix, the email and the hashed password in that order;
        // changing any input or the order changes the resulting hash.
        request.setSecret(EncryptUtils.md5Custom("YOUR_SIGNUP_SALT"+email+password));
        request.setFirstName(firstName.getText().toString());
        request.setLastName(lastName.getText().toString());
        request.setEmail(email);
        request.setPassword(password);
        request.setDeviceType(RegisterRequest.DEVICE_TYPE_ANDROID);
        request.setAppName(getResources().getString(R.string.app_name));

        // The dialog is hidden here only on the error path; after success the flow continues in
        // the host activity.
        showProgressDialog("Loading");

        JSONObjectRequest authRequest = new JSONObjectRequest(RestUrls.REGISTER_USER_BY_EMAIL, request,
                new VolleySuccessListener<AuthResponse, JSONObject>() {
                    @Override public void onResult(AuthResponse response) {
                        // Names are saved first because the host's avatar sync falls back to
                        // UserPreferences first and last names when the server profile has blanks.
                        saveProfile();
                        // The fragment may be detached by the time the response arrives, so the
                        // host is only called while it is still attached.
                        if (getActivity() != null) {
                            ((OnAuthSuccess) getActivity()).onAuthSuccess(response);
                        }
                    }
                }, new VolleyErrorListener() {
            @Override public void onErrorResponse(VolleyError error) {
                hideProgressDialog();
                if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                    // The raw response body is decoded with the platform default charset and shown
                    // to the user as-is.
                    String result = new String(error.networkResponse.data);
                    L.d(result);
                    Toast.makeText(getActivity(), result, Toast.LENGTH_LONG).show();

                } else {
                    Toast.makeText(getActivity(), String.valueOf(error), Toast.LENGTH_LONG).show();
                }
                error.printStackTrace();
            }
        });

        Volley.newRequestQueue(getActivity()).add(authRequest);
    }

    /**
     * Replaces the proxy's profile with one holding only names and email; the host later
     * overwrites it with the profile fetched from the server.
     */
    private void saveProfile() {
        UserPreferences.setUserFirstName(firstName.getText().toString());
        UserPreferences.setUserLastName(lastName.getText().toString());

        Profile profile = new Profile();
        profile.setFirstName(firstName.getText().toString());
        profile.setLastName(lastName.getText().toString());
        profile.setEmail(emailField.getText().toString());

        ProfileProxy proxy = (ProfileProxy) Model.instance().getProxy("profile.proxy");
        proxy.setProfile(profile);
    }
}
