/*
 * Stores train check-ins in the checkins table of the local database and reads them back, grouped
 * by where the current clock falls between departure and arrival. Writes go through
 * addItem(Checkin), which the list and field-by-field variants both call. Reads run one of three
 * time-window queries and map each row into a Checkin. Every method opens the database through the
 * shared helper and closes that helper before returning, so no connection is held between calls.
 * getItems and getNextCheckin combine several window queries, each of which opens and closes the
 * helper in turn.
 */
package org.brirelia.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.brirelia.Checkin;

public class Checkins {
	private static final String TAG = Checkins.class.getSimpleName();

	private static final String CHECKINS_TABLE_NAME = "checkins";
	private static final String CHECKINS_COLUMN_ID = "id";
	private static final String CHECKINS_COLUMN_CHECKIN_ID = "checkin_id";
	private static final String CHECKINS_COLUMN_TRAIN_NUMBER = "train_number";
	private static final String CHECKINS_COLUMN_TRAIN_FROM = "train_from";
	private static final String CHECKINS_COLUMN_TRAIN_TO = "train_to";
	private static final String CHECKINS_COLUMN_DEPART_TIME = "depart_time";
	private static final String CHECKINS_COLUMN_ARRIVE_TIME = "arrive_time";
	private static final String CHECKINS_COLUMN_DEPART_STATION = "depart_station";
	private static final String CHECKINS_COLUMN_ARRIVE_STATION = "arrive_station";
	private static final String CHECKINS_COLUMN_FRIENDS_COUNT = "friends_count";
	private static final String CHECKINS_COLUMN_TOTAL_PEOPLE = "total_people";
	
	/**
	 * The same helper is handed to PrivateChatHistory by DatabaseManager, so each close here
	 * closes the connection that class also uses.
	 */
	private DatabaseManager.LocalDatabaseHelper mDatabaseHelper;

	public Checkins(DatabaseManager.LocalDatabaseHelper dbHelper) {
		mDatabaseHelper = dbHelper;
	}

	/**
	 * Inserts one row per element through addItem, so each element opens and closes the database
	 * on its own. An empty list writes nothing, and a null list throws NullPointerException.
	 */
	public void addItemsList(List<Checkin> checkins) {
		for(Checkin checkin: checkins){
			addItem(checkin);
		}
	}

	/**
	 * Packs the loose fields into a Checkin and delegates, so the column mapping exists only in
	 * addItem(Checkin). The local id is not among the arguments.
	 */
	public void addItem(String trainNumber, String trainFrom, String trainTo, long departTime, long arriveTime, String departStation, String arriveStation,
						long checkinID, int friendsCount, int totalPeople){
		Checkin checkin = new Checkin();
		checkin.setTrainNumber(trainNumber);
		checkin.setTrainFrom(trainFrom);
		checkin.setTrainTo(trainTo);
		checkin.setDepartTime(departTime);
		checkin.setArriveTime(arriveTime);
		checkin.setDepartStation(departStation);
		checkin.setArriveStation(arriveStation);
		checkin.setCheckinId(checkinID);
		checkin.setFriendsCount(friendsCount);
		checkin.setTotalPeople(totalPeople);
		addItem(checkin);
	}
	
	/**
	 * Writes every column except id, which this code never sets; the read methods load it back
	 * through setId. Depart and arrive times must be stored in milliseconds since the epoch,
	 * because the read queries compare them with System.currentTimeMillis().
	 */
	public void addItem(Checkin checkin){
		ContentValues initialValues = new ContentValues();
		initialValues.put(CHECKINS_COLUMN_CHECKIN_ID, checkin.getCheckinId());
		initialValues.put(CHECKINS_COLUMN_TRAIN_NUMBER, checkin.getTrainNumber());
		initialValues.put(CHECKINS_COLUMN_TRAIN_FROM, checkin.getTrainFrom());
		initialValues.put(CHECKINS_COLUMN_TRAIN_TO, checkin.getTrainTo());
		initialValues.put(CHECKINS_COLUMN_DEPART_TIME, checkin.getDepartTime());
		initialValues.put(CHECKINS_COLUMN_ARRIVE_TIME, checkin.getArriveTime());
		initialValues.put(CHECKINS_COLUMN_DEPART_STATION, checkin.getDepartStation());
		initialValues.put(CHECKINS_COLUMN_ARRIVE_STATION, checkin.getArriveStation());
		initialValues.put(CHECKINS_COLUMN_FRIENDS_COUNT, checkin.getFriendsCount());
		initialValues.put(CHECKINS_COLUMN_TOTAL_PEOPLE, checkin.getTotalPeople());
		mDatabaseHelper.getWritableDatabase().insert(CHECKINS_TABLE_NAME, null, initialValues);
		mDatabaseHelper.close();
		Log.d(TAG, "Add new item");
	}

	/**
	 * A null where clause deletes every row in the table.
	 */
	public void eraseData(){
		SQLiteDatabase database = mDatabaseHelper.getWritableDatabase();
		database.delete(CHECKINS_TABLE_NAME, null, null);
		mDatabaseHelper.close();
	}
	
	/**
	 * Matches on the checkin_id column, the value stored from setCheckinId, not on the local id
	 * column. If no row matches, nothing is deleted.
	 */
	public void removeItem(int itemId){
		SQLiteDatabase database = mDatabaseHelper.getWritableDatabase();
		database.delete(CHECKINS_TABLE_NAME, CHECKINS_COLUMN_CHECKIN_ID + " = " + itemId, null);
		mDatabaseHelper.close();
		Log.d(TAG, "Remove item");
	}
	
	/**
	 * Runs the current query and the future query. Which element of the ascending future list it
	 * returns depends on whether a check-in is in progress. It returns null when the list is too
	 * short for that index.
	 */
	public Checkin getNextCheckin(){
		List<Checkin> checkinList = getFutureCheckins();
		Checkin activeCheckin = getCurrentCheckin();
		if(activeCheckin == null){
			if(checkinList != null && checkinList.size() > 1){
				return checkinList.get(1);
			} else{
				return null;
			}
		} else{
			if(checkinList != null && checkinList.size() > 0){
				return checkinList.get(0);
			} else{
				return null;
			}
		}
	}
	
	/**
	 * Builds one list in display order: the check-in in progress first, then future ones by
	 * earliest departure, then past ones by latest departure. Example at now = 1000: rows (depart
	 * 900, arrive 1100), (1200, 1500) and (500, 800) come out in that order. The three windows use
	 * strict comparisons and do not overlap, so no row appears twice; a row whose departure or
	 * arrival equals now exactly appears in none.
	 */
	public ArrayList<Checkin> getItems(){
		ArrayList<Checkin> checkinList = new ArrayList<Checkin>();
		Checkin currentCheckin = getCurrentCheckin();
		if(currentCheckin != null){
			checkinList.add(currentCheckin);
		}

		ArrayList<Checkin> futureCheckins = getFutureCheckins();
		if(futureCheckins.size() > 0){
			checkinList.addAll(futureCheckins);
		}

		ArrayList<Checkin> pastCheckins = getPastCheckins();
		if(pastCheckins.size() > 0){
			checkinList.addAll(pastCheckins);
		}
		
		return checkinList;
	}

	/**
	 * Selects rows that departed before now and arrive after now. If several match, only the first
	 * row the cursor returns is used, and no order is requested. Returns null when nothing
	 * matches.
	 */
	public Checkin getCurrentCheckin(){
		SQLiteDatabase database = mDatabaseHelper.getReadableDatabase();
		Checkin resultItem = null;

		String[] args = new String[] { CHECKINS_COLUMN_ID,
				CHECKINS_COLUMN_CHECKIN_ID,
				CHECKINS_COLUMN_DEPART_TIME,
				CHECKINS_COLUMN_ARRIVE_TIME,
				CHECKINS_COLUMN_TRAIN_NUMBER,
				CHECKINS_COLUMN_TRAIN_FROM,
				CHECKINS_COLUMN_TRAIN_TO,
				CHECKINS_COLUMN_DEPART_STATION,
				CHECKINS_COLUMN_ARRIVE_STATION,
				CHECKINS_COLUMN_FRIENDS_COUNT,
				CHECKINS_COLUMN_TOTAL_PEOPLE };
		Cursor cursor = database.query(CHECKINS_TABLE_NAME, args,
				CHECKINS_COLUMN_DEPART_TIME + " < " + System.currentTimeMillis() + " AND " + CHECKINS_COLUMN_ARRIVE_TIME + " > " + System.currentTimeMillis(),
				null, null, null, null);
		// getCount is checked before moveToFirst so that an empty result leaves resultItem null
		// instead of reading from an empty cursor.
		if(cursor.getCount() != 0){
			cursor.moveToFirst();
			resultItem = new Checkin();
			int columnIndex = cursor.getColumnIndex(CHECKINS_COLUMN_ID);
			resultItem.setId(cursor.getLong(columnIndex));
			columnIndex = cursor.getColumnIndex(CHECKINS_COLUMN_CHECKIN_ID);
			resultItem.setCheckinId(cursor.getLong(columnIndex));
			columnIndex = cursor.getColumnIndex(CHECKINS_COLUMN_TRAIN_NUMBER);
			resultItem.setTrainNumber(cursor.getString(columnIndex));
			columnIndex = cursor.getColumnIndex(CHECKINS_COLUMN_TRAIN_FROM);
			resultItem.setTrainFrom(cursor.getString(columnIndex));
			columnIndex = cursor.getColumnIndex(CHECKINS_COLUMN_TRAIN_TO);
			resultItem.setTrainTo(cursor.getString(columnIndex));
			columnIndex = cursor.getColumnIndex(CHECKINS_COLUMN_DEPART_TIME);
			resultItem.setDepartTime(cursor.getLong(columnIndex));
			columnIndex = cursor.getColumnIndex(CHECKINS_COLUMN_ARRIVE_TIME);
			resultItem.setArriveTime(cursor.getLong(columnIndex));
			columnIndex = cursor.getColumnIndex(CHECKINS_COLUMN_DEPART_STATION);
			resultItem.setDepartStation(cursor.getString(columnIndex));
			columnIndex = cursor.getColumnIndex(CHECKINS_COLUMN_ARRIVE_STATION);
			resultItem.setArriveStation(cursor.getString(columnIndex));
			columnIndex = cursor.getColumnIndex(CHECKINS_COLUMN_FRIENDS_COUNT);
			resultItem.setFriendsCount(cursor.getInt(columnIndex));
			columnIndex = cursor.getColumnIndex(CHECKINS_COLUMN_TOTAL_PEOPLE);
			resultItem.setTotalPeople(cursor.getInt(columnIndex));
		}
		// The helper is closed whether or not a row was found.
		cursor.close();
		mDatabaseHelper.close();
		return resultItem;		
	}
	
	/**
	 * Check-ins whose departure and arrival are both before now, newest departure first.
	 */
	private ArrayList<Checkin> getPastCheckins(){
		SQLiteDatabase database = mDatabaseHelper.getReadableDatabase();
		ArrayList<Checkin> checkinList = new ArrayList<Checkin>();

		String[] args = new String[] { CHECKINS_COLUMN_ID,
				CHECKINS_COLUMN_CHECKIN_ID,
				CHECKINS_COLUMN_DEPART_TIME,
				CHECKINS_COLUMN_ARRIVE_TIME,
				CHECKINS_COLUMN_TRAIN_NUMBER,
				CHECKINS_COLUMN_TRAIN_FROM,
				CHECKINS_COLUMN_TRAIN_TO,
				CHECKINS_COLUMN_DEPART_STATION,
				CHECKINS_COLUMN_ARRIVE_STATION,
				CHECKINS_COLUMN_FRIENDS_COUNT,
				CHECKINS_COLUMN_TOTAL_PEOPLE };
		Cursor cursor = database.query(CHECKINS_TABLE_NAME, args,
				CHECKINS_COLUMN_DEPART_TIME + " < " + System.currentTimeMillis() + " AND " + CHECKINS_COLUMN_ARRIVE_TIME + " < " + System.currentTimeMillis(),
				null, null, null, CHECKINS_COLUMN_DEPART_TIME+ " DESC");
		// On an empty cursor moveToFirst fails, but getCount is 0 so the loop body never runs and
		// an empty list is returned.
		cursor.moveToFirst();
		for(int i = 0; i < cursor.getCount(); i++){
			Checkin resultItem = new Checkin();
			int columnIndex = cursor.getColumnIndex(CHECKINS_COLUMN_ID);
			resultItem.setId(cursor.getLong(columnIndex));
			columnIndex = cursor.getColumnIndex(CHECKINS_COLUMN_CHECKIN_ID);
			resultItem.setCheckinId(cursor.getLong(columnIndex));
			columnIndex = cursor.getColumnIndex(CHECKINS_COLUMN_TRAIN_NUMBER);
			resultItem.setTrainNumber(cursor.getString(columnIndex));
			columnIndex = cursor.getColumnIndex(CHECKINS_COLUMN_TRAIN_FROM);
			resultItem.setTrainFrom(cursor.getString(columnIndex));
			columnIndex = cursor.getColumnIndex(CHECKINS_COLUMN_TRAIN_TO);
			resultItem.setTrainTo(cursor.getString(columnIndex));
			columnIndex = cursor.getColumnIndex(CHECKINS_COLUMN_DEPART_TIME);
			resultItem.setDepartTime(cursor.getLong(columnIndex));
			columnIndex = cursor.getColumnIndex(CHECKINS_COLUMN_ARRIVE_TIME);
			resultItem.setArriveTime(cursor.getLong(columnIndex));
			columnIndex = cursor.getColumnIndex(CHECKINS_COLUMN_DEPART_STATION);
			resultItem.setDepartStation(cursor.getString(columnIndex));
			columnIndex = cursor.getColumnIndex(CHECKINS_COLUMN_ARRIVE_STATION);
			resultItem.setArriveStation(cursor.getString(columnIndex));
			columnIndex = cursor.getColumnIndex(CHECKINS_COLUMN_FRIENDS_COUNT);
			resultItem.setFriendsCount(cursor.getInt(columnIndex));
			columnIndex = cursor.getColumnIndex(CHECKINS_COLUMN_TOTAL_PEOPLE);
			resultItem.setTotalPeople(cursor.getInt(columnIndex));
			checkinList.add(resultItem);
			cursor.moveToNext();
		}
		cursor.close();
		mDatabaseHelper.close();
		return checkinList;
	}	
	
	/**
	 * Check-ins that depart after now. Ascending order puts the soonest departure at index 0,
	 * which getNextCheckin indexes into. Never returns null, only an empty list.
	 */
	private ArrayList<Checkin> getFutureCheckins(){
		SQLiteDatabase database = mDatabaseHelper.getReadableDatabase();
		ArrayList<Checkin> checkinList = new ArrayList<Checkin>();

		String[] args = new String[] { CHECKINS_COLUMN_ID,
				CHECKINS_COLUMN_CHECKIN_ID,
				CHECKINS_COLUMN_DEPART_TIME,
				CHECKINS_COLUMN_ARRIVE_TIME,
				CHECKINS_COLUMN_TRAIN_NUMBER,
				CHECKINS_COLUMN_TRAIN_FROM,
				CHECKINS_COLUMN_TRAIN_TO,
				CHECKINS_COLUMN_DEPART_STATION,
				CHECKINS_COLUMN_ARRIVE_STATION,
				CHECKINS_COLUMN_FRIENDS_COUNT,
				CHECKINS_COLUMN_TOTAL_PEOPLE };
		// The arrival condition is tested as well as the departure condition, so a row must
		// satisfy both to count as future.
		Cursor cursor = database.query(CHECKINS_TABLE_NAME, args,
				CHECKINS_COLUMN_DEPART_TIME + " > " + System.currentTimeMillis() + " AND " + CHECKINS_COLUMN_ARRIVE_TIME + " > " + System.currentTimeMillis(),
				null, null, null, CHECKINS_COLUMN_DEPART_TIME+ " ASC");
		cursor.moveToFirst();
		for(int i = 0; i < cursor.getCount(); i++){
			Checkin resultItem = new Checkin();
			int columnIndex = cursor.getColumnIndex(CHECKINS_COLUMN_ID);
			resultItem.setId(cursor.getLong(columnIndex));
			columnIndex = cursor.getColumnIndex(CHECKINS_COLUMN_CHECKIN_ID);
			resultItem.setCheckinId(cursor.getLong(columnIndex));
			columnIndex = cursor.getColumnIndex(CHECKINS_COLUMN_TRAIN_NUMBER);
			resultItem.setTrainNumber(cursor.getString(columnIndex));
			columnIndex = cursor.getColumnIndex(CHECKINS_COLUMN_TRAIN_FROM);
			resultItem.setTrainFrom(cursor.getString(columnIndex));
			columnIndex = cursor.getColumnIndex(CHECKINS_COLUMN_TRAIN_TO);
			resultItem.setTrainTo(cursor.getString(columnIndex));
			columnIndex = cursor.getColumnIndex(CHECKINS_COLUMN_DEPART_TIME);
			resultItem.setDepartTime(cursor.getLong(columnIndex));
			columnIndex = cursor.getColumnIndex(CHECKINS_COLUMN_ARRIVE_TIME);
			resultItem.setArriveTime(cursor.getLong(columnIndex));
			columnIndex = cursor.getColumnIndex(CHECKINS_COLUMN_DEPART_STATION);
			resultItem.setDepartStation(cursor.getString(columnIndex));
			columnIndex = cursor.getColumnIndex(CHECKINS_COLUMN_ARRIVE_STATION);
			resultItem.setArriveStation(cursor.getString(columnIndex));
			columnIndex = cursor.getColumnIndex(CHECKINS_COLUMN_FRIENDS_COUNT);
			resultItem.setFriendsCount(cursor.getInt(columnIndex));
			columnIndex = cursor.getColumnIndex(CHECKINS_COLUMN_TOTAL_PEOPLE);
			resultItem.setTotalPeople(cursor.getInt(columnIndex));
			checkinList.add(resultItem);
			cursor.moveToNext();
		}
		cursor.close();
		mDatabaseHelper.close();
		return checkinList;
	}
}
