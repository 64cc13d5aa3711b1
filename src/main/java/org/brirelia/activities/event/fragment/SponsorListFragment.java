/*
 * Lists the sponsors of the currently open event in a three-column grid, grouped under category
 * headers. onCreateView finds the RecyclerView and then loads the sponsors from the database. When
 * there are any, a SimpleAdapter for the items is wrapped in a SectionedGridRecyclerViewAdapter
 * that receives one section per run of equal categories. A click on a sponsor opens
 * SponsorDetailActivity with the sponsor's company name. With no sponsors the RecyclerView is left
 * without an adapter.
 */
package org.brirelia.activities.event.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.quaderex.db.DatabaseHelper;
import org.brirelia.R;
import org.brirelia.activities.event.OnSponsorsClick;
import org.brirelia.activities.event.SponsorDetailActivity;
import org.brirelia.activities.event.fragment.adapter.SectionedGridRecyclerViewAdapter;
import org.brirelia.activities.event.fragment.adapter.SimpleAdapter;
import org.brirelia.activities.event.fragment.entity.Event;
import org.brirelia.activities.event.fragment.entity.Sponsors;
import org.brirelia.activities.event.fragment.interfaces.OnRefreshFragment;
import org.brirelia.event.EventProxy;
import org.brirelia.utils.EventProxyUtil;
import org.brirelia.utils.L;

public class SponsorListFragment extends Fragment implements OnRefreshFragment, OnSponsorsClick {

    public static final String FRAGMENT_TAG = SponsorListFragment.class.getSimpleName();

    private RecyclerView tempRecyclerSponsorList;
    private int pixels;

    private TextView mNoSponsorsTextView;

    private SimpleAdapter simpleAdapter;

    ProgressDialog progressDialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        EventProxy eventProxy = EventProxyUtil.getEventProxy();
        eventProxy.getOpenEvent();
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        // 30 density-independent pixels converted to pixels, e.g. 60 at density 2.0.
        pixels = (int) (30 * metrics.density);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sponsors, container, false);
        // The view overload must run first, because the no-argument initList uses the RecyclerView
        // it looks up.
        initList(view);
        initList();
        return view;
    }

    private void initList(View view) {
        tempRecyclerSponsorList = (RecyclerView) view.findViewById(R.id.temp_recycler_view_list);
    }

    /**
     * Returns one section for each run of consecutive sponsors with the same category, at the
     * index of the run's first sponsor. For categories A, A, B it returns sections at 0 for A and
     * 2 for B. For A, B, A it returns three, since only changes from the previous item are
     * detected, so the list must be ordered by category to get one header per category.
     */
    List<SectionedGridRecyclerViewAdapter.Section> getSponsorsSections(List<Sponsors> sponsorList) {

        String markerSwap = null;
        Sponsors mSponsor;
        List<SectionedGridRecyclerViewAdapter.Section> sponsorsPairs = new ArrayList<>();
        for(int i = 0; i < sponsorList.size(); i++){
            if(!sponsorList.get(i).getNameCategory().equals(markerSwap)){
                markerSwap = sponsorList.get(i).getNameCategory();
                mSponsor = new Sponsors();
                mSponsor.setNameCategory(sponsorList.get(i).getNameCategory());
                sponsorsPairs.add(new SectionedGridRecyclerViewAdapter.Section(i, mSponsor.getNameCategory()));
                // Steps back so the same index is checked again; it now equals markerSwap, so the
                // loop moves on.
                i--;
            }
        }
        L.e(Integer.toString(sponsorsPairs.size()));
        return sponsorsPairs;
    }

    @Override
    public void onRefresh() {

    }


    /**
     * Queries every Sponsors row whose event_id is the open event's id, in the order the query
     * returns them; a SQLException is logged and nothing is shown.
     */
    private synchronized void initList() {
        EventProxy eventProxy = EventProxyUtil.getEventProxy();
        Event event = eventProxy.getOpenEvent();

        try {
            List<Sponsors> sponsorList = OpenHelperManager.getHelper(getActivity(),
                                                                     DatabaseHelper.class)
                    .getDao(Sponsors.class)
                    .queryBuilder()
                    .where()
                    .eq("event_id", event.getEventId())
                    .query();

            if(sponsorList.size() != 0 ){
                tempRecyclerSponsorList.setHasFixedSize(true);
                tempRecyclerSponsorList.setLayoutManager(new GridLayoutManager(getActivity(), 3));
                simpleAdapter = new SimpleAdapter(getActivity(), sponsorList);

                List<SectionedGridRecyclerViewAdapter.Section> sections = getSponsorsSections(sponsorList);

                simpleAdapter.setOnSponsorsClick(this);
                // Empty typed array so toArray returns a Section[] of the right size.
                SectionedGridRecyclerViewAdapter.Section[] dummy =
                        new SectionedGridRecyclerViewAdapter.Section[sections.size()];
                SectionedGridRecyclerViewAdapter mSectionedAdapter = new
                        SectionedGridRecyclerViewAdapter(getActivity(),
                                R.layout.list_item_sponsor_header,
                                R.id.section_text,
                                tempRecyclerSponsorList,
                                simpleAdapter);
                // Sections are set before the adapter is attached to the RecyclerView.
                mSectionedAdapter.setSections(sections.toArray(dummy));
                tempRecyclerSponsorList.setAdapter(mSectionedAdapter);
            }
        } catch (SQLException e) {
            L.e(e.toString());
        }
    }

    @Override
    public void sponsorClick(Sponsors sponsors) {
        Intent intent = new Intent(getActivity(), SponsorDetailActivity.class);
        // Passes the company name under SPONSOR_KEY, the key SponsorDetailFragment reads its
        // sponsor name from.
        intent.putExtra(SponsorDetailFragment.SPONSOR_KEY, sponsors.getCompanyName());
        getActivity().startActivity(intent);
    }
}
