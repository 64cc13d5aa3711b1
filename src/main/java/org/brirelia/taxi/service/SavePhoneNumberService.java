/*
 * Checks on an IntentService worker thread how many TaxiService rows the local database holds, and
 * calls taxiServiceRequest when there are fewer than 12 or the query fails. getSuccessListener
 * builds a Volley callback that turns the response's collection array into TaxiService objects
 * with Gson and hands them, with a city, to TaxiServiceUtil for saving.
 */
package org.brirelia.taxi.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.quaderex.db.DatabaseHelper;
import org.brirelia.taxi.entity.TaxiService;
import org.brirelia.taxi.utility.util.TaxiServiceUtil;

public class SavePhoneNumberService extends IntentService {

	private static final String NAME = SavePhoneNumberService.class.getSimpleName();

	public SavePhoneNumberService() {
		super(NAME);
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		//request taxi services if the database holds fewer than 12 of them
		DatabaseHelper helper = OpenHelperManager.getHelper(this,
				DatabaseHelper.class);
		// A failed read also leads to the request, so an unreadable table is handled like a short
		// one.
		try {
			Dao<TaxiService, Integer> taxiServiceDao = helper.getTaxiServiceDao();
			List<TaxiService> taxiServices = taxiServiceDao.queryForAll();
			if (taxiServices.size() < 12) {
				taxiServiceRequest();
			}
		} catch (SQLException | IllegalArgumentException ex) {
			ex.printStackTrace();
			taxiServiceRequest();
		}
		// Pairs with getHelper above and runs after both the normal and the caught-exception
		// paths.
		OpenHelperManager.releaseHelper();
	}

	private void taxiServiceRequest() {
	}

	private Response.Listener<JSONObject> getSuccessListener(final String city) {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				Log.e(NAME, "response : " + response);
				// Stays null when the key is missing, and then nothing is saved.
				JSONArray collection = null;
				try {
					collection = response.getJSONArray("collection");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				List<TaxiService> taxiServices = new ArrayList<>();
				if (collection != null) {
					Gson gson = new Gson();
					for (int i = 0; i < collection.length(); i++) {
						try {
							Object o = collection.get(i);
							TaxiService taxiService = gson.fromJson(o.toString(), TaxiService.class);
							taxiServices.add(taxiService);
							Log.e(NAME, o.toString());
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					// Runs once after the loop with every parsed service, so an empty array saves
					// an empty list.
					TaxiServiceUtil.saveTaxiServiceToDB(taxiServices, SavePhoneNumberService.this, city);
				}


			}
		};
	}

}
