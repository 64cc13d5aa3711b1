/*
 * Every public loader follows the same steps. It returns at once on a null view. It treats a null
 * or blank url as a cue to cancel the view's pending request and show the fallback. Otherwise it
 * trims the url and hands it to Picasso with the options for that kind of picture. loadTarget
 * works differently: Picasso delivers a bitmap to a Target kept in TARGETS, which lets a newer
 * load for the same view cancel an older one and keeps the target reachable until its result
 * arrives. getRoundedCornerBitmap does not use Picasso at all.
 */
package org.brirelia.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

import java.util.Map;
import java.util.WeakHashMap;

import org.brirelia.R;

/**
 * Loads remote pictures into image views through Picasso, with the placeholder that fits each
 * kind of picture: the placeholder shows while loading and stays when the download fails. An
 * empty url shows the placeholder only (or leaves the view as it is when there is none).
 */
public final class EWLoader {

    /**
     * Picasso keeps only weak references to targets, so the target of each view is held here for
     * as long as the view exists; a new load for the same view replaces it.
     */
    private static final Map<ImageView, Target> TARGETS = new WeakHashMap<ImageView, Target>();

    private EWLoader() {
    }

    /**
     * Loads an avatar-like picture with the default avatar as placeholder.
     */
    public static void load(Context context, String url, ImageView imageView) {
        load(context, R.drawable.default_avatar, url, imageView);
    }

    /**
     * Loads a picture with the given placeholder resource.
     */
    public static void load(Context context, int placeholder, String url, ImageView imageView) {
        if (imageView == null) {
            return;
        }
        if (isEmpty(url)) {
            // Cancelling first keeps an earlier request for this view from finishing later and
            // replacing the placeholder.
            Picasso.with(context).cancelRequest(imageView);
            imageView.setImageResource(placeholder);
            return;
        }
        // The url is trimmed before loading, because isEmpty judged it only after trimming.
        Picasso.with(context)
                .load(url.trim())
                .placeholder(placeholder)
                .error(placeholder)
                .into(imageView);
    }

    /**
     * Loads a picture without a placeholder: the view keeps what it shows until the picture has
     * arrived, and keeps it when the download fails.
     */
    public static void loadWithoutHolder(Context context, String url, ImageView imageView) {
        if (imageView == null) {
            return;
        }
        if (isEmpty(url)) {
            // With no url the view keeps its current picture; only a pending load is stopped.
            Picasso.with(context).cancelRequest(imageView);
            return;
        }
        Picasso.with(context)
                .load(url.trim())
                .noPlaceholder()
                .into(imageView);
    }

    /**
     * Loads a picture such as a sponsor logo, scaled down into the view's size without cropping.
     * Nothing is shown while it loads.
     */
    public static void loadImg(Context context, String url, ImageView imageView) {
        if (imageView == null) {
            return;
        }
        if (isEmpty(url)) {
            Picasso.with(context).cancelRequest(imageView);
            return;
        }
        // fit makes Picasso wait until the view has been measured and then resize the picture to
        // the view's size. centerInside scales the picture to fit inside that size with its aspect
        // ratio kept, so part of the view can stay empty.
        Picasso.with(context)
                .load(url.trim())
                .fit()
                .centerInside()
                .into(imageView);
    }

    /**
     * Loads a large avatar with the big default avatar as placeholder.
     */
    public static void loadBigAvatar(Context context, String url, ImageView imageView) {
        load(context, R.drawable.default_avatar_big, url, imageView);
    }

    /**
     * Loads an event logo with the default event picture as placeholder.
     */
    public static void loadAvatarEvent(Context context, String url, ImageView imageView) {
        load(context, R.drawable.default_event, url, imageView);
    }

    /**
     * Loads the picture as a plain bitmap and hands it to the view with setImageBitmap, for views
     * that draw the bitmap themselves (MedallionImageView). The view keeps what it shows while
     * loading and when the download fails.
     */
    public static void loadTarget(Context context, String url, final ImageView imageView) {
        if (imageView == null) {
            return;
        }
        if (isEmpty(url)) {
            // A pending target for this view is cancelled even without a url, so a late bitmap
            // cannot overwrite what the view shows now. The view itself is left unchanged.
            synchronized (TARGETS) {
                Target old = TARGETS.remove(imageView);
                if (old != null) {
                    Picasso.with(context).cancelRequest(old);
                }
            }
            return;
        }
        Target target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                imageView.setImageBitmap(bitmap);
                // Removing the entry after the bitmap is set frees the target once Picasso has
                // delivered its result.
                release(imageView, this);
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                release(imageView, this);
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };
        synchronized (TARGETS) {
            // put returns the view's previous target. Cancelling it stops a slower, earlier load
            // from arriving after this one and showing the wrong picture.
            Target old = TARGETS.put(imageView, target);
            if (old != null) {
                Picasso.with(context).cancelRequest(old);
            }
        }
        // The target is registered before the load starts. A memory-cache hit makes Picasso call
        // onBitmapLoaded synchronously inside into, and release must then find the entry in order
        // to remove it.
        Picasso.with(context).load(url.trim()).into(target);
    }

    /**
     * Loads an avatar as a square of size dp with corners of cornerRadius pixels; the given
     * drawable shows while loading and when the download fails.
     */
    public static void loadRoundCornerAvatar(Context context, String url, int cornerRadius, int size,
                                             ImageView imageView, Drawable placeholder) {
        if (imageView == null) {
            return;
        }
        if (isEmpty(url)) {
            Picasso.with(context).cancelRequest(imageView);
            if (placeholder != null) {
                imageView.setImageDrawable(placeholder);
            }
            return;
        }
        // Converts size from dp to pixels, rounding to the nearest pixel. For example, 48 dp at
        // density 1.5 gives 48 * 1.5 + 0.5 = 72.5, truncated to 72 px. The result is at least 1,
        // so resize never gets zero.
        int sizePx = Math.max(1, (int) (size * context.getResources().getDisplayMetrics().density + 0.5f));
        // resize and centerCrop make the picture an exact square of sizePx, cropping the longer
        // side, and RoundedTransformation is then applied to that square.
        RequestCreator request = Picasso.with(context)
                .load(url.trim())
                .resize(sizePx, sizePx)
                .centerCrop()
                .transform(new RoundedTransformation(cornerRadius, 0));
        // Without a drawable, neither a placeholder nor an error image is set, so the view keeps
        // its current picture both while loading and after a failure.
        if (placeholder != null) {
            request.placeholder(placeholder).error(placeholder);
        } else {
            request.noPlaceholder();
        }
        request.into(imageView);
    }

    /**
     * Returns a copy of the bitmap with its corners rounded to the given radius in pixels; the
     * source bitmap is left as it is.
     */
    public static Bitmap getRoundedCornerBitmap(Context context, Bitmap bitmap, int pixels) {
        // The output always uses ARGB_8888, so the corners outside the rounded shape stay
        // transparent whatever config the source has.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));

        RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // The source is painted only inside the rounded rectangle, and the rectangle has exactly
        // the bitmap's size. A radius of 0 therefore gives a plain copy.
        canvas.drawRoundRect(rect, pixels, pixels, paint);
        return output;
    }

    /**
     * Removes the entry only if it still holds this target, so a finished older target cannot drop
     * the target of a newer load for the same view.
     */
    private static void release(ImageView imageView, Target target) {
        synchronized (TARGETS) {
            if (TARGETS.get(imageView) == target) {
                TARGETS.remove(imageView);
            }
        }
    }

    /**
     * Null, empty and whitespace-only urls all count as empty.
     */
    private static boolean isEmpty(String url) {
        return TextUtils.isEmpty(url) || TextUtils.isEmpty(url.trim());
    }
}
