/*
 * Base class for database entities with an id of any type. Subclasses turn themselves into
 * ContentValues and fill themselves from a Cursor.
 */
package org.quaderex.db;

import android.content.ContentValues;
import android.database.Cursor;

public abstract class AbstractEntity<IdClass> {

	protected IdClass id;

	public void setId(IdClass theId) {
		this.id = theId;
	}

	public IdClass getId() {
		return this.id;
	}

	protected int getInt(boolean theValue) {
		if (theValue) {
			return 1;
		}

		return 0;
	}

	/**
	 * Only 1 maps to true; any other stored value, such as 2, reads as false.
	 */
	protected boolean getBoolean(int theValue) {
		if (theValue == 1) {
			return true;
		}

		return false;
	}

	public abstract ContentValues getContentValues();

	public abstract void initialize(Cursor cursor);
}
