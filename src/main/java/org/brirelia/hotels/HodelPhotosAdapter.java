/*
 * Supplies a ViewPager with one ImageView per hotel photo; EWLoader loads each picture with a
 * placeholder, and the view is added to the container at full size. Pages are built on demand in
 * instantiateItem and removed in destroyItem. The page view itself serves as the key object, which
 * isViewFromObject compares by identity. The list and the scale type are fixed when the adapter is
 * constructed.
 */
package org.brirelia.hotels;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

import org.brirelia.R;
import org.brirelia.hotels.api.entities.HotelImage;
import org.brirelia.utils.EWLoader;

/**
 * Pages of hotel photos, one full-size picture per page. A hotel without photos shows a single
 * placeholder page.
 */
public class HodelPhotosAdapter extends PagerAdapter {

    private final Context context;
    private final List<HotelImage> images;
    private final ImageView.ScaleType scaleType;

    /**
     * Pictures fill their page, cropped at the edges (the header of the hotel details).
     */
    public HodelPhotosAdapter(Context context, List<HotelImage> images) {
        this(context, images, ImageView.ScaleType.CENTER_CROP);
    }

    /**
     * The gallery shows whole pictures with FIT_CENTER.
     */
    public HodelPhotosAdapter(Context context, List<HotelImage> images, ImageView.ScaleType scaleType) {
        this.context = context;
        this.images = images;
        this.scaleType = scaleType;
    }

    @Override
    public int getCount() {
        // A null or empty list still counts as one page, so the pager always shows something;
        // instantiateItem then passes a null url.
        return images == null || images.isEmpty() ? 1 : images.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(scaleType);
        String url = null;
        // Guards the single placeholder page: with no images, position 0 is past the end, so url
        // stays null and EWLoader gets only the placeholder resource.
        if (images != null && position < images.size()) {
            url = images.get(position).getUrl();
        }
        EWLoader.load(context, R.drawable.bg_hotel_placeholder, url, imageView);
        container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The page object is the view added in instantiateItem, so removing it from the container
        // undoes that page.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
