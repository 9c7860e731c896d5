/*
 * Builds a Profile from one profile JSON object. Gson first maps the keyed fields. Then "online"
 * and "lastOnline" become lastSeen text through statusFormatter, and "onlineStatusColor" becomes
 * an int via ColorParser.parseArgb, or -1 when that value is JSON null.
 */
package com.weltedor.weltedor.model.profile;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.weltedor.weltedor.helper.RelativeTimeFormatter;
import com.weltedor.weltedor.ui.profilelist.list.util.ColorParser;

import java.lang.reflect.Type;

public class ProfileDeserializer implements JsonDeserializer {

    /**
     * Must be assigned before the first deserialize call, as ContextProfileDeserializer does in
     * its constructor, because formatOnlineStatus uses it unconditionally.
     */
    RelativeTimeFormatter statusFormatter;

    private String formatOnlineStatus(JsonObject json) {

        // Only online == 1 is passed as true; 0 or any other number counts as offline.
        int online = json.get("online").getAsInt();
        long lastOnline = json.get("lastOnline").getAsLong();
        return statusFormatter.formatTimestamp(online == 1, lastOnline);
    }

    private int parseStatusColor(JsonObject json) {

        JsonElement colorElem = json.get("onlineStatusColor");
        if (!colorElem.isJsonNull()) {

            JsonObject colorJson = colorElem.getAsJsonObject();

            String alpha = colorJson.get("alpha").getAsString();
            String red = colorJson.get("red").getAsString();
            String green = colorJson.get("green").getAsString();
            String blue = colorJson.get("blue").getAsString();

            return ColorParser.parseArgb(alpha, red, green, blue);
        }

        return -1;
    }

    public Profile deserializeProfile(JsonElement jsonElement, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

        JsonObject json = jsonElement.getAsJsonObject();

        // A new default Gson has no adapter for Profile, so this maps the fields directly without
        // recursing back into this deserializer.
        Profile profile = new Gson().fromJson(json, Profile.class);
        String formattedLastSeen = formatOnlineStatus(json);
        int onlineStatusColor = parseStatusColor(json);

        // The formatted last-seen text is stored in lastSeen.
        profile.setLastSeen(formattedLastSeen);
        profile.setOnlineColor(onlineStatusColor);

        return profile;
    }

    @Override
    public Object deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext context) throws JsonParseException {
        return deserializeProfile(jsonElement, type, context);
    }
}
