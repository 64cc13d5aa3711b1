/*
 * Implements INavigationFragments on the support fragment manager: each method builds a single
 * transaction and commits it at once. Tags and back stack names come from the fragment's class
 * name, so fragments can be found again without separate constants. Every commit tolerates state
 * loss, so callers may navigate after the activity has saved its state.
 */
package org.brirelia.activities;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import org.brirelia.R;
import org.brirelia.listeners.INavigationFragments;

/**
 * Base of the app's single-screen activities. It lets the fragments it hosts change the shown
 * fragment through {@link INavigationFragments}; the layout of a subclass that uses this must
 * contain the container R.id.fragments_content (or the subclass overrides
 * {@link #replaceFragment(Fragment, boolean)} with its own container).
 */
public class BaseActivity extends AppCompatActivity implements INavigationFragments {

    /**
     * The fragment's class name is its tag and its back stack name, so findFragmentByTag with
     * that name finds the latest instance.
     */
    @Override
    public void replaceFragment(Fragment fragment, boolean addToBackStack) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace removes every fragment in the container first, so only this one remains shown.
        transaction.replace(R.id.fragments_content, fragment, fragment.getClass().getName());
        if (addToBackStack) {
            transaction.addToBackStack(fragment.getClass().getName());
        }
        // Unlike commit, this does not throw after onSaveInstanceState; the change still happens
        // but may be missing after the activity is restored.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void addFragment(Fragment fragment, boolean addToBackStack) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.fragments_content, fragment, fragment.getClass().getName());
        if (addToBackStack) {
            transaction.addToBackStack(fragment.getClass().getName());
        }
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void removeFragment(Fragment fragment) {
        // No back stack entry is made, so the back key cannot bring the removed fragment back.
        getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
    }
}
