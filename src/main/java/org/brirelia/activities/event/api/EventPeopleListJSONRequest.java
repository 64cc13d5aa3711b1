/*
 * Builds GET requests for an event's people list as a JSONArray in three forms: the whole list, a
 * page with limit and offset, and a page narrowed by a filter type. The filtered form maps a type
 * code to one query flag by comparing it with CheckInPeopleResponse.USERS ordinals. Every send
 * carries the stored user token.
 */
package org.brirelia.activities.event.api;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonArrayRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.brirelia.UserPreferences;

public class EventPeopleListJSONRequest extends JsonArrayRequest {

    /**
     * Public default page size. The constructors here do not apply it; callers pass limit
     * themselves.
     */
    public static final int DEFAULT_PEOPLE_LIMIT = 100;

	public EventPeopleListJSONRequest(long eventId, Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
        super("https://api2.eventhub.example/api/v3/events/"+eventId+"/people", listener, errorListener);
    }

    /**
     * The paged form always sends maybe=2, the same flag makeUrl uses for unmatched types. shift
     * becomes the offset.
     */
    public EventPeopleListJSONRequest(long eventId, int shift, int limit, Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
        super("https://api2.eventhub.example/api/v3/events/"+eventId+"/people/?maybe=2&limit=" + limit + "&offset=" + shift, listener, errorListener);
        Log.v("loadUserList", "https://api2.eventhub.example/api/v3/events/"+eventId+"/people/?maybe=2&limit=" + limit + "&offset=" + shift);
    }

    public EventPeopleListJSONRequest(long eventId, int type, int shift, int limit,
                                      Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
        super(makeUrl(eventId, type, shift, limit), listener, errorListener);
    }

    /**
     * Example: type 1 (FRIEDS), shift 20 and limit 100 give
     * ".../people/?only_friends=1&limit=100&offset=20". Type 0 (ALL), or any code outside 1 to 3,
     * falls through to maybe=2.
     */
    private static String makeUrl(long eventId, int type, int shift, int limit) {
        StringBuilder sb = new StringBuilder("https://api2.eventhub.example/api/v3/events/" + eventId + "/people/?");

        if(type == CheckInPeopleResponse.USERS.FRIEDS.ordinal()){
            sb.append("only_friends=1");
        } else if(type == CheckInPeopleResponse.USERS.FROM_REGION.ordinal()){
            sb.append("filter_from=1");
        } else if(type == CheckInPeopleResponse.USERS.FAVORITE.ordinal()){
            sb.append("only_favorite=1");
        } else {
            sb.append("maybe=2");
        }
        sb.append("&limit=").append(limit).append("&offset=").append(shift);

        Log.e(EventPeopleListJSONRequest.class.getSimpleName(), sb.toString());
        return sb.toString();
    }

    @Override
    public int getMethod(){
        return Method.GET;
    }


    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("USER-AUTH", UserPreferences.getToken());
        return headers;
    }
}
