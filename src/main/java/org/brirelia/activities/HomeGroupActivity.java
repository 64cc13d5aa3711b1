/*
 * Starts HomeActivity as the first child of the tab group and listens on the app's command bus
 * while alive; command 1001 makes the group drop its children.
 */
package org.brirelia.activities;

import android.content.Intent;
import android.os.Bundle;

import java.util.Observable;
import java.util.Observer;

import org.brirelia.utils.L;

/**
 * Tab group for the home tab of the legacy tab host, rooted at HomeActivity.
 */
public class HomeGroupActivity extends TabGroupActivity implements Observer {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The id under which TabGroupActivity keeps the root child.
        String Id = "HomeActivity";
        Intent intent = new Intent(this, HomeActivity.class);
        startChildActivity(Id, intent);
        initObserver();
    }

    @Override
    protected void onDestroy() {
        // Unregister first so the application-wide observable keeps no reference to a destroyed
        // activity.
        destroyObserver();
        super.onDestroy();
    }

    private void initObserver() {
        getApp().getObservable().addObserver(this);
    }

    private void destroyObserver() {
        getApp().getObservable().deleteObserver(this);
    }

    /**
     * 1001 is posted when the home tab is tapped while selected: the tab goes back to its root.
     */
    @Override
    public void update(Observable observable, Object data) {
        // The code is read from the observable rather than from data; both carry the value
        // dispatch just sent.
        int value = getApp().getObservable().getValue();
        if (value == 1001) {
            L.d("must clear activity stack.");
            removeChild();
        }
    }
}
