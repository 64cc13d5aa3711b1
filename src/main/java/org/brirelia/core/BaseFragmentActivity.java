/*
 * Provides the fragment-adding and loading-indicator helpers that hosted fragments reach through
 * OnFragmentInteractionListener.
 */
package org.brirelia.core;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import org.brirelia.R;

/**
 * Base of the activities that host BaseFragment screens in the container R.id.fragments_content
 * and show their loading state in the view R.id.progressBar, when the layout has one.
 */
public abstract class BaseFragmentActivity extends AppCompatActivity implements OnFragmentInteractionListener {

    /**
     * The fragment's class name is its tag and back stack name.
     */
    public void addFragment(Fragment fragment, boolean addToBackStack) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The fragment is added, not replaced, so earlier fragments stay in the container under
        // the new one; two instances of one class share a tag.
        transaction.add(R.id.fragments_content, fragment, fragment.getClass().getName());
        if (addToBackStack) {
            transaction.addToBackStack(fragment.getClass().getName());
        }
        // commitAllowingStateLoss lets the add go through even after the state was saved, but such
        // an add can be lost if the activity is then recreated.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void showLoading(final boolean show) {
        // Posted to the UI thread so fragments may call it from background callbacks; layouts
        // without a progressBar view simply ignore it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View progress = findViewById(R.id.progressBar);
                if (progress != null) {
                    progress.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            }
        });
    }
}
