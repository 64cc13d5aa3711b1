/*
 * Entity for one chain row; it carries only its numeric id, read back from the _id column.
 */
package org.brirelia.event.trip;

import android.content.ContentValues;
import android.database.Cursor;

import org.quaderex.db.AbstractEntity;

public class ChainsVO extends AbstractEntity<Long> {

	@Override
	public ContentValues getContentValues() {
		return null;
	}

	@Override
	public void initialize(Cursor theCursor) {
		int columnIndex = theCursor.getColumnIndex(DB.ID);
		this.id = theCursor.getLong(columnIndex);
	}

	/**
	 * Table and column names used by ChainsDao for its queries and by initialize.
	 */
	abstract class DB {
		public static final String TABLE_NAME = "chains";
		public static final String ID = "_id";
		public static final String CHAINS_ID = "chains_id";

	}

	@Override
	public String toString() {
		return "ChainsVO [chainId=" + ", id=" + id + "]";
	}

}
