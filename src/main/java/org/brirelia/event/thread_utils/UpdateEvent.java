/*
 * Runs on its own thread to write a check-in flag onto one Event row through the ORMLite DAO. The
 * constructor keeps the event, the flag and a weak hold on the context; run() sets the flag on the
 * event, updates its row, then releases the shared helper.
 */
package org.brirelia.event.thread_utils;

import android.content.Context;
import android.database.sqlite.SQLiteConstraintException;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import java.lang.ref.WeakReference;
import java.sql.SQLException;

import org.quaderex.db.DatabaseHelper;
import org.brirelia.activities.event.fragment.entity.Event;
import org.brirelia.utils.L;

public class UpdateEvent extends Thread {

	
	
	private boolean checkinStatus;

	private Event event;

	/**
	 * Weak so a thread that is still running does not keep the context alive; once it has been
	 * collected, run() does nothing.
	 */
	private WeakReference<Context> mContextWeakReference;

	public UpdateEvent(Context context,Event event,boolean checkinStatus) {
		mContextWeakReference=new WeakReference<Context>(context);
		this.event=event;
		this.checkinStatus=checkinStatus;
	}
	
	@Override
	public void run() {
		super.run();

		try {
			if (mContextWeakReference.get() != null) {
				final DatabaseHelper databaseHelper = OpenHelperManager.getHelper(
						mContextWeakReference.get(), DatabaseHelper.class);

				Dao<Event, Long >dao = databaseHelper
						.getDao(Event.class);
				event.setMy(checkinStatus);

				try {
					// Update failures are only logged, so the helper release below still runs
					// after them.
					dao.update(event);
				} catch (SQLException e) {
					L.e(e.toString());
				}catch (SQLiteConstraintException  e) {
					L.e(e.toString());
				
				}
				OpenHelperManager.releaseHelper();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	
	}

}
