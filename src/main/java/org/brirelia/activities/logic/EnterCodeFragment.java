/*
 * Gates the app behind a company code: it checks the code with the server, then checks whether the
 * user is banned, and reports success to the OnSuccessCodeListener given to getInstance. At
 * startup a code saved in UserPreferences is sent at once; otherwise the input field is shown and
 * the typed code is hashed before sending. The success listener saves the hashed code and chains
 * into the ban check, whose status chooses the success or failure panel. The error listener
 * reopens the input and drops the saved code when the server rejects it, and every request uses a
 * new Volley queue.
 */
package org.brirelia.activities.logic;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;
import org.brirelia.R;
import org.brirelia.UserPreferences;
import org.brirelia.activities.logic.api.CompanyCodeRequest;
import org.brirelia.activities.logic.api.IsBanedRequest;
import org.brirelia.core.BaseFragment;
import org.brirelia.core.EncryptUtils;
import org.brirelia.web.params.RestUrls;

public class EnterCodeFragment extends BaseFragment implements View.OnClickListener {

    private Button buttonOk;
    private LinearLayout codeField;
    private LinearLayout successAuthMessage;
    private LinearLayout notSuccessAuthMessage;
    private EditText editText;
    private ProgressBar progressBar;

    /**
     * Set only when a saved code is found at startup; the typed path sends its hash directly
     * instead of using this field.
     */
    private String token;

    /**
     * showAuthSuccessMessage calls this listener without a null check, so it must be set before a
     * code can succeed.
     */
    private OnSuccessCodeListener onSuccessCodeListener;

    public static EnterCodeFragment getInstance(OnSuccessCodeListener onSuccessCodeListener) {
        EnterCodeFragment result = new EnterCodeFragment();
        result.setOnSuccessCodeListener(onSuccessCodeListener);
        return result;
    }

    @Override
    protected int getContentView() {
        return R.layout.enter_code_fragment;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        if (getView() != null) {
            buttonOk = (Button) getView().findViewById(R.id.enter_code_ok);
            editText = (EditText) getView().findViewById(R.id.company_code);
            codeField = (LinearLayout) getView().findViewById(R.id.enter_password_field);
            successAuthMessage = (LinearLayout) getView().findViewById(R.id.success_auth_message);
            notSuccessAuthMessage = (LinearLayout) getView().findViewById(R.id.not_success_auth_message);
            progressBar = (ProgressBar) getView().findViewById(R.id.progressBar);
            buttonOk.setOnClickListener(this);

            // The saved value is already hashed, so it is sent as it is without encodeCode, and
            // the input field is not made visible while it is checked.
            if (UserPreferences.getCompanyCode() != null) {
                token = UserPreferences.getCompanyCode();
                makeRequest(token);
                isLoading(true);
            } else {
                codeField.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.enter_code_ok:
                if (!TextUtils.isEmpty(editText.getText().toString())) {
                    // The typed code is hashed before sending, and blank input never reaches the
                    // server.
                    makeRequest(encodeCode(editText.getText().toString()));
                } else {
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.invalid_company_code), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    private void makeRequest(String code) {
        // The same fixed string "3456" is also part of the salt in encodeCode.
        CompanyCodeRequest codeRequest = new CompanyCodeRequest(RestUrls.COMPANY_CODE, code, "3456",
                getEnterCodeSuccessListener(), getErrorListener());
        Volley.newRequestQueue(getActivity()).add(codeRequest);

        isLoading(true);
    }

    private Response.Listener<JSONObject> getEnterCodeSuccessListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // On the startup path the field is empty, so the saved code is left alone; after
                // typing, the same hash that was sent is stored, e.g. typed abc is saved as the
                // MD5 of "2event_3456_abc".
                if (!TextUtils.isEmpty(editText.getText().toString())) {
                    UserPreferences.setCompanyCode(encodeCode(editText.getText().toString()));
                }
                checkIsUserBaned();
            }
        };
    }

    private void checkIsUserBaned() {
        IsBanedRequest codeRequest = new IsBanedRequest(new Response.Listener<JSONObject>() {
            final String STATUS = "status";
            @Override
            public void onResponse(JSONObject response) {
                // Status 1 means the ban check passed and any other number shows the failure
                // panel; a reply without the key only shows a toast and leaves the progress bar as
                // it is.
                if(response.has(STATUS)) {
                    try {
                        if (response.getInt(STATUS) == 1) {
                            showAuthSuccessMessage();
                        } else {
                            isLoading(false);
                            showAuthNotSuccessMessage();
                        }
                    } catch (JSONException e) {
                        // A status that cannot be read as an int is only printed, and no panel is
                        // shown.
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(getActivity(), "Server error!", Toast.LENGTH_SHORT).show();
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A response body means the server answered and its message is shown; otherwise
                // the failure is reported as no internet connection.
                if (error != null && error.networkResponse != null
                        && error.networkResponse.data != null){
                    Toast.makeText(getActivity(), error.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                }
                isLoading(false);
            }
        });
        Volley.newRequestQueue(getActivity()).add(codeRequest);
    }

    private String encodeCode(String pass) {
        // A fixed salt is put in front of the input before hashing, so the same code always gives
        // the same hash; input 1234 is hashed as "2event_3456_1234".
        return EncryptUtils.MD5("2event_3456_" + pass);
    }

    private void showAuthSuccessMessage() {
        // A visible field means the code was typed: the panel is shown and the listener fires 3
        // seconds later on the main thread. Otherwise the saved code was used at startup, and the
        // listener fires at once with no panel.
        if (codeField.getVisibility() == View.VISIBLE) {
            codeField.setVisibility(View.GONE);

            showLoading(false);
            successAuthMessage.setVisibility(View.VISIBLE);
            hideKeyboard();
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    onSuccessCodeListener.onSuccessCode();
                }
            }, TimeUnit.SECONDS.toMillis(3));
        } else {
            showLoading(false);
            onSuccessCodeListener.onSuccessCode();
        }
    }

    private void showAuthNotSuccessMessage() {
        codeField.setVisibility(View.GONE);

        showLoading(false);
        notSuccessAuthMessage.setVisibility(View.VISIBLE);
        hideKeyboard();
    }

    /**
     * Hides the soft keyboard.
     */
    void hideKeyboard() {
        // editText stays null until initView finds it; its window token tells the input method
        // which window's keyboard to hide.
        if (editText != null) {
            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    protected Response.ErrorListener getErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The input field is shown again in both cases so the user can retry.
                isLoading(false);
                codeField.setVisibility(View.VISIBLE);
                if (error != null && error.networkResponse != null
                        && error.networkResponse.data != null){
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.invalid_company_code), Toast.LENGTH_SHORT).show();
                    // Only a server rejection clears the saved code; after a network failure the
                    // code is kept, so the next start sends it again.
                    UserPreferences.setCompanyCode(null);
                } else {
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                }
            }
        };
    }

    public OnSuccessCodeListener getOnSuccessCodeListener() {
        return onSuccessCodeListener;
    }

    public void setOnSuccessCodeListener(OnSuccessCodeListener onSuccessCodeListener) {
        this.onSuccessCodeListener = onSuccessCodeListener;
    }

    private void isLoading(boolean isLoading) {
        // This null check lets the method run before initView has found the bar; true shows it,
        // and false removes it from the layout.
        if (progressBar != null) {
            if (isLoading) {
                progressBar.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.GONE);
            }
        }
    }
}
