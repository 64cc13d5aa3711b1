package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;

import javax.imageio.ImageIO;

import org.brirelia.web.params.RestUrls;

/**
 * Profile area of the stand-in backend: a user's profile, the signed-in user's changes to their
 * own, and the avatars' images. The profile JSON carries every key the app's three readers need:
 * Gson into profile.model.Profile (ProfileJSONRequest), Requestable.getProfile, and
 * ProfileDeserializer (which needs each basic key present, null or not, and "social").
 */
final class ProfileHandler {

    /** Text members kept as sent. */
    private static final String[] TEXT_KEYS = {
            "first_name", "last_name", "company", "position", "activity", "phone", "status",
            "facebook", "vk", "twitter", "gplus", "site", "email", "help", "skype", "tags",
            "countries", "hobby", "pokemon_nickname", "pokemon_team"};
    /** Whole-number members: birthday in epoch seconds, sex 0 girl / 1 boy. */
    private static final String[] NUMBER_KEYS = {"birthday", "sex", "pokemon_level"};

    /**
     * user_type as a number (0 other, 1 friend, 2 me, the order of Profile.UserType):
     * Requestable.getProfile reads it with getAsInt, and Gson turns a number into a null enum
     * instead of failing, while a name would make Requestable fail.
     */
    private static final int OTHER = 0;
    private static final int FRIEND = 1;
    private static final int ME = 2;

    private final Store store;

    ProfileHandler(Store store) {
        this.store = store;
    }

    void register(BackendServer server) {
        server.on("POST", RestUrls.PROFILE_INFO, this::profile);
        server.on("POST", RestUrls.PROFILE_UPDATE, this::update);
        // the seed's avatar addresses: the users' and their sign-in networks' pictures
        for (String avatars : new String[]{"https://api2.eventhub.example/media/avatars/*",
                "https://www.facebook.com/media/*", "https://vk.com/media/*", "https://twitter.com/media/*"}) {
            server.on("GET", avatars, this::avatar);
        }
    }

    /** Every avatar is one plain grey square (a PNG). */
    private void avatar(BackendServer.Call call) throws IOException {
        BufferedImage square = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int[] grey = new int[64 * 64 * 3];
        Arrays.fill(grey, 0x9E);
        square.getRaster().setPixels(0, 0, 64, 64, grey);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(square, "png", png);
        call.sendBytes(200, "image/png", png.toByteArray());
    }

    /** {user_id, companyId?}: that user's profile, seen by the signed-in user; no user_id: their own. */
    private void profile(BackendServer.Call call) throws IOException {
        Store.User viewer = store.signedIn(call);
        if (viewer == null) {
            return;
        }
        String userId = Store.text(call.body(), "user_id");
        Store.User user = userId == null ? viewer : store.user(userId);
        if (user == null) {
            call.error(404, "No user " + userId);
            return;
        }
        call.send(200, json(user, viewer));
    }

    /**
     * The members posted (Requestable.updateProfile posts them all, SaveCityRequest only
     * {city}) replace the signed-in user's; "avatar" is the avatar URL, "city" a city id (0 keeps
     * the city), an empty e-mail keeps the e-mail. Answers the updated profile.
     */
    private void update(BackendServer.Call call) throws IOException {
        Store.User user = store.signedIn(call);
        if (user == null) {
            return;
        }
        JsonObject body = call.body();
        synchronized (store) {
            String email = Store.text(body, "email");
            Store.User owner = email == null ? null : store.userByEmail(email);
            if (owner != null && owner != user) {
                call.error(409, "The e-mail " + email + " belongs to another user");
                return;
            }
            JsonObject changes = new JsonObject();
            for (String key : TEXT_KEYS) {
                if (body.has(key)) {
                    changes.add(key, body.get(key));
                }
            }
            for (String key : NUMBER_KEYS) {
                if (body.has(key)) {
                    Long number = number(body.get(key));
                    if (number == null && !isNull(body.get(key))) {
                        call.error(400, key + " must be a number");
                        return;
                    }
                    changes.add(key, number == null ? JsonNull.INSTANCE : new JsonPrimitive(number));
                }
            }
            String avatar = Store.text(body, "avatar", "avatar_url");
            if (avatar != null) {
                changes.addProperty("avatar_url", avatar);
            }
            Long city = body.has("city") ? number(body.get("city")) : null;
            if (city != null && city > 0) {
                changes.addProperty("city_id", city);
            }
            if (email == null || email.trim().isEmpty()) {
                // the e-mail signs the user in: an empty one leaves it as it is
                changes.remove("email");
            }
            for (String key : changes.keySet()) {
                user.profile.add(key, changes.get(key));
            }
        }
        call.send(200, json(user, user));
    }

    /** The profile JSON of the user as the viewer sees it. */
    JsonObject json(Store.User user, Store.User viewer) {
        synchronized (store) {
            JsonObject p = user.profile;
            JsonObject out = new JsonObject();
            out.addProperty("user_id", user.id);
            for (String key : TEXT_KEYS) {
                out.add(key, value(p, key));
            }
            // Requestable.getProfile reads avatar_url as text without a null check
            String avatar = Store.text(p, "avatar_url");
            out.addProperty("avatar_url", avatar == null ? "" : avatar);
            for (String key : NUMBER_KEYS) {
                out.add(key, value(p, key));
            }
            Long birthday = number(p.get("birthday"));
            if (birthday != null && birthday != 0) {
                Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                calendar.setTimeInMillis(birthday * 1000);
                out.addProperty("year_of_birth", calendar.get(Calendar.YEAR));
            } else {
                out.add("year_of_birth", JsonNull.INSTANCE);
            }
            boolean ticketsUa = p.has("ticketsua_user") && !p.get("ticketsua_user").isJsonNull()
                    && p.get("ticketsua_user").getAsBoolean();
            out.addProperty("ticketsua_user", ticketsUa);
            out.addProperty("user_type", user == viewer ? ME : viewer.friends.contains(user.id) ? FRIEND : OTHER);

            Long cityId = number(p.get("city_id"));
            Store.City city = cityId == null ? null : store.city(cityId);
            out.addProperty("name", city == null ? null : city.name);
            if (city != null) {
                JsonObject location = new JsonObject();
                // Profile.Location reads city_id / city_name / country_name, ProfileDeserializer
                // id / name / code
                location.addProperty("city_id", city.id);
                location.addProperty("city_name", city.name);
                location.addProperty("country_name", city.country);
                location.addProperty("id", city.id);
                location.addProperty("name", city.name);
                location.addProperty("code", city.code);
                out.add("location", location);
            } else {
                out.add("location", JsonNull.INSTANCE);
            }
            JsonObject social = new JsonObject();
            for (String key : new String[]{"facebook", "vk", "twitter", "gplus"}) {
                social.add(key, value(p, key));
            }
            out.add("social", social);
            // the events and trains the user has a ticket for or checked in to
            out.add("events", PeopleHandler.events(store, user, viewer));
            out.add("trains", PeopleHandler.trains(store, user));
            return out;
        }
    }

    private static JsonElement value(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null ? JsonNull.INSTANCE : value;
    }

    private static boolean isNull(JsonElement value) {
        return value == null || value.isJsonNull()
                || (value.isJsonPrimitive() && (value.getAsString().isEmpty() || value.getAsString().equals("null")));
    }

    /** A whole number sent as a JSON number or as text; else null. */
    private static Long number(JsonElement value) {
        if (isNull(value) || !value.isJsonPrimitive()) {
            return null;
        }
        try {
            return (long) Double.parseDouble(value.getAsString().trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
