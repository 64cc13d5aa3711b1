/*
 * Reads a chat wrapped under a "chat" key into an IOChat. It takes the chat's numeric id plus a
 * list of ChatMessage objects, and each message is parsed by a nested Gson that has
 * ChatMessageDeserializer registered.
 */
package org.brirelia.taxi.chat.JSON;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;

import org.brirelia.taxi.chat.entity.ChatMessage;
import org.brirelia.taxi.chat.entity.IOChat;

public class IOChatDeserializer implements JsonDeserializer<IOChat> {
    @Override
    public IOChat deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

        IOChat ioChat = new IOChat();

        // The input must be an object with a "chat" member; otherwise the cast or the following
        // get fails.
        JsonObject object = ((JsonObject) json).getAsJsonObject("chat");

        ioChat.setId(object.get("id").getAsLong());

        JsonArray messages = object.get("messages").getAsJsonArray();
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(ChatMessage.class, new ChatMessageDeserializer());
        Gson gson = gsonBuilder.create();

        // An empty "messages" array gives an empty list, not null.
        Collection<ChatMessage> chatMessages = new ArrayList<>(messages.size());
        for (JsonElement i : messages) {
            // Each element is turned back into text and parsed again, so it may itself be bare or
            // wrapped under "message".
            ChatMessage message = gson.fromJson(i.toString(), new TypeToken<ChatMessage>() {}.getType());
            chatMessages.add(message);
        }

        ioChat.setMessages(chatMessages);

        return ioChat;
    }
}
