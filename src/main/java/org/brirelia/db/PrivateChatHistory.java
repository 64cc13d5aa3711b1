/*
 * Stores and reads private chat messages in one SQLite table, private_chat, through the database
 * helper passed to the constructor. addItem writes one row per message. getItems reads the rows
 * for one jid in date order as Message objects. getUsers collapses the rows to one per sender,
 * other than the current user, to list chat partners as User objects. Each method opens the
 * database from the helper and closes the helper before it returns, so no connection stays open
 * between calls.
 */
package org.brirelia.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

import org.brirelia.UserPreferences;
import org.brirelia.activities.chat.db.Message;
import org.brirelia.people.User;

public class PrivateChatHistory {

	private static final String TABLE_NAME = "private_chat";
	
	private static final String COLUMN_JID_FROM = "jid_from";
	private static final String COLUMN_JID_TO = "jid_to";
	private static final String COLUMN_DATE = "date";
	private static final String COLUMN_MSG = "msg";
	private static final String COLUMN_NAME = "name";
	private static final String COLUMN_AVATAR = "avatar";

	private DatabaseManager.LocalDatabaseHelper mDatabaseHelper;

	private static final String TAG = PrivateChatHistory.class.getSimpleName();

	public PrivateChatHistory(DatabaseManager.LocalDatabaseHelper dbHelper) {
		mDatabaseHelper = dbHelper;
	}
	
	
	/**
	 * Inserts one row with all six columns and closes the helper right after the insert. The date
	 * is stored as given, and getItems sorts on it, so all callers must use the same units.
	 */
	public void addItem(String jidFrom, String jidTo, long date, String name, String avatar, String msg){
		
		ContentValues initialValues = new ContentValues();
		initialValues.put(COLUMN_JID_FROM, jidFrom);
		initialValues.put(COLUMN_JID_TO, jidTo);
		initialValues.put(COLUMN_DATE, date);
		initialValues.put(COLUMN_NAME, name);
		initialValues.put(COLUMN_AVATAR, avatar);
		initialValues.put(COLUMN_MSG, msg);

		mDatabaseHelper.getWritableDatabase().insert(TABLE_NAME, null, initialValues);
		mDatabaseHelper.close();
		Log.d(TAG, "Add new item");
	}
	
	
	/**
	 * Selects rows where jid is the sender or the receiver, oldest first. The loop stops at the
	 * end of the cursor or after it adds the row at index limit, so it returns up to limit + 1
	 * messages: with limit 2 and five matching rows it adds rows 0, 1 and 2, then breaks. A
	 * negative limit never matches, so every row is returned. An empty result skips the loop and
	 * gives an empty list.
	 */
	public ArrayList<Message> getItems(String jid, int limit){
		SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
		ArrayList<Message> rc = new ArrayList<Message>();
		Cursor cur = db.query(TABLE_NAME, new String[] { COLUMN_JID_FROM, COLUMN_DATE, COLUMN_NAME, COLUMN_AVATAR, COLUMN_MSG }, COLUMN_JID_FROM + " = ? OR "
				+ COLUMN_JID_TO + " = ?", new String[] { String.valueOf(jid), String.valueOf(jid) }, 
				null, null, "" + COLUMN_DATE + " ASC");
		// Point to actual data set
		cur.moveToFirst();
		// Move through the cursor and load data into a list
		for (int loop = 0; loop < cur.getCount(); loop++) {
			Message item = new Message();
			int columnIndex = cur.getColumnIndex(COLUMN_JID_FROM);
			item.setJidFrom(cur.getString(columnIndex));
			columnIndex = cur.getColumnIndex(COLUMN_DATE);
			item.setDate(cur.getLong(columnIndex));
			columnIndex = cur.getColumnIndex(COLUMN_NAME);
			item.setName(cur.getString(columnIndex));
			columnIndex = cur.getColumnIndex(COLUMN_AVATAR);
			item.setAvatarUrl(cur.getString(columnIndex));
			columnIndex = cur.getColumnIndex(COLUMN_MSG);
			item.setMessage(cur.getString(columnIndex));
			rc.add(item);
			
			// To the next point that contains data
			cur.moveToNext();
			if(loop == limit){
				break;
			}
		}
		
		// Logs the number of matched rows, which can be larger than the size of the returned list.
		Log.i(TAG, "Items count: " + cur.getCount());
		cur.close();
		mDatabaseHelper.close();
		return rc;
	}
	
	/**
	 * Groups rows by jid_from to get one entry per sender and leaves out rows whose sender equals
	 * the current user's id from UserPreferences. The name and avatar come from one row of each
	 * group. The sender jid is read as a long for the User id, and the stored name becomes the
	 * first name.
	 */
	public ArrayList<User> getUsers(){
		SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
		ArrayList<User> rc = new ArrayList<User>();
		Cursor cur = db.query(TABLE_NAME, new String[] { COLUMN_JID_FROM, COLUMN_NAME, COLUMN_AVATAR }, COLUMN_JID_FROM + " <> " 
				+ UserPreferences.getUserId(), null, 
				COLUMN_JID_FROM, null, "" + COLUMN_DATE + " ASC");
		// Point to actual data set
		cur.moveToFirst();
		// Move through the cursor and load data into a list
		for (int loop = 0; loop < cur.getCount(); loop++) {
			User item = new User();
			int columnIndex = cur.getColumnIndex(COLUMN_JID_FROM);
			item.setId(cur.getLong(columnIndex));
			columnIndex = cur.getColumnIndex(COLUMN_NAME);
			item.setFirstName(cur.getString(columnIndex));
			columnIndex = cur.getColumnIndex(COLUMN_AVATAR);
			item.setAvatarUrl(cur.getString(columnIndex));
			rc.add(item);
			
			// To the next point that contains data
			cur.moveToNext();
		}
		cur.close();

		mDatabaseHelper.close();
		return rc;
	}
	
	
}
