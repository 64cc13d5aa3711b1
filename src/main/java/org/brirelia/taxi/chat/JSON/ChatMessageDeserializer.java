/*
 * Builds a ChatMessage and its ChatUser from a Gson JSON tree that has the layout in the class
 * comment. The tree may be the bare message object or one wrapped under a "message" key.
 * IOChatDeserializer registers this class for every element of a chat's message array.
 */
package org.brirelia.taxi.chat.JSON;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

import org.brirelia.taxi.chat.entity.ChatMessage;
import org.brirelia.taxi.chat.entity.ChatUser;

/**
 * {
 * "id": "557099c8ced7f", // string
 * "user": { // object
 * "id": 25, // integer
 * "first_name": ..., // string
 * "last_name": ..., // string
 * "avatar": ... // string
 * },
 * "obj": "Привет всем!!", // string
 * "obj_type": 1, // integer
 * "dt_create": 235345645645644575 // datetime
 * }
 */
public class ChatMessageDeserializer implements JsonDeserializer<ChatMessage> {
    @Override
    public ChatMessage deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

        ChatMessage message = new ChatMessage();

        JsonObject object = (JsonObject) json;
        // A top-level "message" member means the fields sit one level down; without it the object
        // itself is read.
        JsonElement element = object.get("message");

        if (element != null)
            object = element.getAsJsonObject();

        // Every key is required: JsonObject.get returns null for an absent key, so the chained
        // getAs call then throws.
        message.setId(object.get("id").getAsString());
        ChatUser user = new ChatUser();
        JsonObject userObject = object.get("user").getAsJsonObject();
        user.setId(userObject.get("id").getAsLong());
        user.setFirstName(userObject.get("first_name").getAsString());
        user.setLastName(userObject.get("last_name").getAsString());
        user.setAvatar(userObject.get("avatar").getAsString());
        message.setMessage(object.get("obj").getAsString());
        message.setChatType(object.get("obj_type").getAsInt());
        // dt_create is kept as text, so a numeric value 1500 is stored as "1500".
        message.setDate(object.get("dt_create").getAsString());
        // Links both sides, so the user's own foreign column can point back at this message once
        // stored.
        user.setChatMessage(message);
        message.setUser(user);
        return message;
    }
}
