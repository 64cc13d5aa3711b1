/*
 * Tab group whose root child is HomeActivity, started under the id "TaxiActivity". It registers
 * with the application-wide observable on create and unregisters on destroy. When that observable
 * reports 1008, it clears its stack down to the root.
 */
package org.brirelia.activities;

import android.content.Intent;
import android.os.Bundle;

import java.util.Observable;
import java.util.Observer;

import org.brirelia.activities.taxi.HomeActivity;
import org.brirelia.utils.L;

public class TaxiGroupActivity extends TabGroupActivity implements Observer {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String Id = "TaxiActivity";
        Intent intent = new Intent(this, HomeActivity.class);
        startChildActivity(Id, intent);
        initObserver();
    }

    @Override
    protected void onDestroy() {
        destroyObserver();
        // Deregisters before super so that no later notification reaches a destroyed group.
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
        getApp().getObservable().deleteObserver(this);
    }

    /**
     * в делегуе мы определяем у какого таба нужно удалить activity.
     */
    @Override
    public void update(Observable observable, Object data) {
        // Reads the value from the application's observable and ignores the data argument.
        int value = getApp().getObservable().getValue();
        L.d("value: " + value);
        if (value == 1008) {
            removeChild();
        }
    }
}
