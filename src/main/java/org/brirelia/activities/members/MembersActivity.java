/*
 * Loads the member list once from the company members endpoint, keeps it in members, and rebuilds
 * the shown list from it through onSearch. That happens whenever the search text changes and when
 * the load ends. members holds the full set and filter the last search, so a load that finishes
 * after the user has typed reapplies that search instead of showing everyone. The activity owns
 * its Volley queue: the request is tagged with the activity, and onDestroy cancels it and stops
 * the queue.
 */
package org.brirelia.activities.members;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.brirelia.R;
import org.brirelia.activities.members.interfaces.OnSearchMembersListener;
import org.brirelia.activities.people.friends.adapters.AlphabetAdapter;
import org.brirelia.activities.profile.fragment.ProfileFragmentActivity;
import org.brirelia.core.api.JSONArrayRequest;
import org.brirelia.profile.ProfileDeserializer;
import org.brirelia.profile.model.Profile;
import org.brirelia.web.params.RestUrls;

/**
 * The club's members in alphabetical order, narrowed by the search field; a tap opens the
 * member's profile. The search field's text becomes a Profile filter for onSearch.
 */
public class MembersActivity extends AppCompatActivity implements OnSearchMembersListener,
        AdapterView.OnItemClickListener {

    /**
     * The club is company 3456, as for the club chat and the sign-in.
     */
    private static final String COMPANY_ID = "3456";

    /**
     * The full result of the last load; shown only through onSearch.
     */
    private final List<Profile> members = new ArrayList<Profile>();
    /**
     * The last applied filter, reapplied when the load succeeds or fails.
     */
    private Profile filter = new Profile();
    private AlphabetAdapter adapter;
    private RequestQueue requestQueue;
    private ListView listView;
    private TextView emptyView;
    private View progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_members);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.members_title);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        listView = (ListView) findViewById(R.id.lvMembers);
        emptyView = (TextView) findViewById(R.id.tvMembersEmpty);
        progressBar = findViewById(R.id.progressBar);
        adapter = new AlphabetAdapter(this, new ArrayList<Profile>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        EditText searchField = (EditText) findViewById(R.id.etMembersSearch);
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each change makes a fresh filter that sets only the first name, so the typed
                // text is matched against the whole name; surrounding spaces are dropped, e.g. "
                // ann " searches "ann".
                Profile nameFilter = new Profile();
                nameFilter.setFirstName(s.toString().trim());
                onSearch(nameFilter);
            }
        });

        // A queue of its own, created here and stopped in onDestroy.
        requestQueue = Volley.newRequestQueue(this);
        loadMembers();
    }

    private void loadMembers() {
        showLoading(true);
        // The company id fills the format of RestUrls.COMPANY_MEMBERS.
        Request<JSONArray> request = new JSONArrayRequest(String.format(RestUrls.COMPANY_MEMBERS, COMPANY_ID),
                null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Type type = new TypeToken<List<Profile>>() {
                        }.getType();
                        // ProfileDeserializer turns each array element into a Profile.
                        Gson gson = new GsonBuilder()
                                .registerTypeAdapter(Profile.class, new ProfileDeserializer())
                                .create();
                        List<Profile> loaded = gson.fromJson(response.toString(), type);
                        members.clear();
                        // A JSON null gives a null list, which leaves members empty.
                        if (loaded != null) {
                            members.addAll(loaded);
                        }
                        // Hidden before onSearch, because onSearch shows the empty text only while
                        // the progress bar is not visible.
                        showLoading(false);
                        onSearch(filter);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showLoading(false);
                        Toast.makeText(MembersActivity.this, R.string.members_not_loaded,
                                Toast.LENGTH_SHORT).show();
                        // On failure the members from an earlier load stay in place and are
                        // filtered again.
                        onSearch(filter);
                    }
                });
        // The tag lets onDestroy cancel this request with cancelAll(this).
        request.setTag(this);
        requestQueue.add(request);
    }

    /**
     * Shows the members that match every field the filter sets: the first name is looked for in
     * the whole name, company and position in the member's own, all ignoring case.
     */
    @Override
    public void onSearch(Profile filter) {
        // A null filter resets to a new Profile.
        this.filter = filter != null ? filter : new Profile();
        List<Profile> found = new ArrayList<Profile>();
        for (Profile member : members) {
            // A member is kept only when all three checks pass; a filter field left empty passes
            // everyone. E.g. the first name "an" matches a name "Joan Smith".
            if (contains(member.getName(), this.filter.getFirstName())
                    && contains(member.getCompany(), this.filter.getCompany())
                    && contains(member.getPosition(), this.filter.getPosition())) {
                found.add(member);
            }
        }
        adapter.updateAdapter(found);
        // While loading, the empty text stays hidden, so an empty list during the load does not
        // read as no results.
        emptyView.setVisibility(found.isEmpty() && progressBar.getVisibility() != View.VISIBLE
                ? View.VISIBLE : View.GONE);
    }

    private static boolean contains(String value, String part) {
        // An empty or null part matches any value, even a null one.
        if (TextUtils.isEmpty(part)) {
            return true;
        }
        // Both sides are lowercased in the device locale; a null value never matches a non-empty
        // part.
        return value != null && value.toLowerCase(Locale.getDefault())
                .contains(part.toLowerCase(Locale.getDefault()));
    }

    private void showLoading(boolean show) {
        progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
        // Hidden only when loading starts; when the load ends, onSearch decides whether the empty
        // text appears.
        if (show) {
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Profile member = adapter.getItem(position);
        // A row without an id does nothing on tap.
        if (member != null && member.getId() != null) {
            Intent intent = new Intent(this, ProfileFragmentActivity.class);
            intent.putExtra(ProfileFragmentActivity.KEY_PROFILE_ID, member.getId());
            startActivity(intent);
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
        // Cancels the tagged request so its listeners do not run on a destroyed activity, then
        // stops the queue's threads.
        requestQueue.cancelAll(this);
        requestQueue.stop();
        super.onDestroy();
    }
}
