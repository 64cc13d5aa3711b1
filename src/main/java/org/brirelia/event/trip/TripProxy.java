/*
 * Coordinates trip storage over two DAOs: the chains table holds one row per trip, and each
 * tripitem row points to a chain through chain_id. The getTrip overloads turn an Event or a
 * Checkin into an unsaved item. saveTrip creates a chain row and then stores its items, while the
 * read methods group items by chain id into TripVO objects through getTripList.
 */
package org.brirelia.event.trip;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brirelia.Checkin;
import org.brirelia.activities.event.fragment.entity.Event;
import org.brirelia.model.Proxy;
import org.brirelia.utils.L;

public class TripProxy extends Proxy {

	public static final String NAME = "trip.proxy";
	private ChainsDao chainsDao;
	private TripItemDao tripDao;


	public TripProxy() {
		super(TripProxy.NAME);
		chainsDao = new ChainsDao();
		tripDao = new TripItemDao();
	}

	public TripItemVO getTrip(Event event) {
		TripItemVO result = new TripItemVO();
		result.setItemId(event.getEventId());
		result.setStartdate(event.getStartDate());
		result.setEndDate(event.getEndDate());
		result.setType(TripItemType.EVENT);
		return result;
	}

	public TripItemVO getTrip(Checkin mCheckin) {
		L.d(mCheckin.toString());
		TripItemVO result = new TripItemVO();
		// Both the item id and the chain id come from the check-in id.
		result.setItemId(mCheckin.getCheckinId());
		result.setChainId(mCheckin.getCheckinId());
		result.setStartdate(mCheckin.getDepartTime());
		result.setEndDate(mCheckin.getArriveTime());
		result.setType(TripItemType.TRANSPORT);
		return result;
	}

	public long saveTrip(List<TripItemVO> tripsItems) {
		// The chain row is created first so that its new id can be stamped onto every item before
		// the items are written.
		long chainId = chainsDao.saveDataSafeWithInc();
		for (TripItemVO item : tripsItems) {
			item.setChainId(chainId);
		}

		tripDao.saveDataSafe(tripsItems);

		return chainId;
	}
	
	
	public long saveTripWithOutInc(int id,List<TripItemVO> tripsItems) {
		long chainId = chainsDao.saveDataSafeWithInc(id);
		for (TripItemVO item : tripsItems) {
			// Each item gets the caller's id, not the returned chainId, and is marked submitted
			// with 1.
			item.setChainId(id);
			item.setIsSubmitted(1);
		}

		tripDao.saveDataSafe(tripsItems);
		return chainId;
	}

	public void saveTrip(final TripItemVO tripItem) {
		tripDao.saveDataSafe(new ArrayList<TripItemVO>() {
			{
				add(tripItem);
			}
		});
	}

	public void updateTripItem(List<TripItemVO> updateTripList) {
		for (TripItemVO updateItem : updateTripList) {
			L.d(updateItem.toString());
		}
	}

	public void deleteTrip(List<TripItemVO> deleteTrip) {
		if(deleteTrip==null || deleteTrip.isEmpty()){
			return;
		}
		// The chain to delete is taken from the first item only; the items are then removed one by
		// one by their item id.
		TripItemVO item = deleteTrip.get(0);

		chainsDao.deleteDataSafe(item.getChainId());

		for (TripItemVO tripItemVO : deleteTrip) {
			tripDao.deleteTripItemByChainId(tripItemVO.getItemId());
		}
	}

	public void deleteTrip(long chainId) {
		tripDao.deleteTripItemByChainId(chainId);
	}

	public List<TripVO> getTripHistory() {
		List<TripItemVO> tripItems = tripDao.getAllSafe();

		return getTripList(tripItems);

	}

	public TripVO getTrip(long id) {
		List<TripItemVO> result = tripDao.getTripItemChainId(id);
		L.d(result.toString());
		List<TripVO> resultTrip = getTripList(result);
		// If no items are found, this returns an empty TripVO whose chain and list are null.
		return resultTrip.isEmpty() ? new TripVO() : resultTrip.get(0);
	}

	private List<TripVO> getTripList(List<TripItemVO> tripItems) {
		Map<Long, List<TripItemVO>> map = new HashMap<Long, List<TripItemVO>>();

		for (int index = 0; index < tripItems.size(); index++) {
			final TripItemVO item = tripItems.get(index);
			Long chainId = item.getChainId();
			if (map.containsKey(chainId)) {
				map.get(chainId).add(item);
			} else {
				// Seeds a mutable one-item list, because later items of the same chain are
				// appended to it.
				map.put(chainId, new ArrayList<TripItemVO>() {
					{
						add(item);
					}
				});
			}
		}

		L.d("map: " + map.toString());
		List<TripVO> result = new ArrayList<TripVO>();
		// HashMap order decides the order of trips; items inside a trip keep query order. For
		// example, items with chains 3, 5, 3 give two trips: chain 3 holding the first and third
		// items, and chain 5 holding the second.
		for (Map.Entry<Long, List<TripItemVO>> mapItem : map.entrySet()) {

			result.add(TripVO.createTripItem(mapItem.getKey(),
					mapItem.getValue()));

		}
		return result;
	}

	public TripItemVO getTripItemByItemId(long itemId) {
		List<TripItemVO> result = tripDao.getTripItemById(itemId);
		return !result.isEmpty() ? result.get(0) : new TripItemVO();
	}

	public List<TripItemVO> getTripItemsByCheinId(long checkinId) {
		return tripDao.getTripItemChainId(checkinId);
	}

}
