/*
 * Turns a JSON schedule payload into an EventDay. parse reads the "updates" array and builds one
 * ScheduleEvent per element through parseEvent, stamping each with the day and event ids given to
 * the constructor. It then stores the list, passed through EventUtils.sortEventsByThreads, in the
 * EventDay created at construction. getResult returns that same EventDay whether or not parse ran.
 * If parse never ran, or the content was null, empty, JSON null or not an object, this class never
 * sets its event list.
 */
package org.brirelia.schedule.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.brirelia.activities.event.entity.Speaker;
import org.brirelia.schedule.EventDay;
import org.brirelia.schedule.EventUtils;
import org.brirelia.utils.GsonUtils;
import org.brirelia.utils.L;

public class EventsScheduleParser {

    private String content;
    /**
     * Created once in the constructor and only filled by parse, so a second parse call replaces
     * the list set by the first.
     */
    private EventDay eventDay;
    private long dayId;
    private long eventId;

    public EventsScheduleParser(String content, long dayId, long eventId) {
        this.content = content;
        eventDay = new EventDay();
        this.dayId = dayId;
        this.eventId = eventId;
    }

    public void parse() {
        // Returning here leaves eventDay without an event list; getResult still returns the
        // EventDay, not null.
        if (content == null || content.equals("")) {
            return;
        }
        L.e("content : " + content);
        JsonParser parser = new JsonParser();
        // Gson's JsonParser.parse throws JsonSyntaxException on malformed text, and it is not
        // caught here, so it reaches the caller of parse.
        JsonElement baseElement = parser.parse(content);
        if (baseElement.isJsonNull()) {
            return;
        }
        if (baseElement.isJsonObject()) {
            List<ScheduleEvent> listEvents = new ArrayList<>();
            JsonObject baseObject = baseElement.getAsJsonObject();
            // The payload must carry an "updates" array; an empty array still ends with an empty
            // sorted list being set on eventDay.
            JsonArray arrUpdates = baseObject.getAsJsonArray("updates");

            int size = arrUpdates.size();
            for (int i = 0; i < size; i++) {
                JsonObject eventObj = arrUpdates.get(i).getAsJsonObject();

                ScheduleEvent event = parseEvent(eventObj);

                listEvents.add(event);
            }
            // The stored order is whatever EventUtils.sortEventsByThreads returns, not the order
            // of the "updates" array.
            eventDay.setListEvents(EventUtils.sortEventsByThreads(listEvents));
        }
    }

    /**
     * Fields read with get(...).getAsX() must be present and non-null in the JSON; only video_url
     * and presentation_url go through getString and fall back to "". dayId and eventId come from
     * the constructor, not from the element.
     */
    private ScheduleEvent parseEvent(JsonObject eventObj) {
        ScheduleEvent event = new ScheduleEvent();
        event.setAddress(eventObj.get(ScheduleEvent.API.ADDRESS).getAsString());
        event.setDayId(dayId);
        event.setDescription(eventObj.get(ScheduleEvent.API.DESCRIPTION).getAsString());
        event.setEndDate(eventObj.get(ScheduleEvent.API.END_DATE).getAsLong());
        event.setEventId(eventId);
        event.setId(eventObj.get(ScheduleEvent.API.ID).getAsLong());
        event.setStartDate(eventObj.get(ScheduleEvent.API.START_DATE).getAsLong());
        String thread = eventObj.get(ScheduleEvent.API.THREAD).getAsString();
        event.setThread(thread);
        event.setTitle(eventObj.get(ScheduleEvent.API.TITLE).getAsString());
        event.setType(eventObj.get(ScheduleEvent.API.TYPE).getAsString());
        event.setVideoUrl(getString(eventObj, "video_url"));
        event.setPresentationUrl(getString(eventObj, "presentation_url"));
        event.setFavorite(eventObj.get(ScheduleEvent.API.FAVORITE).getAsInt());

        // A missing "speakers" key gives an empty mutable list rather than null, so later code can
        // iterate the speakers without a null check.
        event.setListSpeakers(eventObj.get("speakers") == null
                ? new ArrayList<Speaker>() : getSpeakers(eventObj.get("speakers").getAsJsonArray()));
        return event;
    }

    private List<Speaker> getSpeakers(JsonArray arrSpeakers) {
        // The anonymous TypeToken subclass captures the generic type List<Speaker>, so Gson builds
        // Speaker objects instead of untyped maps.
        Type listType = new TypeToken<List<Speaker>>(){}.getType();
        return GsonUtils.getGson().fromJson(arrSpeakers.toString(), listType);
    }

    /**
     * Returns "" when the key is missing or the value is JSON null.
     */
    private String getString(JsonObject obj, String tag) {
        // A null or JSON-null object also yields "", so callers never get null from this helper.
        if (obj == null || obj.isJsonNull()) {
            return "";
        }
        JsonElement value = obj.get(tag);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    public EventDay getResult() {
        return eventDay;
    }
}
