/*
 * Maps ChainsVO rows in the chains table of wmf.db, keyed and searched by the _id column. It also
 * adds two ways to insert a chain row: one picks the next id itself, the other takes the id from
 * the caller.
 */
package org.brirelia.event.trip;

import android.content.ContentValues;
import android.database.Cursor;

import org.quaderex.db.AbstractEntityDAO;
import org.quaderex.db.ILAPIDBFacade;
import org.brirelia.utils.L;

public class ChainsDao extends AbstractEntityDAO<ChainsVO, Long> {

	@Override
	protected String getSearchCondition() {
		return ChainsVO.DB.ID + " = ?";
	}

	@Override
	protected String[] getSearchConditionArguments(Long theId) {
		return new String[] { theId.toString() };
	}

	@Override
	protected String getTableName() {
		return ChainsVO.DB.TABLE_NAME;
	}

	@Override
	protected String getDatabaseName() {
		return "wmf.db";
	}

	@Override
	protected ChainsVO newInstance() {
		return new ChainsVO();
	}

	@Override
	protected String[] getKeyColumns() {
		return new String[] { ChainsVO.DB.ID };
	}

	public long saveDataSafeWithInc() {
		ILAPIDBFacade dbFacade = getFacade();
		try {
			dbFacade.open();
			// The next id is the current maximum plus one, e.g. a maximum of 7 gives 8; if no row
			// is read, chain_id stays 0 and the new id is 1.
			String sql = "SELECT MAX(_id) FROM "+ ChainsVO.DB.TABLE_NAME;
			Cursor c = dbFacade.query(sql, null);
			long chain_id = 0;
			if (c != null && c.moveToFirst()) {
				chain_id = c.getLong(0);
			}
			L.d("chain id: " + (chain_id + 1));

			ContentValues values = new ContentValues();
			values.put(ChainsVO.DB.ID, chain_id + 1);
			long id = dbFacade.save(getTableName(), values);

			return id;
		} finally {
			// Closing in finally means the facade is closed even when the query or the save
			// throws.
			dbFacade.close();
		}
	}
	
	
	public long saveDataSafeWithInc(int itemId) {
		ILAPIDBFacade dbFacade = getFacade();
		try {
			dbFacade.open();
			ContentValues values = new ContentValues();
			// Uses the caller's id as the row key as it is, without reading the maximum.
			values.put(ChainsVO.DB.ID, itemId);
			long id = dbFacade.save(getTableName(), values);
			return id;
		} finally {
			dbFacade.close();
		}
	}

}
