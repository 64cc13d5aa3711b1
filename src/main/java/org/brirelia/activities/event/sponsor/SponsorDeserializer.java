/*
 * Turns a JSON array of sponsor categories into one flat list of Sponsors, each tagged with its
 * category's name. Example: [{"name":"Gold","elements":[a,b]},{"name":"Silver","elements":[c]}]
 * yields three sponsors in input order: a and b with category Gold, and c with Silver. A category
 * with an empty elements array adds nothing.
 */
package org.brirelia.activities.event.sponsor;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.brirelia.activities.event.fragment.entity.Sponsors;

public class SponsorDeserializer implements JsonDeserializer<List<Sponsors>> {
    @Override
    public List<Sponsors> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // The casts throw ClassCastException if the input or an element is not a JSON array or
        // object. A missing key makes get return null, and the chained getAsString then throws,
        // which aborts the whole list.
        JsonArray jsonCategories = (JsonArray) json;
        List<Sponsors> sponsorsList = new ArrayList<>();

        for (JsonElement jsonCategory : jsonCategories) {
            JsonObject jsonObject = (JsonObject) jsonCategory;

            String categoryName = jsonObject.get("name").getAsString();
            JsonArray jsonElements = jsonObject.get("elements").getAsJsonArray();
            for (JsonElement jsonElement : jsonElements) {
                Sponsors sponsor = new Sponsors();
                JsonObject sponsorJson = (JsonObject) jsonElement;
                sponsor.setNameCategory(categoryName);
                sponsor.setCompanyName(sponsorJson.get("name").getAsString());
                sponsor.setDescription(sponsorJson.get("description").getAsString());
                sponsor.setImage(sponsorJson.get("image").getAsString());
                sponsor.setLink(sponsorJson.get("link").getAsString());
                sponsorsList.add(sponsor);
            }
        }
        return sponsorsList;
    }
}
