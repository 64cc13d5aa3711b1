/*
 * Builds a read-only page for the event open in the event proxy. onCreate leaves at once when no
 * event is open. Otherwise it sets up the bar, writes the name to a TextView and loads the
 * description into a WebView, wrapped in a minimal HTML page.
 */
package org.brirelia.activities.event.fragment;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.TextView;

import org.brirelia.R;
import org.brirelia.activities.event.fragment.entity.Event;
import org.brirelia.event.EventProxy;
import org.brirelia.model.Model;

/**
 * The full description of the event open in the event proxy: its name and its description, which
 * the server sends as HTML and which is shown as such. Without an open event the screen closes.
 */
public class EventDetailsDescriptionActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventProxy eventProxy = (EventProxy) Model.instance().getProxy("event.proxy");
        Event event = eventProxy.getOpenEvent();
        // finish and return come before setContentView, so no view is looked up for a missing
        // event.
        if (event == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_event_details_description);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.event_description_title);
        }
        ((TextView) findViewById(R.id.event_description_name)).setText(event.getName());

        // A missing full description falls back to the short one.
        String description = !TextUtils.isEmpty(event.getDescription()) ? event.getDescription() : event.getShortDescription();
        // The charset meta and the UTF-8 encoding keep non-ASCII text intact, and a null
        // description leaves an empty body.
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\" /></head><body>"
                + (description != null ? description : "") + "</body></html>";
        WebView webView = (WebView) findViewById(R.id.event_description_text);
        // With a null base URL, relative links and images in the description have no site to
        // resolve against.
        webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up closes this screen rather than navigating to a parent activity.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
