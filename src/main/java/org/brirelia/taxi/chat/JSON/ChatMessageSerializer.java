/*
 * Turns a ChatMessage into the JSON layout that ChatMessageDeserializer reads: id, a nested user
 * object with id, names and avatar, then obj, obj_type and dt_create.
 */
package org.brirelia.taxi.chat.JSON;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

import org.joda.time.DateTime;
import org.brirelia.taxi.chat.entity.ChatMessage;

public class ChatMessageSerializer implements JsonSerializer<ChatMessage> {
    @Override
    public JsonElement serialize(ChatMessage src, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("id", src.getId());

        JsonObject user = new JsonObject();
        // getUser() must be non-null, since every user property is read through it.
        user.addProperty("id", src.getUser().getId());
        user.addProperty("first_name", src.getUser().getFirstName());
        user.addProperty("last_name", src.getUser().getLastName());
        user.addProperty("avatar", src.getUser().getAvatar());

        jsonObject.add("user", user);
        jsonObject.addProperty("obj", src.getMessage());
        jsonObject.addProperty("obj_type", src.getChatType());
        // dt_create is the time of this call in epoch milliseconds from Joda-Time, not a value
        // read from src.
        jsonObject.addProperty("dt_create", new DateTime().getMillis());

        return jsonObject;
    }
}
