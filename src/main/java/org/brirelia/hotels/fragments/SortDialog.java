/*
 * Shows a one-tap list of every SortType with the stored order pre-selected, saves the tapped
 * order in UserPreferences and broadcasts ACTION_SORT_CHANGED locally. onCreateDialog builds the
 * labels with getTitleResId and the selection with currentSortType. The tap listener calls
 * onSortPicked, which stores the choice before broadcasting, so a receiver reading the preference
 * sees the new order.
 */
package org.brirelia.hotels.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;

import org.brirelia.R;
import org.brirelia.UserPreferences;
import org.brirelia.hotels.model.SortType;

/**
 * Lets the user pick the order of the hotel search results (code 126). The choice is stored with
 * UserPreferences.setHotelsSortSearch and announced with the local broadcast ACTION_SORT_CHANGED,
 * which the hotel list listens to. No arguments are needed.
 */
public class SortDialog extends DialogFragment {

    /**
     * Receivers must register with LocalBroadcastManager for exactly this string; the sent Intent
     * carries no extras, so they read the new order from UserPreferences.
     */
    public static final String ACTION_SORT_CHANGED = "org.brirelia.hotels.SORT_CHANGED";

    public static SortDialog newInstance(Bundle data) {
        SortDialog dialog = new SortDialog();
        dialog.setArguments(data);
        return dialog;
    }

    /**
     * The label of each order as the dialog lists it.
     */
    static int getTitleResId(SortType type) {
        // Switching on a null type throws NullPointerException. Any constant without its own case
        // falls to default and is labelled as distance.
        switch (type) {
            case PRICE:
                return R.string.hotel_sort_price;
            case PRICE_REVERSE:
                return R.string.hotel_sort_price_reverse;
            case STARS:
                return R.string.hotel_sort_stars;
            case RATING:
                return R.string.hotel_sort_rating;
            case DISTANCE:
            default:
                return R.string.hotel_sort_distance;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The list follows the enum's declaration order, so reordering SortType reorders the
        // dialog rows; the index a tap reports is an index into this same array.
        final SortType[] types = SortType.values();
        String[] titles = new String[types.length];
        SortType current = currentSortType();
        // Stays 0, the first constant, when no constant equals the stored order.
        int checked = 0;
        for (int i = 0; i < types.length; i++) {
            titles[i] = getString(getTitleResId(types[i]));
            if (types[i] == current) {
                checked = i;
            }
        }
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.hotel_sort_title)
                .setSingleChoiceItems(titles, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // There is no OK button: one tap saves the order and closes the dialog;
                        // Cancel closes it without saving.
                        onSortPicked(types[which]);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }

    private void onSortPicked(SortType type) {
        UserPreferences.setHotelsSortSearch(type);
        // The preference is saved even if the fragment has already left its activity; only the
        // broadcast is skipped then.
        if (getActivity() != null) {
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent(ACTION_SORT_CHANGED));
        }
    }

    /**
     * A stored name that no longer matches a constant falls back to DISTANCE.
     */
    static SortType currentSortType() {
        try {
            return UserPreferences.getHotelsSortSearch();
        } catch (IllegalArgumentException e) {
            return SortType.DISTANCE;
        }
    }
}
