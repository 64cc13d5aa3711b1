/*
 * Callback that the host activity of each BaseFragment must implement, to toggle a loading
 * indicator and to receive events with a Bundle.
 */
package org.brirelia.core;

import android.os.Bundle;

public interface OnFragmentInteractionListener {

    public void showLoading(boolean show);

    public void onFragmentInteraction(int event, Bundle data);
}
