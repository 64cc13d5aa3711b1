/*
 * Horizontal strip of rounded avatars for a list of people, capped to what fits the measured
 * width, with a trailing '+N' counter when not everyone fits. onMeasure turns the width into
 * availableViewCount, and setTotalPeople supplies the head count. isAvailableHorizontalView
 * combines the two into countAvailableViews and isAddSideView, which the load methods then read to
 * paint avatars and the counter. Each load clears the strip first, so the latest call wins.
 */
package org.brirelia.people;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;

import org.brirelia.R;
import org.brirelia.activities.event.api.CheckInPeopleResponse;
import org.brirelia.transport.api.entities.People;
import org.brirelia.utils.EWLoader;

public class ProfileLinearLayout extends LinearLayout {
    protected int DEFAULT_CORNERS_RADIUS = 10;
    protected int HOLDER_CORNERS_RADIUS = 10;
    protected static final int DEFAULT_MARGIN_LOGO = 1;
    protected static final int DEFAULT_LOGO_SIZE = 45;
    protected float parentWidth = 0;
    protected float parentHeight = 0;
    /**
     * Number of avatars the next paint loop draws; it is written only by
     * isAvailableHorizontalView.
     */
    protected int countAvailableViews;
    protected float viewSize = 0;
    /**
     * How many DEFAULT_LOGO_SIZE dp slots fit the width, kept fractional. It stays 1 until the
     * first onMeasure.
     */
    protected float availableViewCount = 1;
    protected int totalPeople = 0;
    protected boolean isAddSideView = false;
    protected boolean isLoading = false;

    public ProfileLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ProfileLinearLayout);
        try {
            // Both radii come from the first styleable attribute, in pixels, and default to 3. The
            // load methods later multiply them by density.
            DEFAULT_CORNERS_RADIUS = (int) a.getDimension(0, 3f);
            HOLDER_CORNERS_RADIUS = (int) a.getDimension(0, 3f);
            Log.d(ProfileLinearLayout.class.getSimpleName(), "DEFAULT_CORNERS_RADIUS : " + DEFAULT_CORNERS_RADIUS);
            Log.d(ProfileLinearLayout.class.getSimpleName(), "HOLDER_CORNERS_RADIUS : " + HOLDER_CORNERS_RADIUS);
        } finally {
            // Recycling in finally returns the TypedArray even if a read throws.
            a.recycle();
        }
    }

    public ProfileLinearLayout(Context context) {
        this(context, null);
    }

    public ProfileLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Width in dp: a 1080 px spec at density 3 gives 360, so availableViewCount is 360 / 45 =
        // 8.0 and viewSize is (int)(135 + 0.5) = 135 px. Logo margins are not part of this count.
        parentWidth = MeasureSpec.getSize(widthMeasureSpec) / getResources().getDisplayMetrics().density;
        // Get scale factor
        float scale = getContext().getResources().getDisplayMetrics().density;
        viewSize = (int) (DEFAULT_LOGO_SIZE * scale + 0.5f);
        availableViewCount = (parentWidth / DEFAULT_LOGO_SIZE);

    }

    public void loadProfilePlaceholders(List<CheckInPeopleResponse> passengerList) {
        removeAllViews();
        if (isAvailableHorizontalView(passengerList)) {
            Resources r = getResources();
            float scale = r.getDisplayMetrics().density;
            int cornersUserViewer = (int) (DEFAULT_CORNERS_RADIUS * scale);
            int cornersHolderViewer = (int) (HOLDER_CORNERS_RADIUS * scale);
            // The default avatar is rounded once per load and handed to every paintLogo call as
            // its drawable argument.
            Bitmap bitmap = BitmapFactory.decodeResource(r, R.drawable.default_avatar);
            Drawable dawable = new BitmapDrawable(r, EWLoader.getRoundedCornerBitmap(getContext(), bitmap, cornersHolderViewer));
            // Up to countAvailableViews avatars are painted. The
            // size check stops it reading past the end of the list.
            for (int i = 0; i < countAvailableViews; i++) {
                if(i < passengerList.size())
                    paintLogo(passengerList.get(i).getAvatarUrl(), cornersUserViewer, dawable);
            }
            if (isAddSideView) {
                // The counter shows the people not painted: with totalPeople 12 and 6 avatars it
                // reads '+6'.
                addView(createSideView(totalPeople - countAvailableViews));
            }
            requestLayout();
        }
    }

    public void loadPeoplePlaceholders(List<People> passengerList) {
        removeAllViews();
        if (isAvailableHorizontalView(passengerList)) {
            // Get scale factor
            float scale = getContext().getResources().getDisplayMetrics().density;
            int cornersUserViewer = (int) (DEFAULT_CORNERS_RADIUS * scale);
            int cornersHolderViewer = (int) (HOLDER_CORNERS_RADIUS * scale);
            // default_avatar must be a bitmap resource, because the drawable is cast to
            // BitmapDrawable.
            Bitmap bitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.default_avatar)).getBitmap();
            Drawable dawable = new BitmapDrawable(getResources(), EWLoader.getRoundedCornerBitmap(getContext(), bitmap, cornersHolderViewer));
            // This loop reads the first countAvailableViews entries with no size check, so the
            // list must hold at least that many.
            for (int i = 0; i < countAvailableViews; i++) {
                paintLogo(passengerList.get(i).getAvatarUrl(), cornersUserViewer, dawable);
            }
            if (isAddSideView) {
                addView(createSideView(totalPeople - countAvailableViews));
            }
            requestLayout();
        }
    }

    protected void addProgressBar() {
        // The full-width spinner is appended after any current children; nothing in this method
        // removes it.
        ProgressBar progressBar = new ProgressBar(getContext());
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        progressBar.setLayoutParams(layoutParams);
        addView(progressBar);
    }

    protected void paintLogo(String avatarPath, int cornersUserViewer, Drawable dawable) {
        // A null avatar path adds no image, so fewer than countAvailableViews images can appear
        // while the counter still subtracts the full count.
        if (avatarPath != null && dawable != null) {
            ImageView imageView = createImageView();
            EWLoader.loadRoundCornerAvatar(getContext(), avatarPath, cornersUserViewer, DEFAULT_LOGO_SIZE, imageView, dawable);
            addView(imageView);
        }
    }

    protected boolean isAvailableHorizontalView(List passengersList) {
        // Null or empty lists return false and leave countAvailableViews and isAddSideView as the
        // previous call set them.
        if(passengersList == null || passengersList.size() == 0){
            return false;
        }
        // With availableViewCount 8.0 and totalPeople 12, this gives 8 - 2 = 6 avatars plus a
        // counter. Five people with room for 8 get 5 avatars and no counter. With fewer than two
        // whole slots the count drops to zero or below, and the paint loops draw nothing.
        if (totalPeople >= availableViewCount && availableViewCount > 0 && totalPeople > 0) {
            countAvailableViews = (int) availableViewCount - 2;
            isAddSideView = true;
        } else {
            countAvailableViews = totalPeople;
            isAddSideView = false;
        }
        return true;
    }

    protected View createNextView() {
        ImageView view = new ImageView(getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(DEFAULT_MARGIN_LOGO, DEFAULT_MARGIN_LOGO, DEFAULT_MARGIN_LOGO, DEFAULT_MARGIN_LOGO);
        view.setLayoutParams(layoutParams);
        view.setImageResource(R.drawable.ic_navigation_next_item);
        return view;
    }

    protected ImageView createImageView() {
        ImageView view = new ImageView(getContext());
        // The view is a square of viewSize from the last onMeasure; before any measure pass
        // viewSize is 0.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) viewSize, (int) viewSize);
        layoutParams.setMargins(DEFAULT_MARGIN_LOGO, DEFAULT_MARGIN_LOGO, DEFAULT_MARGIN_LOGO, DEFAULT_MARGIN_LOGO);
        view.setLayoutParams(layoutParams);
        return view;
    }

    private View createSideView(int countSideView) {

        TextView countView = new TextView(getContext());
        // Height is fixed at viewSize and width wraps the text but is never narrower than
        // viewSize, so '+123' can be wider than an avatar.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) viewSize);

        countView.setMinWidth((int) viewSize);
        layoutParams.setMargins(DEFAULT_MARGIN_LOGO, DEFAULT_MARGIN_LOGO, DEFAULT_MARGIN_LOGO, DEFAULT_MARGIN_LOGO);
        countView.setSingleLine(true);
        countView.setGravity(Gravity.CENTER);
        countView.setTextColor(Color.WHITE);
        countView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.event_small_text_size));
        countView.setLayoutParams(layoutParams);
        countView.setBackgroundResource(R.drawable.bg_event_users_counter);
        countView.setText("+"+String.valueOf(countSideView));

        return countView;

    }

    public void setIsLoading(boolean isLoading){
        this.isLoading = isLoading;
        // Passing false only records the flag; a spinner already added stays until a load method
        // calls removeAllViews.
        if(isLoading){
            addProgressBar();
        }
    }

    /**
     * Call this before a load, because isAvailableHorizontalView compares the value with
     * availableViewCount. It does not redraw by itself.
     */
    public void setTotalPeople(int totalPeople) {
        this.totalPeople = totalPeople;
    }
}
