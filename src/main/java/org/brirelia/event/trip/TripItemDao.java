/*
 * Gives access to tripitem rows in wmf.db keyed by _id, plus raw SQL lookups by the item_id and
 * chain_id columns. These lookups go through the base class's getDataBySqlQuerySafe, with the id
 * passed as a bound string argument.
 */
package org.brirelia.event.trip;

import java.util.List;

import org.quaderex.db.AbstractEntityDAO;

public class TripItemDao extends AbstractEntityDAO<TripItemVO, Long> {

	@Override
	protected String getSearchCondition() {
		return TripItemVO.DB.ID + " = ?";
	}

	@Override
	protected String[] getSearchConditionArguments(Long theId) {
		return new String[] { theId.toString() };
	}

	@Override
	protected String getTableName() {
		return TripItemVO.DB.TABLE_NAME;
	}

	@Override
	protected String getDatabaseName() {
		return "wmf.db";
	}

	@Override
	protected TripItemVO newInstance() {
		return new TripItemVO();
	}

	@Override
	protected String[] getKeyColumns() {
		return new String[] { TripItemVO.DB.ID };
	}
	
	public void deleteTripItemByChainId(long chainId) {
		// Rows are matched on the item_id column, so the value passed in is compared against item
		// ids.
		String sql = "DELETE FROM "+ TripItemVO.DB.TABLE_NAME+ " WHERE "+ TripItemVO.DB.ITEM_ID +" = ?";
		getDataBySqlQuerySafe(sql, new String[] { String.valueOf(chainId) });
	}
	
	public List<TripItemVO> getTripItemById(long itemId) {
		String sql = "SELECT * FROM "+ TripItemVO.DB.TABLE_NAME +" WHERE "+ TripItemVO.DB.ITEM_ID +" = ?";
		List<TripItemVO> listTripItemVO = getDataBySqlQuerySafe(sql, new String[] { String.valueOf(itemId) });
		return listTripItemVO;
	}
	
	public List<TripItemVO> getTripItemChainId(long itemId) {
		// Matches on the chain_id column, so all items of one chain come back together.
		String sql = "SELECT * FROM "+ TripItemVO.DB.TABLE_NAME +" WHERE "+ TripItemVO.DB.CHAIN_ID +" = ?";
		List<TripItemVO> listTripItemVO = getDataBySqlQuerySafe(sql, new String[] { String.valueOf(itemId) });
		return listTripItemVO;
	}
}
