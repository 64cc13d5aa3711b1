/*
 * Hosts the ticket-buying steps in one container, where each step replaces the previous one.
 * onCreate shows the ticket list first without a back-stack entry. Later steps come through
 * addFragment, and the back-stack flag each step passes decides whether Back returns to the step
 * before.
 */
package org.brirelia.payment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;

import org.brirelia.R;
import org.brirelia.core.BaseFragmentActivity;
import org.brirelia.payment.fragments.BuyTicketsFragment;

/**
 * Buying tickets of the open event (opened by AboutEventFragment when the event sells tickets):
 * the ticket types and counts (BuyTicketsFragment), then the ticketing server's payment page
 * (PaymentTicketFormFragment), then, once that page has reached the server's success page, the
 * finish screen (FinishPaymentScreen). Each step takes the place of the one before it.
 */
public class PlatonActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_platon);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.buy_ticket);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // After a restart the fragment manager brings the current step back itself.
        if (savedInstanceState == null) {
            // Not on the back stack, so Back from the list closes the activity.
            addFragment(BuyTicketsFragment.newInstance(), false);
        }
    }

    /**
     * Shows the fragment in place of the current step, so a finished step (the list, the payment
     * page) does not stay under the next one.
     */
    @Override
    public void addFragment(Fragment fragment, boolean addToBackStack) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The tag is the fragment's class name, so a step can be found again with
        // findFragmentByTag using that name.
        transaction.replace(R.id.fragments_content, fragment, fragment.getClass().getName());
        if (addToBackStack) {
            transaction.addToBackStack(fragment.getClass().getName());
        }
        // Allows a step change after the state is saved without an exception, but such a change
        // can be lost if the activity is recreated.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The Up arrow behaves like Back: it pops a stacked step or else closes the activity.
        onBackPressed();
        return true;
    }

    @Override
    public void onFragmentInteraction(int event, Bundle data) {
        // The payment steps move on through addFragment; they send no interactions.
    }
}
