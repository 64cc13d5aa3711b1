/*
 * Shows a list of people handed in through the fragment arguments. newInstance stores the list as
 * a serializable value, initView reads it back into a PeoplesInTrainAdapter and switches the
 * no-results view on when the list is empty, and a row tap opens ProfileFragmentActivity for the
 * row's id.
 */
package org.brirelia.transport.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.brirelia.activities.profile.fragment.ProfileFragmentActivity;
import org.brirelia.core.BaseListFragment;
import org.brirelia.transport.PeoplesInTrainAdapter;
import org.brirelia.transport.api.entities.People;

/**
 * The people checked in to one train, as the train row of a search result lists them; a tap opens
 * the person's profile.
 */
public class PeoplesInTrainFragment extends BaseListFragment {

    /**
     * Bundle key used by both newInstance and initView; the two must agree for the list to come
     * back.
     */
    private static final String ARG_PEOPLES = "peoples";

    public static PeoplesInTrainFragment newInstance(ArrayList<People> peoples) {
        PeoplesInTrainFragment fragment = new PeoplesInTrainFragment();
        Bundle args = new Bundle();
        // A null list is stored as an empty ArrayList, so the argument is always present;
        // ArrayList is used because putSerializable needs a Serializable value.
        args.putSerializable(ARG_PEOPLES, peoples != null ? peoples : new ArrayList<People>());
        fragment.setArguments(args);
        return fragment;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        setDivider(Color.GRAY);
        // Falls back to an empty list when there are no arguments or no stored list, so the
        // adapter is never given null.
        List<People> peoples = null;
        if (getArguments() != null) {
            peoples = (List<People>) getArguments().getSerializable(ARG_PEOPLES);
        }
        if (peoples == null) {
            peoples = new ArrayList<People>();
        }
        setAdapter(new PeoplesInTrainAdapter(getActivity(), peoples));
        // The list is already in memory, so loading is switched off at once, and the no-results
        // view shows only for an empty list.
        showLoading(false);
        showNoResults(peoples.isEmpty());
    }

    /**
     * The adapter's item id is the person's user id.
     */
    @Override
    public void onItemClick(View view, int position, long id) {
        // An id of zero or below opens nothing; a positive id is passed to the profile screen as
        // text under key_profile_id.
        if (id > 0) {
            Intent intent = new Intent(getActivity(), ProfileFragmentActivity.class);
            intent.putExtra("key_profile_id", String.valueOf(id));
            startActivity(intent);
        }
    }
}
