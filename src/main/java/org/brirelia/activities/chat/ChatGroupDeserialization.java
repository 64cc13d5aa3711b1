/*
 * Turns one JSON element of the group list into a Group, reading keys by Group's own constants;
 * ChatGroupActivity registers it with Gson for that type.
 */
package org.brirelia.activities.chat;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

import org.brirelia.activities.chat.entity.Group;

/**
 * Builds one Group from an element of the "groups" array. Only the id is required; a group with
 * no message yet may come without text, date or unread count, and those fall back to empty
 * values instead of failing the whole list.
 */
public class ChatGroupDeserialization implements JsonDeserializer<Group> {

    @Override
    public Group deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        // Nulls, arrays and primitives are rejected here, because getAsJsonObject would otherwise
        // throw IllegalStateException, which the caller does not catch.
        if (!json.isJsonObject()) {
            throw new JsonParseException("Chat group is not an object: " + json);
        }
        JsonObject object = json.getAsJsonObject();
        JsonElement id = object.get(Group.ID);
        if (id == null || id.isJsonNull()) {
            throw new JsonParseException("Chat group without id: " + json);
        }

        Group group = new Group();
        group.setId(id.getAsLong());
        group.setName(getString(object, Group.NAME));
        group.setAvatar(getString(object, Group.AVATAR));
        group.setText(getString(object, Group.TEXT));
        group.setCrDate(getLong(object, Group.CR_DATE));
        // Because of getLong's 0 fallback, a missing or unreadable count shows as no unread
        // messages.
        group.setNewMessage((int) getLong(object, Group.NEW_MESSAGE));
        return group;
    }

    private static String getString(JsonObject object, String name) {
        JsonElement element = object.get(name);
        // A primitive of any kind comes back as its text, so a numeric name becomes a string. A
        // missing or JSON-null key gives null, not an empty string.
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }

    /**
     * Numbers may come as JSON numbers or as numeric strings; anything else counts as 0.
     */
    private static long getLong(JsonObject object, String name) {
        JsonElement element = object.get(name);
        if (element == null || element.isJsonNull()) {
            return 0;
        }
        try {
            // A number or a numeric string such as "42" gives 42. A non-numeric string throws
            // NumberFormatException, and an object or array throws one of the other two; all three
            // end up as 0.
            return element.getAsLong();
        } catch (NumberFormatException | UnsupportedOperationException | IllegalStateException e) {
            return 0;
        }
    }
}
