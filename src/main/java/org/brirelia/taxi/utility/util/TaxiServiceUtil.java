/*
 * Maintains a local ORMLite table of taxi services per city, seeded from three bundled SQLite
 * databases and topped up from the network. initTaxiServiceDb fills the table in the background
 * when it is empty. getTaxiServicePhoneForCity resolves a city id, reads that city's services into
 * an adapter and posts their ids on the EventBus, or sends a TaxiInCityRequest when nothing is
 * stored. saveTaxiServiceToDB upserts services supplied by the caller. AssetDBHelper keeps the
 * chosen database name as shared state, so each setDbName must come right before its openDatabase.
 */
package org.brirelia.taxi.utility.util;

import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;
import android.util.Log;

import com.android.volley.Response;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.quaderex.db.DatabaseHelper;
import org.brirelia.UserPreferences;
import org.brirelia.taxi.adapter.TaxiServicesListAdapter;
import org.brirelia.taxi.api.TaxiInCityRequest;
import org.brirelia.taxi.entity.AssetDBHelper;
import org.brirelia.taxi.entity.TaxiService;
import org.brirelia.taxi.pojo.CarriesIdEvent;

public class TaxiServiceUtil {

    private static final String CITY = "city";
    private static final String NAME = "name";
    private static final String CITY_ID = "city_id";
    private static final String PHONE_NUMBER = "phone_number";

    /**
     * Method clear TaxiServiceCityListAdapter and add new List<TaxiService>
     *
     * @param cityName - current name of city
     * @param context  - app context
     */
    public static void getTaxiServicePhoneForCity(String cityName, long cityId, final Context context, Response.Listener<JSONObject> taxiDataSuccess, Response.ErrorListener errorListener, final TaxiServicesListAdapter adapter) {
        // The cityId argument is only a fallback: a name match in taxi_carriers_city replaces it
        // before the local table is queried.
        EventBus bus = EventBus.getDefault();
        List<TaxiService> taxiServiceList = null;
        String city = cityName;
        try {
            DatabaseHelper databaseHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);

            Dao<TaxiService, Integer> taxiServiceDao = databaseHelper.getTaxiServiceDao();

            QueryBuilder<TaxiService, Integer> queryBuilder = taxiServiceDao.queryBuilder();

            List<TaxiService> all = taxiServiceDao.queryForAll();


            // Selects the bundled city database before openDatabase opens it.
            AssetDBHelper.setDbName(context, "taxi_carriers_city");

            SQLiteDatabase sqLiteDatabase = AssetDBHelper.openDatabase();

            // With no name passed and no current city stored, the method returns without touching
            // the adapter or sending a request.
            if (city == null) {
                city = UserPreferences.getCurrentCity();
            }
            if (city == null) {
                return;
            }
            // Lowercased to match the city column, which saveTaxiServiceToDB writes lowercased;
            // the same value is compared against the city_ua, city_ru and city_en columns.
            city = city.toLowerCase();
            Log.e(TaxiServiceUtil.class.getSimpleName(), city);
            try {
                //get id of city from db taxi_carriers_city
                String query = "SELECT * FROM taxi_carriers_city WHERE city_ua=? OR city_ru=? OR city_en=?";
                Cursor cursor = sqLiteDatabase.rawQuery(query, new String[]{city, city, city});
                if (cursor != null) {
                    // With no matching row, moveToFirst fails and getLong throws
                    // CursorIndexOutOfBoundsException, which is caught below, so the cityId passed
                    // in is kept.
                    cursor.moveToFirst();
                    cityId = cursor.getLong(cursor.getColumnIndex(CITY_ID));
                    cursor.close();
                }
            } catch (SQLiteException | CursorIndexOutOfBoundsException | NullPointerException e) {
                Log.d(TaxiServiceUtil.class.getSimpleName(), e.toString());
            }
            Log.d(TaxiServiceUtil.class.getSimpleName(), all.toString());
            queryBuilder.where().eq("city_id", cityId);

            taxiServiceList = queryBuilder.query();
            // If nothing matches the id, a fresh where() replaces the id condition and the
            // lowercased name is tried instead.
            if (taxiServiceList.isEmpty()) {
                queryBuilder.where().eq("city", city);
                taxiServiceList = queryBuilder.query();
            }
        } catch (SQLException | SQLiteException e) {
            Log.e(TaxiServiceUtil.class.getSimpleName(), e.toString());
        }
        // Nothing stored locally, or a database error, sends the request to the network; its
        // result goes only to the listeners passed in.
        if (taxiServiceList == null || taxiServiceList.isEmpty()) {
            TaxiInCityRequest taxiInCityRequest = new TaxiInCityRequest(city, taxiDataSuccess, errorListener);
            RequestQueueUtil.addRequest(context, taxiInCityRequest);
        } else {
            // The adapter is cleared first so it shows only this city's services.
            adapter.clear();
            adapter.addAll(taxiServiceList);
            List<Integer> carriesIdList = new ArrayList<>();
            for (TaxiService taxiServiceId : taxiServiceList) {
                carriesIdList.add(taxiServiceId.getId());
            }
            // Subscribers receive the service ids in the same order as the adapter rows.
            bus.post(new CarriesIdEvent(carriesIdList));
            OpenHelperManager.releaseHelper();
        }
    }

    /**
     * Method save List<TaxiService> to DB
     *
     * @param taxiServices
     * @param context
     * @param cityName
     */
    public synchronized static void saveTaxiServiceToDB(List<TaxiService> taxiServices, Context context, String cityName) {
        // Nothing is saved when cityName is null; otherwise each service is tagged with the
        // lowercased name so the name fallback in getTaxiServicePhoneForCity can find it.
        if (cityName != null) {
            try {
                DatabaseHelper databaseHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);

                Dao<TaxiService, Integer> taxiServiceDao = databaseHelper.getTaxiServiceDao();
                cityName = cityName.toLowerCase();
                for (TaxiService taxiService : taxiServices) {
                    taxiService.setCity(cityName);
                    QueryBuilder<TaxiService, Integer> queryBuilder = taxiServiceDao.queryBuilder();
                    // A row counts as existing when city_id and name both match; then update
                    // writes the service by its own id, otherwise create inserts it.
                    List<TaxiService> s = queryBuilder.where().eq("city_id", taxiService.getCityId()).and().eq("name", taxiService.getTaxiServiceName()).query();
                    if (s.isEmpty()) {
                        taxiServiceDao.create(taxiService);
                    }else{
                        taxiServiceDao.update(taxiService);
                    }
                }
            } catch (SQLException | SQLiteException e) {
                Log.e(TaxiServiceUtil.class.getSimpleName(), e.toString());
            } finally {
                // In finally, so the helper obtained above is released even when a query fails.
                OpenHelperManager.releaseHelper();
            }
        }
    }

    /**
     * Returns the city id for a name, matched lowercased against the city_ua, city_ru and city_en
     * columns of taxi_carriers_city in the bundled phones database; 0 means a null name, an open
     * failure or no match. Being static synchronized, it shares one lock with saveTaxiServiceToDB,
     * so the two never run at the same time.
     */
    public synchronized static int getCityId(String FOUND_CITY, Context context) {
        int city_id = 0;
        if (FOUND_CITY == null) {
            return city_id;
        }
        //open phones db
        SQLiteDatabase sqLiteDatabase = null;
        try {
            AssetDBHelper.setDbName(context, "phones");
            sqLiteDatabase = AssetDBHelper.openDatabase();
        } catch (SQLiteException e) {
            Log.e(TaxiServiceUtil.class.getSimpleName(), "AssetDBHelper.openDatabase() : " + e);
            return city_id;
        }
        String city = FOUND_CITY.toLowerCase();

        Log.e(TaxiServiceUtil.class.getSimpleName(), city);
        try {
            //get id of city from table taxi_carriers_city
            String query = "SELECT * FROM taxi_carriers_city WHERE city_ua=? OR city_ru=? OR city_en=?";
            Cursor cursor = sqLiteDatabase.rawQuery(query, new String[]{city, city, city});
            if (cursor != null) {
                // No match makes getInt throw, which is caught, so city_id stays 0.
                cursor.moveToFirst();
                city_id = cursor.getInt(cursor.getColumnIndex(CITY_ID));
                cursor.close();
            }
        } catch (SQLiteException | CursorIndexOutOfBoundsException | NullPointerException e) {
            Log.d(TaxiServiceUtil.class.getSimpleName(), e.toString());
        }
        return city_id;
    }

    /**
     * Seeds the local table on an AsyncTask background thread and returns at once; callers get no
     * completion signal.
     */
    public static void initTaxiServiceDb(final Context context) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                WeakReference<Context> contextWeakReference = new WeakReference<>(context);
                SQLiteDatabase taxiCarriersSQL = null;
                SQLiteDatabase phonesSQL = null;
                SQLiteDatabase taxiServicesSQL = null;
                try {
                    AssetDBHelper.setDbName(context, "taxi_carriers_city");
                    taxiCarriersSQL = AssetDBHelper.openDatabase();
                    AssetDBHelper.setDbName(context, "phones");
                    phonesSQL = AssetDBHelper.openDatabase();
                    AssetDBHelper.setDbName(context, "taxi_services_db");
                    taxiServicesSQL = AssetDBHelper.openDatabase();
                    if (contextWeakReference.get() != null) {
                        DatabaseHelper databaseHelper = OpenHelperManager.getHelper(contextWeakReference.get(), DatabaseHelper.class);
                        Dao<TaxiService, Integer> taxiServiceDao = databaseHelper.getTaxiServiceDao();
                        List<TaxiService> serviceList = taxiServiceDao.queryForAll();
                        // Seeding happens only while the local table is empty, so once any service
                        // is stored, later calls only open and close the bundled databases.
                        if (serviceList.size() == 0) {
                            String query = "SELECT * FROM taxi_carriers_city";
                            Cursor taxiCarriersCity = taxiCarriersSQL.rawQuery(query, null);
                            if (taxiCarriersCity != null) {
                                taxiCarriersCity.moveToFirst();
                                do {
                                    // For each city, its phone numbers come from phones and its
                                    // service row from taxi_services_db.
                                    long cityId = taxiCarriersCity.getLong(taxiCarriersCity.getColumnIndex(CITY_ID));
                                    String[] servicePhoneNumber = getServicePhoneNumbers(cityId, phonesSQL);
                                    // Cities with no phone numbers, or with no service row, are
                                    // skipped.
                                    if (servicePhoneNumber.length != 0) {
                                        TaxiService taxiService = getTaxiService(cityId, taxiServicesSQL);
                                        if (taxiService != null) {
                                            taxiService.setTaxiServicePhoneNumber(servicePhoneNumber);
                                            taxiServiceDao.createOrUpdate(taxiService);
                                        }
                                    }
                                } while (taxiCarriersCity.moveToNext());
                                taxiCarriersCity.close();
                            }
                        }
                        OpenHelperManager.releaseHelper();
                        Log.e("serviceList", String.valueOf(serviceList.size()));
                    }
                } catch (SQLException | SQLiteException e) {
                    Log.e(TaxiServiceUtil.class.getSimpleName(), e.toString());
                } finally {
                    // Whichever bundled databases were opened are closed here, even after an
                    // error.
                    if (taxiCarriersSQL != null)
                        taxiCarriersSQL.close();
                    if (phonesSQL != null)
                        phonesSQL.close();
                    if (taxiServicesSQL != null)
                        taxiServicesSQL.close();
                }
                return null;
            }
        }.execute();
    }

    /**
     * Collects every phone_number for a city into an array, which is empty when the city has none;
     * for cityId 7 the query is SELECT * FROM phone_numbers WHERE city_id='7'. Since cityId is a
     * long, only digits reach the SQL text.
     */
    private static String[] getServicePhoneNumbers(long cityId, SQLiteDatabase sqLiteDatabase) {
        String query = "SELECT * FROM phone_numbers WHERE " + CITY_ID + "=" + "'" + cityId + "'";
        Cursor cursor = sqLiteDatabase.rawQuery(query, null);
        List<String> taxiPhones = new ArrayList<>();
        if (cursor != null) {
            // a city may have no phone numbers
            if (cursor.moveToFirst()) {
                do {
                    String phone = cursor.getString(cursor.getColumnIndex(PHONE_NUMBER));
                    taxiPhones.add(phone);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return taxiPhones.toArray(new String[taxiPhones.size()]);
    }

    /**
     * When several rows exist, each one overwrites the last, so the final row wins. With no rows,
     * null is returned.
     */
    private static TaxiService getTaxiService(long cityId, SQLiteDatabase sqLiteDatabase) {
        // Uses the same quoted-id query form as getServicePhoneNumbers, against taxi_services_db.
        String query = "SELECT * FROM taxi_services_db WHERE " + CITY_ID + "=" + "'" + cityId + "'";
        Cursor cursor = sqLiteDatabase.rawQuery(query, null);
        TaxiService taxiService = null;
        if (cursor != null) {
            if (!cursor.moveToFirst()) {
                cursor.close();
                return null;
            }
            taxiService = new TaxiService();
            do {
                taxiService.setId(cursor.getInt(cursor.getColumnIndex("id")));
                taxiService.setTaxiServiceName(cursor.getString(cursor.getColumnIndex(NAME)));
                taxiService.setMinCost(cursor.getInt(cursor.getColumnIndex("min_cost")));
                // The avg_cost column fills setCostKmInTown.
                taxiService.setCostKmInTown(cursor.getInt(cursor.getColumnIndex("avg_cost")));
                taxiService.setAndroidUrl(cursor.getString(cursor.getColumnIndex("android_url")));
                taxiService.setCover(cursor.getString(cursor.getColumnIndex("cover")));
                // cityId comes from the argument, not from the row.
                taxiService.setCityId(cityId);
            } while (cursor.moveToNext());
            cursor.close();
        }
        return taxiService;
    }
}
