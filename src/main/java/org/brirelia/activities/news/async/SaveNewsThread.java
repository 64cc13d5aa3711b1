/*
 * Saves a list of news items to the local database off the main thread, inserting each item only
 * if it is not already stored.
 */
package org.brirelia.activities.news.async;

import android.content.Context;
import android.database.sqlite.SQLiteConstraintException;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.quaderex.db.DatabaseHelper;
import org.brirelia.activities.news.model.News;

public class SaveNewsThread extends Thread {

	private Context context;
	private List<News> newsList;

	public SaveNewsThread(Context context, List<News> newsList) {
		this.context = context;
		// Copies the list so a later replacement in the caller does not change what is saved; the
		// items themselves are shared.
		this.newsList = new ArrayList<>(newsList);
	}

	@Override
	public void run() {
		super.run();
		try {
			DatabaseHelper databaseHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
			Dao<News, Integer> dao = databaseHelper.getDao(News.class);
			for (News news : newsList) {
				// Catches per item so one failed insert does not stop the rest from being saved.
				try {
					dao.createIfNotExists(news);
				} catch (SQLException | SQLiteConstraintException e) {
					e.printStackTrace();
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
