/*
 * Turns a decoded QR code into an app action: opening an event or user profile, checking in at a
 * venue, opening a browser, or checking in on a train ticket. The decoder base class calls
 * handleDecode, and handleDecodeInternally routes the decoded text by substring: first known link
 * hosts, then a profile path, and otherwise train-ticket text. Many routes end by setting an id
 * and a numeric code on the application's observable and finishing, or by starting another
 * activity and finishing. Network calls go through Volley, and their callbacks load an event and
 * store it in the shared EventProxy before the details screen opens. The inScanMode flag is set by
 * showScanner and showResults, and it decides how the back key behaves.
 */
package org.brirelia.activities.camera;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.zenbetra.quick_response_code.CaptureActivity;
import com.zenbetra.quick_response_code.DecoderActivity;
import com.zenbetra.quick_response_code.result.ResultHandler;
import com.zenbetra.quick_response_code.result.ResultHandlerFactory;

import java.net.URI;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.quaderex.db.DatabaseHelper;
import org.brirelia.BaseApplication;
import org.brirelia.R;
import org.brirelia.UserPreferences;
import org.brirelia.activities.event.api.CheckinJSONRequest;
import org.brirelia.activities.event.api.EventFullJSONRequest;
import org.brirelia.activities.event.api.EventScanQrRequest;
import org.brirelia.activities.event.fragment.EventDetailsActivity;
import org.brirelia.activities.event.fragment.entity.Event;
import org.brirelia.core.VolleySuccessListener;
import org.brirelia.event.EventProxy;
import org.brirelia.model.Model;
import org.brirelia.taxi.utility.util.RequestQueueUtil;
import org.brirelia.transport.CheckinService;
import org.brirelia.transport.activities.TransportSearchResultsActivity;
import org.brirelia.transport.api.entities.Transport;
import org.brirelia.utils.L;

/**
 * This class handles all the messaging which comprises the state of ScanQR
 * application. It inflates all the views and listen for the events coming from
 * both the UI and the camera.
 */
public class CameraActivity extends DecoderActivity {

    private static final String HTTP_2EVENT = "first.example";

    private static final String PROFILE_TAG = "profiles";
    private static final String EVENTS_TAG = "events";
    private static final String TAG = CaptureActivity.class.getSimpleName();

    private static final Set<ResultMetadataType> DISPLAYABLE_METADATA_TYPES = EnumSet.of(
            ResultMetadataType.ISSUE_NUMBER, ResultMetadataType.SUGGESTED_PRICE,
            ResultMetadataType.ERROR_CORRECTION_LEVEL, ResultMetadataType.POSSIBLE_COUNTRY);
    private TextView statusView = null;
    private View resultView = null;

    /**
     * True only while the scanner views are visible (set by showScanner, cleared by showResults);
     * onKeyDown reads it to decide whether back is consumed.
     */
    private boolean inScanMode = false;

    /**
     * Called when the activity is first created. This function inflates the
     * all the needed resources, and start a timer.
     */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        setContentView(R.layout.capture);
        Log.v(TAG, "onCreate()");
        // The language is applied before any string is set from resources, so the status text set
        // below already uses the chosen locale.
        String appLanguage = UserPreferences.getLanguage();
        changeAppLanguage(appLanguage);

        resultView = findViewById(R.id.result_view);
        statusView = (TextView) findViewById(R.id.status_view);
        statusView.setText(R.string.qr_scan);
        inScanMode = false;
        // delayed call with an empty url
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                on2EventUrl("");
            }
        }, 4000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.v(TAG, "onDestroy()");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.v(TAG, "onResume()");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.v(TAG, "onPause()");
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each start and stop of the activity is reported to Google Analytics so screen time can
        // be tracked; onStop closes what onStart opened.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    // Put up our own UI for how to handle the BACK key
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Outside scan mode, back re-runs onResume and returns true, so the activity stays open
        // instead of closing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!inScanMode) {
                onResume();
                return true;
            }
            super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Overriding method handles the decoding in case the camera is scanning.
     * Draws the result points and handles the decoded result.
     */
    @Override
    public void handleDecode(Result rawResult, Bitmap barcode) {
        // The result handler chosen by the factory supplies the display text that
        // handleDecodeInternally routes on.
        drawResultPoints(barcode, rawResult);
        ResultHandler resultHandler = ResultHandlerFactory.makeResultHandler(
                this, rawResult);
        handleDecodeInternally(rawResult, resultHandler, barcode);
    }

    public void changeAppLanguage(String lang) {
        // The locale is set both as the JVM default and in the resource configuration, so later
        // formatting and resource lookups use it.
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config,
                getResources().getDisplayMetrics());
    }

    @Override
    protected void showScanner() {
        // Hides the result panel and shows the status text and viewfinder.
        inScanMode = true;
        resultView.setVisibility(View.GONE);
        statusView.setVisibility(View.VISIBLE);
        viewfinderView.setVisibility(View.VISIBLE);
    }

    protected void showResults() {
        inScanMode = false;
        statusView.setVisibility(View.GONE);
        viewfinderView.setVisibility(View.GONE);
        resultView.setVisibility(View.VISIBLE);
    }

    /**
     * Sent as both the origin and the destination place code when a train search starts from a
     * ticket.
     */
    private static final long NO_VALUE = -1;
    private static final int TRAIN_INDEX = 2;

    /**
     * This function handles all the decoding. Known links are parsed to pick
     * out the required ID, anything else is tried as a train ticket.
     *
     * @param rawResult
     * @param resultHandler
     * @param barcode
     */
    private void handleDecodeInternally(Result rawResult,
                                        ResultHandler resultHandler, Bitmap barcode) {
        // Pauses the base activity while the text is handled and resumes it afterwards, whatever
        // branch was taken.
        onPause();
        String displayContents = resultHandler.getDisplayContents().toString();
        Log.d("CameraActivityLog", "" + displayContents);

        if (displayContents.contains(HTTP_BRIRELIA_ORG)
                || displayContents.contains(HTTP_BRIRELIA_ORG_NEW)
                || displayContents.contains(HTTP_2EVENT)
                || displayContents.contains(EVENT)) {
            try {
                parseBrireLiaLink(displayContents);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        } else if (displayContents.contains(PROFILE_TAG)) {
            parseUserProfile(displayContents);
        } else {
            // False means the ticket text could not be parsed; the user then gets the same "can't
            // parse" toast as for unknown links.
            boolean res = checkUserQRcode(displayContents);
            if (!res) {
                Toast.makeText(getApplicationContext(), R.string.can_t_parse_url,
                        Toast.LENGTH_SHORT).show();
            }
        }
        onResume();
    }

    private void parseBrireLiaLink(String displayContents)
            throws URISyntaxException {
        URI uri = new URI(displayContents);
        // Query parameters take priority over path segments: a link with any query string is
        // handled only by parseParametersFromLink.
        List<NameValuePair> params = URLEncodedUtils.parse(uri, "UTF-8");
        if (params != null && params.size() > 0) {
            this.parseParametersFromLink(displayContents, params);
        } else if (displayContents.contains(PROFILE_TAG)) {
            this.parseUserProfile(displayContents);
        } else if (displayContents.contains(EVENTS_TAG)) {
            this.on2EventUrl(displayContents);
        } else if (displayContents.contains(LOCATION_TAG)) {

            this.checkEventUrlLocation(displayContents);

        } else if (displayContents.contains(EVENT)) {

            this.openLink(displayContents);

        } else if (displayContents.contains(EVENT_)) {

            this.openLink(displayContents);

        } else {
            Toast.makeText(getApplicationContext(), R.string.can_t_parse_url,
                    Toast.LENGTH_SHORT).show();
        }
        onResume();
    }

    private void parseParametersFromLink(String displayContents,
                                         List<NameValuePair> params) {
        // The first "id" or "profiles" parameter in query order decides the target; later
        // parameters are ignored.
        for (NameValuePair p : params) {
            if (p.getName().equals("id")) {
                // open event by evenId
                this.openEventFromLisk(p);
                return;
            } else if (p.getName().equals(PROFILE_TAG)) {
                this.openProfileFromLisk(p);
                return;
            }
        }
        // Reached only when no parameter matched; the raw text is shown, then first.example links
        // still try the path-based event route.
        Toast.makeText(getApplicationContext(), displayContents,
                Toast.LENGTH_SHORT).show();
        if (displayContents.contains(HTTP_2EVENT)) {
            this.on2EventUrl(displayContents);
        } else {
            Toast.makeText(getApplicationContext(), R.string.can_t_parse_url,
                    Toast.LENGTH_SHORT).show();
        }
    }

    private void openProfileFromLisk(NameValuePair p) {
        // The activity finishes before the observable is updated.
        this.finish();
        this.getApp().getObservable().setUserId(p.getValue());
        // open profile
        getApp().getObservable().setValue(1007);
    }

    private void openEventFromLisk(NameValuePair p) {
        this.finish();
        this.getApp().getObservable().setUserId(p.getValue());
        // open event by event id
        getApp().getObservable().setValue(1010);
    }

    private void checkEventUrlLocation(String displayContents) {
        // A missing or non-numeric venue yields 0, which is still sent as a check-in.
        int venue = this.parseEventUrlLocation(displayContents);
        checkInOnEventByLocation(venue);
    }

    private static final String LOCATION_TAG = "location";

    private int parseEventUrlLocation(String displayContents) {
        onPause();
        int location_tag = displayContents.lastIndexOf(LOCATION_TAG + "/");
        if (location_tag < 0) {
            return 0;
        }
        String newUrl = displayContents.substring(location_tag);

        // The limit of -1 keeps trailing empty strings, so "location/" still has an element at
        // index 1.
        String[] separated = newUrl.split("/", -1);
        Log.v("parseEventUrlLocation " + separated[1], "url - " + separated);
        int venue = 0;
        try {
            // A non-numeric id leaves venue at 0, and the check-in is still sent with 0. A URL
            // with nothing after "location/" also leaves venue at 0.
            venue = Integer.parseInt(separated[1]);
        } catch (NumberFormatException ex) {
            ex.printStackTrace();
        }
        return venue;
    }


    private static final String EVENT = "http://first.example";
    private static final String EVENT_ = "http://first.example/";

    private void openLink(String displayContents) {
        // Unlike openBrowser, no check is made that an app can handle the intent before starting
        // it.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri
                .parse(displayContents));

        this.startActivity(browserIntent);
    }

    private void checkInOnEventByLocation(final int venue) {
        // On success the response must carry "event_id"; that id is then used to load the full
        // event. A response without it is only logged.
        CheckinJSONRequest jsObjRequest = new CheckinJSONRequest(venue,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e("parseEventUrlLocation", "response : " + response.toString());

                        try {
                            long eventId = response.getLong("event_id");

                            runEventActivity(eventId);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed check-in only resumes scanning; no message is shown.
                onResume();
            }
        });
        // A new request queue is created for this request instead of using the shared
        // RequestQueueUtil queue.
        Volley.newRequestQueue(this).add(jsObjRequest);
    }

    private void runEventActivity(final long eventId) {
        // Loads the event, stores it in EventProxy as the open event and starts the details
        // screen, then finishes this activity.
        EventFullJSONRequest eventJSObjRequest = new EventFullJSONRequest(
                eventId,
                new VolleySuccessListener<org.brirelia.activities.event.fragment.entity.Event, JSONObject>() {
                    @Override
                    public void onResult(
                            org.brirelia.activities.event.fragment.entity.Event event) {
                        CameraActivity.this.onResume();

                        // The id is set on the parsed event before it is stored, so the proxy
                        // holds it under the id used for the request.
                        event.setEventId(eventId);
                        EventProxy eventProxy = ((EventProxy) Model
                                .instance().getProxy("event.proxy"));
                        eventProxy.setOpenEvent(event);
                        Intent intent = new Intent(CameraActivity.this,
                                EventDetailsActivity.class);
                        intent.putExtra("EVENT_ID_TAG", event.getId());
                        CameraActivity.this.startActivity(intent);
                        CameraActivity.this.finish();

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                CameraActivity.this.onResume();
            }
        });
        Volley.newRequestQueue(this).add(eventJSObjRequest);
    }

    /**
     * Open user profile in detail view, by getting the ID of the clicked users
     * from the QRcode scanned.
     *
     * @param displayContents
     */
    private void parseUserProfile(String displayContents) {
        String profile_tag = "/" + PROFILE_TAG + "/";

        int profile_index = displayContents.lastIndexOf(profile_tag);
        if (profile_index < 0) {
            Toast.makeText(getApplicationContext(), R.string.can_t_parse_url,
                    Toast.LENGTH_SHORT).show();
            return;
        }
        String id = displayContents.replace(profile_tag, "");
        String userId = id.substring(profile_index);

        EventProxy eventProxy = ((EventProxy) Model.instance().getProxy(
                "event.proxy"));

        // If an event is open in the proxy, the scan is reported to the server for that event and
        // user. The response is only logged, and the profile opens whether or not an event is
        // open.
        Event event = eventProxy.getOpenEvent();
        if (event != null) {
            EventScanQrRequest request = new EventScanQrRequest(String.valueOf(event.getEventId()),
                    userId, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    L.d(jsonObject.toString());
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    L.e(error.toString());
                }
            });
            RequestQueueUtil.addRequest(this, request);
        }
        getApp().getObservable().setUserId(userId);
        // open profile
        getApp().getObservable().setValue(1007);
    }

    /**
     * Opens the event view for the passed URL, or the browser if the URL
     * has no event id part.
     *
     * @param str
     */
    private void on2EventUrl(String str) {
        String url = str;
        String[] separated = url.split("/");
        if (separated.length > 4) {
            if (separated[4].contains("#")) {
                this.finish();
                this.getApp().getObservable()
                        .setUserId(
                                separated[4].substring(0,
                                        separated[4].indexOf("#")));
                this.getApp().getObservable().setOpenTwitterwall(true);
                getApp().getObservable().setValue(1010);
            } else {
                this.finish();
                this.getApp().getObservable().setUserId(separated[4]);
                getApp().getObservable().setValue(1010);
            }
        } else if (!str.isEmpty()) {
            this.openBrowser(str);
        }
    }

    private static final String HTTP_BRIRELIA_ORG_NEW = "third.example";
    private static final String HTTP_BRIRELIA_ORG = "http://second.example";

    private void openBrowser(String str) {

        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(str));

        // The browser starts only if at least one activity resolves the view intent; otherwise a
        // toast is shown.
        List<ResolveInfo> resolveinfoList = this.getPackageManager()
                .queryIntentActivities(browserIntent, 0);
        if (resolveinfoList.size() > 0) {
            startActivity(browserIntent);

        } else {
            Toast.makeText(this,
                    "We are unable to found app to open this link",
                    Toast.LENGTH_SHORT).show();

        }
    }

    private BaseApplication getApp() {return ((BaseApplication) this.getApplicationContext());}

    /**
     * Parses the QRcode as a train ticket, checks in and searches the train.
     *
     * @param data
     * @return false if the ticket cannot be parsed
     */
    private boolean checkUserQRcode(String data) {

        // Stays true on every path that gets past parsing; only an exception while building the
        // transport makes this method return false.
        boolean result = true;

        Transport transport = null;
        try {
            transport = this.createTransportFromString(data);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        if (transport != null) {
            // The check-in runs first, because searchCheckinTrain finishes the activity.
            checkinOnTrain(transport);

            searchCheckinTrain(transport);
        }

        return result;
    }

    /**
     * Reads train number, towns and departure/arrival times from the ticket text.
     */
    private Transport createTransportFromString(String message) throws Exception {

        Log.d("CameraActivity", "QR: " + message);

        // The number runs from the second character to the first space after it. For "#123A (1)
        // Alpha\n(2) Beta\n05.03 10:15\n05.03 18:40\n" this is "123A".
        String trainNumber = message.substring(1,
                message.substring(1).indexOf(" ") + 1);

        String s1;
        // Removing the number leaves "# (1) Alpha\n...". The text after the first ") " up to the
        // newline is the departure town, "Alpha".
        String s = s1 = message.replace(trainNumber, "");

        int firstTownStart = s.indexOf(") ");
        String s2 = s1.substring(firstTownStart + 2);

        // town from
        int firstTownEnd = s2.indexOf("\n");
        String townFrom = s2.substring(0, firstTownEnd);


        // Skips past the next ") " to reach the arrival town, "Beta". Removing "Beta\n" leaves the
        // two time lines.
        s2 = s2.substring(s2.indexOf(") ") + 2);

        // town to
        firstTownEnd = s2.indexOf("\n");
        String townto = s2.substring(0, firstTownEnd);
        s1 = s2.replace(townto + "\n", "");

        //date time
        int timeDepartPosition = s1.indexOf("\n");
        // Each time line must end with a newline. A missing one makes indexOf return -1, so
        // substring throws, and checkUserQRcode reports the ticket as unparsable.
        String timeDepart = s1.substring(0, timeDepartPosition);
        s1 = s1.replace(timeDepart + "\n", "");
        //date arrive
        int timeArrivePosition = s1.indexOf("\n");
        String timeArrive = s1.substring(0, timeArrivePosition);


        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);

        // The pattern has no year, so parsing gives the year 1970. The current year is then set,
        // and the result is stored as seconds since the epoch; for example "05.03 10:15" becomes 5
        // March 10:15 this year in the default time zone.
        SimpleDateFormat	sdf = new SimpleDateFormat("dd.MM HH:mm", Locale.ENGLISH);
        cal.setTime(sdf.parse(timeDepart));
        cal.set (Calendar.YEAR, year);

        long timeDepartLong = cal.getTimeInMillis() / 1000;

        cal.setTime(sdf.parse(timeArrive));
        cal.set (Calendar.YEAR, year);

        long timeArriveLong = cal.getTimeInMillis() / 1000;

        Transport transport = new Transport();
        transport.setCityFrom(townFrom);
        transport.setCityTo(townto);
        transport.setArriveTime(timeArriveLong);
        transport.setDepartTime(timeDepartLong);
        transport.setFullNumber(trainNumber);

        return transport;
    }


    private void checkinOnTrain(final Transport transport) {

        // The check-in is stored through the ORMLite helper for this context.
        DatabaseHelper databaseHelper = OpenHelperManager.getHelper(this, DatabaseHelper.class);

        final CheckinService checkinService = new CheckinService(CameraActivity.this,
                databaseHelper, null);

        checkinService.checkin(transport, transport.getCityFrom(), transport.getCityTo());

    }


    /**
     * search transport by number
     *
     * @param transport
     */
    private void searchCheckinTrain(final Transport transport) {

        Intent intent = new Intent(this,
                TransportSearchResultsActivity.class);
        // The number is passed as given; the place codes are NO_VALUE, so the search uses the town
        // names instead.
        intent.putExtra("train.number.date",
                transport.getFullNumber());
        intent.putExtra("train.qrcode", true);
        intent.putExtra("extra.from.place", transport.getCityFrom());
        intent.putExtra("extra.to.place", transport.getCityTo());


        // Times are kept in seconds on Transport, so they are multiplied by 1000 to give the
        // milliseconds this screen expects.
        intent.putExtra("extra.start.date", transport.getDepartTime() * 1000);
        intent.putExtra("extra.end.date", transport.getArriveTime() * 1000);
        intent.putExtra("extra.from.code.place", NO_VALUE);
        intent.putExtra("extra.to.code.place", NO_VALUE);

        this.startActivity(intent);
        this.finish();
    }


}
