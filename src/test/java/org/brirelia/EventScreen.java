package org.brirelia;

import android.content.Context;

import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.brirelia.activities.event.api.LocationsArraysRequest;
import org.brirelia.activities.event.api.PollsAnswersRequest;
import org.brirelia.activities.event.api.PollsRequest;
import org.brirelia.activities.event.api.SponsorsJSONRequest;
import org.brirelia.activities.event.entity.Poll;
import org.brirelia.activities.event.fragment.entity.Event;
import org.brirelia.activities.event.fragment.interfaces.SavePollAnswerRunnable;
import org.brirelia.activities.event.api.EventFullJSONRequest;
import org.brirelia.activities.event.utils.SaveLocationsRunnable;
import org.brirelia.activities.event.utils.SaveSponsorsRunnable;
import org.brirelia.core.VolleySuccessListener;
import org.brirelia.taxi.utility.util.RequestQueueUtil;
import org.brirelia.utils.EventProxyUtil;
import org.brirelia.utils.GsonUtils;
import org.json.JSONArray;
import org.robolectric.RuntimeEnvironment;

/**
 * For the tests of the screens the event screen's grid opens (schedule, speakers, sponsors,
 * locations, surveys, twitter wall, news): the state the event screen (AboutEventFragment) leaves
 * for them, reached with the app's own requests. The grid's Intents carry no event: the screens
 * read the open event from EventProxy, and sponsors, locations and polls from what the event
 * screen stored.
 */
public final class EventScreen {

    private EventScreen() {
    }

    /**
     * Olena (user 101, an owner of event 1001) signs in by e-mail, then the event is loaded
     * (EventFullJSONRequest) and put into EventProxy, as the event list's tap and the event screen
     * do.
     */
    public static Event open(long eventId) throws Exception {
        MainScreen.authenticate("olena.kovalenko@example.com", "spring-meetup");
        final Event[] loaded = new Event[1];
        RequestQueueUtil.addRequest(context(), new EventFullJSONRequest(eventId,
                new VolleySuccessListener<Event, org.json.JSONObject>() {
                    @Override
                    public void onResult(Event event) {
                        loaded[0] = event;
                    }
                }, null));
        AppStart.settle();
        EventProxyUtil.getEventProxy().setOpenEvent(loaded[0]);
        return loaded[0];
    }

    /**
     * Stores the open event's sponsors, locations and polls with their answers as the event
     * screen does on opening (AboutEventFragment.loadSponsors, loadLocations, loadPolls).
     */
    public static void loadGridContent() throws Exception {
        final Context context = context();
        final long eventId = EventProxyUtil.getEventProxy().getOpenEvent().getEventId();
        RequestQueueUtil.addRequest(context, new SponsorsJSONRequest(eventId, UserPreferences.getLanguage(),
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        new SaveSponsorsRunnable(context, response, eventId).run();
                    }
                }, null));
        RequestQueueUtil.addRequest(context, new LocationsArraysRequest(eventId,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        new SaveLocationsRunnable(context, response, eventId).run();
                    }
                }, null));
        final String id = String.valueOf(eventId);
        RequestQueueUtil.addRequest(context, new PollsRequest(id, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                List<Poll> polls = GsonUtils.getGson().fromJson(response.toString(),
                        new TypeToken<List<Poll>>() {
                        }.getType());
                for (final Poll poll : polls) {
                    poll.setEventId(id);
                    RequestQueueUtil.addRequest(context, new PollsAnswersRequest(0, id, String.valueOf(poll.getPollId()),
                            new Response.Listener<JSONArray>() {
                                @Override
                                public void onResponse(JSONArray answers) {
                                    new SavePollAnswerRunnable(context, poll, answers).run();
                                }
                            }, null));
                }
            }
        }, null));
        AppStart.settle();
    }

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }
}
