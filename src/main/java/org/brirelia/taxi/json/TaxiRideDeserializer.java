/*
 * Builds a TaxiRide from one ride object of the server JSON, linking the nested coordinates, city
 * and passengers back to the ride. Date and time strings are normalised to the device's default
 * zone. A usable time value then replaces both with strings derived from it. Coordinates are read
 * first because the city fallback looks up the start point when the JSON city has no name, using
 * the Context from the constructor. Passengers go through PassengerDeserializer, and the pokemon
 * fields are read only in the pokemon_go flavor.
 */
package org.brirelia.taxi.json;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonIOException;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.TimeZone;

import org.brirelia.BuildConfig;
import org.brirelia.taxi.entity.Coordinates;
import org.brirelia.taxi.entity.Passenger;
import org.brirelia.taxi.entity.RideCity;
import org.brirelia.taxi.entity.TaxiRide;
import org.brirelia.taxi.utility.util.RideCityUtil;
import org.brirelia.taxi.utility.util.TimeUtil;

public class TaxiRideDeserializer implements JsonDeserializer<TaxiRide> {

    /**
     * Used only by the city fallback lookup in checkCityNotNull.
     */
    private Context mContext;

    public TaxiRideDeserializer(Context context) {
        mContext = context;
    }

    @Override
    public TaxiRide deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

        JsonObject jsonTaxiRide = (JsonObject) json;

        TaxiRide taxiRide = new TaxiRide();

        taxiRide.setId(jsonTaxiRide.get("id").getAsLong());
        // Coordinates and RideCity use Gson's default reflective mapping, and each is given a back
        // reference to the ride.
        JsonObject jsonCoordinate = jsonTaxiRide.get("coordinates").getAsJsonObject();
        Gson gsonCoordinate = new Gson();
        Coordinates coordinates = gsonCoordinate.fromJson(jsonCoordinate, Coordinates.class);
        coordinates.setTaxiRide(taxiRide);
        taxiRide.setCoordinates(coordinates);
        // Each of these keys must be present: a missing one makes get return null and the chained
        // call throw.
        taxiRide.setObjId(jsonTaxiRide.get("obj_id").getAsLong());
        taxiRide.setObjType(jsonTaxiRide.get("obj_type").getAsShort());
        taxiRide.setOwnerOnRide(jsonTaxiRide.get("owner_id").getAsString());
        taxiRide.setAddressStringFrom(jsonTaxiRide.get("ride_from_address").getAsString());
        taxiRide.setAddressStringTo(jsonTaxiRide.get("ride_to_address").getAsString());
        taxiRide.setPassengerCount(jsonTaxiRide.get("passenger_count").getAsInt());
        taxiRide.setCost(jsonTaxiRide.get("cost").getAsString());
        // Parsing and then formatting with y-M-d normalises the date, for example dropping a
        // leading zero so that a month 07 becomes 7.
        SimpleDateFormat f = new SimpleDateFormat("y-M-d");
        f.setTimeZone(TimeZone.getTimeZone(SimpleDateFormat.getInstance().getTimeZone().getID()));
        Date date = null;
        try {
            date = f.parse(jsonTaxiRide.get("date_of_ride").getAsString());
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // The raw string is set first, so a failed parse still leaves the server value in place.
        taxiRide.setDateOfRide(jsonTaxiRide.get("date_of_ride").getAsString());
        if (date != null) {
            taxiRide.setDateOfRide(f.format(date));
        }
        String tmr = jsonTaxiRide.get("time_of_ride").getAsString();
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
            // Shifts the wall-clock time by the default zone's raw offset, which excludes daylight
            // saving; for a +02:00 zone, 10:00:00 becomes 12:00:00. On a parse failure the raw
            // string is stored instead.
            long offset = SimpleDateFormat.getInstance().getTimeZone().getRawOffset();
            long localDate = sdf.parse(tmr).getTime() + offset;
            Date date1 = new Date(localDate);
            taxiRide.setTimeOfRide(sdf.format(date1));
        } catch (ParseException e) {
            e.printStackTrace();
            taxiRide.setTimeOfRide(jsonTaxiRide.get("time_of_ride").getAsString());
        }


        JsonElement elementTime = jsonTaxiRide.get("time");

        // A JSON null skips this block. The length test is on the element's JSON text, so a quoted
        // empty string, at two characters, is skipped, and so is any one- or two-digit number.
        if (!elementTime.isJsonNull()) {
            Log.e(TaxiRideDeserializer.class.getSimpleName(), String.valueOf(elementTime.toString().trim().length()));
            if (elementTime.toString().trim().length() > 2) {
                try {
                    // time is in seconds, so it is multiplied by 1000 for Date. The strings
                    // TimeUtil derives from it overwrite the time and date set above.
                    Long time = jsonTaxiRide.get("time").getAsLong();

                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(new Date(time * 1000));

                    taxiRide.setTime(time);
                    taxiRide.setTimeOfRide(TimeUtil.getStringTime(calendar));
                    taxiRide.setDateOfRide(TimeUtil.getStringDate(calendar));
                } catch (NullPointerException | JsonSyntaxException | JsonIOException | UnsupportedOperationException e) {
                    e.printStackTrace();
                }
            }
        }

        taxiRide.setTaxiServiceName(jsonTaxiRide.get("taxi_service_name").getAsString());
        taxiRide.setCarIdentifier(jsonTaxiRide.get("car_identifier").getAsString());
        taxiRide.setStatus(jsonTaxiRide.get("status").getAsShort());

        // city must be a JSON object. A missing or empty name is handled by checkCityNotNull
        // before the back reference is set, since that method may return a different object.
        JsonObject jsonObject = jsonTaxiRide.get("city").getAsJsonObject();
        Gson gsonCity = new Gson();
        RideCity city = gsonCity.fromJson(jsonObject, RideCity.class);
        city = checkCityNotNull(city, taxiRide, mContext);
        city.setTaxiRide(taxiRide);
        taxiRide.setCity(city);

        Collection<Passenger> passengers = new ArrayList<>();
        JsonArray passengersArray = jsonTaxiRide.getAsJsonArray("passengers");

        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(Passenger.class, new PassengerDeserializer());
        Gson gson = builder.create();

        // Without a passengers array, setPassengers is not called and the ride's passengers are
        // left as they were; null elements are skipped.
        if (passengersArray != null) {

            for (JsonElement element : passengersArray) {
                if (element != null) {
                    Passenger passenger = gson.fromJson(element, Passenger.class);

                    String phone = passenger.getPhoneNumber();
                    // Every space in a non-empty phone number becomes a plus sign, so " 123" is
                    // stored as "+123".
                    if (!TextUtils.isEmpty(phone)) {
                        passenger.setPhoneNumber(phone.replace(" ", "+"));
                    }

                    passenger.setTaxiRide(taxiRide);

                    passengers.add(passenger);
                }
            }
            taxiRide.setPassengers(passengers);
        }

        // build flavor check: pokemon fields are only read in the pokemon_go flavor
        if ("pokemon_go".equals(BuildConfig.FLAVOR)) {
            // In that flavor both keys are required and throw when missing.
            taxiRide.setPokemonLevel(jsonTaxiRide.get("pokemon_level").getAsInt());
            taxiRide.setPokemonTeam(jsonTaxiRide.get("pokemon_team").getAsString());
        }

        return taxiRide;
    }

    /**
     * Returns the given city when its name is non-empty. Otherwise it returns what RideCityUtil
     * gives for the ride's start coordinates. The null and empty cases take the same path.
     */
    private RideCity checkCityNotNull(RideCity rideCity, TaxiRide taxiRide, Context context) {
        if (rideCity.getName() == null) {
            rideCity = RideCityUtil.getCityFromLanLng(new LatLng(taxiRide.getCoordinates().getFromLat(),
                    taxiRide.getCoordinates().getFromLng()), context);
        } else if (TextUtils.isEmpty(rideCity.getName())) {
            rideCity = RideCityUtil.getCityFromLanLng(new LatLng(taxiRide.getCoordinates().getFromLat(),
                    taxiRide.getCoordinates().getFromLng()), context);
        }
        return rideCity;
    }
}
