/*
 * Holds one item of a trip: a source item id, start and end times, the chain it belongs to, its
 * kind and a submitted flag. It converts itself to and from tripitem rows, with getContentValues
 * and initialize as the two directions of that mapping over the column names in DB. The event and
 * checkin references are kept in memory only and are never written to or read from a row, yet
 * equals and hashCode both count them.
 */
package org.brirelia.event.trip;

import android.content.ContentValues;
import android.database.Cursor;

import org.quaderex.db.AbstractEntity;
import org.brirelia.Checkin;
import org.brirelia.activities.event.fragment.entity.Event;

public class TripItemVO extends AbstractEntity<Long> {

	private long itemId;
	private long startdate;
	private long endDate;
	private long chainId;
	private TripItemType type;
	private Event event;
	private Checkin checkin;
	/**
	 * Stored as a number; TripProxy sets it to 1 when a chain is saved under an id the caller
	 * supplies.
	 */
	private long isSubmitted;

	public long getItemId() {
		return itemId;
	}

	public void setItemId(long itemId) {
		this.itemId = itemId;
	}

	public long getStartdate() {
		return startdate;
	}

	public void setStartdate(long startdate) {
		this.startdate = startdate;
	}

	public long getEndDate() {
		return endDate;
	}

	public void setEndDate(long endDate) {
		this.endDate = endDate;
	}

	public long getChainId() {
		return chainId;
	}

	public void setChainId(long chainId) {
		this.chainId = chainId;
	}

	public TripItemType getType() {
		return type;
	}

	public void setType(TripItemType type) {
		this.type = type;
	}

	public Event getEvent() {
		return event;
	}

	public void setEvent(Event event) {
		this.event = event;
	}

	public Checkin getCheckin() {
		return checkin;
	}

	public long getIsSubmitted() {
		return isSubmitted;
	}

	public void setIsSubmitted(long isSubmitted) {
		this.isSubmitted = isSubmitted;
	}

	public void setCheckin(Checkin checkin) {
		this.checkin = checkin;
	}

	@Override
	public ContentValues getContentValues() {
		// Only these six columns are written; the _id column is not put in.
		ContentValues values = new ContentValues();
		values.put(DB.START_DATE, startdate);
		values.put(DB.END_DATE, endDate);
		values.put(DB.CHAIN_ID, chainId);
		values.put(DB.ITEM_ID, itemId);
		// A missing type is stored as NONE's key 0, so initialize reads it back as NONE and not as
		// null.
		if (type != null) {
			values.put(DB.TYPE, type.getKey());
		} else {
			values.put(DB.TYPE, TripItemType.NONE.getKey());
		}
		values.put(DB.IS_SUBMITTED, isSubmitted);
		return values;
	}

	@Override
	public void initialize(Cursor theCursor) {
		// Each column is looked up by name, so the query has to select all seven columns; the
		// SELECT * queries in TripItemDao do.
		int columnIndexId = theCursor.getColumnIndex(DB.ID);
		int columnItemIndex = theCursor.getColumnIndex(DB.ITEM_ID);
		int columnIndexStart = theCursor.getColumnIndex(DB.START_DATE);
		int columnIndexEnd = theCursor.getColumnIndex(DB.END_DATE);
		int columnIndexType = theCursor.getColumnIndex(DB.TYPE);
		int columIndexChain = theCursor.getColumnIndex(DB.CHAIN_ID);
		int columnIndexSubmitted = theCursor.getColumnIndex(DB.IS_SUBMITTED);

		id = theCursor.getLong(columnIndexId);
		itemId = theCursor.getLong(columnItemIndex);
		startdate = theCursor.getLong(columnIndexStart);
		endDate = theCursor.getLong(columnIndexEnd);
		chainId = theCursor.getLong(columIndexChain);

		// Read as a long and cast down; getType maps any key other than 1 to 4 to NONE.
		long typeLong = theCursor.getLong(columnIndexType);
		type = TripItemType.getType((int) typeLong);

		isSubmitted = theCursor.getInt(columnIndexSubmitted);
	}

	@Override
	public String toString() {
		return "TripItemVO [itemId=" + itemId + ", startdate=" + startdate
				+ ", endDate=" + endDate + ", chainId=" + chainId + ", type="
				+ type + ", event=" + event + ", checkin=" + checkin + "]";
	}

	@Override
	public int hashCode() {
		// A 31-multiplier hash over the same fields that equals compares; each long is folded by
		// XOR of its high and low 32 bits, e.g. a chainId of 5 contributes 5.
		final int prime = 31;
		int result = 1;
		result = prime * result + (int) (chainId ^ (chainId >>> 32));
		result = prime * result
				+ ((checkin == null) ? 0 : checkin.hashCode());
		result = prime * result + (int) (endDate ^ (endDate >>> 32));
		result = prime * result + ((event == null) ? 0 : event.hashCode());
		result = prime * result + (int) (itemId ^ (itemId >>> 32));
		result = prime * result + (int) (startdate ^ (startdate >>> 32));
		result = prime * result + ((type == null) ? 0 : type.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		// Two items are equal when chainId, endDate, itemId, startdate, type, event and checkin
		// all match; id and isSubmitted are ignored, and the getClass check means a subclass never
		// equals this class.
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		TripItemVO other = (TripItemVO) obj;
		if (chainId != other.chainId)
			return false;
		if (checkin == null) {
			if (other.checkin != null)
				return false;
		} else if (!checkin.equals(other.checkin))
			return false;
		if (endDate != other.endDate)
			return false;
		if (event == null) {
			if (other.event != null)
				return false;
		} else if (!event.equals(other.event))
			return false;
		if (itemId != other.itemId)
			return false;
		if (startdate != other.startdate)
			return false;
		// Enum constants are singletons, so comparing references is enough here.
		if (type != other.type)
			return false;
		return true;
	}

	abstract class DB {
		public static final String TABLE_NAME = "tripitem";
		public static final String ITEM_ID = "item_id";
		public static final String ID = "_id";
		public static final String START_DATE = "start_date";
		public static final String END_DATE = "end_date";
		public static final String CHAIN_ID = "chain_id";
		public static final String TYPE = "type";
		public static final String IS_SUBMITTED = "is_submitted";
	}

}
