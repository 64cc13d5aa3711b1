/*
 * Downloads three reference lists (businesses, countries and hobbies) from the server with Volley,
 * stores them in the local ORMLite database, and reads their names back. loadingAndSaveDataTags
 * sends one request for each list whose "loaded" preference flag is still false. Each success
 * listener parses the JSON array with Gson and starts a background thread that inserts the rows.
 * It then sets that list's flag so later calls skip it, and passes the parsed list to the
 * OnLoadTags callback. Error listeners report the failure to the callback and log details, leaving
 * the flag false so a later call requests again. The static getters read the stored names
 * synchronously.
 */
package org.brirelia.profile;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.lang.reflect.Type;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.quaderex.db.DatabaseHelper;
import org.brirelia.UserPreferences;
import org.brirelia.activities.profile.fragment.api.BusinessListRequest;
import org.brirelia.activities.profile.fragment.api.CountriesListRequest;
import org.brirelia.activities.profile.fragment.api.HobbyListRequest;
import org.brirelia.profile.interfaces.OnLoadTags;
import org.brirelia.profile.model.Business;
import org.brirelia.profile.model.Country;
import org.brirelia.profile.model.Hobby;
import org.brirelia.taxi.utility.util.RequestQueueUtil;
import org.brirelia.utils.GsonUtils;
import org.brirelia.utils.L;

public class TagsManager {

    /**
     * Callback used by every listener of this instance; each listener reads the field when it
     * fires, so a later call to loadingAndSaveDataTags redirects pending responses to the newer
     * callback.
     */
    private OnLoadTags onLoadTags;

    /**
     * The three requests are independent and finish in any order, so the callback may get zero to
     * three success or error calls; when all three flags are already true nothing is sent and the
     * callback is never invoked.
     */
    public void loadingAndSaveDataTags(Context context, OnLoadTags onLoadTags) {
        this.onLoadTags = onLoadTags;
        if (!UserPreferences.getIsLoadingBusiness()) {
            loadBusiness(context);
        }
        if (!UserPreferences.getIsLoadingCountries()) {
            loadCountries(context);
        }
        if (!UserPreferences.getIsLoadingHobby()) {
            loadHobby(context);
        }
    }

    private void loadBusiness(Context context) {
        BusinessListRequest request = new BusinessListRequest(getBusinessSuccessListener(context),
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The loaded flag is not touched on failure, so the next call to
                        // loadingAndSaveDataTags retries this list.
                        onLoadTags.onErrorLoadingBusinesses();
                        if (error != null && error.networkResponse != null) {
                            // networkResponse exists only when the server actually answered; its
                            // body bytes are decoded with the platform default charset.
                            L.e(new String(error.networkResponse.data));
                        }
                        if (error != null && error.getMessage() != null) {
                            L.d(error.getMessage());
                            if (!TextUtils.isEmpty(error.getMessage()) &&
                                    error.getMessage().contains("No address associated with hostname")) {
                            }
                        }
                    }
                }
        );
        // The request runs asynchronously, so this method returns before either listener fires.
        RequestQueueUtil.addRequest(context, request);
    }

    private void loadHobby(Context context) {
        HobbyListRequest request = new HobbyListRequest(getHobbySuccessListener(context),
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        onLoadTags.onErrorLoadingHobbies();
                        if (error != null && error.networkResponse != null) {
                            L.e(new String(error.networkResponse.data));
                        }
                        if (error != null && error.getMessage() != null) {
                            L.d(error.getMessage());
                            if (!TextUtils.isEmpty(error.getMessage()) &&
                                    error.getMessage().contains("No address associated with hostname")) {
                            }
                        }
                    }
                }
        );
        RequestQueueUtil.addRequest(context, request);
    }

    private void loadCountries(Context context) {
        CountriesListRequest request = new CountriesListRequest(getCountriesSuccessListener(context),
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        onLoadTags.onErrorLoadingCountries();
                        if (error != null && error.networkResponse != null) {
                            L.e(new String(error.networkResponse.data));
                        }
                        if (error != null && error.getMessage() != null) {
                            L.d(error.getMessage());
                            if (!TextUtils.isEmpty(error.getMessage()) &&
                                    error.getMessage().contains("No address associated with hostname")) {
                            }
                        }
                    }
                }
        );
        RequestQueueUtil.addRequest(context, request);
    }

    private Response.Listener<JSONArray> getBusinessSuccessListener(final Context context) {
        return new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                // An anonymous TypeToken subclass keeps the generic element type, which erasure
                // would otherwise lose, so Gson builds Business objects rather than maps.
                Type listType = new TypeToken<List<Business>>() {
                }.getType();
                final List<Business> businessList = GsonUtils.getGson().fromJson(response.toString(), listType);
                // Saving starts a thread and returns at once, so the flag and callback below
                // happen before the rows are written; getBusinessInBd called right away may not
                // see them yet.
                saveBusinessInBd(businessList, context);
                // Once true, loadingAndSaveDataTags stops requesting businesses.
                UserPreferences.setIsLoadingBusiness(true);
                onLoadTags.onLoadBusinesses(businessList);
            }
        };
    }

    private Response.Listener<JSONArray> getHobbySuccessListener(final Context context) {
        return new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                Type listType = new TypeToken<List<Hobby>>() {
                }.getType();
                final List<Hobby> hobbyList = GsonUtils.getGson().fromJson(response.toString(), listType);
                // Same order as for businesses: insertion runs in the background while the flag
                // and callback proceed immediately.
                saveHobbyInBd(hobbyList, context);
                UserPreferences.setIsLoadingHobby(true);
                onLoadTags.onLoadHobbies(hobbyList);
            }
        };
    }

    private Response.Listener<JSONArray> getCountriesSuccessListener(final Context context) {
        return new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                Type listType = new TypeToken<List<Country>>() {
                }.getType();
                final List<Country> countriesList = GsonUtils.getGson().fromJson(response.toString(), listType);
                // Same order as for businesses: insertion runs in the background while the flag
                // and callback proceed immediately.
                saveCountriesInBd(countriesList, context);
                UserPreferences.setIsLoadingCountries(true);
                onLoadTags.onLoadCountries(countriesList);
            }
        };
    }

    /**
     * Runs off the calling thread. createIfNotExists inserts a row only when none with the same id
     * exists, so repeated downloads do not duplicate entries.
     */
    private void saveBusinessInBd(final List<Business> businessList, final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                DatabaseHelper helper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
                try {
                    for (Business business : businessList) {
                        helper.getBusinessDao().createIfNotExists(business);
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                } finally {
                    // Releases the reference taken by getHelper even when an insert fails.
                    OpenHelperManager.releaseHelper();
                }
            }
        }).start();
    }

    private void saveHobbyInBd(final List<Hobby> hobbyList, final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                DatabaseHelper helper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
                try {
                    for (Hobby hobby : hobbyList) {
                        helper.getHobbyDao().createIfNotExists(hobby);
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                } finally {
                    OpenHelperManager.releaseHelper();
                }
            }
        }).start();
    }

    /**
     * Same pattern as saveBusinessInBd, using the countries DAO.
     */
    private void saveCountriesInBd(final List<Country> businessList, final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                DatabaseHelper helper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
                try {
                    for (Country country : businessList) {
                        helper.getCountriesDao().createIfNotExists(country);
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                } finally {
                    OpenHelperManager.releaseHelper();
                }
            }
        }).start();
    }

    /**
     * Queries on the calling thread and returns only the names, in query order; for stored
     * countries A and B it returns ["A", "B"]. On SQLException it logs and returns an empty list.
     */
    public static List<String> getCountriesInBd(Context context) {
        List<Country> countryList = new ArrayList<>();
        List<String> countryStringList = new ArrayList<>();
        try {
            countryList = OpenHelperManager.getHelper(context, DatabaseHelper.class).getDao(Country.class).queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        for (Country country : countryList) {
            countryStringList.add(country.getName());
        }
        return countryStringList;
    }

    /**
     * Same as getCountriesInBd for businesses: names only, empty list when the query throws.
     */
    public static List<String> getBusinessInBd(Context context) {
        List<Business> businessList = new ArrayList<>();
        List<String> businessStringList = new ArrayList<>();
        try {
            businessList = OpenHelperManager.getHelper(context, DatabaseHelper.class).getDao(Business.class).queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        for (Business business : businessList) {
            businessStringList.add(business.getName());
        }
        return businessStringList;
    }

    /**
     * Same as getCountriesInBd for hobbies: names only, empty list when the query throws.
     */
    public static List<String> getHobbyInBd(Context context) {
        List<Hobby> hobbyList = new ArrayList<>();
        List<String> hobbyStringList = new ArrayList<>();
        try {
            hobbyList = OpenHelperManager.getHelper(context, DatabaseHelper.class).getDao(Hobby.class).queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        for (Hobby hobby : hobbyList) {
            hobbyStringList.add(hobby.getName());
        }
        return hobbyStringList;
    }
}
