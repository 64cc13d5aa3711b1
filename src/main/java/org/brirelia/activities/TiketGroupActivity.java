/*
 * Tab group whose root child is MyTicketsActivity, started under the id "TiketGroupActivity". It
 * observes the application-wide observable between onCreate and onDestroy. When that observable
 * reports 1005, it finishes every child above the root.
 */
package org.brirelia.activities;

import android.content.Intent;
import android.os.Bundle;

import java.util.Observable;
import java.util.Observer;

import org.brirelia.activities.tickets.MyTicketsActivity;
import org.brirelia.utils.L;

public class TiketGroupActivity extends TabGroupActivity implements Observer {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String Id = "TiketGroupActivity";
        Intent intent = new Intent(this, MyTicketsActivity.class);
        startChildActivity(Id, intent);
        initObserver();

    }

    @Override
    protected void onDestroy() {
        destroyObserver();
        // Deregisters first so that notifications stop before the group is torn down.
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
        getApp().getObservable().deleteObserver(TiketGroupActivity.this);
    }

    /**
     * в делегуе мы определяем у какого таба нужно удалить activity.
     */
    @Override
    public void update(Observable observable, Object data) {
        // Reads the value from the application's observable and ignores the data argument.
        int value = getApp().getObservable().getValue();

        if (value == 1005) {
            L.d("must clear activity stack.");
            removeChild();
        }
    }
}
