/*
 * Hosts the hotel screen. onCreate takes the title from the "name" extra and adds
 * HotelDetailsFragment once, and onFragmentInteraction routes the fragments' codes to new
 * fragments, a maps intent or one of three server lookups. Each lookup shows the loading indicator
 * and queues a Volley request on the activity's own queue; on an answer it hides the indicator and
 * lists the rows in a dialog, or shows a toast when there are none. Every request takes the hotel
 * id from the starting intent, and onDestroy cancels whatever is still queued.
 */
package org.brirelia.hotels;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.brirelia.R;
import org.brirelia.UserPreferences;
import org.brirelia.activities.event.fragment.EventDetailsActivity;
import org.brirelia.activities.event.fragment.entity.Event;
import org.brirelia.activities.profile.fragment.ProfileFragmentActivity;
import org.brirelia.core.BaseFragmentActivity;
import org.brirelia.core.VolleySuccessListener;
import org.brirelia.event.EventProxy;
import org.brirelia.hotels.api.GetHotelCheckinsJSONRequest;
import org.brirelia.hotels.api.GetHotelEventsJSONRequest;
import org.brirelia.hotels.api.GetHotelPeplesJSONRequest;
import org.brirelia.hotels.api.entities.HotelEventsResponse;
import org.brirelia.hotels.fragments.BookingDetailsFragment;
import org.brirelia.hotels.fragments.HotelBookingCancelFragment;
import org.brirelia.hotels.fragments.HotelDetailsFragment;
import org.brirelia.hotels.model.HotelsError;
import org.brirelia.hotels.model.HotelsFilterConfig;
import org.brirelia.hotels.model.HotelsVolleyErrorListener;
import org.brirelia.model.Model;
import org.brirelia.profile.model.Profile;
import org.brirelia.utils.GsonUtils;

/**
 * One hotel: hosts HotelDetailsFragment and the screens it opens. Started with the extras
 * "hotelId" (long) and "name"; the search list adds "hotelRating", "lowRate", "currencyCode",
 * "roomsCount", "thumb", "city", "lat", "long" and "amenityMask", which the details read.
 * Codes from the fragments: 113 book a room, 115 show the hotel on a map (latitude, longitude,
 * hotelName), 128 cancel a booking, 129 the user's check-ins here, 130 the guests, 131 the events
 * near the hotel.
 */
public class HotelDetailsActivity extends BaseFragmentActivity {

    private static final String TAG = HotelDetailsActivity.class.getSimpleName();
    /**
     * Gives the day, the abbreviated month name and a four-digit year in the device locale; shared
     * by the stay rows and the event rows.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());

    /**
     * Created per activity in onCreate and stopped in onDestroy, so no request outlives this
     * screen.
     */
    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hotel_details);
        requestQueue = Volley.newRequestQueue(this);

        String name = getIntent().getStringExtra("name");
        // A missing or empty name falls back to the default hotel title.
        setTitle(name != null && name.length() > 0 ? name : getString(R.string.default_hotel_name));
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // Only on first creation: after a recreation the fragment manager restores the fragment,
        // and adding it again would put a second copy on screen.
        if (savedInstanceState == null) {
            addFragment(HotelDetailsFragment.newInstance(), false);
        }
    }

    @Override
    protected void onDestroy() {
        // The filter accepts every request, so all pending listeners are dropped before the queue
        // stops and none runs against a destroyed activity.
        requestQueue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(com.android.volley.Request<?> request) {
                return true;
            }
        });
        requestQueue.stop();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up behaves exactly like the back key here.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onFragmentInteraction(int code, Bundle data) {
        // 113 and 128 build fragments from the Bundle the fragment sent, and 115 reads coordinates
        // from it; 129 to 131 ignore it and ask the server; unknown codes are only logged.
        switch (code) {
            case 113:
                addFragment(BookingDetailsFragment.newInstance(data), true);
                break;
            case 115:
                openMap(data);
                break;
            case 128:
                addFragment(HotelBookingCancelFragment.newInstance(data), true);
                break;
            case 129:
                showUserCheckins();
                break;
            case 130:
                showGuests();
                break;
            case 131:
                showEvents();
                break;
            default:
                Log.w(TAG, "unknown code " + code);
        }
    }

    private long getHotelId() {
        // 0 when the extra is missing, and the requests then go out with hotel id 0.
        return getIntent().getLongExtra("hotelId", 0L);
    }

    /**
     * Opens a maps app at the hotel; without coordinates the hotel's name is searched.
     */
    private void openMap(Bundle data) {
        // Missing data or keys give 0.0, which the check below treats as no coordinates.
        double lat = data != null ? data.getDouble("latitude", 0.0) : 0.0;
        double lng = data != null ? data.getDouble("longitude", 0.0) : 0.0;
        String name = data != null ? data.getString("hotelName") : null;
        if (name == null) {
            name = getIntent().getStringExtra("name");
        }
        String uri;
        // Both coordinates must be non-zero; lat 48.85, lng 2.35 and the name "Hotel A" give
        // geo:48.85,2.35?q=48.85,2.35(Hotel%20A), a pin labelled with the name.
        if (lat != 0 && lng != 0) {
            uri = "geo:" + lat + "," + lng + "?q=" + lat + "," + lng
                    + (name != null ? "(" + Uri.encode(name) + ")" : "");
        } else {
            // Without coordinates the maps app searches for the encoded name; a null name sends an
            // empty query.
            uri = "geo:0,0?q=" + Uri.encode(name != null ? name : "");
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        // resolveActivity returns null when no app handles geo: URIs, and starting the intent then
        // would throw, so a toast asks for a maps app instead.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        } else {
            Toast.makeText(this, R.string.to_view_location_on_map_plaese_install_maps_app_, Toast.LENGTH_SHORT).show();
        }
    }

    private String formatStay(long inSeconds, long outSeconds) {
        // Both bounds are epoch seconds, multiplied by 1000 for Date; the result reads "<in> -
        // <out>" in DATE_FORMAT.
        return DATE_FORMAT.format(new Date(inSeconds * 1000L)) + " - " + DATE_FORMAT.format(new Date(outSeconds * 1000L));
    }

    /**
     * The user's check-ins at this hotel, with their dates.
     */
    private void showUserCheckins() {
        // Shown before the request is queued; each listener below hides it first.
        showLoading(true);
        GetHotelCheckinsJSONRequest request = new GetHotelCheckinsJSONRequest(getHotelId(), UserPreferences.getUserId(),
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        showLoading(false);
                        // A malformed answer yields an empty list, which ends in the no-check-ins
                        // toast rather than a crash.
                        List<CheckinHotel> checkins = parseList(response, new TypeToken<List<CheckinHotel>>() {
                        });
                        List<String> rows = new ArrayList<String>();
                        for (CheckinHotel checkin : checkins) {
                            rows.add(formatStay(checkin.getInDate(), checkin.getOutDate()));
                        }
                        if (rows.isEmpty()) {
                            Toast.makeText(HotelDetailsActivity.this, R.string.hotel_no_checkins, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // No click listener, so a tap on a row does nothing and only the OK button
                        // closes the dialog.
                        showList(R.string.hotel_your_checkins, new ArrayAdapter<String>(HotelDetailsActivity.this,
                                android.R.layout.simple_list_item_1, rows), null);
                    }
                }, new ErrorToast());
        requestQueue.add(request);
    }

    /**
     * The guests of the hotel during the searched stay; a tap opens the guest's profile.
     */
    private void showGuests() {
        showLoading(true);
        // The dates are read from HotelsFilterConfig when the request is built, so a later change
        // of the filter doesn't affect a request already sent.
        HotelsFilterConfig config = HotelsFilterConfig.getConfig(this);
        GetHotelPeplesJSONRequest request = new GetHotelPeplesJSONRequest(getHotelId(), config.getDateFrom(),
                config.getDateTo(), new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        showLoading(false);
                        List<Profile> parsed = parseList(response, new TypeToken<List<Profile>>() {
                        });
                        final List<Profile> guests = new ArrayList<Profile>();
                        for (Profile profile : parsed) {
                            // The row shows the stay, so a guest without one cannot be listed.
                            if (profile.getHotelCheckin() != null) {
                                guests.add(profile);
                            }
                        }
                        if (guests.isEmpty()) {
                            Toast.makeText(HotelDetailsActivity.this, R.string.hotel_no_guests, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Final so that the click handler maps the tapped index back to this same
                        // filtered list.
                        final PeoplesAdapter adapter = new PeoplesAdapter(HotelDetailsActivity.this, guests);
                        showList(R.string.hotel_guests_title, adapter, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(HotelDetailsActivity.this, ProfileFragmentActivity.class);
                                // which is the row index in the filtered guests list, so the right
                                // profile id goes out even after guests without a stay were
                                // dropped.
                                intent.putExtra("key_profile_id", adapter.getItem(which).getId());
                                startActivity(intent);
                            }
                        });
                    }
                }, new HotelsVolleyErrorListener() {
                    @Override
                    protected void onError(HotelsError error) {
                        showLoading(false);
                        showError(error.getMessage());
                    }
                });
        requestQueue.add(request);
    }

    /**
     * The events near the hotel during the searched stay; a tap opens the event.
     */
    private void showEvents() {
        showLoading(true);
        HotelsFilterConfig config = HotelsFilterConfig.getConfig(this);
        GetHotelEventsJSONRequest request = new GetHotelEventsJSONRequest(getHotelId(), config.getDateFrom(),
                config.getDateTo(), new VolleySuccessListener<HotelEventsResponse, JSONObject>() {
                    @Override
                    public void onResult(HotelEventsResponse result) {
                        showLoading(false);
                        final List<Event> events = result.getEvents();
                        if (events.isEmpty()) {
                            Toast.makeText(HotelDetailsActivity.this, R.string.hotel_no_events, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        List<String> rows = new ArrayList<String>();
                        for (Event event : events) {
                            String row = event.getName() != null ? event.getName() : "";
                            // A start date of 0 or less adds no second line, so such a row shows
                            // only the name.
                            if (event.getStartDate() > 0) {
                                row += "\n" + DATE_FORMAT.format(new Date(event.getStartDate() * 1000L));
                            }
                            rows.add(row);
                        }
                        showList(R.string.hotel_events_title, new ArrayAdapter<String>(HotelDetailsActivity.this,
                                android.R.layout.simple_list_item_1, rows), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // rows was built from events in the same order and size, so which
                                // picks the tapped event.
                                openEvent(events.get(which));
                            }
                        });
                    }
                }, new ErrorToast());
        requestQueue.add(request);
    }

    private void openEvent(Event event) {
        // Stores the chosen event in the shared EventProxy and also passes its id as EVENT_ID_TAG.
        EventProxy eventProxy = (EventProxy) Model.instance().getProxy(EventProxy.NAME);
        eventProxy.setOpenEvent(event);
        Intent intent = new Intent(this, EventDetailsActivity.class);
        intent.putExtra("EVENT_ID_TAG", event.getEventId());
        startActivity(intent);
    }

    private void showList(int titleResId, android.widget.ListAdapter adapter, DialogInterface.OnClickListener listener) {
        // An answer can arrive while the activity is finishing; no dialog is shown then, and the
        // answer is dropped.
        if (isFinishing()) {
            return;
        }
        new AlertDialog.Builder(this)
                .setTitle(titleResId)
                .setAdapter(adapter, listener)
                .setNegativeButton(R.string.ok, null)
                .show();
    }

    private <T> List<T> parseList(JSONArray response, TypeToken<List<T>> type) {
        try {
            // Gson parses the array's text into the element type carried by the TypeToken; a JSON
            // null gives a null list, which is replaced by an empty one.
            List<T> result = GsonUtils.getGson().fromJson(response.toString(), type.getType());
            return result != null ? result : new ArrayList<T>();
        } catch (JsonParseException e) {
            Log.e(TAG, "unexpected answer: " + e);
            return new ArrayList<T>();
        }
    }

    private void showError(String message) {
        if (!isFinishing()) {
            // A null or empty message falls back to the generic error text.
            Toast.makeText(this, message != null && message.length() > 0 ? message : getString(R.string.error),
                    Toast.LENGTH_SHORT).show();
        }
    }

    private class ErrorToast implements Response.ErrorListener {
        @Override
        public void onErrorResponse(VolleyError error) {
            showLoading(false);
            // No networkResponse means no HTTP answer came back, shown as the no-connection text;
            // when there is a response the message is null, so showError uses the generic error.
            showError(error.networkResponse == null ? getString(R.string.no_internet_connection) : null);
        }
    }
}
