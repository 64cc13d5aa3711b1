/*
 * Lists the tickets bought for an event in a ListView. The tickets come from the EVENT_TICKET_TAG
 * argument, or the list starts empty when there is none. initView must load the list before
 * building the view, since initListView reads its size. The layout's emptyView shows while the
 * adapter has no rows.
 */
package org.brirelia.activities.event.fragment.tab;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.brirelia.R;
import org.brirelia.activities.event.api.EventTicket;
import org.brirelia.activities.event.fragment.adapter.BoughtTicketAdapter;
import org.brirelia.core.BaseFragment;

public class MyBoughtTicketsFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    private BoughtTicketAdapter ticketAdapter;
    private List<EventTicket> eventTicketList;

    public static MyBoughtTicketsFragment newInstance() { return new MyBoughtTicketsFragment(); }

    public static MyBoughtTicketsFragment newInstance(Bundle bndl) {
        MyBoughtTicketsFragment myBoughtTicketsFragment = new MyBoughtTicketsFragment();
        myBoughtTicketsFragment.setArguments(bndl);
        return myBoughtTicketsFragment;
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_event_bought_tickets;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        initTicketList();
        initListView();
    }

    private void initTicketList() {
        Bundle bndl = getArguments();
        // A missing bundle or key falls back to an empty list, so initListView never sees null.
        if (bndl != null && bndl.containsKey("EVENT_TICKET_TAG")) {
            eventTicketList = (List<EventTicket>) bndl.getSerializable("EVENT_TICKET_TAG");
        } else {
            eventTicketList = new ArrayList<>();
        }
    }

    private void initListView() {
        ListView listView = (ListView) getView().findViewById(R.id.myTicketsList);
        View emptyView = getView().findViewById(R.id.emptyView);
        listView.setEmptyView(emptyView);
        listView.setOnItemClickListener(this);
        ticketAdapter = new BoughtTicketAdapter(getActivity());
        // The adapter is filled only for a non-empty list; otherwise the ListView shows emptyView.
        if (eventTicketList.size() > 0) {
            ticketAdapter.updateCollection(eventTicketList);
        }
        listView.setAdapter(ticketAdapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }
}
