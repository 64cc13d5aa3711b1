/*
 * Shows car trip offers in a list whose footer holds a button for creating a new offer. initView
 * must run before updateList or sort, because it builds the adapter that both of them use.
 * updateList hands each batch of offers to the adapter, hides the loading state and reports the
 * adapter's count to the parent fragment as the tab label. An empty batch switches to the
 * no-results layout. Both create buttons ask the host listener, with code 109, to start offer
 * creation for the CAR transport type.
 */
package org.brirelia.transport.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import java.util.Comparator;
import java.util.List;

import org.brirelia.R;
import org.brirelia.core.BaseDBFragment;
import org.brirelia.transport.CarsTransportAdapter;
import org.brirelia.transport.api.entities.BlaBlaCarOfferTrip;

public class CarTripOffersFragment extends BaseDBFragment implements ISortListener {
    private ListView listView;
    private CarsTransportAdapter adapter;
    private View footerTripOffer;

    @Override
    protected int getContentView() {
        return R.layout.fragment_tickets_cars_result;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        initListView();
        showLoading(true);
    }

    private void initListView() {
        getView().findViewById(android.R.id.empty).setVisibility(View.GONE);
        listView = (ListView) getView().findViewById(R.id.listView);
        // Inflated with no parent, so the list assigns its own layout parameters to the footer.
        footerTripOffer = getActivity().getLayoutInflater().inflate(R.layout.create_trip_offer_button, null);
        // The footer is added before setAdapter, which older platform versions require.
        listView.addFooterView(footerTripOffer);
        footerTripOffer.findViewById(R.id.btnCreateOffer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createOfferTrip();
            }
        });
        adapter = new CarsTransportAdapter(getActivity());
        listView.setAdapter(adapter);
    }

    /**
     * The tab label is the adapter's count after addItems, not the size of this batch. A null list
     * throws, and an empty one shows no results even if offers are already listed.
     */
    public void updateList(List<BlaBlaCarOfferTrip> listTripOffers) {
        if (listTripOffers.size() == 0) {
            showNoResults();
        } else {
            if (adapter != null) {
                adapter.addItems(listTripOffers);
                showLoading(false);
                ((TransportResultsFragment) getParentFragment()).updateTabNameByChildName(this, String.valueOf(adapter.getCount()));
            } else {
                showNoResults();
            }
        }
    }

    private void createOfferTrip() {
        Bundle bndl = new Bundle();
        // The receiver gets the enum ordinal, so reordering TransportEnum changes the int it sees.
        bndl.putInt("transportType", TransportResultsFragment.TransportEnum.CAR.ordinal());
        Log.v("transportType", TransportResultsFragment.TransportEnum.CAR.ordinal() + "");
        mListener.onFragmentInteraction(109, bndl);
    }

    private void showNoResults() {
        // Without a view, the only thing possible is hiding the footer button.
        if (getView() != null) {
            getView().findViewById(R.id.layoutNoResults).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.progressBar).setVisibility(View.GONE);
            getView().findViewById(R.id.btnCreateOffer).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    createOfferTrip();
                }
            });
        } else if (footerTripOffer != null) {
            footerTripOffer.setVisibility(View.GONE);
        }
    }

    @Override
    public void sort(Comparator comparator) {
        // Does nothing before initView has created the adapter.
        if (adapter != null) {
            adapter.sort(comparator);
        }
    }

    public static CarTripOffersFragment newInstance() {
        return new CarTripOffersFragment();
    }

}
