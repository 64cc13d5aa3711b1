package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.brirelia.web.params.RestUrls;

/**
 * Company area of the stand-in backend: a company's members (the users who belong to it, as
 * profiles) and its audio reports ({name, audio_url}, the seed's companies[].reports).
 */
final class CompanyHandler {

    private final Store store;
    private final ProfileHandler profiles;
    /** company id → its reports, as the seed gives them */
    private final Map<String, JsonArray> reports = new LinkedHashMap<>();

    CompanyHandler(Store store) throws IOException {
        this.store = store;
        this.profiles = new ProfileHandler(store);
        for (JsonElement e : store.seedArray("companies")) {
            JsonObject company = e.getAsJsonObject();
            if (company.has("reports")) {
                reports.put(company.get("id").getAsString(), company.getAsJsonArray("reports"));
            }
        }
    }

    void register(BackendServer server) {
        server.on("GET", RestUrls.COMPANY_MEMBERS, this::members);
        server.on("GET", RestUrls.COMPANY_REPORTS, this::reports);
    }

    /** The company's members: [profile], each as ProfileDeserializer reads it; 404 for no company. */
    private void members(BackendServer.Call call) throws IOException {
        Store.User viewer = store.signedIn(call);
        if (viewer == null) {
            return;
        }
        String company = call.param(0);
        if (store.company(company) == null) {
            call.error(404, "No such company: " + company);
            return;
        }
        JsonArray answer = new JsonArray();
        for (Store.User user : store.users()) {
            if (user.companies.contains(company)) {
                answer.add(profiles.json(user, viewer));
            }
        }
        call.send(200, answer);
    }

    /** The company's audio reports: [{name, audio_url}]; 404 for no company. */
    private void reports(BackendServer.Call call) throws IOException {
        String company = call.param(0);
        if (store.company(company) == null) {
            call.error(404, "No such company: " + company);
            return;
        }
        JsonArray found = reports.get(company);
        call.send(200, found != null ? found.deepCopy() : new JsonArray());
    }
}
