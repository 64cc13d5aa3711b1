/*
 * Shows one page in the fragment's WebView and keeps it when the fragment is recreated. initView
 * sets up the WebView and installs the client from getWebViewClient plus a progress client that
 * drives showLoading. It then either restores the history that onSaveInstanceState wrote into the
 * same Bundle, or opens getUrl through load. onDestroyView tears the WebView down and clears the
 * field, so any later load or onSaveInstanceState call does nothing.
 */
package org.brirelia.transport.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.brirelia.R;
import org.brirelia.core.BaseFragment;

/**
 * A page in a WebView, e.g. the payment page of a ticket. The page comes from {@link #getUrl()}:
 * by default the "url" argument of {@link #newInstance(String)}; subclasses that build their URL
 * later override it and call {@link #load()} once it is known. Links open inside the WebView, and
 * the progress bar shows while a page loads.
 */
public class WebViewBaseFragment extends BaseFragment {

    public static final String ARG_URL = "url";

    protected WebView webView;

    /**
     * Stores the URL under ARG_URL, where the default getUrl reads it back.
     */
    public static WebViewBaseFragment newInstance(String url) {
        WebViewBaseFragment fragment = new WebViewBaseFragment();
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_transport_web_view;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void initView(Bundle savedInstanceState) {
        // getView() must already return the inflated layout here; before that it is null and this
        // line throws.
        webView = (WebView) getView().findViewById(R.id.webView);
        WebSettings settings = webView.getSettings();
        // Payment pages need scripts and their own storage.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // getWebViewClient is asked only here, so an override takes effect for each newly made
        // view, not for one already on screen.
        webView.setWebViewClient(getWebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Any value under 100 shows the spinner and 100 hides it; for example, 40 keeps it
                // on and the finished page's 100 takes it off.
                showLoading(newProgress < 100);
            }
        });
        if (savedInstanceState != null) {
            // The saved history brings the page back without loading getUrl again, so load runs
            // only when there is no saved state.
            webView.restoreState(savedInstanceState);
        } else {
            load();
        }
    }

    /**
     * The page to open; null or empty while it is not known yet.
     */
    protected String getUrl() {
        return getArguments() != null ? getArguments().getString(ARG_URL) : null;
    }

    /**
     * The client of the WebView, set once when the view is made. The default one keeps every link
     * inside the WebView.
     */
    protected WebViewClient getWebViewClient() {
        return new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        };
    }

    /**
     * Opens {@link #getUrl()}; does nothing before the view exists or while the URL is unknown.
     */
    protected void load() {
        String url = getUrl();
        // isEmpty covers both null and "", so an unknown URL leaves the WebView blank until a
        // later load.
        if (webView != null && !TextUtils.isEmpty(url)) {
            showLoading(true);
            webView.loadUrl(url);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (webView != null) {
            webView.saveState(outState);
        }
    }

    @Override
    public void onDestroyView() {
        if (webView != null) {
            webView.stopLoading();
            // With the chrome client cleared, progress callbacks no longer reach showLoading after
            // the view is gone.
            webView.setWebChromeClient(null);
            webView.destroy();
            webView = null;
        }
        super.onDestroyView();
    }
}
