/*
 * Tab group whose root child is UsersListActivity, started under the id "UserActivity". While it
 * is alive it observes the application-wide observable. When the value there is 1003, it clears
 * its stack down to that root.
 */
package org.brirelia.activities;

import android.content.Intent;
import android.os.Bundle;

import java.util.Observable;
import java.util.Observer;

import org.brirelia.activities.people.UsersListActivity;
import org.brirelia.utils.L;

public class UserGroupActivity extends TabGroupActivity implements Observer {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String Id = "UserActivity";
		Intent intent = new Intent(this, UsersListActivity.class);
		startChildActivity(Id, intent);

		initObserver();
	}

	@Override
	protected void onDestroy() {
		destroyObserver();
		// Deregisters before super so that the destroyed group receives no more updates.
		super.onDestroy();
	}

	/**
	 * инициализация обсервера
	 */
	private void initObserver() {
		getApp().getObservable().addObserver(this);
	}

	/**
	 * удаление обсервера
	 */
	private void destroyObserver() {
		getApp().getObservable().deleteObserver(UserGroupActivity.this);
	}

	/**
	 * в делегуе мы определяем у какого таба нужно удалить activity.
	 */
	@Override
	public void update(Observable observable, Object data) {
		// Reads the value from the application's observable and ignores the data argument.
		int value = getApp().getObservable().getValue();

		if (value == 1003) {
			L.d("must clear activity stack.");
			removeChild();
		}
	}

}
