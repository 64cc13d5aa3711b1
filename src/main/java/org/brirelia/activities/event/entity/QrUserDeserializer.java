/*
 * Turns a JSON array of records into a list of QrUser. Each record holds id, event and crdate at
 * the top level, plus a nested "user" object with the profile fields. For example,
 * [{"id":5,"event":"e1","crdate":100,"user":{...}}] yields one QrUser with id 5, event "e1" and
 * crDate 100.
 */
package org.brirelia.activities.event.entity;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class QrUserDeserializer implements JsonDeserializer<List<QrUser>> {
    @Override
    public List<QrUser> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        List<QrUser> userList = new ArrayList<>();
        // The cast requires a JSON array. Any other element throws ClassCastException rather than
        // JsonParseException.
        JsonArray jsonArray = (JsonArray) json;

        for(JsonElement jsonElement : jsonArray){
            QrUser user = new QrUser();
            JsonObject object = (JsonObject) jsonElement;

            // A missing key makes get return null and the chained call throw NullPointerException.
            // A JSON null makes getAsString throw UnsupportedOperationException. Either way the
            // whole list is lost.
            user.setId(object.get("id").getAsLong());
            user.setEvent(object.get("event").getAsString());

            JsonObject objectUser = object.getAsJsonObject("user");
            user.setUserId(objectUser.get("user_id").getAsLong());
            user.setFirstName(objectUser.get("first_name").getAsString());
            user.setLastName(objectUser.get("last_name").getAsString());
            user.setCompany(objectUser.get("company").getAsString());
            user.setPosition(objectUser.get("position").getAsString());
            user.setStatus(objectUser.get("status").getAsString());
            user.setAvatarUrl(objectUser.get("avatar_url").getAsString());
            // crdate is read from the outer record, not from the nested user object.
            user.setCrDate(object.get("crdate").getAsLong());
            userList.add(user);
        }
        return userList;
    }
}
