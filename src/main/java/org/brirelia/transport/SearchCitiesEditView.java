/*
 * Turns typing into delayed city searches and keeps the chosen city in step with the text. Each
 * text change goes to onQueryChanged, which either recognises a city from the last answer or
 * schedules searchRunnable on the main-thread handler. The runnable calls loadStations, and its
 * answer goes to onCitiesLoaded, which fills the index-aligned cities and names lists that the
 * item-click listener and the adapter read. selectedCity is the only choice state, and it is reset
 * whenever the text stops naming a loaded city.
 */
package org.brirelia.transport;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.brirelia.activities.event.api.AutocompleteJSONRequest;
import org.brirelia.activities.event.fragment.entity.City;
import org.brirelia.utils.AutoCompleteAdapter;

/**
 * City field with server-side autocomplete: while the user types, it asks RestUrls.AUTOCOMPLETE
 * (through AutocompleteJSONRequest, answer [{"id":…, "name":…}]) for matching cities and offers
 * their names in the drop-down. {@link #getCity()} gives the city picked from the list, or the
 * loaded city whose name is the text in the field, or null.
 */
public class SearchCitiesEditView extends AutoCompleteTextView {

    private static final String TAG = SearchCitiesEditView.class.getSimpleName();

    /**
     * Typing pause before a request, so a request is not sent for every key.
     */
    private static final long SEARCH_DELAY_MS = 400;

    /**
     * Kept index-aligned with names: drop-down entry i is cities.get(i), which the item-click
     * listener relies on.
     */
    private final List<City> cities = new ArrayList<>();
    private final List<String> names = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set on every request of this view, so cancelAll drops exactly this view's searches.
     */
    private final Object requestTag = new Object();

    private AutoCompleteAdapter adapter;
    private RequestQueue requestQueue;
    private City selectedCity;
    private String pendingQuery;

    private final Runnable searchRunnable = new Runnable() {
        @Override
        public void run() {
            if (pendingQuery != null) {
                loadStations(pendingQuery);
            }
        }
    };

    public SearchCitiesEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setListItemResId(android.R.layout.simple_dropdown_item_1line);
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Guards against a click arriving after a later answer cleared or shortened the
                // lists.
                if (position >= 0 && position < cities.size()) {
                    selectedCity = cities.get(position);
                }
            }
        });
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimmed, so outer spaces neither start a new search nor stop a typed name from
                // matching a loaded city.
                onQueryChanged(s.toString().trim());
            }
        });
    }

    /**
     * The layout of a drop-down row; its root must be a TextView (see AutoCompleteAdapter).
     */
    public void setListItemResId(int listItemResId) {
        // The adapter is built on the names list itself. onCitiesLoaded refills that list in place
        // and notifies whichever adapter was made last.
        adapter = new AutoCompleteAdapter(getContext(), listItemResId, names);
        setAdapter(adapter);
    }

    /**
     * The chosen city: the one picked from the list while the text still shows its name, else a
     * loaded city with exactly the typed name; null when there is none.
     */
    public City getCity() {
        String text = getText().toString().trim();
        // A pick counts only while the text still names it, ignoring case and outer spaces. After
        // an edit, the lookup falls back to the first loaded city with that name.
        if (selectedCity != null && text.equalsIgnoreCase(nameOf(selectedCity))) {
            return selectedCity;
        }
        return findLoadedCity(text);
    }

    /**
     * Loads the cities matching the query at once (without the typing pause); when one of them
     * has exactly the name in the field, it becomes the chosen city.
     */
    public void loadStations(String query) {
        // A direct call replaces any scheduled search, so the runnable cannot repeat the query
        // after the pause.
        handler.removeCallbacks(searchRunnable);
        pendingQuery = null;
        if (query == null || query.trim().isEmpty()) {
            return;
        }
        RequestQueue queue = getRequestQueue();
        // Drops the previous in-flight search, so a slower, older answer cannot overwrite the
        // lists after this one.
        queue.cancelAll(requestTag);
        AutocompleteJSONRequest request = new AutocompleteJSONRequest(query.trim(),
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        onCitiesLoaded(response);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(TAG, "city search failed: " + error);
                    }
                });
        request.setTag(requestTag);
        queue.add(request);
    }

    private void onQueryChanged(String query) {
        City match = findLoadedCity(query);
        if (match != null) {
            // The text is a loaded city's name, e.g. after a pick from the list: no new search.
            if (selectedCity == null || !query.equalsIgnoreCase(nameOf(selectedCity))) {
                // Replaces the choice only when it names a different city. With two loaded cities
                // of the same name, the one picked from the list stays chosen instead of the first
                // match.
                selectedCity = match;
            }
            return;
        }
        selectedCity = null;
        handler.removeCallbacks(searchRunnable);
        // Example with a threshold of 2: "K" clears the pending query and sends nothing. "Ky" then
        // "Kyi" typed within 400 ms cancel each other until only "Kyi" is sent after the pause.
        if (query.length() >= getThreshold()) {
            pendingQuery = query;
            handler.postDelayed(searchRunnable, SEARCH_DELAY_MS);
        } else {
            pendingQuery = null;
        }
    }

    private void onCitiesLoaded(JSONArray response) {
        // Each answer replaces the lists completely. Entries that are not objects or have no name
        // are skipped, so cities and names always grow together.
        cities.clear();
        names.clear();
        if (response != null) {
            for (int i = 0; i < response.length(); i++) {
                JSONObject item = response.optJSONObject(i);
                if (item == null) {
                    continue;
                }
                // Two field spellings are accepted: the name from "name", else "city"; the id from
                // "id", else "city_id", else 0.
                String name = item.optString("name", item.optString("city", null));
                if (name == null || name.isEmpty()) {
                    continue;
                }
                City city = new City();
                city.setId(item.optLong("id", item.optLong("city_id", 0)));
                city.setCity(name);
                cities.add(city);
                names.add(name);
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        String text = getText().toString().trim();
        // An existing choice is kept. Otherwise text typed before the answer arrived can select a
        // city, e.g. "kyiv" typed in full matches a loaded "Kyiv".
        if (selectedCity == null) {
            selectedCity = findLoadedCity(text);
        }
        // The drop-down is re-filtered against the new names only when there is something to
        // offer, nothing is chosen yet, the text reaches the threshold and the field is focused
        // and attached.
        if (!names.isEmpty() && selectedCity == null && enoughToFilter()
                && hasFocus() && getWindowToken() != null) {
            performFiltering(getText(), 0);
        }
    }

    /**
     * Returns the first loaded city whose trimmed name equals the text, ignoring case; null or
     * empty text never matches.
     */
    private City findLoadedCity(String name) {
        if (name == null || name.isEmpty()) {
            return null;
        }
        for (City city : cities) {
            if (name.equalsIgnoreCase(nameOf(city))) {
                return city;
            }
        }
        return null;
    }

    private static String nameOf(City city) {
        String name = city.getCity();
        return name == null ? "" : name.trim();
    }

    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // Created on first use, and again after a detach dropped it, always from the
            // application context.
            requestQueue = Volley.newRequestQueue(getContext().getApplicationContext());
        }
        return requestQueue;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancels the scheduled search and this view's requests and stops the queue, so no
        // callback reaches a view that left the window.
        handler.removeCallbacks(searchRunnable);
        if (requestQueue != null) {
            requestQueue.cancelAll(requestTag);
            requestQueue.stop();
            requestQueue = null;
        }
        super.onDetachedFromWindow();
    }
}
