/*
 * Hosts five result pages for a transport search (all, planes, trains, buses and car offers) in a
 * tabbed pager and keeps each tab's count label and spinner in step with the data. The host pushes
 * results in through updateTrains, updateAirPlane and updateOffers. Each of these feeds the
 * matching child page, adds to the running ALL total and hides that tab's spinner. A sort spinner
 * placed in the action bar passes one comparator to every page. Tab views are built in
 * initialiseTabHost and pages in getFragments, and both must use the same index order (0 all, 1
 * plane, 2 train, 3 bus, 4 car).
 */
package org.brirelia.transport.fragments;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.brirelia.R;
import org.brirelia.core.BaseTabFragment;
import org.brirelia.core.TabsAdapter;
import org.brirelia.transport.TransportUtils;
import org.brirelia.transport.activities.TransportSearchResultsActivity;
import org.brirelia.transport.api.AirplaneSearchRequest;
import org.brirelia.transport.api.entities.BlaBlaCarOfferTrip;
import org.brirelia.transport.api.entities.Transport;

public class TransportResultsFragment extends BaseTabFragment {

    public enum TransportEnum {
        PLANE, TRAIN, BUS, CAR}

    /**
     * Running total shown on the ALL tab, summed from each train and flight update this instance
     * receives. For example, 12 trains followed by 5 flights gives "ALL(17)".
     */
    private int allTransportSize;
    private TextView tvAll;
    private TextView tvAirPlane;
    private TextView tvTrains;
    private TextView tvCars;

    private ProgressBar progressAll;

    private ProgressBar progressAirPlane;
    private ProgressBar progressTrains;
    private ProgressBar progressCars;

    private TicketsResultsFragment allFragment;
    private AirPlaneResultFragment plainFragment;
    private TicketsResultsFragment trainFragment;
    private TicketsResultsFragment busFragment;
    private CarTripOffersFragment carFragment;

    private TabsAdapter pageAdapter;

    /**
     * Pages in tab order. onItemSelected and updateTabNameByChildName both index into this list.
     */
    private List<Fragment> fList;

    public static TransportResultsFragment newInstance() {
        return new TransportResultsFragment();
    }

    public static TransportResultsFragment newInstance(Bundle bndl) {
        TransportResultsFragment transportResultsFragment = new TransportResultsFragment();
        transportResultsFragment.setArguments(bndl);
        return transportResultsFragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        fList = getFragments();
        pageAdapter = new TabsAdapter(getChildFragmentManager(), fList);
        mViewPager.setAdapter(pageAdapter);
        mViewPager.setOnPageChangeListener(this);
        // A limit of 8 is more than the five pages, so every page stays attached. Updates pushed
        // to pages that are not on screen still land on live fragments.
        mViewPager.setOffscreenPageLimit(8);

        LinearLayout layout = new LinearLayout(getActivity());

        // Weight 1 with MATCH_PARENT lets the wrapper fill the custom view area, so RIGHT gravity
        // pins the spinner to the right edge.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.weight = 1;

        layout.setLayoutParams(lp);
        layout.setGravity(Gravity.RIGHT);
        Spinner spinner = new Spinner(getActivity());
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_spinner_dropdown_item,
                getResources().getStringArray(R.array.transport_sort_array));
        spinner.setAdapter(spinnerArrayAdapter);

        layout.addView(spinner);

        ActionBar actionBar = getActivity().getActionBar();
        // The sort spinner is only wired up when the activity has an action bar, so without one
        // the pages are never re-sorted.
        if (actionBar != null) {
            actionBar.setCustomView(layout);

            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(final AdapterView<?> arg0, final View view,
                                           final int position, final long id) {
                    TransportUtils transportUtils = new TransportUtils();

                    // Spinner positions map to entries in transport_sort_array. A position other
                    // than 0 to 2 leaves the comparator null, and null is what each page's sort
                    // receives.
                    Comparator<ITransportSortType> comparator = null;
                    switch (position) {
                        case 0:
                            transportUtils.setSortedType(ITransportSortType.TransportSortType.DEPART);
                            comparator = transportUtils.getDepartComparator();
                            break;
                        case 1:
                            transportUtils.setSortedType(ITransportSortType.TransportSortType.ARRIVE);
                            comparator = transportUtils.getArriveComparator();
                            break;
                        case 2:
                            transportUtils.setSortedType(ITransportSortType.TransportSortType.TIMEINROAD);
                            comparator = transportUtils.getDepartComparator();
                            break;
                    }
                    // Every page in fList is cast to ISortListener, so each fragment added in
                    // getFragments must implement it or this throws ClassCastException.
                    int size = fList.size();
                    for (int i = 0; i < size; i++) {
                        ISortListener list = (ISortListener) fList.get(i);
                        list.sort(comparator);
                    }
                }

                @Override
                public void onNothingSelected(final AdapterView<?> arg0) {
                }
            });
        }

        // Each time the view is created, a new tracker is made from the tracking id resource and
        // one open_screen event is sent.
        String id = getResources().getString(R.string.ga_trackingId);
        Tracker tracker = GoogleAnalytics.getInstance(getActivity()).newTracker(id);
        tracker.setScreenName("TransportResultsFragment");
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("ui_action")
                .setAction("open_screen")
                .setLabel("Transport Results Fragment").build());

    }

    /**
     * Builds the page list in the same tab order as initialiseTabHost. restoredPage receives each
     * tab index along with a freshly built fragment for that index. It also reassigns fList as a
     * side effect before onViewCreated stores the result.
     */
    private List<Fragment> getFragments() {
        fList = new ArrayList<Fragment>();
        Bundle bundle = new Bundle();
        // The is_tripplan flag is false when this fragment has no arguments. One bundle is shared
        // by the three TicketsResultsFragment pages.
        bundle.putBoolean("is_tripplan", getArguments() != null && getArguments().getBoolean("is_tripplan"));

        allFragment = restoredPage(0, TicketsResultsFragment.newInstance(bundle));
        // -1 is passed for the ALL page so it is not tied to a single TransportEnum ordinal,
        // unlike the train (1) and bus (2) pages.
        allFragment.setTransportTicketsType(-1);
        fList.add(allFragment);

        plainFragment = restoredPage(1, AirPlaneResultFragment.newInstance());
        fList.add(plainFragment);

        trainFragment = restoredPage(2, TicketsResultsFragment.newInstance(bundle));
        trainFragment.setTransportTicketsType(TransportEnum.TRAIN.ordinal());
        fList.add(trainFragment);

        busFragment = restoredPage(3, TicketsResultsFragment.newInstance(bundle));
        busFragment.setTransportTicketsType(TransportEnum.BUS.ordinal());
        fList.add(busFragment);

        carFragment = restoredPage(4, CarTripOffersFragment.newInstance());
        fList.add(carFragment);

        return fList;
    }

    @Override
    protected void initialiseTabHost() {
        // Tab tags "0" to "4" line up with page indexes in fList. Every tab except the bus tab
        // keeps its title and spinner so updates can change them later.
        mTabHost.getTabWidget().setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        mTabHost.getTabWidget().setDividerDrawable(R.drawable.tab_devider);

        FragmentActivity activity = getActivity();

        View tabViewAll = setupTab(new TextView(activity), "0", "ALL", 0);
        tvAll = (TextView) tabViewAll.findViewById(R.id.tvTitle);
        progressAll = (ProgressBar) tabViewAll.findViewById(R.id.taxi_progress_bar);
        // Each spinner starts visible and is hidden by the matching update method once that data
        // arrives.
        progressAll.setVisibility(View.VISIBLE);

        View tabViewAirPlane = setupTab(new TextView(activity), "1", "", R.drawable.plain_gray);
        tvAirPlane = (TextView) tabViewAirPlane.findViewById(R.id.tvTitle);
        progressAirPlane = (ProgressBar) tabViewAirPlane.findViewById(R.id.taxi_progress_bar);
        progressAirPlane.setVisibility(View.VISIBLE);

        View tabViewTrains = setupTab(new TextView(activity), "2", "", R.drawable.train_gray);
        tvTrains = (TextView) tabViewTrains.findViewById(R.id.tvTitle);
        progressTrains = (ProgressBar) tabViewTrains.findViewById(R.id.taxi_progress_bar);
        progressTrains.setVisibility(View.VISIBLE);

        setupTab(new TextView(activity), "3", "", R.drawable.bus_gray);

        View tabViewCars = setupTab(new TextView(activity), "4", "", R.drawable.car_gray);
        tvCars = (TextView) tabViewCars.findViewById(R.id.tvTitle);
        progressCars = (ProgressBar) tabViewCars.findViewById(R.id.taxi_progress_bar);
        progressCars.setVisibility(View.VISIBLE);
    }

    /**
     * Wraps the trains as ITransportType for the ALL and train pages. A null list leaves the
     * counts untouched but still hides the spinners and gives both pages an empty list.
     */
    public void updateTrains(List<Transport> trainsList, String from, String to,
                             long date) {
        List<ITransportType> values = new ArrayList<ITransportType>();
        if (trainsList != null) {
            allTransportSize += trainsList.size();
            tvAll.setText("ALL(" + allTransportSize + ")");
            tvTrains.setText("(" + trainsList.size() + ")");
            for (Transport transport : trainsList) {
                values.add(transport);
            }
        }
        progressAll.setVisibility(View.GONE);

        progressTrains.setVisibility(View.GONE);

        allFragment.update(values, from, to, date);
        trainFragment.update(values, from, to, date);
        // The bus page is always given nulls and 0 here, whatever trains were passed in.
        busFragment.update(null, null, null, 0);

        buyOnOzonTravelTrain();
    }

    /**
     * Reads the region flag from the host. When the host is not a TransportSearchResultsActivity
     * the cast fails and the flag falls back to false. The result is applied to both the train and
     * ALL pages.
     */
    public void buyOnOzonTravelTrain() {
        boolean isRussia;

        try {
            isRussia = ((TransportSearchResultsActivity) this.getActivity()).getIsRussia();
        } catch(ClassCastException cce) {
            isRussia = false;
        }

        if (isRussia) {
            trainFragment.buyOnOzonTravelBehavior(true);
            allFragment.buyOnOzonTravelBehavior(true);
        } else {
            trainFragment.buyOnOzonTravelBehavior(false);
            allFragment.buyOnOzonTravelBehavior(false);
        }
    }

    /**
     * Same region lookup as buyOnOzonTravelTrain, but applied to the plane page and the ALL page.
     */
    public void buyOnOzonTravelAirPlane() {
        boolean isRussia;

        try {
            isRussia = ((TransportSearchResultsActivity) this.getActivity()).getIsRussia();
        } catch(ClassCastException cce) {
            isRussia = false;
        }

        if (isRussia) {
            plainFragment.buyOnOzonTravelBehavior(true);
            allFragment.buyOnOzonTravelBehavior(true);
        } else {
            plainFragment.buyOnOzonTravelBehavior(false);
            allFragment.buyOnOzonTravelBehavior(false);
        }
    }

    public void showNoResultForAirPlaneRequest() {
        plainFragment.showLoading(false);
        plainFragment.showNoResults(true);
        progressAirPlane.setVisibility(View.GONE);
    }

    /**
     * Counts and the ALL page only change when both the request and its flight list are non-null.
     * The plane spinner is hidden and the plane page updated in every case, including with a null
     * request.
     */
    public void updateAirPlane(AirplaneSearchRequest airPlane, String from,
                               String to, long date, String url) {
        if (airPlane != null) {
            if (airPlane.getFlights() != null) {
                tvAirPlane.setText("(" + airPlane.getFlights().size() + ")");
                allTransportSize = allTransportSize + airPlane.getFlights().size();
                tvAll.setText("ALL(" + allTransportSize + ")");
                allFragment.addAirPlaneValues(airPlane);
            }
        }
        progressAirPlane.setVisibility(View.GONE);
        plainFragment.update(airPlane, from, to, date, url);

        buyOnOzonTravelAirPlane();
    }

    /**
     * A null list becomes an empty one so the car page always receives a list. The ALL spinner is
     * hidden only when offers actually arrived.
     */
    public void updateOffers(List<BlaBlaCarOfferTrip> listOffers) {
        if (listOffers != null) {
            carFragment.updateList(listOffers);
            progressAll.setVisibility(View.GONE);
        } else {
            carFragment.updateList(new ArrayList<BlaBlaCarOfferTrip>());
        }
        progressCars.setVisibility(View.GONE);
    }

    public void stopProgress() {
        // progressCars is only assigned in initialiseTabHost, so this can be called before the
        // tabs exist.
        if (progressCars != null) {
            progressCars.setVisibility(View.GONE);
        }
    }

    @Override
    public void updateTabNameByChildName(Fragment fr, String name) {
        // Tabs are matched by the calling fragment's class name, and only the first match is
        // renamed. The ALL, train and bus pages all share TicketsResultsFragment, so a call from
        // any of them sets the title of tab 0.
        for (Fragment fragment : fList) {
            String className = fragment.getClass().getName();
            String currentClass = fr.getClass().getName();
            if (className.equals(currentClass)) {
                TextView text = (TextView) mTabHost.getTabWidget().getChildTabViewAt(fList.indexOf(fragment)).findViewById(R.id.tvTitle);
                text.setText("(" + name + ")");
                break;
            }
        }
    }

}
