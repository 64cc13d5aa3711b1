/*
 * Base for the app's screens: each fragment gets its own Volley request queue, a callback to its
 * host activity, and helpers for dialogs, text fields, loading and empty-state views, and fragment
 * transactions. Subclasses supply a layout id through getContentView, which onCreateView inflates,
 * and then fill the view in initView, which onViewCreated calls once the queue exists. onAttach
 * requires the host activity to implement OnFragmentInteractionListener. onDetach cancels all
 * pending requests, stops and drops the queue, and clears that callback. Network failures go
 * through getErrorListener, which turns a JSON error body into a message, shows it, and switches
 * the screen to its empty state.
 */
package org.brirelia.core;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import org.json.JSONException;
import org.json.JSONObject;
import org.brirelia.R;
import org.brirelia.model.Model;
import org.brirelia.profile.model.Profile;
import org.brirelia.profile.model.ProfileProxy;
import org.brirelia.utils.L;
import org.brirelia.utils.SystemUtils;

public abstract class BaseFragment extends Fragment {

    /**
     * Created by onCreateView or onViewCreated and set back to null in onDetach, so a fragment
     * that is attached again gets a fresh queue.
     */
    protected RequestQueue requestQueue;
    /**
     * The host activity, cast in onAttach and null after onDetach, so a callback that arrives late
     * must check it, as getErrorListener does.
     */
    protected OnFragmentInteractionListener mListener;
    /**
     * Each showProgressDialog call replaces this, so hideProgressDialog can only dismiss the most
     * recent dialog.
     */
    protected ProgressDialog progressDialog;

    protected abstract int getContentView();

    /**
     * Called from onViewCreated after the request queue is ensured, when getView() already returns
     * the inflated layout.
     */
    protected abstract void initView(Bundle savedInstanceState);

    /**
     * Repeats the queue check from onCreateView, so the queue exists even if a subclass overrides
     * onCreateView without calling super.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getActivity());
        }

        Log.v("baseClassesTag", getClass().getName());
        initView(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getActivity());
        }
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(getContentView(), container, false);
    }

    /**
     * The context passed here is the host activity; a failed cast is rethrown with a message
     * naming the interface it must implement.
     */
    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Hides the soft keyboard while the view is still reachable, then cancels all queued requests
     * before stopping the queue, because Volley skips delivering responses for cancelled requests.
     */
    @Override
    public void onDetach() {
        if (getView() != null) {
            SystemUtils.hideKeyboard(getView());
        }
        clearRequestQueue();
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        System.gc();
    }

    /**
     * The cast assumes the object registered under "profile.proxy" is a ProfileProxy; any other
     * type throws ClassCastException.
     */
    protected Profile loadProfile() {
        ProfileProxy proxy = (ProfileProxy) Model.instance().getProxy("profile.proxy");
        return proxy.getProfile();
    }

    protected void clearRequestQueue() {
        if (requestQueue != null) {
            // The filter returns true for every request, so all pending requests are cancelled,
            // and each one is logged with its URL.
            requestQueue.cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    Log.e(getTag(), "request cancelled : " + request.getUrl());
                    return true;
                }
            });
        }
    }

    /**
     * Uses the activity's fragment manager, unlike hideFragment and showFragment, so the tag must
     * belong to a fragment added at activity level, as addFragment does. A tag that is not found
     * is ignored.
     */
    protected void removeFragment(String containerTag) {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        if (fragmentManager != null) {
            Fragment hideFragment = fragmentManager.findFragmentByTag(containerTag);
            if (hideFragment != null) {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.remove(hideFragment);
                transaction.commit();
            }
        }
    }

    /**
     * Searches the child fragment manager and ignores unknown tags. A hidden fragment keeps its
     * state and view, unlike one removed by removeFragment.
     */
    protected void hideFragment(String containerTag) {
        FragmentManager fragmentManager = getChildFragmentManager();
        if (fragmentManager != null) {
            Fragment hideFragment = fragmentManager.findFragmentByTag(containerTag);
            if (hideFragment != null) {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.hide(hideFragment);
                transaction.commit();
            }
        }
    }

    /**
     * Counterpart of hideFragment, searching the same child fragment manager.
     */
    protected void showFragment(String containerTag) {
        FragmentManager fragmentManager = getChildFragmentManager();
        if (fragmentManager != null) {
            Fragment hideFragment = fragmentManager.findFragmentByTag(containerTag);
            if (hideFragment != null) {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.show(hideFragment);
                transaction.commit();
            }
        }
    }

    public void showMessage(int messageResID) {
        this.showMessage(getString(messageResID));
    }

    /**
     * Builds the dialog on getActivity(), so it needs the fragment to be attached.
     */
    protected void showProgressDialog(String message) {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    /**
     * dismiss can throw IllegalArgumentException when the dialog's window is already detached; the
     * exception is logged, not rethrown.
     */
    protected void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            } catch (IllegalArgumentException e) {
                Log.e(BaseFragment.class.getSimpleName(), e.toString());
            }
        }
    }

    /**
     * Does nothing for null or empty text or when the fragment is detached, so a network callback
     * that arrives after detach shows nothing.
     */
    public void showMessage(String message) {
        if (!TextUtils.isEmpty(message) && getActivity() != null) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
            AlertDialog dialog = dialogBuilder.setMessage(message).setPositiveButton("Ok", null).create();
            dialog.show();
        }
    }

    /**
     * Unlike the Spanned and int overloads, this one also makes the TextView visible. Null text
     * leaves the view untouched, including its visibility.
     */
    protected void setText(int view, String text) {
        if (text != null && checkViewForNull()) {
            TextView tv = (TextView) getView().findViewById(view);
            tv.setVisibility(View.VISIBLE);
            tv.setText(text);
        }
    }

    protected void setText(int view, Spanned text) {
        if (text != null && checkViewForNull()) {
            TextView tv = (TextView) getView().findViewById(view);
            tv.setText(text);
        }
    }

    /**
     * Converts the number to decimal text first, because TextView.setText(int) would treat it as a
     * string resource id.
     */
    protected void setText(int view, int text) {
        if (checkViewForNull()) {
            TextView tv = (TextView) getView().findViewById(view);
            tv.setText(String.valueOf(text));
        }
    }

    /**
     * Returns the trimmed text, or an empty string when there is no view; for example, "  abc "
     * gives "abc".
     */
    protected String getEditValue(int view) {
        return checkViewForNull() ? ((EditText) getView().findViewById(view)).getText().toString().trim()
                : "";
    }

    protected void setEditValue(int view, String text) {
        if (getView() != null) {
            if (text != null && checkViewForNull()) {
                EditText et = (EditText) getView().findViewById(view);
                et.setText(text);
            }
        }
    }

    /**
     * Acts only when the layout has a view with id progressBar. The change is posted to the UI
     * thread, so callbacks on other threads can call this method. Showing the loader also hides
     * the android.R.id.empty text, so the loading and empty states never appear together.
     */
    public void showLoading(boolean show) {
        View view = getView();
        if (view != null) {
            final View viewLoading = view.findViewById(R.id.progressBar);

            if (viewLoading != null && isAdded()) {

                final boolean _show = show;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (_show) {
                            viewLoading.setVisibility(View.VISIBLE);
                            TextView tvMessage = (TextView) getView().findViewById(android.R.id.empty);
                            if (tvMessage != null) {
                                tvMessage.setVisibility(View.GONE);
                            }

                        } else {
                            viewLoading.setVisibility(View.GONE);
                        }
                    }
                });
            }
        }
    }

    public void showNoResults(boolean show) {
        showNoResults(show, null);
    }

    /**
     * A null message keeps whatever text the empty view already has.
     */
    public void showNoResults(boolean show, String message) {
        showNoResults(show, message, -1);
    }

    /**
     * The colour is applied even when hiding. The default -1 from the shorter overloads is opaque
     * white as an ARGB int. Showing the empty view first hides the loader through
     * showLoading(false).
     */
    public void showNoResults(boolean show, String message, int textColor) {
        if (getView() != null) {
            TextView viewLoading = (TextView) getView().findViewById(android.R.id.empty);
            if (viewLoading != null) {
                viewLoading.setTextColor(textColor);

                if (viewLoading != null) {
                    if (show) {
                        showLoading(false);

                        if (message != null) {
                            viewLoading.setText(message);
                        }
                        viewLoading.setVisibility(View.VISIBLE);
                    } else {
                        viewLoading.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Each call builds a new listener. On failure it shows the server's message, switches to the
     * empty state, and asks the host to hide its loading indicator if the host is still attached.
     */
    protected Response.ErrorListener getErrorListener() {
        return new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                showMessage(getErrorMessage(error));
                showNoResults(true);
                if (mListener != null) {
                    mListener.showLoading(false);
                }
            }
        };
    }


    /**
     * Uses the HTTP response body when there is one, otherwise the exception message. Either can
     * end up null or empty, and showMessage then shows nothing.
     */
    private String getErrorMessage(VolleyError error) {
        String message;
        if (error.networkResponse != null) {
            byte[] data = error.networkResponse.data;
            message = (data != null ? encodeErrorMsg(data) : error.getMessage());
        } else {
            message = error.getMessage();
        }
        return message;
    }

    /**
     * Expects a body shaped like {"error":{"details":{"error":...,"code":...}}}; for example,
     * error "Not found" with code 404 gives "Not found(code : 404)". Any other shape, a missing
     * key, or a body that is not JSON yields "". The bytes are decoded with the platform default
     * charset.
     */
    private String encodeErrorMsg(byte[] rep) {
        String resp = new String(rep);
        try {
            JSONObject obj = new JSONObject(resp);
            JSONObject eObj = obj.optJSONObject("error");

            if (eObj != null) {
                JSONObject dObj;
                dObj = eObj.optJSONObject("details");

                if (dObj != null) {
                    String error = dObj.getString("error") == null ? ""
                            : dObj.getString("error");
                    String code = dObj.getString("code") == null ? ""
                            : dObj.getString("code");
                    return error + "(code : " + code + ")";
                }
            }
        } catch (JSONException e) {
            L.e(e.toString());
        }
        return "";
    }


    /**
     * Replaces the content inside this fragment's fragments_content container, using the child
     * fragment manager.
     */
    public void replaceFragment(Fragment fragment, boolean addToBackStack) {
        replaceFragment(fragment, addToBackStack, R.id.fragments_content);
    }

    public void replaceFragment(Fragment fragment, boolean addToBackStack, int content) {
        FragmentTransaction transaction = getChildFragmentManager()
                .beginTransaction();
        // The fragment's class name becomes both its tag and its back-stack name, so
        // findFragmentByTag with that name finds it later, and two fragments of the same class
        // share one tag.
        transaction.replace(content, fragment, fragment.getClass().getName());
        if (addToBackStack) {
            transaction.addToBackStack(fragment.getClass().getName());
        }
        transaction.commit();
    }

    public void addFragment(Fragment fragment, boolean addToBackStack) {
        addFragment(fragment, addToBackStack, R.id.fragments_content);
    }

    /**
     * Unlike replaceFragment, this adds to the activity's fragment manager, so the new fragment
     * sits beside this one rather than inside it; removeFragment is its matching remover.
     */
    public void addFragment(Fragment fragment, boolean addToBackStack, int content) {
        FragmentTransaction transaction = getActivity().getSupportFragmentManager()
                .beginTransaction();
        transaction.add(content, fragment, fragment.getClass().getName());
        if (addToBackStack)
            transaction.addToBackStack(fragment.getClass().getName());
        transaction.commit();
    }

    private boolean checkViewForNull() {
        return getView() != null;
    }
}
