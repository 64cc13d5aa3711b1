/*
 * Sends trip items to the server as a JSON array and, on success, keeps them locally under the id
 * the server returns. run turns each item into an object holding its item id and its type's key.
 * It then calls updateTrip for the trip set by setTripId when the update flag is set, or
 * submmitTrip otherwise.
 */
package org.brirelia.event.trip.api;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.brirelia.BaseApplication;
import org.brirelia.event.trip.TripItemVO;
import org.brirelia.event.trip.TripProxy;
import org.brirelia.model.Model;
import org.brirelia.model.Task;
import org.brirelia.utils.L;

public abstract class SubmmitTripItemTask extends Task<List<TripItemVO>> {

	private List<TripItemVO> tripItems;
	private boolean isUpdate;
	private long tripId;
	
	@Override
	public void run() {
		JSONObject tripItem;
		JSONArray tripItemArray = new JSONArray();
		for(TripItemVO item : tripItems) {
			tripItem = new JSONObject();
			try {
				tripItem.put("id", item.getItemId());
				tripItem.put("type", item.getType().getKey());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			tripItemArray.put(tripItem);
		}
		
		int result;
		
		if(isUpdate) {
			L.d("trip id: " + tripId);
			result = (int) BaseApplication.poster.updateTrip(tripId, tripItemArray);
		} else {
			result = BaseApplication.poster.submmitTrip(tripItemArray);
		}
		
		L.e("result: " + result);
		
		// A return of -1 from either call counts as failure. Any other value is used as the trip
		// id: it goes to the proxy's saveTripWithOutInc and into each item's chain id, and then
		// the same list goes to onResult.
		if(result == -1) {
            onError(new Exception());
		} else {
			TripProxy tripProxy = (TripProxy)Model.instance().getProxy("trip.proxy");
			tripProxy.saveTripWithOutInc(result, tripItems);
			int size = tripItems.size();
			for(int i = 0; i < size; i++) {
				tripItems.get(i).setChainId(result);
			}
			L.d(tripItems.toString());
            onResult(tripItems);
		}
		
	}

	public List<TripItemVO> getTripItems() {
		return tripItems;
	}

	public void setTripItems(List<TripItemVO> tripItems) {
		this.tripItems = tripItems;
	}

	public boolean isUpdate() {
		return isUpdate;
	}

	public void setUpdate(boolean isUpdate) {
		this.isUpdate = isUpdate;
	}

	public long getTripId() {
		return tripId;
	}

	public void setTripId(long tripId) {
		this.tripId = tripId;
	}

	

}
