/*
 * onCreate builds the whole screen in code. A black ImageView that finishes on click becomes the
 * content, and it is then filled either with the bundled default poster or with the image Picasso
 * loads from the extra's URL.
 */
package org.brirelia.activities.event;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import org.brirelia.R;

/**
 * Shows the event poster whose URL comes in the extra "EVENT_POSTER_TAG" on the whole screen; a
 * tap closes it.
 */
public class EventPosterActivity extends AppCompatActivity {

    public static final String EVENT_POSTER_TAG = "EVENT_POSTER_TAG";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView posterView = new ImageView(this);
        posterView.setBackgroundColor(Color.BLACK);
        // FIT_CENTER keeps the whole poster visible at its own aspect ratio, and the black
        // background fills the margins.
        posterView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        posterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setContentView(posterView);

        String posterUrl = getIntent().getStringExtra(EVENT_POSTER_TAG);
        // A null or empty extra shows the default at once. A URL that fails to load falls back to
        // the same drawable through error().
        if (TextUtils.isEmpty(posterUrl)) {
            posterView.setImageResource(R.drawable.default_event_big);
        } else {
            Picasso.with(this).load(posterUrl).error(R.drawable.default_event_big).into(posterView);
        }
    }
}
