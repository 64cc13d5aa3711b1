/*
 * A promo screen whose onCreate immediately opens MainTabActivity and finishes itself. onDetails
 * opens InfoActivity for a fixed event id.
 */
package org.brirelia.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import org.brirelia.R;
import org.brirelia.activities.event.InfoActivity;

public class PromoActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promo);
        // Passing null is harmless because onSkip never reads the view.
        onSkip(null);
    }

    public void onSkip(View v) {
        Intent intent = new Intent(PromoActivity.this, MainTabActivity.class);
        startActivity(intent);
        // Finishing keeps the promo screen out of the back stack.
        this.finish();
    }

    public void onDetails(View v) {
        Intent intent = new Intent(PromoActivity.this, InfoActivity.class);
        intent.putExtra("event_id", 181);
        startActivity(intent);
    }
}
