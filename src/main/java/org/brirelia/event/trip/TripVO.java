/*
 * Groups one chain with the items that belong to it; TripProxy builds these through createTripItem
 * when it groups stored items by chain id.
 */
package org.brirelia.event.trip;

import java.util.List;

public class TripVO {

	private ChainsVO chain;
	private List<TripItemVO> listTripItems;

	public ChainsVO getChain() {
		return chain;
	}

	public void setChain(ChainsVO chain) {
		this.chain = chain;
	}

	public List<TripItemVO> getListTripItems() {
		return listTripItems;
	}

	public void setListTripItems(List<TripItemVO> listTripItems) {
		this.listTripItems = listTripItems;
	}

	/**
	 * Builds a ChainsVO that carries only the id, since the chain entity holds nothing else.
	 */
	public void setChain(long chainId) {
		chain = new ChainsVO();
		chain.setId(chainId);
	}

	public static TripVO createTripItem(long chainId, List<TripItemVO> items) {
		TripVO result = new TripVO();
		result.setChain(chainId);
		result.setListTripItems(items);
		return result;
	}

	@Override
	public String toString() {
		return "TripVO [chain=" + chain + ", listTripItems=" + listTripItems
				+ "]";
	}
	
}
