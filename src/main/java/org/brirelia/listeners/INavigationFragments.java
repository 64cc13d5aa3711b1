/*
 * Host operations to replace, remove or add fragments, optionally on the back stack.
 */
package org.brirelia.listeners;

import android.support.v4.app.Fragment;

public interface INavigationFragments {
    void replaceFragment(Fragment fragment, boolean addToBackStack);

    void removeFragment(Fragment fragment);

    void addFragment(Fragment fragment, boolean addToBackStack);
}
