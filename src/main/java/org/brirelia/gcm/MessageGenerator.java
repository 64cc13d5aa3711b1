/*
 * Turns an incoming push's numeric code and its string extras into a pair: the Intent to launch
 * when the notification is tapped, and the notification text. Most codes only build an intent and
 * format a localized string resource with bundle values. Some also act at once: codes 10 and 37
 * broadcast the chat message inside the app, 31 and 32 store or update meetings, 33 and 35 set the
 * open event on the shared event proxy, and 36 updates meeting GPS status and notifies observers.
 * The two private helpers turn the numeric status and type fields of code 34 into display text,
 * and decode hands values back as they came.
 */
package org.brirelia.gcm;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.brirelia.BaseApplication;
import org.brirelia.R;
import org.brirelia.activities.chat.ChatGroupActivity;
import org.brirelia.activities.chat.CompanyChatActivity;
import org.brirelia.activities.chat.PersonalChatActivity;
import org.brirelia.activities.chat.PrivateActivity;
import org.brirelia.activities.event.fragment.EventDetailsActivity;
import org.brirelia.activities.event.fragment.entity.Event;
import org.brirelia.activities.meeting.MeetingDAO;
import org.brirelia.activities.meeting.MeetingEnum;
import org.brirelia.activities.meeting.MeetingProxy;
import org.brirelia.activities.meeting.MeetingVO;
import org.brirelia.activities.profile.fragment.ProfileFragmentActivity;
import org.brirelia.activities.train.InfoActivity;
import org.brirelia.base.activities.MainActivity;
import org.brirelia.event.EventProxy;
import org.brirelia.model.Model;
import org.brirelia.utils.L;

public class MessageGenerator {
    /**
     * Set as the intent action for both code 31 and code 32.
     */
    public static final String MESSAGE_INVAITE = "message_invaite";
  public static final String FRIENDS_CHEKIN = "friends_chekin";

    // Builds the intent to open and the notification text for a push code; null for unknown codes.
    public static
    Pair<Intent, String> generatePush(Context context, int code, Bundle bundle) {
        L.d("code: " + code);
        // Both start null. Code 36 assigns neither, so it returns a pair holding two nulls.
        Intent intent = null;
        String message = null;
        switch (code) {
            // 10 Chat message
            case 10:
                // The tap opens the group chat screen, while the broadcast built below delivers
                // the message right away to any receiver registered for that action.
                intent = new Intent(context, ChatGroupActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                String uName = bundle.getString("username");
                Intent tmpIntent = new Intent(PersonalChatActivity.ACTION_CHAT_MESSAGE);

                tmpIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Limits delivery of the broadcast to components inside this app's own package.
                tmpIntent.setPackage(context.getPackageName());

                // Bundle.getLong yields 0 when the key is missing or holds a value that is not a
                // long.
                tmpIntent.putExtra("group_id", bundle.getLong("group_id"));
                tmpIntent.putExtra("image", bundle.getString("image"));
                tmpIntent.putExtra("username", uName);
                tmpIntent.putExtra("message", bundle.getString("message"));
                message = String.format(context.getString(R.string.push_msg_code_10), uName);
                // The broadcast is sent during generation, so receivers get it even if the caller
                // never shows the returned notification.
                context.sendBroadcast(tmpIntent);
                break;
            case 11:
                intent = new Intent(context, InfoActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("key_date_key", bundle.getString("date"));
                // The train number is read from "train_numer". Case 11 reads stations from
                // "depart_station" and "arrive_station", while cases 16 and 20 to 23 read the
                // "train_"-prefixed keys.
                intent.putExtra("key_train_number", decode(bundle.getString("train_numer")));
                intent.putExtra("key_depart_station", decode(bundle.getString("depart_station")));
                intent.putExtra("key_arrive_station", decode(bundle.getString("arrive_station")));
                // Format arguments, in order: train number, first name, last name.
                message = String.format(context.getResources().getString(R.string.push_msg_code_11), decode(bundle.getString("train_numer")), decode(bundle.getString("first_name")), decode(bundle.getString("last_name")));
                break;
            case 12:
                intent = new Intent(context, EventDetailsActivity.class);
                EventProxy eventProxy = (EventProxy) Model.instance().getProxy(
                            "event.proxy");
                // Parses the event_id text into EVENT_ID_TAG inside the incoming bundle, for
                // example "57" becomes 57L. The whole bundle is then copied as extras, so every
                // push field also reaches the activity. A missing or non-numeric id throws.
                bundle.putLong("EVENT_ID_TAG",Long.valueOf(bundle.getString("event_id")));

                intent.putExtras(bundle);
                message = String.format(context.getResources().getString(R.string.push_msg_code_12), decode(bundle.getString("event_name")), decode(bundle.getString("first_name")), decode(bundle.getString("last_name")));
                break;
            case 13:
                intent = new Intent(context, org.brirelia.activities.taxi.InfoActivity.class);
                // taxi_group_id must be integer text, for example "305" gives order_number 305.
                intent.putExtra("order_number", Integer.valueOf(bundle.getString("taxi_group_id")));
                message = String.format(context.getResources().getString(R.string.push_msg_code_13), decode(bundle.getString("first_name")), decode(bundle.getString("last_name")));
                break;
            case 14:
                intent = new Intent(context, PrivateActivity.class);
                // Codes 14 and 15 build the same intent and differ only in the message resource.
                intent.putExtra("key_chat_private_with", bundle.getString("user_id"));
                message = String.format(context.getResources().getString(R.string.push_msg_code_14), decode(bundle.getString("first_name")), decode(bundle.getString("last_name")));
                break;
            case 15:
                intent = new Intent(context, PrivateActivity.class);
                intent.putExtra("key_chat_private_with", bundle.getString("user_id"));
                message = String.format(context.getResources().getString(R.string.push_msg_code_15), decode(bundle.getString("first_name")), decode(bundle.getString("last_name")));
                break;
            case 16:
                intent = new Intent(context, InfoActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("key_date_key", bundle.getString("date"));
                intent.putExtra("key_train_number", decode(bundle.getString("train_numer")));
                intent.putExtra("key_depart_station", decode(bundle.getString("train_depart_station")));
                intent.putExtra("key_arrive_station", decode(bundle.getString("train_arrive_station")));
                message = String.format(context.getResources().getString(R.string.push_msg_code_16), decode(bundle.getString("train_numer")), decode(bundle.getString("train_depart_station")), decode(bundle.getString("train_arrive_station")));

                break;
            case 17:
                // Codes 17, 26, 27 and 29 open the main screen with fixed text and read nothing
                // from the bundle.
                intent = new Intent(context, org.brirelia.base.activities.MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                message = context.getResources().getString(R.string.push_msg_code_17);
                break;
            case 18:
                intent = new Intent(context, org.brirelia.base.activities.MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                // Fills the message with the taxi car and the taxi location.
                message = String.format(context.getResources().getString(R.string.push_msg_code_18), decode(bundle.getString("taxi_car")), decode(bundle.getString("taxi_location")));
                break;
            case 19:
                intent = new Intent(context, org.brirelia.activities.taxi.InfoActivity.class);
                // Same target and order number as code 13, but the text uses the taxi district and
                // city.
                intent.putExtra("order_number", Integer.valueOf(bundle.getString("taxi_group_id")));
                message = String.format(context.getResources().getString(R.string.push_msg_code_19), decode(bundle.getString("taxi_district")), decode(bundle.getString("taxi_city")));
                break;
            case 20:
                intent = new Intent(context, InfoActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("key_date_key", bundle.getString("date"));
                intent.putExtra("key_train_number", decode(bundle.getString("train_numer")));
                intent.putExtra("key_depart_station", decode(bundle.getString("train_depart_station")));
                intent.putExtra("key_arrive_station", decode(bundle.getString("train_arrive_station")));
                message = String.format(context.getResources().getString(R.string.push_msg_code_20), decode(bundle.getString("train_numer")), decode(bundle.getString("train_depart_station")), decode(bundle.getString("train_arrive_station")));
                break;
            case 21:
                intent = new Intent(context, InfoActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("key_date_key", bundle.getString("date"));
                intent.putExtra("key_train_number", decode(bundle.getString("train_numer")));
                intent.putExtra("key_depart_station", decode(bundle.getString("train_depart_station")));
                intent.putExtra("key_arrive_station", decode(bundle.getString("train_arrive_station")));
                message = String.format(context.getResources().getString(R.string.push_msg_code_21), decode(bundle.getString("train_numer")), decode(bundle.getString("train_depart_station")), decode(bundle.getString("train_arrive_station")));
                break;
            case 22:
                intent = new Intent(context, InfoActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("key_date_key", bundle.getString("date"));
                intent.putExtra("key_train_number", decode(bundle.getString("train_numer")));
                intent.putExtra("key_depart_station", decode(bundle.getString("train_depart_station")));
                intent.putExtra("key_arrive_station", decode(bundle.getString("train_arrive_station")));
                // Five format arguments: sender first and last name, then train number, departure
                // station and arrival station.
                message = String.format(context.getResources().getString(R.string.push_msg_code_22), decode(bundle.getString("first_name")), decode(bundle.getString("last_name")), decode(bundle.getString("train_numer")), decode(bundle.getString("train_depart_station")), decode(bundle.getString("train_arrive_station")));
                break;
            case 23:
                // Carries the same train extras as codes 20 to 22, but targets MainActivity
                // instead of the train InfoActivity.
                intent = new Intent(context, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("key_date_key", bundle.getString("date"));
                intent.putExtra("key_train_number", decode(bundle.getString("train_numer")));
                intent.putExtra("key_depart_station", decode(bundle.getString("train_depart_station")));
                intent.putExtra("key_arrive_station", decode(bundle.getString("train_arrive_station")));
                message = String.format(context.getResources().getString(R.string.push_msg_code_23), decode(bundle.getString("train_numer")), decode(bundle.getString("train_depart_station")), decode(bundle.getString("train_arrive_station")));
                break;
            case 24:
                intent = new Intent(context, org.brirelia.activities.event.InfoActivity.class);
                // The event id stays as text here, unlike codes 12 and 33, which parse it to a
                // long.
                intent.putExtra("event_id", bundle.getString("event_id"));
                message = String.format(context.getResources().getString(R.string.push_msg_code_24), decode(bundle.getString("event_name")));
                break;
            case 25:
                // A view intent for the pushed link. The browsable category limits resolution to
                // activities that accept links opened from a browser. Code 28 builds the same
                // intent with fixed text.
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(bundle.getString("link")));
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                message = String.format(context.getResources().getString(R.string.push_msg_code_25), decode(bundle.getString("action_name")));
                break;
            case 26:
                intent = new Intent(context, org.brirelia.base.activities.MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                message = context.getResources().getString(R.string.push_msg_code_26);
                break;
            case 27:
                intent = new Intent(context, org.brirelia.base.activities.MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                message = context.getResources().getString(R.string.push_msg_code_27);
                break;
            case 28:
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(bundle.getString("link")));
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                message = context.getResources().getString(R.string.push_msg_code_28);
                break;
            case 29:
                intent = new Intent(context, org.brirelia.base.activities.MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                message = context.getResources().getString(R.string.push_msg_code_29);
                break;

            //31 Meeting invite
            case 31:
                intent = new Intent(context, org.brirelia.base.activities.MainActivity.class);
                // Marks the intent with the invite action that code 32 also uses.
                intent.setAction(MESSAGE_INVAITE);
                String mUserId = decode(bundle.getString("user_id"));
                String mFirstName = decode(bundle.getString("first_name"));
                String mLastName = decode(bundle.getString("last_name"));
                String mUserAvatarUrl = bundle.getString("avatar_url");
                String mCompanyName = bundle.getString("company");
                String mPosition = bundle.getString("position");
                String mWhere = bundle.getString("where");
                String mRequestId = bundle.getString("request_id");
                String mPhone = bundle.getString("phone");
                String mMessage = bundle.getString("msg");
                String mStartDateTime = bundle.getString("timeStart");

                MeetingVO meeting = new MeetingVO();
                // user_id and request_id must be integer text and timeStart long text. Otherwise
                // NumberFormatException is thrown before anything is saved.
                meeting.setUserId(Integer.parseInt(mUserId));
                meeting.setFirstName(mFirstName);
                meeting.setLastName(mLastName);
                meeting.setUserAvatarUrl(mUserAvatarUrl);
                meeting.setCompanyName(mCompanyName);
                meeting.setPosition(mPosition);
                meeting.setWhere(mWhere);
                meeting.setRequestId(Integer.parseInt(mRequestId));
                meeting.setPhone(mPhone);
                meeting.setMessage(mMessage);
                meeting.setStartDate(Long.parseLong(mStartDateTime));
                // Stored IN_PROGRESS with owner false. Case 36 later reads this owner flag to
                // choose which GPS status to update.
                meeting.setStatus(MeetingEnum.IN_PROGRESS);
                meeting.setOwner(false);

                L.e(meeting.toString());

                final MeetingDAO dao = new MeetingDAO();
                // Saved before the pair is returned, so the meeting record exists whether or not
                // the notification is tapped.
                dao.saveOrUpdateSafe(meeting);

                // With CLEAR_TOP plus SINGLE_TOP, an existing MainActivity on top receives the
                // intent through onNewIntent instead of being recreated.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // Extras carry the original strings, not the parsed numbers. Here "request_id"
                // holds a String, while code 32 puts an int under the same key.
                intent.putExtra("key_user_id", mUserId);
                intent.putExtra("key_first_name", mFirstName);
                intent.putExtra("key_last_name", mLastName);
                intent.putExtra("key_avatar_url", mUserAvatarUrl);
                intent.putExtra("key_company", mCompanyName);
                intent.putExtra("key_position", mPosition);
                intent.putExtra("key_where", mWhere);
                intent.putExtra("request_id", mRequestId);
                intent.putExtra("phone", mPhone);
                intent.putExtra("key_msg", mMessage);
                intent.putExtra("key_timeStart", mStartDateTime);
                message = String.format(context.getResources().getString(R.string.push_msg_code_31), mFirstName, mLastName);
                break;

            //32 status request
            case 32:
                L.d("response 32");
                String title;

                // "response" must be integer text. It is parsed before the comparison below, so a
                // non-numeric value throws here.
                int sts = Integer.parseInt(bundle.getString("response"));
                int requestId = Integer.parseInt(bundle.getString("request_id"));
                // Only the exact text "1" selects push_msg_code_32_1. Any other number, such as
                // "0" or "2", selects push_msg_code_32_2.
                if (bundle.getString("response").equals("1")) {
                    title = context.getResources().getString(R.string.push_msg_code_32_1);
                } else {
                    title = context.getResources().getString(R.string.push_msg_code_32_2);
                }
                // The formatted text serves both as the notification message and as the key_title
                // extra.
                message = String.format(title, decode(bundle.getString("first_name")), decode(bundle.getString("last_name")));

                L.d(title);
                L.d(message);

                intent = new Intent(context, org.brirelia.base.activities.MainActivity.class);
                intent.setAction(MESSAGE_INVAITE);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("key_title", message);
                intent.putExtra("key_meeting_status", sts);
                intent.putExtra("request_id", requestId);

                L.d("status: " + sts);

                MeetingProxy meetingProxy = (MeetingProxy) Model.instance().getProxy("meeting.proxy");
                // Example: response "1" with request_id "42" calls updateMeetingStatus(42, 1) on
                // the shared meeting proxy, during generation.
                meetingProxy.updateMeetingStatus(requestId, sts);
                break;
            case 33:
                // Like code 12, this copies the bundle with EVENT_ID_TAG added, and it also hands
                // an id-only Event to the event proxy.
                intent = new Intent(context, EventDetailsActivity.class);

                EventProxy eventMyProxy = (EventProxy) Model.instance().getProxy("event.proxy");

                if (bundle.containsKey("event_name"))
                    intent.putExtra("event_name", bundle.getString("event_name"));

                Event eventM = new Event();
                eventM.setEventId(Long.valueOf(bundle.getString("event_id")));

                // The notification text is the pushed "message" value as it came, with no string
                // resource.
                message = bundle.getString("message");

                eventMyProxy.setOpenEvent(eventM);

                bundle.putLong("EVENT_ID_TAG",Long.valueOf(bundle.getString("event_id")));
                intent.putExtras(bundle);
                break;
            case 34:
                L.d("response 34");

                // Has no component or action, only extras, so the caller decides where it goes.
                intent = new Intent();
                intent.putExtra("address", bundle.getString("address"));

                // Bundle.get returns the stored object as is. The passenger-status branch runs
                // only when a JSONObject is stored under this key.
                JSONObject o = (JSONObject) bundle.get("taxi_push_passenger_status");
                if (o != null) {

                    try {
                        // org.json throws JSONException when "chatUser" is absent. The outer catch
                        // logs it and leaves the message null.
                        JSONObject chatUser = o.getJSONObject("chatUser");
                        if (chatUser != null) {
                            try {
                                String status = o.getString("status");
                                if (status != null) {
                                    // "0" maps to the user_leave text, "1" to user_join, and any
                                    // other number to an empty string.
                                    status = handlePushCodeStatus(Integer.parseInt(status));
                                }

                                // Joined with single spaces, for example first "Ann", last "Lee",
                                // status "1" gives "Ann Lee " followed by the user_join text. A
                                // missing name key throws, and the inner catch leaves the message
                                // null.
                                message = StringUtils.join(new String[]{chatUser.getString("first_name"), chatUser.getString("last_name"), status}, " ");
                            } catch (JSONException e) {
                                Log.e(MessageGenerator.class.getSimpleName(), "o.getJSONObject(chatUser) error");
                            }
                        }

                    } catch (JSONException e) {
                        Log.e(MessageGenerator.class.getSimpleName(), e.toString());
                    }
                } else {
                    // When present, ride_id is parsed to a long, for example "812" gives 812L.
                    String rideId = bundle.getString("ride_id");
                    if (rideId != null) {
                        // GCM delivers every value as text.
                        intent.putExtra("ride_id", Long.parseLong(rideId));
                    }
                    intent.putExtra("car_identifier", bundle.getString("car_identifier"));
                    // In the ride branch the pickup address doubles as the notification text.
                    message = bundle.getString("address");
                }


                String type = bundle.getString("type");

                if (type != null) {
                    // The extra holds display text, not the number: "2" gives the
                    // taxi_status_cancel string, and "1" or any other value gives an empty string.
                    type = handlePushCodeType(Integer.parseInt(type));
                    intent.putExtra("type", type);
                }
                break;
            case 35:
                L.d("response 35");
                intent = new Intent(context, EventDetailsActivity.class);

                EventProxy eventProxy1 = (EventProxy) Model.instance().getProxy("event.proxy");

                if (bundle.containsKey("event_name"))
                    intent.putExtra("event_name", bundle.getString("event_name"));

                Event eve = new Event();
                String eventId = bundle.getString("event_id");
                // With no event_id the whole method returns null, as for an unknown code, before
                // any event is set.
                if (eventId == null) {
                    return null;
                }
                eve.setEventId(Long.valueOf(eventId));
                // The event handed to the proxy is minimal: the id, one person, and the "my" flag
                // set. Unlike code 33, the intent gets no bundle extras beyond event_name.
                eve.setTotalPeople(1);
                eve.setMy(true);
                message = context.getResources().getString(R.string.push_msg_code_35);

                eventProxy1.setOpenEvent(eve);
                break;
            //36 User gps
            case 36:
                L.d("response 36");
                // The only case that checks for a null bundle. With null it does nothing and
                // returns a pair of nulls.
                if (bundle != null) {
                    String geo;
                    String req;

                    req = bundle.getString("request_id");
                    // Bundle.getString returns null when the stored value is not a String, so an
                    // int-typed geo or request_id is read by the getInt fallbacks below, which
                    // give 0 when the key is absent.
                    geo = bundle.getString("geo");

                    int state;
                    int requestIdGeo;

                    if (geo != null) {
                        state = Integer.valueOf(geo);
                    } else {
                        state = bundle.getInt("geo");
                    }

                    if (req != null) {
                        requestIdGeo = Integer.valueOf(req);
                    } else {
                        requestIdGeo = bundle.getInt("request_id");
                    }

                    MeetingProxy proxy = (MeetingProxy) Model.instance().getProxy("meeting.proxy");
                    final MeetingDAO meetingDAO = new MeetingDAO();

                    // The lookup uses the raw request_id text, which is null when the id arrived
                    // as an int.
                    List<MeetingVO> meetings = meetingDAO.getMeetingById(req);
                    MeetingVO meetingVO = null;
                    // When several rows match, the first is used.
                    if(meetings != null && meetings.size() != 0){
                        meetingVO = meetings.get(0);
                    }

                    // Example: geo "1", request_id "42", stored meeting with owner false gives
                    // updateMeetingOwnerGpsStatus(42, 1). An owned meeting updates the invited
                    // status instead, and no stored meeting updates neither.
                    if (meetingVO != null && !meetingVO.isOwner()) {
                        proxy.updateMeetingOwnerGpsStatus(requestIdGeo, state);

                    } else {
                        if (meetingVO != null) {
                            proxy.updateMeetingInvitedStatus(requestIdGeo, state);
                        }
                    }
                    BaseApplication app = (BaseApplication) context.getApplicationContext();
                    // The observable value and the GPS-change broadcast run on every
                    // non-null-bundle path, even when no meeting was found.
                    app.getObservable().setValue(1009);
                    context.sendBroadcast(new Intent(GCMContract.ACTION_MEETING_GPS_CHANGE));
                    Log.d("MEETING_GPS_CHANGE", "requestId : " + req + "geo" + geo);
                }
                break;
            // 37 Company chat message
            case 37:
                // Mirrors code 10, using the company chat action and push_msg_code_37 text.
                intent = new Intent(context, CompanyChatActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                String uName1 = bundle.getString("username");
                String companyId = bundle.getString("company_id");
                Intent tmpIntent1 = new Intent(CompanyChatActivity.ACTION_COMPANY_CHAT_MESSAGE);

                tmpIntent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                tmpIntent1.setPackage(context.getPackageName());

                tmpIntent1.putExtra("group_id", bundle.getLong("group_id"));
                tmpIntent1.putExtra("image", bundle.getString("image"));
                tmpIntent1.putExtra("username", uName1);
                tmpIntent1.putExtra("message", bundle.getString("message"));
                message = String.format(context.getString(R.string.push_msg_code_37), uName1);
                context.sendBroadcast(tmpIntent1);
                break;
            case 39:
                intent = new Intent(context, ChatGroupActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // company_id passes through as text, and the username is passed through decode.
                intent.putExtra("company_id", bundle.getString("company_id"));
                intent.putExtra("username",decode(bundle.getString("username")));
                message = String.format(context.getResources().getString(R.string.push_msg_code_39), decode(bundle.getString("username")));
                break;
            case 40:
                intent = new Intent(context, ProfileFragmentActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("company_id", bundle.getString("company_id"));
                intent.putExtra("username", decode(bundle.getString("username")));
                // key_profile_id carries the user_id as text, not as a number.
                intent.putExtra("key_profile_id",decode(bundle.getString("user_id")));
                message = String.format(context.getResources().getString(R.string.push_msg_code_40), decode(bundle.getString("username")));
                break;

            default:
                // Any code not listed, such as 30 or 38, ends here.
                return null;
        }
        return new Pair<Intent, String>(intent, message);
    }

    /**
     * Maps the code 34 "type" number to display text. Only 2 yields non-empty text.
     */
    private static String handlePushCodeType(int type) {
        String typeStr = "";
        switch (type) {
            case 1:
                typeStr = "";
                break;
            case 2:
                // Reads resources through the static BaseApplication.context, since this helper
                // gets no Context parameter. That field must already be set.
                typeStr = BaseApplication.context.getResources().getString(R.string.taxi_status_cancel);
                break;
            default:
                typeStr = "";
                break;
        }
        return typeStr;
    }

    /**
     * Maps the passenger status number from code 34 to join or leave text. Any other value gives
     * an empty string.
     */
    private static String handlePushCodeStatus(int status) {
        String statusStr;
        switch (status) {
            case 0:
                statusStr = BaseApplication.context.getResources().getString(R.string.user_leave);
                break;
            case 1:
                statusStr = BaseApplication.context.getResources().getString(R.string.user_join);
                break;
            default:
                statusStr = "";
                break;
        }
        return statusStr;
    }

    /**
     * Logs the value and returns it unchanged. Null passes straight through.
     */
    public static String decode(String val) {
        L.d(val);
        return val;
    }
}
