/*
 * Keeps one context and forwards each request for a view to Picasso, which queues at most one load
 * per target view.
 */
package org.brirelia;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

/**
 * Loads remote pictures (avatars, event logos) into image views for the older screens. Downloads,
 * caching and decoding are done by Picasso off the UI thread; a new call for the same view
 * cancels the one still running for it.
 */
public class ImageLoader {

    private final Context mContext;

    public ImageLoader(Context context) {
        // The application context outlives any screen, so a loader field in an activity does not
        // pin that activity; the given context is used only when it has no application context.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Shows the picture at url in imageView. The view keeps what it shows until the picture has
     * arrived, and keeps it when the download fails. A null view or an empty url does nothing.
     */
    public void DisplayImage(String url, ImageView imageView) {
        if (imageView == null) {
            return;
        }
        // A url of only spaces counts as empty; cancelling the view's pending load stops an
        // earlier picture from landing in it later.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(url.trim())) {
            Picasso.with(mContext).cancelRequest(imageView);
            return;
        }
        // The trimmed url is loaded, and noPlaceholder leaves the view's current drawable
        // untouched while the download runs.
        Picasso.with(mContext)
                .load(url.trim())
                .noPlaceholder()
                .into(imageView);
    }
}
