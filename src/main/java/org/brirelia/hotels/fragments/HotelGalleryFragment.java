/*
 * Shows a list of hotel images in a ViewPager and keeps a counter and caption in step with the
 * visible page. The images come in as a serializable argument built by newInstanceHotelImage.
 * initView restores them and wires the pager. showPhotoInfo redraws the overlay for a position,
 * both on each page change and once for the first page.
 */
package org.brirelia.hotels.fragments;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.brirelia.R;
import org.brirelia.core.BaseFragment;
import org.brirelia.hotels.HodelPhotosAdapter;
import org.brirelia.hotels.api.entities.HotelImage;

/**
 * Full-screen gallery of a hotel's photos: swipe through them, with the photo's caption and its
 * place ("3 / 12") shown over it.
 */
public class HotelGalleryFragment extends BaseFragment {

    private static final String KEY_IMAGES = "hotel_images";

    private List<HotelImage> images;

    public static HotelGalleryFragment newInstanceHotelImage(List<HotelImage> images) {
        HotelGalleryFragment fragment = new HotelGalleryFragment();
        Bundle args = new Bundle();
        // Copied into an ArrayList, which is Serializable, so the bundle holds a list independent
        // of the caller's.
        args.putSerializable(KEY_IMAGES, new ArrayList<HotelImage>(images));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getContentView() {
        return R.layout.hotel_gallery_fragment;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void initView(Bundle savedInstanceState) {
        // Without the argument the list stays empty and the gallery shows the no-photos text.
        images = new ArrayList<HotelImage>();
        if (getArguments() != null && getArguments().getSerializable(KEY_IMAGES) != null) {
            images.addAll((List<HotelImage>) getArguments().getSerializable(KEY_IMAGES));
        }
        ViewPager pager = (ViewPager) getView().findViewById(R.id.galleryPager);
        pager.setAdapter(new HodelPhotosAdapter(getActivity(), images, ImageView.ScaleType.FIT_CENTER));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPhotoInfo(position);
            }
        });
        // The page listener does not fire for the first page shown, so the overlay is filled once
        // here.
        showPhotoInfo(0);
    }

    private void showPhotoInfo(int position) {
        TextView tvCounter = (TextView) getView().findViewById(R.id.tvGalleryCounter);
        TextView tvCaption = (TextView) getView().findViewById(R.id.tvGalleryCaption);
        // With no images the counter hides and the caption field shows the no-photos text instead.
        if (images.isEmpty()) {
            tvCounter.setVisibility(View.GONE);
            tvCaption.setText(R.string.hotel_no_photos);
            tvCaption.setVisibility(View.VISIBLE);
            return;
        }
        tvCounter.setVisibility(View.VISIBLE);
        // Positions count from 0, so the third of 12 photos shows "3 / 12".
        tvCounter.setText((position + 1) + " / " + images.size());
        String caption = images.get(position).getCaption();
        // A null or blank caption hides the caption view rather than showing empty space.
        if (caption != null && caption.trim().length() > 0) {
            tvCaption.setText(caption);
            tvCaption.setVisibility(View.VISIBLE);
        } else {
            tvCaption.setVisibility(View.GONE);
        }
    }
}
