/*
 * Lists a company's audio reports and lets AudioListAdapter play them. onCreate sets up the list
 * around the shared audioList and starts loadReports. The JSON array answer is parsed with Gson
 * into Audio objects and copied into that list, and showResult then chooses between showing the
 * list and showing a message. The screen owns its own Volley queue, whose requests are tagged with
 * the activity so that onDestroy can cancel them before stopping the queue.
 */
package org.brirelia.activities.report;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.brirelia.R;
import org.brirelia.activities.report.adapter.AudioListAdapter;
import org.brirelia.activities.report.model.Audio;
import org.brirelia.core.api.JSONArrayRequest;
import org.brirelia.utils.GsonUtils;
import org.brirelia.web.params.RestUrls;

/**
 * The club's audio reports: a list of tracks, played one at a time by AudioListAdapter. The player
 * is released when the screen goes away.
 */
public class ReportActivity extends AppCompatActivity {

    /**
     * The club is company 3456, as for the club chat and the sign-in.
     */
    private static final String COMPANY_ID = "3456";

    /**
     * The adapter's data; the response listener refills it in place.
     */
    private final List<Audio> audioList = new ArrayList<Audio>();
    private AudioListAdapter adapter;
    private RequestQueue requestQueue;
    private TextView emptyView;
    private View progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.reports_title);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        emptyView = (TextView) findViewById(R.id.tvReportsEmpty);
        progressBar = findViewById(R.id.progressBar);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rvReports);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter keeps this list object, so it is refilled, never replaced.
        adapter = new AudioListAdapter(this, audioList);
        recyclerView.setAdapter(adapter);

        // A queue only for this screen, stopped in onDestroy.
        requestQueue = Volley.newRequestQueue(this);
        loadReports();
    }

    private void loadReports() {
        progressBar.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        // COMPANY_REPORTS is a format string whose placeholder takes COMPANY_ID.
        Request<JSONArray> request = new JSONArrayRequest(String.format(RestUrls.COMPANY_REPORTS, COMPANY_ID),
                null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Type type = new TypeToken<List<Audio>>() {
                        }.getType();
                        // Gson may return null here, which is treated as an answer with no tracks.
                        List<Audio> loaded = GsonUtils.getGson().fromJson(response.toString(), type);
                        audioList.clear();
                        if (loaded != null) {
                            audioList.addAll(loaded);
                        }
                        adapter.notifyDataSetChanged();
                        // A successful answer with no tracks shows reports_empty; a failure shows
                        // reports_not_loaded instead.
                        showResult(R.string.reports_empty);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showResult(R.string.reports_not_loaded);
                    }
                });
        request.setTag(this);
        requestQueue.add(request);
    }

    /**
     * Hides the progress and, when there is no track to show, shows the given message instead.
     */
    private void showResult(int emptyMessage) {
        progressBar.setVisibility(View.GONE);
        if (audioList.isEmpty()) {
            emptyView.setText(emptyMessage);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Cancelling by the tag set in loadReports keeps a late response from touching the list
        // after the screen is gone; stopPlaying ends the adapter's playback.
        requestQueue.cancelAll(this);
        requestQueue.stop();
        adapter.stopPlaying();
        super.onDestroy();
    }
}
