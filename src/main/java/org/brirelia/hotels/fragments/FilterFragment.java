/*
 * Edits three hotel filter values on a working copy and stores them only when Apply is pressed.
 * initView shows the values stored in HotelsFilterConfig. The plus and minus buttons change the
 * adults field within its bounds, and Reset only redraws the defaults. apply parses the price,
 * saves the config, broadcasts the change and pops the back stack.
 */
package org.brirelia.hotels.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import java.text.DecimalFormat;

import org.brirelia.R;
import org.brirelia.core.BaseFragment;
import org.brirelia.hotels.model.HotelsFilterConfig;

/**
 * Filter of the hotel search (code 112): guests per room, the fewest stars and the highest
 * nightly rate. "Apply" stores them in HotelsFilterConfig, announces the local broadcast
 * ACTION_FILTER_CHANGED to the hotel list and closes the screen; "Reset" puts the defaults back.
 * No arguments are needed.
 */
public class FilterFragment extends BaseFragment implements View.OnClickListener {

    public static final String ACTION_FILTER_CHANGED = "org.brirelia.hotels.FILTER_CHANGED";

    /**
     * Guest count being edited, separate from the stored config until apply.
     */
    private int adults;
    private TextView tvAdults;
    private RatingBar ratingStars;
    private EditText etMaxPrice;

    public static FilterFragment newInstance(Bundle data) {
        FilterFragment fragment = new FilterFragment();
        fragment.setArguments(data);
        return fragment;
    }

    @Override
    protected int getContentView() {
        return R.layout.hotels_filter_fragment;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        View view = getView();
        tvAdults = (TextView) view.findViewById(R.id.tvFilterAdults);
        ratingStars = (RatingBar) view.findViewById(R.id.ratingFilterStars);
        etMaxPrice = (EditText) view.findViewById(R.id.etFilterMaxPrice);
        view.findViewById(R.id.btnAdultsMinus).setOnClickListener(this);
        view.findViewById(R.id.btnAdultsPlus).setOnClickListener(this);
        view.findViewById(R.id.btnFilterApply).setOnClickListener(this);
        view.findViewById(R.id.btnFilterReset).setOnClickListener(this);

        HotelsFilterConfig config = HotelsFilterConfig.getConfig(getActivity());
        show(config.getAdults(), config.getMinStars(), config.getMaxPrice());
    }

    private void show(int adults, float minStars, float maxPrice) {
        this.adults = adults;
        tvAdults.setText(String.valueOf(adults));
        ratingStars.setRating(minStars);
        // A price of 0 or less means no limit and shows as an empty field. Otherwise at most two
        // decimals are shown, for example 120.5 shows as "120.5" and 99.999 as "100".
        etMaxPrice.setText(maxPrice > 0 ? new DecimalFormat("#.##").format(maxPrice) : "");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnAdultsMinus:
                // The count stays within 1..MAX_ADULTS; presses beyond either end are ignored.
                if (adults > 1) {
                    adults--;
                    tvAdults.setText(String.valueOf(adults));
                }
                break;
            case R.id.btnAdultsPlus:
                if (adults < HotelsFilterConfig.MAX_ADULTS) {
                    adults++;
                    tvAdults.setText(String.valueOf(adults));
                }
                break;
            case R.id.btnFilterReset:
                // Only the screen changes here; the stored filter keeps its values until Apply.
                show(HotelsFilterConfig.DEFAULT_ADULTS, 0f, 0f);
                break;
            case R.id.btnFilterApply:
                apply();
                break;
        }
    }

    private void apply() {
        float maxPrice = 0f;
        // A comma is accepted as the decimal mark, so "89,90" parses as 89.9. An empty field
        // stores 0, which means no limit.
        String price = etMaxPrice.getText().toString().trim().replace(',', '.');
        if (price.length() > 0) {
            try {
                maxPrice = Float.parseFloat(price);
            } catch (NumberFormatException e) {
                // Unparsable input marks the field and returns before anything is stored or
                // broadcast.
                etMaxPrice.setError(getString(R.string.hotel_error_price));
                return;
            }
        }
        HotelsFilterConfig config = HotelsFilterConfig.getConfig(getActivity());
        config.setAdults(adults);
        config.setMinStars(ratingStars.getRating());
        config.setMaxPrice(maxPrice);
        // Saving comes before the broadcast because receivers, such as the hotel list, read the
        // stored config when it arrives.
        config.save(getActivity());
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent(ACTION_FILTER_CHANGED));
        getFragmentManager().popBackStack();
    }
}
