/*
 * Wraps every server call the app makes: each public method builds a request body map or a URL,
 * hands it to one of the six abstract transport methods at the bottom, and turns the returned text
 * into app objects with Gson's JsonParser or org.json. The session token is read from
 * UserPreferences on every call, and auth is the only method that writes back there, storing the
 * user id it receives. Results take three shapes: a Result holding the raw body and a
 * ResultReason, a parsed object or list that comes back null or empty on failure, or a boolean or
 * numeric id with sentinel values. Server times arrive in seconds, and many parsers turn them into
 * milliseconds by appending "000" to the text.
 */
package org.brirelia.web;

import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.internal.LazilyParsedNumber;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.brirelia.BaseApplication;
import org.brirelia.Checkin;
import org.brirelia.R;
import org.brirelia.TrainUtils;
import org.brirelia.UserPreferences;
import org.brirelia.Utils;
import org.brirelia.activities.event.fragment.entity.Event;
import org.brirelia.activities.logic.LoginType;
import org.brirelia.activities.meeting.MeetingEnum;
import org.brirelia.activities.meeting.MeetingVO;
import org.brirelia.activities.twitterwall.api.TwitterWallMessageVO;
import org.brirelia.activities.twitterwall.api.TwitterWallVO;
import org.brirelia.auth.SocialNetworksId;
import org.brirelia.domain.Passenger;
import org.brirelia.event.trip.TripItemType;
import org.brirelia.event.trip.TripItemVO;
import org.brirelia.event.trip.TripVO;
import org.brirelia.people.User;
import org.brirelia.profile.model.Profile;
import org.brirelia.schedule.EventDay;
import org.brirelia.schedule.api.EventsScheduleParser;
import org.brirelia.taxi.District;
import org.brirelia.taxi.TaxiGroup;
import org.brirelia.taxi.TaxiPeople;
import org.brirelia.tickets.Ticket;
import org.brirelia.tickets.Vehicle;
import org.brirelia.tickets.VehicleClass;
import org.brirelia.train.Train;
import org.brirelia.utils.JsonHelper;
import org.brirelia.utils.L;
import org.brirelia.web.params.RestUrls;
import org.brirelia.web.params.Result;
import org.brirelia.web.params.ResultReason;

/**
 * Subclasses supply the transport by implementing the abstract makeHttp* methods. This class keeps
 * no instance fields, so every call depends only on its arguments, the RestUrls paths and the
 * values UserPreferences holds when the call is made.
 */
public abstract class Requestable {
	
	
	/*
	 * Init api part.
	 */
	
	public Result<String> auth(String userSocialId, LoginType networkId, String socialToken) {
        // Logs in with a social network account. The secret is whatever TrainUtils.getMd5 returns
        // for the fixed salt string, then the social id, then the network key, joined in that
        // order; reordering the parts gives a different secret. No token is passed because the
        // user is not identified yet. The caller receives the raw body as the OK payload, and as a
        // side effect the user id in that body is stored in UserPreferences.
        String secret = TrainUtils.getMd5("SECRET_SALT_PLACEHOLDER"+userSocialId+networkId.getKey());            
		Map<String, Object> requestBody =  new HashMap<String, Object>();
		requestBody.put("soc_net", networkId.getKey());
		requestBody.put("soc_id", userSocialId);
		requestBody.put("soc_token", socialToken);
		requestBody.put("secret", secret);
		String responce = makeHttpPost(requestBody, RestUrls.AUTH,null);

        Result<String> result = null;
        if (responce!=null) {
            // ResponceParser classifies the raw text before any JSON parsing, so BAD_REQUEST and
            // EMPTY_RESULT replies never reach the parser. parseResponce runs a second time in the
            // else-if because its first result is not kept.
            if (ResponceParser.parseResponce(responce)==ResultReason.BAD_REQUEST) {
                result = new Result<String>(ResultReason.BAD_REQUEST, null);
            } else if (ResponceParser.parseResponce(responce)==ResultReason.EMPTY_RESULT) {
                result = new Result<String>(ResultReason.EMPTY_RESULT, null);
            } else {
                String body = responce;
                try {
                    // Parsing here only pulls out the user id. Any failure, for example a
                    // top-level JSON array that makes getAsJsonObject throw, turns the whole call
                    // into PARSING_ERROR, even though the body itself was received.
                    JsonParser parser = new JsonParser();
                    JsonElement tradeElement = parser.parse(responce);
                    if (!tradeElement.isJsonNull()) {
                        JsonObject obj = tradeElement.getAsJsonObject();
                        if (obj.has("id")) {
                            JsonElement temp = obj.get("id");
                            // A JSON null id is skipped. UserPreferences then keeps the user id it
                            // already held, and the call still reports OK with the body.
                            if(!temp.isJsonNull()){
                                String userId = obj.get("id").getAsString();
                                UserPreferences.setUserId(userId);
                            }
                        }
                    }
                    result = new Result<String>(ResultReason.OK, body);
                } catch (Exception e) {
                    e.printStackTrace();
                    result = new Result<String>(ResultReason.PARSING_ERROR, null);
                }
            }
        } else {
            // A null reply from makeHttpPost is the only case that yields IO_EXEPTION; an empty
            // string goes on to ResponceParser instead.
            result = new Result<String>(ResultReason.IO_EXEPTION, null);
        }

        return result;
	}
    	
    // регистрация через соц сети
    public Result<String> soc(String userSocialId, SocialNetworksId networkId, String socialToken, String token) {
	    // Links a social network account to the session identified by the caller's token. Unlike
	    // auth, it sends no secret and takes soc_net from SocialNetworksId.getRequestString. The
	    // body is never inspected: a null reply gives IO_EXEPTION, the two ResponceParser codes
	    // pass through unchanged, and anything else is OK with the raw text.
	    Map<String, Object> requestBody =  new HashMap<String, Object>();
	    requestBody.put("soc_net", networkId.getRequestString());
	    requestBody.put("soc_id", userSocialId);
	    requestBody.put("soc_token", socialToken);
	    String responce = makeHttpPost(requestBody, RestUrls.SOC, token);

	    Result<String> result = null;
	    if (responce!=null) {
	        if (ResponceParser.parseResponce(responce)==ResultReason.BAD_REQUEST) {
	            result = new Result<String>(ResultReason.BAD_REQUEST, null);
	        } else if (ResponceParser.parseResponce(responce)==ResultReason.EMPTY_RESULT) {
	            result = new Result<String>(ResultReason.EMPTY_RESULT, null);
	        } else {
	            String body = responce;
	            try {
	                result = new Result<String>(ResultReason.OK, body);
	            } catch (Exception e) {
	                e.printStackTrace();
	                result = new Result<String>(ResultReason.PARSING_ERROR, null);
	            }
	        }
	    } else {
	        result = new Result<String>(ResultReason.IO_EXEPTION, null);
	    }

	    return result;
   }    
    
	/**
	 * Starts from fallback values, so the map always holds both keys even when the request fails:
	 * name is "N/A" and avatar maps to null. The jid becomes a path segment between USER_INFO_1
	 * and a trailing slash. Text that is not valid JSON throws from JsonParser.parse, and nothing
	 * here catches it.
	 */
	public Map<String, String> userInfo(String jid, String token) {
		Map<String, String> result = new HashMap<String, String>();
		result.put("name", "N/A");
		result.put("avatar", null);
		
		String responce = makeHttpGet(RestUrls.USER_INFO_1+jid+"/", token);

		if (responce!=null) {							
			JsonParser parser = new JsonParser();
		    JsonElement tradeElement = parser.parse(responce);
		    if (!tradeElement.isJsonNull()) {
		        JsonObject obj = tradeElement.getAsJsonObject();		      
		        // Only keys present in the reply overwrite the fallbacks. A reply without name
		        // keeps "N/A".
		        if (obj.has("name")) {
		        	result.put("name", obj.get("name").getAsString());
		        }		
		        if (obj.has("avatar")) {
		        	result.put("avatar", obj.get("avatar").getAsString());
		        }
		     }			
		}
		return result;
	}
	
	/**
	 * Fetches the first page of the user's check-ins, starting at offset 0. The request and the
	 * parsed result are both written to the Android error log.
	 */
	public List<Checkin> getCheckinList(String token) {
		List<Checkin> result = new ArrayList<Checkin>();
		
		String responce = makeHttpGet(RestUrls.CHECK_IN+"?offset=0", token);

		Log.e(getClass().getName(), "response : " + responce);
		// A body is parsed only when its trimmed text starts with "[". An error object, an empty
		// body or a null reply therefore gives an empty list instead of a parsing exception.
		if (responce != null && responce.trim().startsWith("[")) {
			JsonArray checkins = new JsonParser().parse(responce).getAsJsonArray();
			for (int i = 0; i < checkins.size(); i++) {
				JsonObject obj = checkins.get(i).getAsJsonObject();
				Checkin checkin = new Checkin();
				// checkin_id, depart_time and arrive_time are read without a presence check, so
				// every element must carry all three as numbers. The two times are stored as sent,
				// without the "000" suffix other parsers add. The text fields go through text(),
				// which tolerates missing keys.
				checkin.setCheckinId(obj.get("checkin_id").getAsLong());
				checkin.setTrainNumber(text(obj, "full_number"));
				checkin.setTrainFrom(text(obj, "train_depart_station"));
				checkin.setTrainTo(text(obj, "train_arrive_station"));
				checkin.setDepartStation(text(obj, "depart_station"));
				checkin.setArriveStation(text(obj, "arrive_station"));
				checkin.setDepartTime(obj.get("depart_time").getAsLong());
				checkin.setArriveTime(obj.get("arrive_time").getAsLong());
				checkin.setTarget(text(obj, "target"));
				result.add(checkin);
			}
		}
		
		Log.e(getClass().getName(), "result : " + result);		
		return result;
	}
	

	/**
	 * Returns null both when the key is absent and when it holds JSON null, so callers need not
	 * tell the two apart. Any other primitive is converted with getAsString, which turns a number
	 * such as 42 into "42".
	 */
	private static String text(JsonObject obj, String key) {
		return obj.has(key) && !obj.get(key).isJsonNull() ? obj.get(key).getAsString() : null;
	}

	/**
	 * Returns an empty list for a null city and sends no request in that case. For any other city,
	 * the reply is an object whose keys are district ids and whose values are names, so
	 * {"7":"North"} gives a District with id "7" and name "North". One extra entry is always added
	 * at the end, even when the request or parsing fails.
	 */
	public List<District> getDistricts(String city) {
		List<District> result = new ArrayList<District>();
		if (city!=null) {
			Map<String, String> requestBody =  new HashMap<String, String>();
			requestBody.put("city", city);
		
			// This overload takes a map of String values and no token argument.
			String responce = makeHttpPost(requestBody, RestUrls.DISCTRICTS);
			if (responce!=null) {
				try {
					JSONObject json = new JSONObject(responce);
					Iterator<String> itr = json.keys();
					
					while (itr.hasNext()) {
						Object key = itr.next();
						District dt = new District();
						dt.setId(key.toString());
						dt.setName(json.get(key.toString()).toString());
						result.add(dt);
					}
				} catch (JSONException e) {
				    e.printStackTrace();
				}						
			}
			// The footer gets id "-" and the taxi_your_district string as its name. The string is
			// read through the static BaseApplication.context, which must be non-null whenever a
			// non-null city is passed.
			District footer = new District();
			footer.setId("-");
			footer.setName(BaseApplication.context.getResources().getString(R.string.taxi_your_district));
			result.add(footer);
		}
		return result;
	}
	
	/**
	 * Sends the user's name, avatar, email and push id, with platform fixed to "android". The
	 * result follows the same mapping as soc: IO_EXEPTION for a null reply, the two ResponceParser
	 * codes passed through, and otherwise OK with the raw body.
	 */
	public Result<String> userInfo(String firstName, String lastName, String pushId, String avatar, String email, String token) {
		Map<String, Object> requestBody =  new HashMap<String, Object>();
		requestBody.put("first_name", firstName);
		requestBody.put("last_name", lastName);
		requestBody.put("push_id", pushId);
		requestBody.put("platform", "android");
		requestBody.put("avatar", avatar);
		requestBody.put("email", email);
		String responce = makeHttpPost(requestBody, RestUrls.USER_INFO, token);

		Result<String> result = null;
		if (responce!=null) {
			if (ResponceParser.parseResponce(responce)==ResultReason.BAD_REQUEST) {
				result = new Result<String>(ResultReason.BAD_REQUEST, null);
			} else if (ResponceParser.parseResponce(responce)==ResultReason.EMPTY_RESULT) {
				result = new Result<String>(ResultReason.EMPTY_RESULT, null);
			} else {
			    String body = responce;
				try {
					result = new Result<String>(ResultReason.OK, body);
				} catch (Exception e) {
					e.printStackTrace();
					result = new Result<String>(ResultReason.PARSING_ERROR, null);
				}
			}
		} else {
			result = new Result<String>(ResultReason.IO_EXEPTION, null);
		}

		return result;
	}
	
	/**
	 * Pages through the passengers of one train on one date, using limit and offset. Only a
	 * non-empty reply that parses to a JSON array is read; any other reply gives an empty list,
	 * and text that is not JSON throws from JsonParser.
	 */
	public ArrayList<Passenger> getTrainUsers(String trainDate, String trainNumber, int limit, int offset) {
		ArrayList<Passenger> result = new ArrayList<Passenger>();
		Map<String, Object> requestBody = new HashMap<String, Object>();
		requestBody.put("full_number", trainNumber);
		requestBody.put("date", trainDate);
		requestBody.put("limit", limit);
		requestBody.put("offset", offset);
		// The token is read from UserPreferences at call time, so a token changed between two
		// calls is used from the next call on.
		String responce = makeHttpPost(requestBody, RestUrls.TRAIN_INFO_USERS, UserPreferences.getToken());
		if (responce!=null && !responce.equals("")) {			
			JsonParser parser = new JsonParser();
		    JsonElement tradeElement = parser.parse(responce);
		    if (!tradeElement.isJsonNull() && tradeElement.isJsonArray()) {
		    	JsonArray eventsJsonArray = tradeElement.getAsJsonArray();
		    	
		    	for (int i=0; i< eventsJsonArray.size(); i++){
		    		Passenger passenger = new Passenger();
		    		JsonObject obj = eventsJsonArray.get(i).getAsJsonObject();		      		        
		    		        
		        	if (obj.has("user_id")) {
		        		passenger.setUserId(obj.get("user_id").getAsString());
		        	}		
		        	// The display name is stored through setFirstName as "first last", and only
		        	// when both keys exist. If either one is missing, the name stays unset.
		        	if (obj.has("first_name") && obj.has("last_name")) {
		        		passenger.setFirstName(obj.get("first_name").getAsString()+ " " + obj.get("last_name").getAsString());
					}
		        	if (obj.has("avatar_url")) {
		        		passenger.setAvatar(obj.get("avatar_url").getAsString());
		        	}
		        	// target holds the passenger's event: its id, its name and a date in seconds.
		        	// The date becomes milliseconds by appending "000" to the text, so 1400000000
		        	// becomes 1400000000000.
		        	if (obj.has("target")) {
		        		JsonObject _target = obj.get("target").getAsJsonObject();
		        		if (_target.has("id") && !_target.get("id").isJsonNull()) {
			        		passenger.setEventId(_target.get("id").getAsInt());
			        	}
		        		if (_target.has("name")) {
			        		passenger.setEventName(_target.get("name").getAsString());
			        	}
		        		if (_target.has("date") && !_target.get("date").isJsonNull()) {
		        			String eventTime = _target.get("date").getAsString()+"000";
		        			passenger.setEventTime(Long.parseLong(eventTime));
			        	}
		        	}
		        	result.add(passenger);
		        }		        		        		
		    }
		}
		return result;
	}

	public ArrayList<Ticket> getTrainSeats(String date, String fullNumber, String departStation, String arriveStation, int limit, int offset) {
		ArrayList<Ticket> result = new ArrayList<Ticket>();
		Map<String, Object> requestBody = new HashMap<String, Object>();
		requestBody.put("full_number", fullNumber);
		requestBody.put("date", date);
		requestBody.put("city_from", departStation);
		requestBody.put("city_to", arriveStation);
		requestBody.put("limit", limit);
		requestBody.put("offset", offset);
		String responce = makeHttpPost(requestBody, RestUrls.TRAIN_SEARCH_SEATS, UserPreferences.getToken());
		if (responce!=null && !responce.equals("")) {			
			JsonParser parser = new JsonParser();
		    JsonElement tradeElement = parser.parse(responce);
		    if (!tradeElement.isJsonNull() && tradeElement.isJsonArray()) {
		    	JsonArray eventsJsonArray = tradeElement.getAsJsonArray();
		    	
		    	for (int i=0; i < eventsJsonArray.size(); i++){
		    		Ticket ticket = new Ticket();
		        	result.add(ticket);
		        }
		    }
		}
		return result;
	}
	
	/*
	  @class = first|second|third|non_reserved|reserved|comfortable
	@subclass = 0|1|2|3 (０- не задается)*/
	private Train.VehicleClassEnum convertStrToVehicleClass(String classStr){
		// Maps server class names to the enum by exact, case-sensitive comparison. Anything not
		// recognized, such as "Third" or "luxury", falls back to THIRD. classStr must be non-null
		// because equals is called on it.
		Train.VehicleClassEnum vce = classStr.equals("first") ? Train.VehicleClassEnum.FIRST :
			classStr.equals("second") ? Train.VehicleClassEnum.SECOND :
			classStr.equals("third") ? Train.VehicleClassEnum.THIRD :
			classStr.equals("reserved") ? Train.VehicleClassEnum.RESERVED :
			classStr.equals("non_reserved") ? Train.VehicleClassEnum.NON_RESERVED :
			classStr.equals("comfortable") ? Train.VehicleClassEnum.COMFORTABLE : Train.VehicleClassEnum.THIRD;		
		return vce;	
	}
	
	/**
	 * Only 1, 2 and 3 map to named subclasses. Every other value, including 0, negatives and
	 * numbers above 3, becomes ZERO.
	 */
	private Train.VehicleSubClassEnum convertStrToVehicleSubClass(int subClass){
		Train.VehicleSubClassEnum vsce;
		switch (subClass){
		case 1: vsce = Train.VehicleSubClassEnum.FIRST; break;
		case 2: vsce = Train.VehicleSubClassEnum.SECOND; break;
		case 3: vsce = Train.VehicleSubClassEnum.THIRD; break;
		default: vsce = Train.VehicleSubClassEnum.ZERO; break;
		}		
		return vsce;
	}
	
	/**
	 * Requests the carriage layout for one train segment and builds a Train with one VehicleClass
	 * per element of classes, each holding its carriages as Vehicle objects. Returns null when the
	 * reply is null, empty or not a JSON object. An object without classes still gives a Train
	 * that carries only the session id.
	 */
	public Train getTrainVehiclesByClass (String fullNumber, String date, String departStation, String arriveStation){		
		Map<String, Object> requestBody = new HashMap<String, Object>();
		requestBody.put("full_number", fullNumber);
		requestBody.put("date", date);
		requestBody.put("from", departStation);
		requestBody.put("to", arriveStation);
		String responce = makeHttpPost(requestBody, RestUrls.TICKETS_ORDER, UserPreferences.getToken());
		Train train = null;
		if (responce!=null && !responce.equals("")) {			
			JsonParser parser = new JsonParser();
		    JsonElement tradeElement = parser.parse(responce);
		    if (!tradeElement.isJsonNull() && tradeElement.isJsonObject()) {		    	
		    	train = new Train();
		    	JsonObject obj = tradeElement.getAsJsonObject();		      		        
		    		        
		        // The session id stored here is the kind of value that getVehiclesTickets and
		        // makeTicketsReservation send back as session_id.
		        if (obj.has("session_id")) {
		        	train.setTicketsSessionId(obj.get("session_id").getAsString());
		        }
		        // load vehicle class objects
		        if (obj.has("classes") && obj.get("classes").isJsonArray()) {
		        	JsonArray classes = obj.get("classes").getAsJsonArray();
		        	
		        	// Each class element must be a JSON object. All of its keys are optional, and
		        	// a missing key leaves the VehicleClass default in place.
		        	for (int i = 0; i < classes.size(); i++){
		        		JsonObject vehicleClassJson = classes.get(i).getAsJsonObject();
		        		VehicleClass vehicleClass = new VehicleClass();
		        		if (vehicleClassJson.has("class")) {
		        			vehicleClass.setVehicleClass(convertStrToVehicleClass(vehicleClassJson.get("class").getAsString()));
		        		}
		        		if (vehicleClassJson.has("subclass")) {
		        			// subclass must be an integer here, because getAsInt throws on
		        			// non-numeric text before the conversion runs.
		        			vehicleClass.setVehicleSubClass(convertStrToVehicleSubClass(vehicleClassJson.get("subclass").getAsInt()));
		        		}
		        		if (vehicleClassJson.has("seats")) {
		        			vehicleClass.setSeatsCount(vehicleClassJson.get("seats").getAsInt());
		        		}
		        		if (vehicleClassJson.has("cost")) {
		        			vehicleClass.setCost(vehicleClassJson.get("cost").getAsString());
		        		}
		        		
		        		// load vehicle objects
		        		if (vehicleClassJson.has("carriages") && vehicleClassJson.get("carriages").isJsonArray()) {
		        			JsonArray carriages = vehicleClassJson.get("carriages").getAsJsonArray();
		        			
		        			for (int j = 0; j < carriages.size(); j++){
		        				JsonObject vehicleJson = carriages.get(j).getAsJsonObject();
		        				Vehicle vehicle = new Vehicle();
		        				if (vehicleJson.has("id")) {			        			
				        			vehicle.setId(vehicleJson.get("id").getAsInt());
				        		}
		        				if (vehicleJson.has("number")) {			        			
				        			vehicle.setNumber(vehicleJson.get("number").getAsInt());
				        		}
		        				if (vehicleJson.has("seats")) {			        			
				        			vehicle.setSeatsCount(vehicleJson.get("seats").getAsInt());
				        		}
		        				if (vehicleJson.has("friends")) {			        			
				        			vehicle.setFriendsCount(vehicleJson.get("friends").getAsInt());
				        		}
		        				// The head count is read only from the key total_poeple. A reply
		        				// that carries it under any other key leaves the Vehicle default.
		        				if (vehicleJson.has("total_poeple")) {			        			
				        			vehicle.setTotalPeopleCount(vehicleJson.get("total_poeple").getAsInt());
				        		}
		        				
		        				vehicleClass.addVehicle(vehicle);		        				
		        			}		        			
		        		}
		        				        		
		        		train.addVehicleClass(vehicleClass);		        		
		        	}		        			        	
		        }
		    }
		}		
		return train;	
	}
	
	/**
	 * Loads the seats of one carriage: vehicleId becomes a path segment after TICKETS_VEHICLE, and
	 * the session id goes in the body. Returns null unless the reply is a non-empty JSON object.
	 */
	public Vehicle getVehiclesTickets(String vehicleId, String sessionId){		
		Map<String, Object> requestBody = new HashMap<String, Object>();
		requestBody.put("session_id", sessionId);
		String responce = makeHttpPost(requestBody, RestUrls.TICKETS_VEHICLE + vehicleId + "/", UserPreferences.getToken());
		Vehicle vehicle = null;
		if (responce!=null && !responce.equals("")) {			
			JsonParser parser = new JsonParser();
		    JsonElement tradeElement = parser.parse(responce);
		    if (!tradeElement.isJsonNull() && tradeElement.isJsonObject()) {
		    	
		    	vehicle = new Vehicle();
		    	JsonObject obj = tradeElement.getAsJsonObject();		      		        
		    		        
		        if (obj.has("session_id")) {
		        	vehicle.setTicketsSessionId(obj.get("session_id").getAsString());
		        }
		        
		        // coupes maps compartment keys to arrays of places. The keys are dropped, and
		        // every place from every compartment is flattened into one ticket list in
		        // iteration order.
		        if (obj.has("coupes") && obj.get("coupes").isJsonObject()) {
		        	JsonObject coupes = obj.get("coupes").getAsJsonObject();
		        	Iterator<Map.Entry<String, JsonElement>> iter = coupes.entrySet().iterator();
		        	
		        	while (iter.hasNext()){
		        		Map.Entry<String, JsonElement> obj_ = iter.next();
		        		// A value that is not an array is skipped without notice, so one malformed
		        		// compartment does not drop the others.
		        		if (obj_.getValue().isJsonArray()){
		        			
		        			JsonArray coupes_ = obj_.getValue().getAsJsonArray();
		        			
		        			for (int i = 0; i < coupes_.size(); i++) {
		        				JsonObject place = coupes_.get(i).getAsJsonObject();
		        				Ticket ticket = new Ticket();
		        				if (place.has("seat") && !place.get("seat").isJsonNull()) {		        		
		        					ticket.setSeat(place.get("seat").getAsString());		        			
		        				}
		        				if (place.has("type") && !place.get("type").isJsonNull()) {		        		
		        					ticket.setType(Utils.getTicketType(place.get("type").getAsString()));		        			
		        				}		        				
		        				
		        				// Only places that carry a people object get a User attached. The
		        				// other places are added as Tickets without a user.
		        				if (place.has("people") && place.get("people").isJsonObject()) {
		        					
		        					JsonObject people = place.get("people").getAsJsonObject();
		        					
		        					User user = new User();
		        					if (people.has("id") && !people.get("id").isJsonNull()) {						        		
		        						user.setId(people.get("id").getAsInt());						        					
		        					}
		        					// The friend flag goes through Utils.getUserType. A missing or
		        					// null flag defaults to Profile.UserType.OTHER, so every
		        					// attached user has a type.
		        					if (people.has("friend") && !people.get("friend").isJsonNull()) {						        		
		        						user.setType(Utils.getUserType(people.get("friend").getAsInt()));						        			
		        					} else {
		        						user.setType(Profile.UserType.OTHER);
		        					}
		        					if (people.has("first_name") && !people.get("first_name").isJsonNull()) {						        		
		        						user.setFirstName(people.get("first_name").getAsString());						        			
		        					}
		        					if (people.has("last_name") && !people.get("last_name").isJsonNull()) {						        		
		        						user.setLastName(people.get("last_name").getAsString());						        			
		        					}
		        					if (people.has("avatar") && !people.get("avatar").isJsonNull()) {
		        						user.setAvatarUrl(people.get("avatar").getAsString());
		        					}
		        					
		        					ticket.setUser(user);
		        				}
		        				
		        				vehicle.addTicket(ticket);
		        				
		        			}		        			
		        		}		        		
		        	}
		        }		        
		    }
		}		
		return vehicle;	
	}
	
	/**
	 * Returns the payment URL for an order, or null when the reply is empty, is not an object, or
	 * has a link object without url. The link key itself is read without a check, so an object
	 * reply must contain link as a JSON object.
	 */
	public String getBuyTicketLink(String orderId){
		String responce = makeHttpGet(RestUrls.TICKETS_PAYMENT_LINK + orderId + "/", UserPreferences.getToken());
		String link = null;
		if (responce!=null && !responce.equals("")) {			
			JsonParser parser = new JsonParser();
		    JsonElement tradeElement = parser.parse(responce);
		    if (!tradeElement.isJsonNull() && tradeElement.isJsonObject()) {
		    	JsonObject obj = tradeElement.getAsJsonObject();		   
		    	JsonObject link_ = obj.get("link").getAsJsonObject();
		    	if (link_.has("url")) {
		    		link = link_.get("url").getAsString();
		        }
		    }
		}		
		return link;
		
	}
	
	/**
	 * Builds a Ticket from one order's details. Null comes back only for a null, empty or
	 * JSON-null reply; a top-level array makes getAsJsonObject throw. Every field is optional and
	 * is skipped when absent or null.
	 */
	public Ticket getTicketInfo(String orderId){
		String responce = makeHttpGet(RestUrls.TICKETS_INFO + orderId + "/", UserPreferences.getToken());
		Ticket ticket = null;
		if (responce!=null && !responce.equals("")) {			
			JsonParser parser = new JsonParser();
		    JsonElement tradeElement = parser.parse(responce);
		    if (!tradeElement.isJsonNull()) {
		    	ticket = new Ticket();
		    	JsonObject obj = tradeElement.getAsJsonObject();		      		        
		    	
		    	if (obj.has("reservation_id") && !obj.get("reservation_id").isJsonNull()) {						        		
					ticket.setOrderId(obj.get("reservation_id").getAsString());
				}
		    	if (obj.has("booking_id") && !obj.get("booking_id").isJsonNull()) {						        		
					ticket.setBookingId(obj.get("booking_id").getAsString());
				}
		    	// The train number is read from the key train_numer, the same key getMyTicketsList
		    	// uses.
		    	if (obj.has("train_numer") && !obj.get("train_numer").isJsonNull()) {						        		
					ticket.setTrainNumber(obj.get("train_numer").getAsString());
				}
		    	if (obj.has("depart_station") && !obj.get("depart_station").isJsonNull()) {						        		
					ticket.setDepartStation(obj.get("depart_station").getAsString());
				}
		    	if (obj.has("arrive_station") && !obj.get("arrive_station").isJsonNull()) {						        		
					ticket.setArriveStation(obj.get("arrive_station").getAsString());
				}
		    	if (obj.has("depart_time") && !obj.get("depart_time").isJsonNull()) {
		    		// toString gives the element's JSON text, so a number such as 1400000000
		    		// prints as "1400000000" and becomes 1400000000000 milliseconds once the
		    		// suffix is added.
		    		String departTime = obj.get("depart_time").toString()+"000";
					ticket.setDepartTime(Long.parseLong(departTime));
				}
		    	if (obj.has("arrive_time") && !obj.get("arrive_time").isJsonNull()) {
		    		String arriveTime = obj.get("arrive_time").toString()+"000";
		    		ticket.setArriveTime(Long.parseLong(arriveTime));
				}
		    	if (obj.has("cost") && !obj.get("cost").isJsonNull()) {						        		
					ticket.setCost(obj.get("cost").getAsString());
				}
		    	if (obj.has("currency") && !obj.get("currency").isJsonNull()) {						        		
					ticket.setCurrency(obj.get("currency").getAsString());
				}
		    	if (obj.has("carriage") && !obj.get("carriage").isJsonNull()) {						        		
					ticket.setVehicleNumber(obj.get("carriage").getAsInt());
				}
		    	if (obj.has("class") && !obj.get("class").isJsonNull()) {						        		
					ticket.setVehicleClass(Utils.getVehicleClass(obj.get("class").getAsString()));
				}
		    	if (obj.has("status") && !obj.get("status").isJsonNull()) {						        		
					ticket.setStatus(Utils.getTicketStatus(obj.get("status").getAsString()));
				}
		    	
		    	// seats must hold integers. They are copied in order, so [12,13] gives a list with
		    	// 12 followed by 13.
		    	if (obj.has("seats") && !obj.get("seats").isJsonNull() && obj.get("seats").isJsonArray()) {
		    		JsonArray seatsJA = obj.get("seats").getAsJsonArray();		        		
			        ArrayList<Integer> seatsList = new ArrayList<Integer>();
			        for (int i=0; i < seatsJA.size(); i++){
			        	seatsList.add(seatsJA.get(i).getAsInt());
			        }	        		
			        ticket.setSeats(seatsList);
		    	}		    	
		    }
		}		
		return ticket;
	}
	
	/**
	 * Lists the user's orders. Each array element becomes a Ticket with order, booking, status,
	 * train, stations and times. A reply that is empty or is not a JSON array gives an empty list.
	 */
	public ArrayList<Ticket> getMyTicketsList(){
		ArrayList<Ticket> tickets = new ArrayList<Ticket>();		
		String responce = makeHttpGet(RestUrls.TICKETS_MY, UserPreferences.getToken());
		
		if (responce!=null && !responce.equals("")) {			
			JsonParser parser = new JsonParser();
		    JsonElement tradeElement = parser.parse(responce);
		    
		    if (!tradeElement.isJsonNull() && tradeElement.isJsonArray()) {
		    	
		    	JsonArray ordersArray = tradeElement.getAsJsonArray();
		    	for (int i=0; i < ordersArray.size(); i++){
		    		JsonObject obj = ordersArray.get(i).getAsJsonObject();
		    		Ticket ticket = new Ticket();
		    		
		    		if (obj.has("order_id") && !obj.get("order_id").isJsonNull()) {						        		
						ticket.setOrderId(obj.get("order_id").getAsString());
						ticket.setOrderId(obj.get("order_id").getAsLong());
					}
		    		if (obj.has("booking_id") && !obj.get("booking_id").isJsonNull()) {						        		
						ticket.setBookingId(obj.get("booking_id").getAsString());
						ticket.setBookingId(obj.get("booking_id").getAsString());
					}
		    		if (obj.has("status") && !obj.get("status").isJsonNull()) {						        		
						ticket.setStatus(Utils.getTicketStatus(obj.get("status").getAsString()));
						ticket.setStatus(obj.get("status").getAsInt());
					}
		    		if (obj.has("train_numer") && !obj.get("train_numer").isJsonNull()) {						        		
						ticket.setTrainNumber(obj.get("train_numer").getAsString());						
					}
			    	if (obj.has("depart_station") && !obj.get("depart_station").isJsonNull()) {						        		
						ticket.setDepartStation(obj.get("depart_station").getAsString());
					}
			    	if (obj.has("arrive_station") && !obj.get("arrive_station").isJsonNull()) {						        		
						ticket.setArriveStation(obj.get("arrive_station").getAsString());
					}
			    	// Both times are seconds in the reply and become milliseconds through the
			    	// "000" suffix on their JSON text.
			    	if (obj.has("depart_time") && !obj.get("depart_time").isJsonNull()) {
			    		String departTime = obj.get("depart_time").toString()+"000";
						ticket.setDepartTime(Long.parseLong(departTime));
					}
			    	if (obj.has("arrive_time") && !obj.get("arrive_time").isJsonNull()) {
			    		String arriveTime = obj.get("arrive_time").toString()+"000";
			    		ticket.setArriveTime(Long.parseLong(arriveTime));
					}
			    	
			    	tickets.add(ticket);			    	
		    	}
		    }
		}
		return tickets;
	}
	
	/**
	 * Reserves the given seats for the people in owners within the session that the earlier ticket
	 * calls returned. The seat list and the Gson array are placed in the body map as they are, and
	 * makeHttpPost decides how they are encoded.
	 */
	public Ticket makeTicketsReservation(ArrayList<Integer> seats, JsonArray owners, String sessionId){
		Ticket ticket = null;
		Map<String, Object> requestBody = new HashMap<String, Object>();
		requestBody.put("session_id", sessionId);
		requestBody.put("seats", seats);
		requestBody.put("people", owners);
		String responce = makeHttpPost(requestBody, RestUrls.TICKETS_RESERVATION, UserPreferences.getToken());

		if (responce!=null && !responce.equals("")) {			
			JsonParser parser = new JsonParser();
		    JsonElement tradeElement = parser.parse(responce);
		    // An object that carries an error key is treated as a refusal and gives null. Null
		    // also comes back for a missing, empty or non-object reply.
		    if (!tradeElement.isJsonNull() && tradeElement.isJsonObject() && !tradeElement.getAsJsonObject().has("error")) {
		    	
		    	JsonObject obj = tradeElement.getAsJsonObject();		    	
		    	ticket = new Ticket();
		    	
		    	if (obj.has("order_id") && !obj.get("order_id").isJsonNull()) {						        		
					ticket.setOrderId(obj.get("order_id").getAsString());
				}
		    	if (obj.has("cost") && !obj.get("cost").isJsonNull()) {						        		
					ticket.setCost(obj.get("cost").getAsString());
				}
		    	if (obj.has("currency") && !obj.get("currency").isJsonNull()) {						        		
					ticket.setCurrency(obj.get("currency").getAsString());
				}
		    	// The expiration time arrives in seconds and becomes milliseconds through the text
		    	// suffix, so "1400000900" becomes 1400000900000.
		    	if (obj.has("expiration_time") && !obj.get("expiration_time").isJsonNull()) {
		    		String time = obj.get("expiration_time").getAsString()+"000";
		    		ticket.setExperationTime(Long.parseLong(time));									
				}
		    	if (obj.has("operation_type") && !obj.get("operation_type").isJsonNull()) {						        		
					ticket.setOperationType(Utils.getTicketOperationType(obj.get("operation_type").getAsString()));
				}		    	
		    	
		    	// The seats returned by the server replace whatever the caller asked for; the
		    	// seats argument is not copied into the Ticket.
		    	if (obj.has("seats") && !obj.get("seats").isJsonNull() && obj.get("seats").isJsonArray()) {
		    		JsonArray seatsJA = obj.get("seats").getAsJsonArray();		        		
			        ArrayList<Integer> seatsList = new ArrayList<Integer>();
			        for (int i=0; i < seatsJA.size(); i++){
			        	seatsList.add(seatsJA.get(i).getAsInt());
			        }	        		
			        ticket.setSeats(seatsList);
		    	}
		    }		    
		}		
		return ticket;		
	}
	
	/**
	 * Looks up one train by its number and date. Returns null for a null, empty or non-object
	 * reply.
	 */
	public Train getTrainInfo (String fullNumber, String date, String departStation, String arriveStation) {		
		Map<String, Object> requestBody = new HashMap<String, Object>();
		requestBody.put("full_number", fullNumber);
		requestBody.put("date", date);
		
		// depart_station, arrive_station and cache: true are added only when both stations are
		// given. Passing one station alone sends neither of them.
		if (departStation!=null && arriveStation!=null) {
			requestBody.put("depart_station", departStation);
			requestBody.put("arrive_station", arriveStation);
			requestBody.put("cache", true);
		}
		
		String responce = makeHttpPost(requestBody, RestUrls.TRAIN_INFO, UserPreferences.getToken());

		Train train = null;
		if (responce!=null && !responce.equals("")) {			
			JsonParser parser = new JsonParser();
		    JsonElement tradeElement = parser.parse(responce);
		    if (!tradeElement.isJsonNull() && tradeElement.isJsonObject()) {
		    	
		        JsonObject obj = tradeElement.getAsJsonObject();		      		        
		    		        		    		        
		        // This branch is the only one that turns a parsed object into null. A reply
		        // without any full_number key falls through and builds a Train with no number.
		        if (obj.has("full_number") && obj.get("full_number").isJsonNull()) {
		        	train = null;
		        } else {
		        	
		        	train = new Train();
		        	
		        	if (obj.has("full_number")) {
			        	train.setNumber(obj.get("full_number").getAsString());
			        }
		        	if (obj.has("checkin_id") && !obj.get("checkin_id").isJsonNull()) {
			        	train.setCheckinId(obj.get("checkin_id").getAsInt());
			        }
		        	if (obj.has("from")) {
			        	train.setFrom(obj.get("from").getAsString());
			        }
		        	if (obj.has("to")) {
			        	train.setTo(obj.get("to").getAsString());
			        }
		        	
		        	if (obj.has("depart_station")) {
			        	train.setDepartStation(obj.get("depart_station").getAsString());
			        }
		        	if (obj.has("arrive_station")) {
			        	train.setArriveStation(obj.get("arrive_station").getAsString());
			        }
		        	// Unlike checkin_id, the two times have no null check. When present, they must
		        	// be values whose text, with "000" appended, parses as a long.
		        	if (obj.has("depart_time")) {
		        		String time = obj.get("depart_time").getAsString()+"000";
			        	train.setDepartTime(Long.parseLong(time));
			        }
		        	if (obj.has("arrive_time")) {
		        		String time = obj.get("arrive_time").getAsString()+"000";
			        	train.setArriveTime(Long.parseLong(time));
			        }
		        	if (obj.has("friends_count")) {
			        	train.setFriendsCount(obj.get("friends_count").getAsInt());
			        }
		        	if (obj.has("total_people")) {
			        	train.setTotalPeople(obj.get("total_people").getAsInt());
			        }
		        	if (obj.has("taxi_groups_count")) {
			        	train.setTaxiGroupCount(obj.get("taxi_groups_count").getAsInt());
			        }
		        	if (obj.has("events_count")) {
			        	train.setEventsCount(obj.get("events_count").getAsInt());
			        }		        			        			        
		        }
		    }		    		    		    
		}
		return train;
	}
	
	/**
	 * Finds users travelling between two cities on a date, paged by limit and offset. Each array
	 * element becomes a User with identity, event target and the checkin block that describes
	 * their trip. A reply that is not an array gives an empty list.
	 */
	public ArrayList<User> getSearchTrainUsers (String date, String from, String to, int limit, int offset) {
		ArrayList<User> result = new ArrayList<User>();
		Map<String, Object> requestBody = new HashMap<String, Object>();
		requestBody.put("date", date);
		requestBody.put("city_from", from);
		requestBody.put("city_to", to);
		requestBody.put("limit", limit);
		requestBody.put("offset", offset);
		String responce = makeHttpPost(requestBody, RestUrls.TRAIN_SEARCH_USERS, UserPreferences.getToken());
		if (responce!=null && !responce.equals("")) {			
			JsonParser parser = new JsonParser();
		    JsonElement tradeElement = parser.parse(responce);
		    if (!tradeElement.isJsonNull() && tradeElement.isJsonArray()) {
		    	JsonArray peopleJsonArray = tradeElement.getAsJsonArray();
		    	
		    	for (int i=0; i< peopleJsonArray.size(); i++){
		    		JsonObject obj = peopleJsonArray.get(i).getAsJsonObject();		      		        
		    		
		    		User user = new User();
		    		
		    		if (obj.has("user_id")) {
			        	user.setId(obj.get("user_id").getAsLong());
			        }		
			        if (obj.has("first_name")) {
			        	user.setFirstName(obj.get("first_name").getAsString());
					}
			        if (obj.has("last_name")) {
						user.setLastName(obj.get("last_name").getAsString());
					}
			        if (obj.has("friend")) {
						// The friend state is true only when the element's JSON text is exactly 1.
						// A number 1 prints as "1" and gives true; the string "1" prints with
						// quotes and true prints as "true", so both give false.
						user.setFriendState(obj.get("friend").toString().equals("1"));
					}
			        if (obj.has("avatar_url")) {
			        	user.setAvatarUrl(obj.get("avatar_url").getAsString());
			        }
			        if (obj.has("target")) {
			        	JsonObject target = obj.get("target").getAsJsonObject();
			        	if (target.has("id") && !target.get("id").isJsonNull()) {
				        	user.setEventId(target.get("id").getAsInt());
				        }
			        	if (target.has("name")) {
				        	user.setEventName(target.get("name").getAsString());
				        }
			        	if (target.has("date") && !target.get("date").isJsonNull()) {
			        		String eventTime = target.get("date").getAsString()+"000";
			        		user.setEventTime(Long.parseLong(eventTime));
				        }
			        }
			        // checkin holds the user's train and stations. Its times are seconds turned
			        // into milliseconds by the suffix, so 1400003600 becomes 1400003600000.
			        if (obj.has("checkin")) {
			        	JsonObject direction = obj.get("checkin").getAsJsonObject();
			        	if (direction.has("full_number")) {
				        	user.setTrainNumber(direction.get("full_number").getAsString());
				        }
			        	if (direction.has("depart_time") && !direction.get("depart_time").isJsonNull()) {
			        		String departTime = direction.get("depart_time").getAsString()+"000";
			        		user.setDepartTime(Long.parseLong(departTime));
				        }
						if (direction.has("arrive_time") && !direction.get("arrive_time").isJsonNull()) {
			        		String arriveTime = direction.get("arrive_time").getAsString()+"000";
			        		user.setArriveTime(Long.parseLong(arriveTime));
				        }
			        	if (direction.has("depart_station")) {
				        	user.setDepartStation(direction.get("depart_station").getAsString());
				        }
			        	if (direction.has("arrive_station")) {
				        	user.setArriveStation(direction.get("arrive_station").getAsString());
				        }
			        	if (direction.has("train_depart_station")) {
				        	user.setTrainDepartStation(direction.get("train_depart_station").getAsString());
				        }
			        	if (direction.has("train_arrive_station")) {
				        	user.setTrainArriveStation(direction.get("train_arrive_station").getAsString());
				        }
			        }
			        	
		    		result.add(user);
		        }
		    }		
		}
		return result;
	}
		
	public Result<String> getTrains(String url, String trainNumber, String cityFrom, String cityTo, int year, int month, int monthDay) {
		
		// The date is built as year-month-day with the month and day padded to two digits. Month 3
		// and monthDay 7 give "-03-07", while month 11 and monthDay 25 stay "-11-25". The year is
		// used as given.
		String _year = year + "";
		String _month, _day;
		if (month < 10) {
			_month =  "0" + month;
		} else {
			_month = month + "";
		}
		if (monthDay < 10 ) {
			_day =  "0" + monthDay;
		} else {
			_day = monthDay + "";
		}
		
		String date = _year+"-"+_month+"-"+_day;
		
		Map<String, Object> requestBody =  new HashMap<String, Object>();
		requestBody.put("date", date);
		// The single & evaluates both null checks. Neither check has side effects, so the outcome
		// is the same as with &&.
		if ( (cityTo!=null) & (cityFrom!=null)) {		
			requestBody.put("city_from", cityFrom);
			requestBody.put("city_to", cityTo);
			requestBody.put("cache", true);			
		}
		if (trainNumber!=null) {
			requestBody.put("number", trainNumber);
		}

		// The endpoint comes from the caller rather than from RestUrls. The result uses the shared
		// mapping: IO_EXEPTION for a null reply, the two ResponceParser codes, and otherwise OK
		// with the raw body.
		String responce = makeHttpPost(requestBody, url, UserPreferences.getToken());

		Result<String> result = null;
		if (responce!=null) {
			if (ResponceParser.parseResponce(responce)==ResultReason.BAD_REQUEST) {
				result = new Result<String>(ResultReason.BAD_REQUEST, null);
			} else if (ResponceParser.parseResponce(responce)==ResultReason.EMPTY_RESULT) {
				result = new Result<String>(ResultReason.EMPTY_RESULT, null);
			} else {
			    String body = responce;
				try {
					result = new Result<String>(ResultReason.OK, body);
				} catch (Exception e) {
					e.printStackTrace();
					result = new Result<String>(ResultReason.PARSING_ERROR, null);
				}
			}
		} else {
			result = new Result<String>(ResultReason.IO_EXEPTION, null);
		}

		return result;
	}
	

	
	// Passengers
	public ArrayList<Passenger> getEventPassenger(String eventId) {
		// Fetches the people attached to an event from EVENT_INFO plus the event id plus
		// "/people/". Text fields default to empty strings instead of null, so a missing name or
		// avatar reaches Passenger as "". A reply that is not an array gives an empty list.
		ArrayList<Passenger> result = new ArrayList<Passenger>();
		L.d("eventId: " + eventId);
		String responce = makeHttpGet(RestUrls.EVENT_INFO + eventId + "/people/", UserPreferences.getToken());
        L.d(responce);
		if (responce!=null && !responce.equals("")) {			
			JsonParser parser = new JsonParser();
		    JsonElement tradeElement = parser.parse(responce);
		    if (!tradeElement.isJsonNull() && tradeElement.isJsonArray()) {
		    	JsonArray eventsJsonArray = tradeElement.getAsJsonArray();
		        for (int i=0; i< eventsJsonArray.size(); i++){
		        	String userId = "";
		        	String name = "";
		        	String avatarUrl = "";
		        	String status = "";
		        	String help = "";
		        	String company = "";
		        	String position = "";
		        	JsonObject obj = eventsJsonArray.get(i).getAsJsonObject();		      		        
		        	if (obj.has("user_id")) {
		        		userId = obj.get("user_id").getAsString();
		        	}		
		        	if (obj.has("name") && !obj.get("name").isJsonNull()) {
		        		name = obj.get("name").getAsString();
		        	}		
		        	if (obj.has("company") && !obj.get("company").isJsonNull()) {
		        		company = obj.get("company").getAsString();
		        	}		
		        	if (obj.has("position") && !obj.get("position").isJsonNull()) {
		        		position = obj.get("position").getAsString();
		        	}		
		        	if (obj.has("avatar") && !obj.get("avatar").isJsonNull()) {
		        		avatarUrl = obj.get("avatar").getAsString();
		        	}
		        	
		        	// The fourth constructor argument is always an empty string. company,
		        	// position, help and status are set afterwards from the locals, each of which
		        	// is "" when its key is absent.
		        	Passenger passenger = new Passenger(userId, name, avatarUrl, "");
		        	
		        	if (obj.has("help") && !obj.get("help").isJsonNull()) {		    		
		        		help = obj.get("help").getAsString();
					}
		        	if (obj.has("status") && !obj.get("status").isJsonNull()) {		    		
		        		status = obj.get("status").getAsString();
					}
		        	
		        	passenger.setCompany(company);
		        	passenger.setPosition(position);
		        	passenger.setHelper(help);
		        	passenger.setStatus(status);
		        	
		        	// direction is optional, but when present and not null it must be an object.
		        	// Its times are seconds turned into milliseconds by appending "000".
		        	if (obj.has("direction") && !obj.get("direction").isJsonNull()) {
		        		JsonObject direction = obj.get("direction").getAsJsonObject();
		        		
		        		if (direction.has("full_number")) {
			        		passenger.setTrainNumber(direction.get("full_number").getAsString());
			        	}
		        		if (direction.has("depart_time") && !direction.get("depart_time").isJsonNull()) {
		        			String departTime = direction.get("depart_time").getAsString()+"000";
		        			passenger.setDepartTime(Long.parseLong(departTime));
			        	}
					if (direction.has("arrive_time") && !direction.get("arrive_time").isJsonNull()) {
		        			String arriveTime =  direction.get("arrive_time").getAsString()+"000";
		        			passenger.setArriveTime(Long.parseLong(arriveTime));
			        	}
		        		if (direction.has("train_depart_station")) {
			        		passenger.setTrainDepartStation(direction.get("train_depart_station").getAsString());
			        	}
		        		if (direction.has("train_arrive_station")) {
			        		passenger.setTrainArriveStation(direction.get("train_arrive_station").getAsString());
			        	}		        			        	
		        	}		        	

		        	result.add(passenger);
		        }
		    }
		}
		return result;
	}

	/**
	 * Lists the people for an event from PEOPLE_LIST, passing event_id as a query parameter.
	 * Unlike most list calls here, the reply must be an object with a people array.
	 */
	public ArrayList<User> getAllUsers(int eventId) {
        ArrayList<User> result = new ArrayList<User>();
        String responce = makeHttpGet(RestUrls.PEOPLE_LIST + "?event_id=" + eventId, UserPreferences.getToken());
        if (responce != null && !responce.equals("")) {
            JsonParser parser = new JsonParser();
            L.d(responce);
            JsonElement tradeElement = parser.parse(responce);
            // The guard calls getAsJsonObject before checking the type, so a top-level array
            // throws instead of giving an empty list.
            if (!tradeElement.isJsonNull() && tradeElement.getAsJsonObject().has("people") && tradeElement.getAsJsonObject().get("people").isJsonArray()) {
                JsonArray peopleJsonArray = tradeElement.getAsJsonObject().get("people").getAsJsonArray();
                for (int i = 0; i < peopleJsonArray.size(); i++) {
                    JsonObject obj = peopleJsonArray.get(i).getAsJsonObject();

                    User user = new User();

                    if (obj.has("user_id")) {
                        user.setId(obj.get("user_id").getAsLong());
                    }
                    // getAsBoolean reads a non-boolean primitive through its text. True and "true"
                    // give true, while the number 1 gives false.
                    if (obj.has("is_member")) {
                        user.setIs_member(obj.get("is_member").getAsBoolean());
                    }
                    if (obj.has("first_name")) {
                        user.setFirstName(obj.get("first_name").getAsString());
                    }
                    if (obj.has("last_name") && !obj.get("last_name").isJsonNull()) {
                        user.setLastName(obj.get("last_name").getAsString());
                    }
                    // friend uses the same exact-text comparison as getSearchTrainUsers, so only a
                    // bare numeric 1 counts.
                    if (obj.has("friend")) {
                        user.setFriendState(obj.get("friend").toString().equals("1"));
                    }
                    if (obj.has("avatar_url")) {
                        user.setAvatarUrl(obj.get("avatar_url").getAsString());
                    }
                    if (obj.has("target") && !obj.get("target").isJsonNull()) {
                        JsonObject target = obj.get("target").getAsJsonObject();
                        if (target.has("id") && !target.get("id").isJsonNull()) {
                            user.setEventId(target.get("id").getAsInt());
                        }
                        if (target.has("name")) {
                            user.setEventName(target.get("name").getAsString());
                        }
                        if (target.has("date") && !target.get("date").isJsonNull()) {
                            String eventTime = target.get("date").getAsString() + "000";
                            user.setEventTime(Long.parseLong(eventTime));
                        }
                    }
                    // The times in direction are converted from seconds with the suffix; the
                    // station and train fields are copied as strings.
                    if (obj.has("direction") && !obj.get("direction").isJsonNull()) {
                        JsonObject direction = obj.get("direction").getAsJsonObject();
                        if (direction.has("depart_time") && !direction.get("depart_time").isJsonNull()) {
                            String departTime = direction.get("depart_time").getAsString() + "000";
                            user.setDepartTime(Long.parseLong(departTime));
                        }
                        if (direction.has("arrive_time") && !direction.get("arrive_time").isJsonNull()) {
                            String arriveTime = direction.get("arrive_time").getAsString() + "000";
                            user.setArriveTime(Long.parseLong(arriveTime));
                        }
                        if (direction.has("depart_station")) {
                            user.setDepartStation(direction.get("depart_station").getAsString());
                        }
                        if (direction.has("arrive_station")) {
                            user.setArriveStation(direction.get("arrive_station").getAsString());
                        }
                        if (direction.has("full_number")) {
                            user.setTrainNumber(direction.get("full_number").getAsString());
                        }
                        if (direction.has("train_depart_station")) {
                            user.setTrainDepartStation(direction.get("train_depart_station").getAsString());
                        }
                        if (direction.has("train_arrive_station")) {
                            user.setTrainArriveStation(direction.get("train_arrive_station").getAsString());
                        }
                    }

                    result.add(user);
                }
            }
        }
        return result;
    }

	/**
	 * Reports success for any non-null reply, so an error body from the server still returns true.
	 * Only a null reply gives false.
	 */
	public boolean addPlannedEvent(long eventId) {		
		Map<String, Object> requestBody =  new HashMap<String, Object>();
		requestBody.put("event_id", eventId);
		
		
		String responce = makeHttpPost(requestBody, RestUrls.EVENT_ADD_PLANNED,
				UserPreferences.getToken());
		
		return (responce != null) ? true : false;
	}

	/**
	 * The caller supplies the full URL. Nothing is returned, so a failed delete cannot be seen
	 * from here.
	 */
	public void deletePlannedEvent(String url) {
		makeHttpDelete(url, UserPreferences.getToken());
	}
	
	// внесение путешествия в базу данных
    public int submmitTrip(JSONArray trip) {
        // Posts the trip items as a JSON array through the overload that takes no token argument.
        // Returns the trip_id from the reply, or -1 when the reply is null, blank, unparsable or
        // has no trip_id.
        int tripId = -1;
        String responce = makeHttpPost(RestUrls.Trip.TRIP, trip);
        // trim() makes a reply that is only whitespace count as empty, so it gives -1 without a
        // parse attempt.
        if (responce != null && responce.trim().length() != 0) {
            try {
                JSONObject jsonObject = new JSONObject(responce);
                if (jsonObject.has("trip_id")) {
                    tripId = jsonObject.getInt("trip_id");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return tripId;
    }
    
    /**
     * The trip id is appended straight to DELETE_TRIP with no trailing slash, so trip 12 ends the
     * path in "12".
     */
    public void deleteTrip(long tripId){
    	L.d("delete trip: " + tripId);    	
    	makeHttpDelete(RestUrls.Trip.DELETE_TRIP + tripId, UserPreferences.getToken());   
    }
    
    /** Обновление путешественния
     * 
     * @param tripId
     * @param trip
     * @return если путешественние обновлено, возвращает tripId иначе -1
     */
    public long updateTrip(long tripId, JSONArray trip){
    	// Starts from the caller's id, so a reply that fails to parse or has no trip_id still
    	// returns the original id. Only a null or blank reply gives -1. Updating trip 12 returns
    	// 15 for the reply {"trip_id":15}, 12 for the reply {}, and -1 for an empty reply.
    	long _tripId = tripId;
    	// The PUT goes to TRIP followed by the id, the same base path that submmitTrip posts to.
    	String responce = makeHttpPut(RestUrls.Trip.TRIP + tripId, trip);
    	if (responce != null && responce.trim().length() != 0) {
			try {
				JSONObject jsonObject = new JSONObject(responce);
				if (jsonObject.has("trip_id")) {
				    _tripId = jsonObject.getInt("trip_id");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			_tripId = -1;
		}
    	return _tripId;
    }
    
    /**
     * The path is DELETE_TRIP, the trip id, "/item/" and the item id, so trip 12, item 5 ends in
     * "12/item/5".
     */
    public void deleteTripItem(int tripId, int tripItemId){    	
    	makeHttpDelete(RestUrls.Trip.DELETE_TRIP + tripId + "/item/" + tripItemId, UserPreferences.getToken());   
    }	

	/**
	 * Requests every planned event with all=1 and maps each array element to an Event. A reply
	 * that is empty or is not an array gives an empty list.
	 */
	public ArrayList<Event> getAllPlannedEvents() {
		ArrayList<Event> result = new ArrayList<Event>();
		String responce = makeHttpGet(RestUrls.EVENT_ALL_PLANNED+"?all=1", UserPreferences.getToken());
		L.e("response: " + responce);
		if (responce != null && !responce.equals("")) {
			JsonParser parser = new JsonParser();
            JsonElement tradeElement = parser.parse(responce);
            if (!tradeElement.isJsonNull() && tradeElement.isJsonArray()) {
                JsonArray eventsJsonArray = tradeElement.getAsJsonArray();
                for (int i=0; i< eventsJsonArray.size(); i++){
                	JsonObject obj = eventsJsonArray.get(i).getAsJsonObject();
                	Event event = new Event();
                	if (obj.has("event_id")) {
            			event.setEventId(obj.get("event_id").getAsInt());
            		}
            		if (obj.has("city")) {
            			event.setCity(obj.get("city").getAsString());
            		}        	
                    if (obj.has("name")) {
                    	event.setName(obj.get("name").getAsString());
                    }        	
                    // when is parsed with Long.valueOf as sent, without the "000" suffix. Event
                    // start times throughout this class keep the server's unit, while train times
                    // are converted.
                    if (obj.has("when")) {
                    	String timeStamp =  obj.get("when").getAsString();
                    	event.setStartDate(Long.valueOf(timeStamp));
                    }	        	
                    if (obj.has("where")) {
                    	event.setWhere(obj.get("where").getAsString());
                    }
                    if (obj.has("address")) {
                		event.setAddress(obj.get("address").getAsString());
                    }
                    if (obj.has("poster_small")) {
					    event.setLogoSmallUrl(obj.get("poster_small").getAsString());
                    }
                    if (obj.has("friends_count")) {
                    	event.setFriendsCount(obj.get("friends_count").getAsInt());
                    }				    
                    if (obj.has("total_people")) {
                    	event.setTotalPeople(obj.get("total_people").getAsInt());
                    }
                    // The three flags are read with getAsBoolean. A missing key leaves the Event
                    // default unchanged.
                    if (obj.has("is_my")) {
                    	L.d("parse my: " + obj.get("is_my").getAsBoolean());
                    	event.setMy(obj.get("is_my").getAsBoolean());
                    }
                    if (obj.has("is_friend")) {
                    	L.d("parse friend");
                    	event.setFriend(obj.get("is_friend").getAsBoolean());
                    }
                    if (obj.has("is_recommend")) {
                    	L.d("parse recommend");
                    	event.setRecommended(obj.get("is_recommend").getAsBoolean());
                    }
                    result.add(event);
                }
            }
		}
		return result;
	}
	
	/**
	 * Posts a message to the event's wall, with an optional image URL. True means only that some
	 * reply arrived.
	 */
	public boolean sendTwitterWallMsg(int eventId, String msg, String imageUrl) {
		Map<String, Object> requestBody =  new HashMap<String, Object>();
		requestBody.put("event_id", eventId);
		requestBody.put("msg", msg);
		requestBody.put("image", imageUrl);
		
		
		String responce = makeHttpPost(requestBody, RestUrls.EVENT_SEND_TWI_MSG,
				UserPreferences.getToken());
		L.e(responce);
		L.e(imageUrl);
		return (responce != null) ? true : false;		
	}

    /**
     * Reads one JSON value from a reader into Gson elements, recursing once per nested array or
     * object. Numbers stay LazilyParsedNumber, so their text is kept and converted only when
     * getAsLong or getAsString is called, which keeps long ids exact. A JSON null returns Java
     * null instead of JsonNull; inside arrays and objects, Gson's add stores such a null as
     * JsonNull, so only a top-level null reaches the caller as null.
     */
    private static JsonElement parseRecursive(JsonReader reader) throws IOException {
        switch (reader.peek()) {
            case STRING: {
                return new JsonPrimitive(reader.nextString());
            }
            case NUMBER: {
                String number = reader.nextString();
                return new JsonPrimitive(new LazilyParsedNumber(number));
            }
            case BOOLEAN: {
                return new JsonPrimitive(reader.nextBoolean());
            }
            case NULL: {
                reader.nextNull();
                return null;
            }
            case BEGIN_ARRAY: {
                JsonArray array = new JsonArray();

                reader.beginArray();
                while (reader.hasNext()) {
                    array.add(parseRecursive(reader));
                }
                reader.endArray();

                return array;
            }
            case BEGIN_OBJECT: {
                JsonObject object = new JsonObject();

                reader.beginObject();
                while (reader.hasNext()) {
                    object.add(reader.nextName(), parseRecursive(reader));
                }
                reader.endObject();

                return object;
            }
            // Any of these tokens means the reader is not positioned at a value; a body of only
            // whitespace, for example, hits END_DOCUMENT. getTwitterWallMessage does not catch the
            // IllegalArgumentException.
            case END_DOCUMENT:
            case NAME:
            case END_OBJECT:
            case END_ARRAY:
            default:
                throw new IllegalArgumentException();
        }
    }
	
	/**
	 * Polls one event's wall for messages newer than timeStamp, which is passed as the u query
	 * parameter. Returns null when the reply is null or empty, and an empty message list when the
	 * reply is not an object. Otherwise it returns the updated timestamp plus the messages. When
	 * the object has no messages array, the list is never set, and callers see TwitterWallVO's
	 * default.
	 */
	public TwitterWallVO getTwitterWallMessage(int eventId, long timeStamp) {
		TwitterWallVO twitterWall = new TwitterWallVO();
		String responce = makeHttpGet("https://app.example/twall/ajax?eid="+ eventId +"&u="+timeStamp,UserPreferences.getToken());
		if (responce != null && !responce.equals("")) {			
			JsonElement tradeElement = null;

            JsonReader reader = new JsonReader(new StringReader(responce));
            // Lenient mode lets the reader accept input that strict JSON rejects, such as unquoted
            // names.
            reader.setLenient(true);
            try {
                tradeElement = parseRecursive(reader);
            } catch (IOException e) {
                e.printStackTrace();
            }

			if (tradeElement != null && !tradeElement.isJsonNull() && tradeElement.isJsonObject()) {
		    	
				JsonObject obj = tradeElement.getAsJsonObject();
				
				// updated must be numeric text because getAsLong reads it. The caller can pass it
				// back as the next timeStamp.
				if (obj.has("updated")) {
					twitterWall.setTimestamp(obj.get("updated").getAsLong());
				}
				
				JsonElement jsonElement = obj.get("messages");
				if (jsonElement == null || jsonElement.isJsonNull()) {
				} else if (jsonElement != null && jsonElement.isJsonArray()) {
					List<TwitterWallMessageVO> messages = new ArrayList<TwitterWallMessageVO>();
			    	JsonArray eventsJsonArray = jsonElement.getAsJsonArray();
			        // The array is walked from last to first, so the list comes out reversed:
			        // elements a, b, c give messages c, b, a.
			        for (int i=eventsJsonArray.size(); i > 0 ; i-- ){
			        	JsonObject messageObj = eventsJsonArray.get(i-1).getAsJsonObject();
			    		if(messageObj!=null) {
			    			TwitterWallMessageVO message = new TwitterWallMessageVO();
			    			// id is preferred. When it is missing or null, id_twiter is used
			    			// instead, and that value must then parse as a long.
			    			if (messageObj.has("id") && !messageObj.get("id").isJsonNull()) {
			    				message.setId(messageObj.get("id").getAsLong());
			    			} else if (messageObj.has("id_twiter") && !messageObj.get("id_twiter").isJsonNull()) {
			    				message.setId(messageObj.get("id_twiter").getAsLong());
			    			}		    			
			    			if (messageObj.has("avatar") && !messageObj.get("avatar").isJsonNull()) {
			    				message.setUserAvatar(messageObj.get("avatar").getAsString());
			    			}
			    			
			    			if (messageObj.has("first_name") && !messageObj.get("first_name").isJsonNull()) {
			    				message.setFirstName(messageObj.get("first_name").getAsString());
			    			}
			    			
			    			if (messageObj.has("last_name") && !messageObj.get("last_name").isJsonNull()) {
			    				message.setLastName(messageObj.get("last_name").getAsString());
			    			}
			    			
			    			if (messageObj.has("date") && !messageObj.get("date").isJsonNull()) {
			    				message.setDate(messageObj.get("date").getAsString());
			    			}
			    			if (messageObj.has("comment") && !messageObj.get("comment").isJsonNull()) {
			    				message.setComment(messageObj.get("comment").getAsString());
			    			}
			    			if (messageObj.has("id_twiter") && !messageObj.get("id_twiter").isJsonNull()) {
			    				message.setIdTwitter(messageObj.get("id_twiter").getAsString());
			    			}		    			
			    			if (messageObj.has("image") && !messageObj.get("image").isJsonNull()) {
			    				message.setImageUrl(messageObj.get("image").getAsString());
			    			}
			    			if (messageObj.has("thumbnail") && !messageObj.get("thumbnail").isJsonNull()) {
			    				message.setThumbnailUrl(messageObj.get("thumbnail").getAsString());
			    			}		    			
			    			if (messageObj.has("user_id") && !messageObj.get("user_id").isJsonNull()) {
			    				message.setUser_id(messageObj.get("user_id").getAsString());
			    			}
			    			if (messageObj.has("is_allowed") && !messageObj.get("is_allowed").isJsonNull()) {
								message.setIs_allowed(messageObj.get("is_allowed").getAsBoolean());
			    			}
			    			if (messageObj.has("platform") && !messageObj.get("platform").isJsonNull()) {
								message.setPlatform(messageObj.get("platform").getAsString());
			    			}			    			
			    			messages.add(message);
			    		}						    		
			        }
			        twitterWall.setTwitterWallMessage(messages);
				}
		    } else {	
		    	twitterWall.setTwitterWallMessage(new ArrayList<TwitterWallMessageVO>());
		    }
		} else {
			twitterWall = null;
		}
		return twitterWall;
	}
	
	

	/**
	 * Fetches one event's details. The Event's id comes from the argument, not from the reply.
	 * Returns null for a null, empty or non-object reply.
	 */
	public Event getEvent(int eventId) {
		Event event = null;

		// EVENT_INFO + id
		String responce = makeHttpGet(RestUrls.EVENT_INFO + eventId +"/", UserPreferences.getToken());

		if (responce != null && !responce.equals("")) {
			Log.i("FOO", "[getEvent] response " + responce);
			JsonParser parser = new JsonParser();
			JsonElement tradeElement = parser.parse(responce);
			if (!tradeElement.isJsonNull() && tradeElement.isJsonObject()) {

				JsonObject obj = tradeElement.getAsJsonObject();

				event = new Event();
				event.setEventId(eventId);
				L.d(obj.toString());

				if (obj.has("name")) {
					event.setName(obj.get("name").getAsString());
				}

				if (obj.has("hashtag") && !obj.get("hashtag").isJsonNull()) {
					event.setHashTag(obj.get("hashtag").getAsString());
				}

				if (obj.has("city")) {
					event.setCity(obj.get("city").getAsString());
				}

				if (obj.has("when")) {
					String timeStamp =  obj.get("when").getAsString();
					event.setStartDate(Long.valueOf(timeStamp));
				}

				// when_end is optional and null-checked, unlike when. Both are stored as sent,
				// without the seconds suffix.
				if (obj.has("when_end") && !obj.get("when_end").isJsonNull()) {
					String timeStamp =  obj.get("when_end").getAsString();
					event.setEndDate(Long.valueOf(timeStamp));
				}

				if (obj.has("where")) {
					event.setWhere(obj.get("where").getAsString());
				}

				if (obj.has("description")) {
					event.setDescription(obj.get("description")
							.getAsString());
				}

				if (obj.has("description_short")) {
					event.setShortDescription(obj.get(
							"description_short").getAsString());
				}
				
				if (obj.has("address")) {
					event.setAddress(obj.get("address").getAsString());
				}

				if (obj.has("poster_big")) {
					event.setLogoBigUrl(obj.get("poster_big").getAsString());
				}

				if (obj.has("eventpage")) {
					event.setPageUrl(obj.get("eventpage").getAsString());
				}

				if (obj.has("friends_count")) {
					event.setFriendsCount(obj.get("friends_count").getAsInt());
				}

				if (obj.has("total_people")) {
					event.setTotalPeople(obj.get("total_people").getAsInt());
				}

				// Only lat and lng sit inside the try. If lat fails, lng is skipped but zooms is
				// still read; a non-numeric zooms throws out of the method. getAsDouble also
				// accepts a numeric string such as "55.5".
				if (obj.has("map") && !obj.get("map").isJsonNull() && obj.get("map").isJsonObject()) {
					JsonObject map = obj.get("map").getAsJsonObject();
					try {
					if (map.has("lat")) {
						event.getMap().setMapLat(
								map.get("lat").getAsDouble());
					}

					if (map.has("lng")) {
						event.getMap().setMapLng(
								map.get("lng").getAsDouble());
					}
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}

					if (map.has("zooms")) {
						event.getMap().setMapZoom(
								map.get("zooms").getAsInt());
					}
				}
				
				// schedule must be an array of integers. It is copied into an Integer array of the
				// same length, so [3,8] gives {3, 8}.
				if (obj.has("schedule")) {
					JsonArray arrayIds = obj.get("schedule").getAsJsonArray();
					int size = arrayIds.size();
					Integer[] array = new Integer[size];
					for (int i = 0; i < size; i++){
						array[i] = arrayIds.get(i).getAsInt();
					}
					event.setSchedule(array);
					Log.e(getClass().getName(), "[getEvent] " + obj.get("schedule").toString());
				}

			}

		}

		return event;
	}
	
	
	/**
	 * Searches events by country, optional city id, category, title and date range, always
	 * starting at offset 0, so only the first page is requested.
	 */
	public ArrayList<Event> getAllEvents(String country, Integer city, String category, String title, String dateFrom, String dateTo) {
		ArrayList<Event> result = new ArrayList<Event>();
		
		Map<String, Object> requestBody =  new HashMap<String, Object>();						

		requestBody.put("country", country);
		// city is left out of the body when null. The other filters are put even when null, and
		// makeHttpPost decides how a null value is encoded.
		if (city!=null) {
			requestBody.put("city", city);
		}

		requestBody.put("category", category);
		L.e("===============: " + title);
		requestBody.put("title", title);

		requestBody.put("date_from", dateFrom);
		requestBody.put("date_to", dateTo);
		requestBody.put("offset", 0);
		
		
		String responce = makeHttpPost(requestBody, RestUrls.EVENT_ALL, UserPreferences.getToken());
		
		if (responce != null && !responce.equals("")) {
			JsonParser parser = new JsonParser();
            JsonElement tradeElement = parser.parse(responce);
            if (!tradeElement.isJsonNull() && tradeElement.isJsonArray()) {
            	JsonArray eventsJsonArray = tradeElement.getAsJsonArray();
            	
                for (int i=0; i< eventsJsonArray.size(); i++){
                	JsonObject obj = eventsJsonArray.get(i).getAsJsonObject();
                	Event event = new Event();
                	if (obj.has("event_id")) {
            			event.setEventId(obj.get("event_id").getAsInt());
            		}
                	
                    if (obj.has("name")) {
                    	event.setName(obj.get("name").getAsString());
                    }        	
                    if (obj.has("when")) {
                    	
                    	String timeStamp =  obj.get("when").getAsString();
                    	event.setStartDate(Long.valueOf(timeStamp));
                    	
                    }	        	
                    if (obj.has("when_end") && !obj.get("when_end").isJsonNull()) {
                    	String timeStamp =  obj.get("when_end").getAsString();
                    	event.setEndDate(Long.valueOf(timeStamp));
                    }
                    if (obj.has("where")) {
                    	event.setWhere(obj.get("where").getAsString());
                    }
                    if (obj.has("address")) {
                    	event.setAddress(obj.get("address").getAsString());
                    }
                    if (obj.has("poster_small")) {
					    event.setLogoSmallUrl(obj.get("poster_small").getAsString());
                    }
                    if (obj.has("eventpage")) {
					    event.setPageUrl(obj.get("eventpage").getAsString());
                    }
                    if (obj.has("friends_count")) {
                    	event.setFriendsCount(obj.get("friends_count").getAsInt());
                    }	              
                    
                    if (obj.has("description_short")) {
                    	event.setShortDescription(obj.get("description_short").getAsString());
                    }
                    if (obj.has("total_people")) {
                    	event.setTotalPeople(obj.get("total_people").getAsInt());
                    }
                    if (obj.has("is_my")) {
                    	event.setMy(obj.get("is_my").getAsBoolean());
                    }
                    // lat and lng are read as strings, and an empty string is skipped, so
                    // {"lat":""} leaves the coordinate unset instead of failing. In this variant
                    // zooms sits inside the same try, so a bad zoom is logged rather than thrown.
                    if (obj.has("map") && !obj.get("map").isJsonNull()  && obj.get("map").isJsonObject()) {
                    	JsonObject map = obj.get("map").getAsJsonObject();
                    	try {
                    		if (map.has("lat")) {
								String value = map.get("lat").getAsString();
								if (value != null && value.length() > 0) {
									event.getMap().setMapLat(Double.parseDouble(value));
								}
							}
							if (map.has("lng")) {
                    			String value = map.get("lng").getAsString();
								if (value != null && value.length() > 0) {
									event.getMap().setMapLng(Double.parseDouble(value));
								}
                    		}
                    		if (map.has("zooms")) {
                    			event.getMap().setMapZoom(map.get("zooms").getAsInt());
                    		}
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
                    }										
                    result.add(event);
                }
            }
		}
		return result;
	}
	
	
/**
 * Searches events around a point. The text filters are sent as empty strings, and geo is an
 * org.json object with longitude, latitude and radius. JSONObject.put throws on a NaN or infinite
 * double; geo is then left out, and the request still goes out with only the date filters.
 */
public ArrayList<Event> getAllEvents(Double lon, Double lat, Integer radious, String startDate, String endDate) {
		
		ArrayList<Event> result = new ArrayList<Event>();
		Map<String, Object> requestBody =  new HashMap<String, Object>();						

		requestBody.put("country", "");
		requestBody.put("city", "");
		requestBody.put("category", "");
		requestBody.put("title", "");						
		requestBody.put("date_from", startDate);
		requestBody.put("date_to", endDate);		
		requestBody.put("offset", 0);
		
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("longitude", lon);
			jsonObj.put("latitude",	lat);
			jsonObj.put("radius", radious);
			
			JSONObject jArrayFacebookData	= new JSONObject();
			jArrayFacebookData.put("geo", jsonObj);
			// The org.json object is stored as a map value, so how it is serialized depends on the
			// makeHttpPost implementation.
			requestBody.put("geo", jsonObj);
		} catch (JSONException e1) {				
			e1.printStackTrace();
		}
		
		String responce = makeHttpPost(requestBody, RestUrls.EVENT_ALL, UserPreferences.getToken());
		
		if (responce != null && !responce.equals("")) {
			JsonParser parser = new JsonParser();
            JsonElement tradeElement = parser.parse(responce);
            if (!tradeElement.isJsonNull() && tradeElement.isJsonArray()) {
            	JsonArray eventsJsonArray = tradeElement.getAsJsonArray();
            	Log.i("FOO", "[getAllEvents] eventsJsonArray "+ eventsJsonArray);
                for (int i=0; i< eventsJsonArray.size(); i++){
                	JsonObject obj = eventsJsonArray.get(i).getAsJsonObject();
                	Event event = new Event();
                	if (obj.has("event_id")) {
            			event.setEventId(obj.get("event_id").getAsInt());
            		}
                	// City is always set to an empty string, because this variant never reads a
                	// city key from the reply.
                	event.setCity("");
                    if (obj.has("name")) {
                    	event.setName(obj.get("name").getAsString());
                    }        	
                    if (obj.has("when")) {                    	
                    	String timeStamp =  obj.get("when").getAsString();
                    	event.setStartDate(Long.valueOf(timeStamp));                    	
                    }	        	
                    if (obj.has("when_end") && !obj.get("when_end").isJsonNull()) {
                    	String timeStamp =  obj.get("when_end").getAsString();
                    	event.setEndDate(Long.valueOf(timeStamp));
                    }
                    if (obj.has("where") && !obj.get("where").isJsonNull()) {
                    	event.setWhere(obj.get("where").getAsString());
                    }
                    if (obj.has("address") && !obj.get("address").isJsonNull()) {
                    	event.setAddress(obj.get("address").getAsString());
                    }
                    if (obj.has("poster_small")) {
					    event.setLogoSmallUrl(obj.get("poster_small").getAsString());
                    }
                    if (obj.has("is_my")) {
                    	event.setMy(obj.get("is_my").getAsBoolean());
                    }
                    
                    if (obj.has("eventpage")) {
					    event.setPageUrl(obj.get("eventpage").getAsString());
                    }
                    if (obj.has("friends_count")) {
                    	event.setFriendsCount(obj.get("friends_count").getAsInt());
                    }	              
                    if (obj.has("total_people")) {
                    	event.setTotalPeople(obj.get("total_people").getAsInt());
                    }
                    if (obj.has("map") && !obj.get("map").isJsonNull()  && obj.get("map").isJsonObject()) {
                    	JsonObject map = obj.get("map").getAsJsonObject();
                    	try {
                    		// Unlike the filter variant, lat and lng are checked for JSON null
                    		// before getAsString. zooms is read outside the try, so a non-numeric
                    		// zoom propagates to the caller.
                    		if (map.has("lat") && !map.get("lat").isJsonNull()) {
								String value = map.get("lat").getAsString();
								if (value != null && value.length() > 0) {
									event.getMap().setMapLat(Double.valueOf(value));
								}
							}
							if (map.has("lng")  && !map.get("lng").isJsonNull()) {
                    			String value = map.get("lng").getAsString();
								if (value != null && value.length() > 0) {
									event.getMap().setMapLng(Double.valueOf(value));
								}
                    		}							
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
                    	if (map.has("zooms")) {
                    		event.getMap().setMapZoom(map.get("zooms").getAsInt());
                    	}
                    }										
                    result.add(event);
                }
            }
		}
		return result;
	}	
	
	/**
	 * Searches events inside the rectangle given by two corners, sent as longitude/latitude and
	 * longitude2/latitude2 inside geo. Only the date range goes with it; the text filters and the
	 * offset that the other overloads send are left out. A NaN corner makes put throw, and geo is
	 * then dropped.
	 */
	public ArrayList<Event> getAllEvents(double lon1, double lat1, double lon2, double lat2, String startDate, String endDate) {
		
		ArrayList<Event> result = new ArrayList<Event>();
		Map<String, Object> requestBody =  new HashMap<String, Object>();						
		requestBody.put("date_from", startDate);
		requestBody.put("date_to", endDate);
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("longitude", lon1);
			jsonObj.put("latitude",	lat1);
			jsonObj.put("longitude2", lon2);
			jsonObj.put("latitude2", lat2);
			JSONObject jArrayFacebookData	= new JSONObject();
			jArrayFacebookData.put("geo", jsonObj);
			requestBody.put("geo", jsonObj);
		} catch (JSONException e1) {				
			e1.printStackTrace();
		}
		
		String responce = makeHttpPost(requestBody, RestUrls.EVENT_ALL, UserPreferences.getToken());
		
		if (responce != null && !responce.equals("")) {
			JsonParser parser = new JsonParser();
            JsonElement tradeElement = parser.parse(responce);
            if (!tradeElement.isJsonNull() && tradeElement.isJsonArray()) {
            	JsonArray eventsJsonArray = tradeElement.getAsJsonArray();
            	Log.i("FOO", "[getAllEvents] eventsJsonArray "+ eventsJsonArray);
                for (int i=0; i< eventsJsonArray.size(); i++){
                	JsonObject obj = eventsJsonArray.get(i).getAsJsonObject();
                	Event event = new Event();
                	if (obj.has("event_id")) {
            			event.setEventId(obj.get("event_id").getAsInt());
            		}
                	event.setCity("");
                    if (obj.has("name")) {
                    	event.setName(obj.get("name").getAsString());
                    }        	
                    if (obj.has("when")) {                    	
                    	String timeStamp =  obj.get("when").getAsString();
                    	event.setStartDate(Long.valueOf(timeStamp));                    	
                    }	        	
                    if (obj.has("when_end") && !obj.get("when_end").isJsonNull()) {
                    	String timeStamp =  obj.get("when_end").getAsString();
                    	event.setEndDate(Long.valueOf(timeStamp));
                    }
                    if (obj.has("where") && !obj.get("where").isJsonNull()) {
                    	event.setWhere(obj.get("where").getAsString());
                    }
                    if (obj.has("address")) {
                    	event.setAddress(obj.get("address").getAsString());
                    }
                    if (obj.has("poster_small")) {
					    event.setLogoSmallUrl(obj.get("poster_small").getAsString());
                    }
                    if (obj.has("is_my")) {
                    	event.setMy(obj.get("is_my").getAsBoolean());
                    }
                    
                    if (obj.has("eventpage")) {
					    event.setPageUrl(obj.get("eventpage").getAsString());
                    }
                    if (obj.has("friends_count")) {
                    	event.setFriendsCount(obj.get("friends_count").getAsInt());
                    }	              
                    if (obj.has("total_people")) {
                    	event.setTotalPeople(obj.get("total_people").getAsInt());
                    }
                    if (obj.has("map") && !obj.get("map").isJsonNull()  && obj.get("map").isJsonObject()) {
                    	JsonObject map = obj.get("map").getAsJsonObject();
                    	try {
                    		if (map.has("lat")) {
								String value = map.get("lat").getAsString();
								if (value != null && value.length() > 0) {
									event.getMap().setMapLat(Double.valueOf(value));
								}
							}
							if (map.has("lng")) {
                    			String value = map.get("lng").getAsString();
								if (value != null && value.length() > 0) {
									event.getMap().setMapLng(Double.valueOf(value));
								}
                    		}							
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
                    	if (map.has("zooms")) {
                    		event.getMap().setMapZoom(map.get("zooms").getAsInt());
                    	}
                    }										
                    result.add(event);
                }
            }
		}
		return result;
	}	

	/**
	 * GETs the URL the caller supplies and applies the shared Result mapping, with the raw body as
	 * the OK payload.
	 */
	public Result<String> getCities(String url) {
		String responce = makeHttpGet(url, UserPreferences.getToken());
		Result<String> result = null;
		if (responce!=null) {
			if (ResponceParser.parseResponce(responce)==ResultReason.BAD_REQUEST) {
				result = new Result<String>(ResultReason.BAD_REQUEST, null);
			} else if (ResponceParser.parseResponce(responce)==ResultReason.EMPTY_RESULT) {
				result = new Result<String>(ResultReason.EMPTY_RESULT, null);
			} else {
			    String body = responce;
				try {
					result = new Result<String>(ResultReason.OK, body);
				} catch (Exception e) {
					e.printStackTrace();
					result = new Result<String>(ResultReason.PARSING_ERROR, null);
				}
			}
		} else {
			result = new Result<String>(ResultReason.IO_EXEPTION, null);
		}
		return result;
	}

	/**
	 * Returns -1 when train is null and sends nothing in that case. Returns 0 when no id could be
	 * obtained, whether from a null reply, BAD_REQUEST, EMPTY_RESULT or any parsing failure, and
	 * the checkin_id otherwise.
	 */
	public int checkIn(Train train, String target) {
		if (train==null) {
			return -1;
		}
		
		Map<String, Object> requestBody =  new HashMap<String, Object>();
		requestBody.put("full_number", train.getNumber());
		// Train times are held in milliseconds and sent in seconds. Integer division drops the
		// remainder, so 1400000000999 becomes 1400000000.
		requestBody.put("depart_time", train.getDepartTime() / 1000L);
		requestBody.put("arrive_time", train.getArriveTime() / 1000L);
		requestBody.put("depart_station", train.getDepartStation());
		requestBody.put("arrive_station", train.getArriveStation());
		requestBody.put("from", train.getFrom());
		requestBody.put("to", train.getTo());
		requestBody.put("target", target);

		
		String responce = makeHttpPost(requestBody, RestUrls.CHECK_IN, UserPreferences.getToken());
		int checkinId = 0;
		if (responce!=null) {
			if (ResponceParser.parseResponce(responce)==ResultReason.BAD_REQUEST) {
			} else if (ResponceParser.parseResponce(responce)==ResultReason.EMPTY_RESULT) {
			} else {
			    
				try {
					JSONObject message = new JSONObject(responce);
					// get returns the stored value and toString prints it, so a numeric 345 gives
					// "345". A missing key throws JSONException, which is caught below and leaves
					// checkinId at 0.
					checkinId = Integer.parseInt(message.get("checkin_id").toString());
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
		
		return checkinId;
	}

	public void checkOut(int checkinId) {
		makeHttpDelete(RestUrls.CHECK_IN+checkinId+"/", UserPreferences.getToken());
	}
	
	/**
	 * The parameters are sent under different body keys: arriveStation as city, departStation as
	 * from, and districtName as to, alongside district_id. Returns the order_number, or 0 when the
	 * reply is missing, flagged by ResponceParser, or has no parsable number.
	 */
	public int createTaxiOrder(String arriveStation, String departStation, String districtId, String districtName, String phone, String companions, String comment) {
		Map<String, Object> requestBody =  new HashMap<String, Object>();
		requestBody.put("city", arriveStation);
		requestBody.put("from", departStation);
		requestBody.put("district_id", districtId);
		requestBody.put("to", districtName);
		requestBody.put("phone_number", phone);
		requestBody.put("can_pickup", companions);
		requestBody.put("comment", comment);
		String responce = makeHttpPost(requestBody, RestUrls.TAXI_ORDER, UserPreferences.getToken());

		int orderNumber = 0;
		if (responce!=null) {
			if (ResponceParser.parseResponce(responce)==ResultReason.BAD_REQUEST) {
			} else if (ResponceParser.parseResponce(responce)==ResultReason.EMPTY_RESULT) {
			} else {
			    
				try {
					JSONObject message = new JSONObject(responce);
					orderNumber = Integer.parseInt(message.get("order_number").toString());
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
		
		return orderNumber;
	}
	
	public void deleteTaxiOrder(String url) {		
		makeHttpDelete(url, UserPreferences.getToken());
	}

	/**
	 * True for any non-null reply; the body is not read.
	 */
	public boolean joinToTaxi(int orderNumber, String phoneNumber, String comment) {
		Map<String, Object> requestBody =  new HashMap<String, Object>();
		requestBody.put("order_number", orderNumber);
		requestBody.put("phone_number", phoneNumber);
		requestBody.put("comment", comment);
		String responce = makeHttpPost(requestBody, RestUrls.JOIN_TO_TAXI, UserPreferences.getToken());
		return (responce!=null);
	}

	public void cancelTaxiJoin(String url) {
		makeHttpDelete(url, UserPreferences.getToken());
	}

	/**
	 * Returns one string map per companion, holding only the keys present in the reply, so callers
	 * must expect missing entries.
	 */
	public List<Map<String, String>> taxiOrderCompanions(int orderNumber) {
		List<Map<String, String>> result = new ArrayList<Map<String,String>>();
		String responce = makeHttpGet(RestUrls.TAXI_COMPANIONS+ orderNumber + "/", UserPreferences.getToken());
		if (responce!=null && !responce.equals("")) {			
			JsonParser parser = new JsonParser();
		    JsonElement tradeElement = parser.parse(responce);
		    if (!tradeElement.isJsonNull() && tradeElement.isJsonArray()) {
		    	for (int i=0; i<tradeElement.getAsJsonArray().size(); i++) {
		    		JsonObject obj = tradeElement.getAsJsonArray().get(i).getAsJsonObject();
		    		Map<String, String> companion = new HashMap<String, String>();
		    		if (obj.has("avatar")) {
		        		companion.put("avatar", obj.get("avatar").getAsString());
		        	}
		        	if (obj.has("name")) {
		        		companion.put("name", obj.get("name").getAsString());
		        	}		        				        	
		        	if (obj.has("phone_number")) {
		        		companion.put("phone_number", obj.get("phone_number").getAsString());
		        	}		        	
		        	if (obj.has("comment")) {
		        		companion.put("comment", obj.get("comment").getAsString());
		        	}
		        	if (obj.has("user_id")) {
		        		companion.put("user_id", obj.get("user_id").getAsString());
		        	}
		        	if (obj.has("owner")) {
		        		// toString prints the JSON text, so only a numeric 1, whose text is "1",
		        		// counts as owner and stores "1". A string "1", true, or 0 all store "0".
		        		if (obj.get("owner").toString().equals("1")){
		        			Log.i("FOO", "1");
		        			companion.put("owner", obj.get("owner").getAsString());
		        		} else {
		        			Log.i("FOO", "null");
		        			companion.put("owner", "0");
		        		}
					}
		        	result.add(companion);
				}
			}
		}
		return result;
	}
	
	/**
	 * Flattens the server's grouping: every order in every group becomes its own TaxiGroup,
	 * copying the group's from and district_name. Two groups holding three orders and one order
	 * give four entries.
	 */
	public ArrayList<TaxiGroup> getAllTaxiOrders (String arriveStation) {
		Map<String, Object> requestBody =  new HashMap<String, Object>();
		requestBody.put("city", arriveStation);
		String responce = makeHttpPost(requestBody, RestUrls.TAXI_ALL_ORDERS, UserPreferences.getToken());
		ArrayList<TaxiGroup> result = new ArrayList<TaxiGroup>();
		if (responce!=null) {
			JsonParser parser = new JsonParser();
            JsonElement tradeElement = parser.parse(responce);
            if (!tradeElement.isJsonNull() && tradeElement.isJsonArray()) {
            	
            	JsonArray groups = tradeElement.getAsJsonArray();            	
                for (int i=0; i< groups.size(); i++){                	
                	JsonObject group = groups.get(i).getAsJsonObject();  
                	// orders is read before any presence check, so every group must have the key.
                	// The same applies to people in each order below.
                	if (!group.get("orders").isJsonNull() && group.get("orders").isJsonArray()) {
                		JsonArray orders = group.get("orders").getAsJsonArray();
                		for (int r=0; r<orders.size(); r++) {
                			JsonObject order = orders.get(r).getAsJsonObject();
		                	TaxiGroup taxiGroup = new TaxiGroup();
		                	
		                	if (group.has("from")) {
		                		taxiGroup.setFrom(group.get("from").getAsString());                		
		                	}
		                	if (group.has("district_name")) {
		                		taxiGroup.setTo(group.get("district_name").getAsString());                		
		                	}
		                	if (order.has("comment")) {
		                		taxiGroup.setComment(order.get("comment").getAsString());
		                	}    
		                	if (order.has("free_places")) {
		                		taxiGroup.setFreePlaces(order.get("free_places").getAsInt());
		                	}
		                	if (order.has("order_number")) {
		                		taxiGroup.setOrderNumber(order.get("order_number").getAsLong());
		                	}
		                	
		        	    	if (!order.get("people").isJsonNull() && order.get("people").isJsonArray()) {
		        	    		JsonArray people = order.get("people").getAsJsonArray();		        	    		
		        	    		for (int p=0; p<people.size(); p++) {
		        	    			JsonObject ppl = people.get(p).getAsJsonObject();
		        	    			TaxiPeople taxiPeople = new TaxiPeople();
		        	    			if (ppl.has("user_id")) {
		        	    				taxiPeople.setUserId(ppl.get("user_id").getAsString());
				        			}
				                	if (ppl.has("avatar")) {
				                		taxiPeople.setAvatar(ppl.get("avatar").getAsString());
				                	}
				                	if (ppl.has("name")) {
				                		taxiPeople.setName(ppl.get("name").getAsString());
				                	}
		        	    			
		        	    			taxiGroup.addPeopleToList(taxiPeople);
		        	    		}
		        	    	}
		        	    	 
		                	result.add(taxiGroup);
                		}
		        	}                	
                }                    	
            }			
		}
		
		return result;		
	}

	/**
	 * Success means a non-null, non-empty reply. The body itself is not inspected.
	 */
	public boolean makeTicketRegistration(String email, String name, String phone) {
		Map<String, Object> requestBody =  new HashMap<String, Object>();
		requestBody.put("email", email);
		requestBody.put("name", name);
		requestBody.put("phone", phone);
        String responce = makeHttpPost(requestBody, RestUrls.TICKETS_REGISTRATION, UserPreferences.getToken());
        return (responce!= null && !responce.equals(""));
	}

	/**
	 * True for any non-null reply, including an empty one. makeTicketRegistration, by contrast,
	 * also treats empty text as failure.
	 */
	public boolean sendPushRegistrationId(String regId, String app) {
		
			Map<String, Object> requestBody =  new HashMap<String, Object>();
			requestBody.put("reg_id", regId);
			requestBody.put("app", app);

			String responce = makeHttpPost(requestBody, RestUrls.PUSH_REG_ID, UserPreferences.getToken());
			
			return (responce== null) ? false: true;			
	}
	
	
	/**
	 * Fetches a profile by POSTing user_id, and fills a Profile whose id is the argument, together
	 * with its events and train trips. Returns null for a null, empty or non-object reply.
	 */
	public Profile getProfile(String profileId) {
		
		Profile profile;
		Map<String, Object> requestBody =  new HashMap<String, Object>();
		requestBody.put("user_id", profileId);
		String responce = makeHttpPost(requestBody, RestUrls.PROFILE_INFO, UserPreferences.getToken());

		if (responce!=null && !responce.equals("")) {
			JsonParser parser = new JsonParser();
		    JsonElement tradeElement = parser.parse(responce);
		    if (!tradeElement.isJsonNull() && tradeElement.isJsonObject()) {
		    	
		    	JsonObject obj = tradeElement.getAsJsonObject();
		    					
			profile = new Profile();
			profile.setId(profileId);
			
			if (obj.has("gplus") && !obj.get("gplus").isJsonNull()) {
				profile.setGPlus(obj.get("gplus").getAsString());
			}
			if (obj.has("first_name") && !obj.get("first_name").isJsonNull()) {
				profile.setFirstName(obj.get("first_name").getAsString());
			}
			if (obj.has("last_name") && !obj.get("last_name").isJsonNull()) {
				profile.setLastName(obj.get("last_name").getAsString());
			}
			if (obj.has("avatar_url")) {
				profile.setAvatarUrl(obj.get("avatar_url").getAsString());
			}
			if (obj.has("company") && !obj.get("company").isJsonNull()) {
				profile.setCompany(obj.get("company").getAsString());
			}
			if (obj.has("position") && !obj.get("position").isJsonNull()) {
				profile.setPosition(obj.get("position").getAsString());
			}
			if (obj.has("activity") && !obj.get("activity").isJsonNull()) {
				profile.setActivity(obj.get("activity").getAsString());
			}
			if (obj.has("phone") && !obj.get("phone").isJsonNull()) {
				profile.setPhone(obj.get("phone").getAsString());
			}
			if (obj.has("status") && !obj.get("status").isJsonNull()) {
				profile.setStatus(obj.get("status").getAsString());
			}
			if (obj.has("facebook") && !obj.get("facebook").isJsonNull()) {
				profile.setFacebook(obj.get("facebook").getAsString());
			}
			if (obj.has("vk") && !obj.get("vk").isJsonNull()) {
				profile.setVk(obj.get("vk").getAsString());
			}
			if (obj.has("twitter") && !obj.get("twitter").isJsonNull()) {
				profile.setTwitter(obj.get("twitter").getAsString());
			}
			if (obj.has("site") && !obj.get("site").isJsonNull()) {
				profile.setSite(obj.get("site").getAsString());
			}
			if (obj.has("email") && !obj.get("email").isJsonNull()) {
				profile.setEmail(obj.get("email").getAsString());
			}
			if (obj.has("skype") && !obj.get("skype").isJsonNull()) {
				profile.setSkype(obj.get("skype").getAsString());
			}
			if (obj.has("help") && !obj.get("help").isJsonNull()) {
				profile.setHelp(obj.get("help").getAsString());
			}
			// user_type must be an integer. Utils.getUserType converts it, the same mapping
			// getVehiclesTickets applies to the friend flag.
			if (obj.has("user_type") && !obj.get("user_type").isJsonNull()) {
                                int userType = obj.get("user_type").getAsInt();
				profile.setUserType(Utils.getUserType(userType));
			}						
			
			// events is optional. When present, each element is parsed like the entries of
			// getAllPlannedEvents, and event times are kept as sent.
			if (obj.has("events") && !obj.get("events").isJsonNull() && obj.get("events").isJsonArray()) {
				ArrayList<Event> result = new ArrayList<Event>();
				JsonArray events = obj.get("events").getAsJsonArray();
				
				for (int i=0; i < events.size(); i++){
					JsonObject eventObj = events.get(i).getAsJsonObject();                	
	            	Event event = new Event();
	            	
	            	if (eventObj.has("event_id")) {
	        			event.setEventId(eventObj.get("event_id").getAsInt());
	        		}        		
	                if (eventObj.has("city")) {
	        			event.setCity(eventObj.get("city").getAsString());
	        		}        	
	                if (eventObj.has("name")) {
	                	event.setName(eventObj.get("name").getAsString());
	                }        	
	                if (eventObj.has("when")) {
	                	String timeStamp =  eventObj.get("when").getAsString();
	                	event.setStartDate(Long.valueOf(timeStamp));
	                }	        	
	                if (eventObj.has("where")) {
	                	event.setWhere(eventObj.get("where").getAsString());
	                }
	                if (eventObj.has("address")) {
	            		event.setAddress(eventObj.get("address").getAsString());
	                }            
	                if (eventObj.has("is_my")) {
	                	event.setMy(eventObj.get("is_my").getAsBoolean());
	                }
	                if (eventObj.has("poster_small")) {
				    	event.setLogoSmallUrl(eventObj.get("poster_small").getAsString());
	                }
	                if (eventObj.has("total_people")) {
	                	event.setTotalPeople(eventObj.get("total_people").getAsInt());
					}
	            		     
	                // map must be an object when present and not null. lat and lng are parsed from
	                // their string form inside the try, while zooms is read outside it.
	                if ( eventObj.has("map") && !eventObj.get("map").isJsonNull()) {
                    	JsonObject map = eventObj.get("map").getAsJsonObject();
                    	try {
                    	if (map.has("lat")) {
                    		event.getMap().setMapLat(Double.valueOf(map.get("lat").getAsString()));
							
						}
						if (map.has("lng")) {
							event.getMap().setMapLng(Double.valueOf(map.get("lng").getAsString()));
                    	}
                    	} catch (NumberFormatException e) {
                    		e.printStackTrace();
                    	}
						if (map.has("zooms")) {
							event.getMap().setMapZoom(map.get("zooms").getAsInt());
                    	}  
                    }
                    result.add(event);
				}
				profile.setEventsList(result);
			}
			
			// Each train entry becomes a Checkin. depart_time and arrive_time get "000" appended
			// to turn seconds into milliseconds, so 1400000000 becomes 1400000000000.
			if (obj.has("trains") && !obj.get("trains").isJsonNull() && obj.get("trains").isJsonArray()) {
				JsonArray trains = obj.get("trains").getAsJsonArray();
				ArrayList<Checkin> result = new ArrayList<Checkin>();
				
				for (int i=0; i < trains.size(); i++){
					JsonObject transportObj = trains.get(i).getAsJsonObject();
					Checkin checkin = new Checkin();
					
					if (transportObj.has("full_number")) {
						checkin.setTrainNumber(transportObj.get("full_number").getAsString());
	        		}
					if (transportObj.has("from")) {
						checkin.setTrainFrom(transportObj.get("from").getAsString());
	        		}
					if (transportObj.has("to")) {
						checkin.setTrainTo(transportObj.get("to").getAsString());
	        		}					
	        		if (transportObj.has("depart_time")) {
	        			String departTime = transportObj.get("depart_time").getAsString()+"000";
	        			checkin.setDepartTime(Long.parseLong(departTime));
		        	}
					if (transportObj.has("arrive_time")) {
	        			String arriveTime = transportObj.get("arrive_time").getAsString()+"000";	        			
	        			checkin.setArriveTime(Long.parseLong(arriveTime));
		        	}
	        		if (transportObj.has("depart_station")) {
	        			checkin.setDepartStation(transportObj.get("depart_station").getAsString());
		        	}
	        		if (transportObj.has("arrive_station")) {
	        			checkin.setArriveStation(transportObj.get("arrive_station").getAsString());
		        	}
	        		
	        		result.add(checkin);
	        	}
				profile.setTransportList(result);			
			}
		} else {
			profile = null;
		}
		
		} else {
			profile = null;
		}
		
		return profile;
		
	}
	
	/**
	 * Sends every profile field in one POST, including null ones. Returns true only for a
	 * non-null, non-empty reply.
	 */
	public boolean updateProfile(Profile profile) {
		Map<String, Object> requestBody =  new HashMap<String, Object>();
		
		requestBody.put("company", profile.getCompany());
		requestBody.put("first_name", profile.getFirstName());
		requestBody.put("last_name", profile.getLastName());
		requestBody.put("position", profile.getPosition());
		requestBody.put("avatar", profile.getAvatarUrl());
		requestBody.put("city", profile.getCityId());
		requestBody.put("activity", profile.getActivity());
		requestBody.put("phone", profile.getPhone());
		requestBody.put("status", profile.getStatus());
		requestBody.put("facebook", profile.getFacebook());
		requestBody.put("vk", profile.getVk());
		requestBody.put("twitter", profile.getTwitter());
		requestBody.put("gplus", profile.getGPlus());
		requestBody.put("site", profile.getSite());
		requestBody.put("email", profile.getEmail());
		requestBody.put("skype", profile.getSkype());
		requestBody.put("help", profile.getHelp());
		requestBody.put("sex", profile.getSex());
		requestBody.put("birthday", profile.getBirthday());
		requestBody.put("tags", profile.getTags());
		requestBody.put("countries", profile.getCountries());
		requestBody.put("hobby", profile.getHobby());
		requestBody.put("pokemon_level", profile.getPokemonLevel());
		requestBody.put("pokemon_team", profile.getPokemonFractionName());
		requestBody.put("pokemon_nickname", profile.getPokemonNickname());
				
		String responce = makeHttpPost(requestBody, RestUrls.PROFILE_UPDATE, UserPreferences.getToken());
		
		return (responce!= null && !responce.equals(""));
	}

	/**
	 * The reply is discarded, so the caller cannot tell whether the request succeeded.
	 */
	public void friendRequest(String userId) {
		Map<String, Object> requestBody =  new HashMap<String, Object>();
		requestBody.put("user_id", userId);
		makeHttpPost(requestBody, RestUrls.FRIEND_REQUEST, UserPreferences.getToken());
	}

    /**
     * Sends only the user id and an appId to the same endpoint the MeetingVO overload uses. True
     * means some reply arrived.
     */
    @Deprecated
	public boolean sendMeetingRequest(String userId, String appId) {
		Map<String, Object> requestBody =  new HashMap<String, Object>();
		requestBody.put("user_id", userId);
		requestBody.put("appId", appId);
		String responce = makeHttpPost(requestBody, RestUrls.PROFILE_MEETING_REQ, UserPreferences.getToken());		
		return (responce!= null) ? true : false;
	}
	
	/**
	 * Returns the new request_id when the reply holds it as an integer, -1 when the reply is null
	 * or empty, and 0 otherwise. For {"request_id":42}, org.json yields an Integer and 42 is
	 * returned. For {"request_id":"42"} it yields a String and 0 is returned, as it is for a reply
	 * without the key, whose JSONException is caught.
	 */
	public int sendMeetingRequest(MeetingVO invaite) {				
		Map<String, Object> requestBody =  new HashMap<String, Object>();
		requestBody.put("user_id", invaite.getUserId());
		requestBody.put("msg", invaite.getMessage());
		requestBody.put("timeStart", invaite.getStartDate());
		requestBody.put("timeEnd", invaite.getEndDate());
		requestBody.put("company", invaite.getCompanyName());
		requestBody.put("position", invaite.getPosition());
		requestBody.put("where", invaite.getWhere());				

		String responce = makeHttpPost(requestBody, RestUrls.PROFILE_MEETING_REQ,
				UserPreferences.getToken());
		
        int requestId = 0;
		if (responce != null && responce.length() != 0) {
			JSONObject json;
			try {
				json = new JSONObject(responce);
				Object result = json.get("request_id");
                if (result != null && result instanceof Integer){
                    requestId = (Integer)result;
                }
			} catch (JSONException e) {
				e.printStackTrace();
			}
        } else {
            requestId = -1;
        }		
		return requestId;
	}
	
	/**
	 * Reads the user's meetings for a time window. The reply is an object keyed by numeric node
	 * ids, each key mapping to a meeting object, so {"17":{...}} gives a MeetingVO with node id
	 * 17.
	 */
	public List<MeetingVO> getMyShedule(long time, long startTime, long endTime) {
		List<MeetingVO> result = new ArrayList<MeetingVO>();
		String responce = makeHttpGet(RestUrls.SCHEDULE + "?" +"time="+time+"&timeStart="+startTime+"&timeEnd="+endTime, UserPreferences.getToken());		
		if (responce != null && !responce.equals("")) {
			JSONObject obj = null;
			try {				
				// A body that cannot be parsed is logged and leaves obj null, so an empty list is
				// returned.
				obj = new JSONObject(responce);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			if (obj != null) {
				Iterator<String> iterable = obj.keys();
				
	    		while (iterable.hasNext()){	    			
	    			MeetingVO meeting = new MeetingVO();
	    			Object key = iterable.next();
	    			if (key instanceof String) {
	    				// A key that is not an integer throws NumberFormatException out of the
	    				// method. A JSONException inside one entry skips only that entry, because
	    				// the meeting is added after all its fields are read.
	    				meeting.setNodeId(Integer.parseInt((String)key));
	    				
	    				try {
							Object valueObj = obj.getJSONObject((String)key);
	    					JSONObject jsonObj = (JSONObject) valueObj;							
							meeting.setRequestId(JsonHelper.getInt(jsonObj, "request_id"));
							meeting.setUserAvatarUrl(JsonHelper.getString(jsonObj, "avatar_url"));
							meeting.setFirstName(JsonHelper.getString(jsonObj, "first_name"));						
							meeting.setLastName(JsonHelper.getString(jsonObj, "last_name"));						
							meeting.setStatus(MeetingEnum.getMyType(JsonHelper.getInt(jsonObj, "status")));
							meeting.setUserId(JsonHelper.getInt(jsonObj, "user_id"));
							
							meeting.setMessage(JsonHelper.getString(jsonObj, "request_msg"));
							// The start time is read as an int and stored without any
							// seconds-to-milliseconds conversion.
							meeting.setStartDate(JsonHelper.getInt(jsonObj, "timeStart"));
							meeting.setOwner(JsonHelper.parseBoolean(jsonObj, "is_owner"));
							meeting.setWhere(JsonHelper.parseString(jsonObj, "where"));
							meeting.setOwnerGpsLocation(JsonHelper.parseBooleanFromInt(jsonObj, "geo"));
							meeting.setInvitedGpsLocation(JsonHelper.parseBooleanFromInt(jsonObj, "invited_geo"));
							meeting.setLat(JsonHelper.parseDouble(jsonObj, "lat"));
							meeting.setLng(JsonHelper.parseDouble(jsonObj, "lng"));
							
							result.add(meeting);	    				
						} catch (JSONException e) {
							e.printStackTrace();
						}	    				
	    			}			
	    		}	    			    		
			}
		}		
		return result;
	}
	
	/**
	 * Returns an empty MeetingVO when the reply is null or empty, null when it parses to something
	 * other than an object, and otherwise a meeting filled from status, times, place, request
	 * message and from_user. timeStart and timeEnd are parsed as sent, without the "000" suffix.
	 */
	public MeetingVO getMeetingByRequestId(String requestId) {
		MeetingVO meeting = new MeetingVO();
		String responce = makeHttpGet(RestUrls.MEETING + requestId, UserPreferences.getToken());
		
		if (responce != null && !responce.equals("")) {
			JsonParser parser = new JsonParser();
		    JsonElement tradeElement = parser.parse(responce);
		    if (!tradeElement.isJsonNull() && tradeElement.isJsonObject()) {
		    	       
		        JsonObject obj = tradeElement.getAsJsonObject();
		        if (obj.has("status") && !obj.get("status").isJsonNull()) {
		        	meeting.setStatus(MeetingEnum.getMyType(obj.get("status").getAsInt()));
		        }		        
		        if (obj.has("timeStart") && !obj.get("timeStart").isJsonNull()) {
		        	String timeStart = obj.get("timeStart").getAsString();		        	
		        	meeting.setStartDate(Long.parseLong(timeStart));
		        }		        
		        if (obj.has("timeEnd") && !obj.get("timeEnd").isJsonNull()) {
		        	String endTime = obj.get("timeEnd").getAsString();		        	
		        	meeting.setEndDate(Long.parseLong(endTime));
		        }		        
		        if (obj.has("where") && !obj.get("where").isJsonNull()) {
		        	meeting.setWhere(obj.get("where").getAsString());
		        }		        
		        if (obj.has("request_msg") && !obj.get("request_msg").isJsonNull()) {
		        	meeting.setMessage(obj.get("request_msg").getAsString());
		        }
		        if (obj.has("response_msg") && !obj.get("response_msg").isJsonNull()) {		        	
		        }	
		        if (obj.has("from_user") && !obj.get("from_user").isJsonNull()) {
		        	JsonElement je = obj.get("from_user");
					if (!je.isJsonNull() && je.isJsonObject()) {
						JsonObject objE = je.getAsJsonObject();
						// user_id is read as text and parsed with Integer.parseInt, so a value
						// above Integer.MAX_VALUE, or one with a fraction, throws
						// NumberFormatException.
						if (objE.has("user_id") && !objE.get("user_id").isJsonNull()) {
							String userId = objE.get("user_id").getAsString();		        	
				        	meeting.setUserId(Integer.parseInt(userId));
						}
						if (objE.has("first_name") && !objE.get("first_name").isJsonNull()) {
				        	meeting.setFirstName(objE.get("first_name").getAsString());
				        }
						if (objE.has("last_name") && !objE.get("last_name").isJsonNull()) {
				        	meeting.setLastName(objE.get("last_name").getAsString());
				        }
						if (objE.has("avatar_url") && !objE.get("avatar_url").isJsonNull()) {
				        	meeting.setUserAvatarUrl(objE.get("avatar_url").getAsString());
				        }
						if (objE.has("company") && !objE.get("company").isJsonNull()) {
				        	meeting.setCompanyName(objE.get("company").getAsString());
				        }
						if (objE.has("position") && !objE.get("position").isJsonNull()) {
				        	meeting.setPosition(objE.get("position").getAsString());
				        }				        				
					}

		        }		        
		    } else {
		    	meeting = null;
		    }
		}
		
		return meeting;
	}
	
	/**
	 * Requests the meetings marked unresponded=1 and parses them like getMyShedule, but reads
	 * fewer fields. where, the GPS flags and the coordinates stay at their defaults.
	 */
	public List<MeetingVO> getNotificationShedule() {
		List<MeetingVO> result = new ArrayList<MeetingVO>();
		String responce = makeHttpGet(RestUrls.SCHEDULE + "?" + "unresponded=1", UserPreferences.getToken());
		if (responce != null && !responce.equals("")) {
			L.d(responce);
			JSONObject obj = null;
			try {
				obj = new JSONObject(responce);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			if (obj != null) {
				Iterator<String> iterable = obj.keys();
				
	    		while (iterable.hasNext()){
	    			MeetingVO meeting = new MeetingVO();
	    			Object key = iterable.next();
	    			if (key instanceof String) {
	    				meeting.setNodeId(Integer.parseInt((String)key));
	    				
	    				try {
							Object valueObj = obj.getJSONObject((String)key);
	    					JSONObject jsonObj = (JSONObject) valueObj;
							meeting.setRequestId(JsonHelper.getInt(jsonObj, "request_id"));
							meeting.setUserAvatarUrl(JsonHelper.getString(jsonObj, "avatar_url"));
							meeting.setFirstName(JsonHelper.getString(jsonObj, "first_name"));						
							meeting.setLastName(JsonHelper.getString(jsonObj, "last_name"));						
							meeting.setStatus(MeetingEnum.getMyType(JsonHelper.getInt(jsonObj, "status")));
							meeting.setUserId(JsonHelper.getInt(jsonObj, "user_id"));
							
							meeting.setMessage(JsonHelper.getString(jsonObj, "request_msg"));
							meeting.setStartDate(JsonHelper.getInt(jsonObj, "timeStart"));
							meeting.setOwner(JsonHelper.parseBoolean(jsonObj, "is_owner"));
							result.add(meeting);
						} catch (JSONException e) {
							e.printStackTrace();
						}	    				
	    			}	    			
    					    		
	    		}	    		
			}
			
		}		
		return result;
	}

	/**
	 * Loads another user's schedule for a time window. Each entry keeps only its node id and a
	 * status mapped with MeetingEnum.getUserType instead of getMyType.
	 */
	public List<MeetingVO> getUserShedule( String userId, long time, long startTime, long endTime) {
		List<MeetingVO> result = new ArrayList<MeetingVO>();
		String responce = makeHttpGet(RestUrls.SCHEDULE + "?" +"user_id=" +userId+"&time=" +time+"&timeStart=" + startTime + "&timeEnd=" + endTime, UserPreferences.getToken());
		if (responce != null && !responce.equals("")) {
			JSONObject obj = null;
			try {				
				obj = new JSONObject(responce);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			if (obj != null) {
				Iterator<String> iterable = obj.keys();
				
	    		while (iterable.hasNext()){
	    			MeetingVO meeting = new MeetingVO();
	    			Object key = iterable.next();
	    			if (key instanceof String) {
	    				meeting.setNodeId(Integer.parseInt((String)key));
	    				
	    				try {
							Object valueObj = obj.getJSONObject((String)key);
	    					JSONObject jsonObj = (JSONObject) valueObj;
							meeting.setStatus(MeetingEnum.getUserType(JsonHelper.getInt(jsonObj,"status")));
							result.add(meeting);	    				
						} catch (JSONException e) {
							e.printStackTrace();
						}	    				
	    			}			
	    		}	    			    		
			}
		}		
		return result;		
	}
	
	/**
	 * The first argument is sent as request_id; responseType and msg go as response and msg. True
	 * means some reply arrived.
	 */
	public boolean sendMeetingResponse(String userId, int responseType, String msg) {
		Map<String, Object> requestBody =  new HashMap<String, Object>();
		requestBody.put("request_id", userId);
		requestBody.put("response", responseType);
		requestBody.put("msg", msg);
		
		String responce = makeHttpPost(requestBody, RestUrls.PROFILE_MEETING_RES,UserPreferences.getToken());
		
		return (responce != null) ? true : false;
	}
	
	/**
	 * EVENT_GET_SCHEDULE is a format string that receives eventId, and time is added as a query
	 * parameter. Both time and eventId must be decimal longs, because Long.parseLong runs on them
	 * after the request. The reply, which may be null, is handed to EventsScheduleParser, and its
	 * result is returned.
	 */
	public EventDay getEventSchedule(String eventId, String time) { 
		String responce = makeHttpGet(String.format(RestUrls.EVENT_GET_SCHEDULE, eventId) + "?" + "time=" + time, UserPreferences.getToken());
		EventsScheduleParser parser = new EventsScheduleParser(responce, Long.parseLong(time), Long.parseLong(eventId));
		parser.parse();
		
		return parser.getResult();
	}
	
	/** Get user trip list
	 * 
	 * @param userId
	 * @return List<TripVO>
	 * */
	public List<TripVO> getUserTripList(String userId){
		// Each trip object gives a TripVO whose chain is trip_id and whose items are EVENT or
		// TRANSPORT entries, chosen by the integer type. A reply that is empty or is not an array
		// gives an empty list.
		List<TripVO> result = new ArrayList<TripVO>();
		
		String url = RestUrls.Trip.USER_TRIP + userId;
		L.d("url: " + url);
		String responce = makeHttpGet(url, UserPreferences.getToken());
		
		L.d("response: " + responce);
		
		if (responce != null && responce.length() != 0) {
			L.d(responce);			
			JsonParser parser = new JsonParser();
			JsonElement tradeElement = parser.parse(responce);
			
			if (!tradeElement.isJsonNull() && tradeElement.isJsonArray()){
				JsonArray groups = tradeElement.getAsJsonArray(); 
				
				for (int i=0; i<groups.size(); i++){
					JsonObject trip = groups.get(i).getAsJsonObject();
					
					TripVO tripVO = new TripVO();					
					if (trip.has("trip_id") && !trip.get("trip_id").isJsonNull()){						
						int tripId = trip.get("trip_id").getAsInt();
						tripVO.setChain(tripId);
					}
					
					// items is read before any presence check, so every trip object must carry the
					// key.
					if (!trip.get("items").isJsonNull() && trip.get("items").isJsonArray()) {
		        		JsonArray tripItemArray = trip.get("items").getAsJsonArray();
		        		List<TripItemVO> tripItemList = new ArrayList<TripItemVO>(); 
		        		
		        		for (int j=0; j < tripItemArray.size(); j++){
		        			TripItemVO tripItem = new TripItemVO();
		        			JsonObject jsonTrip = tripItemArray.get(j).getAsJsonObject();
		        			
		        			// -1 stands for an absent or null type and is handed to
		        			// TripItemType.getType like any other value.
		        			int type = -1;
		        			if (jsonTrip.has("type") && !jsonTrip.get("type").isJsonNull()){
		        				type = jsonTrip.get("type").getAsInt();
		        			}
		    				
		        			// TripItemType.getType picks the branch. A type that matches neither
		        			// EVENT nor TRANSPORT still adds a bare TripItemVO with nothing set.
		        			TripItemType tripType = TripItemType.getType(type); 
		        			if (tripType.equals(TripItemType.EVENT)){
		        				Event event = new Event();        			
		        				
		        				if (jsonTrip.has("event_id") && !jsonTrip.get("event_id").isJsonNull()) {
		        					event.setEventId(jsonTrip.get("event_id").getAsInt());
		        				}		        		
		        				if (jsonTrip.has("city") && !jsonTrip.get("city").isJsonNull()) {
		        					event.setCity(jsonTrip.get("city").getAsString());
		        				}		        	
		        				if (jsonTrip.has("name") && !jsonTrip.get("name").isJsonNull()) {
		        					event.setName(jsonTrip.get("name").getAsString());
		        				}		        	
		        				// Event start times are kept as sent, while the transport times
		        				// below get the "000" suffix, so 1400000000 becomes 1400000000000.
		        				if (jsonTrip.has("when") && !jsonTrip.get("when").isJsonNull()) {
		        					String timeStamp =  jsonTrip.get("when").getAsString();
		        					event.setStartDate(Long.valueOf(timeStamp));
		        				}		        	
		        				if (jsonTrip.has("where") && !jsonTrip.get("where").isJsonNull()) {
		        					event.setWhere(jsonTrip.get("where").getAsString());
		        				}
		        				if (jsonTrip.has("address") && !jsonTrip.get("address").isJsonNull()) {
		        					event.setAddress(jsonTrip.get("address").getAsString());
		        				}
		        				L.e("================================");
		        				if (jsonTrip.has("poster_small") && !jsonTrip.get("poster_small").isJsonNull()) {
		        					event.setLogoSmallUrl(jsonTrip.get("poster_small").getAsString());
		        				}
		        				
		        				tripItem.setItemId(event.getEventId());
		        				tripItem.setStartdate(event.getStartDate());
		        				tripItem.setEndDate(event.getEndDate());
		        				tripItem.setType(TripItemType.EVENT);
		        				tripItem.setEvent(event);		        	
		        			} else if (tripType.equals(TripItemType.TRANSPORT)){
		        				Checkin checkin = new Checkin();		        				
		        				
		        				if (jsonTrip.has("full_number") && !jsonTrip.get("full_number").isJsonNull()) {
		        					checkin.setTrainNumber(jsonTrip.get("full_number").getAsString());
			        			}
		        				if (jsonTrip.has("from") && !jsonTrip.get("from").isJsonNull()) {
		        					checkin.setTrainFrom(jsonTrip.get("from").getAsString());
			        			}
		        				if (jsonTrip.has("to") && !jsonTrip.get("to").isJsonNull()) {
		        					checkin.setTrainTo(jsonTrip.get("to").getAsString());
			        			}
		        				if (jsonTrip.has("depart_time") && !jsonTrip.get("depart_time").isJsonNull()) {
		        					String departTime = jsonTrip.get("depart_time").getAsString()+"000";
		        					checkin.setDepartTime(Long.parseLong(departTime));
			        			}
		        				if (jsonTrip.has("arrive_time") && !jsonTrip.get("arrive_time").isJsonNull()) {
			        				String arriveTime = jsonTrip.get("arrive_time").getAsString()+"000";	        			
			        				checkin.setArriveTime(Long.parseLong(arriveTime));
			        			}
		        				if (jsonTrip.has("depart_station") && !jsonTrip.get("depart_station").isJsonNull()) {
		        					checkin.setDepartStation(jsonTrip.get("depart_station").getAsString());
			        			}
		        				if (jsonTrip.has("arrive_station") && !jsonTrip.get("arrive_station").isJsonNull()) {
			        				checkin.setArriveStation(jsonTrip.get("arrive_station").getAsString());
			        			}
		        				
		        				tripItem.setItemId(checkin.getCheckinId());
		        				tripItem.setChainId(checkin.getCheckinId());
		        				tripItem.setStartdate(checkin.getDepartTime());
		        				tripItem.setEndDate(checkin.getArriveTime());
		        				tripItem.setCheckin(checkin);
		        				tripItem.setType(TripItemType.TRANSPORT);		      
		        			}
		        			tripItemList.add(tripItem);
		        		}
		        		tripVO.setListTripItems(tripItemList);
		        	}	
					
					result.add(tripVO);
				}				
			}			
		}		
		return result;
	}

	/**
	 * Every method above depends on these transport calls returning the reply body as text, and
	 * every caller treats a null return as no reply. This overload takes String values only and
	 * has no token argument.
	 */
	public abstract String makeHttpPost(Map<String, String> requestBody, String url);
	/**
	 * The overload almost all calls use. The token comes from UserPreferences, except in auth,
	 * which passes null.
	 */
	public abstract String makeHttpPost(Map<String, Object> requestBody, String url, String token);
	/**
	 * The trip calls send a JSON array body and pass no token argument.
	 */
	public abstract String makeHttpPost(String url, JSONArray requestBody);
	public abstract String makeHttpGet(String url, String token);
    /**
     * Deletes return nothing, so callers cannot tell whether they succeeded.
     */
    public abstract void makeHttpDelete(String url, String token);
    public abstract String makeHttpPut(String url, JSONArray body);

}
