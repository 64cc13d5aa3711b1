/*
 * Lists the tickets of the open event so the user can pick how many to buy. initView creates a
 * Volley queue, reads the open event's id, sends the ticket request and sets up the list with a
 * buy button as its footer; the response then fills the adapter. Pressing buy collects the tickets
 * with a positive bought count and, if there are any, opens the question form fragment with them
 * and the event id. The queue is stopped when the view is destroyed.
 */
package org.brirelia.payment.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.brirelia.R;
import org.brirelia.activities.event.fragment.entity.Event;
import org.brirelia.core.BaseFragment;
import org.brirelia.core.VolleySuccessListener;
import org.brirelia.event.EventProxy;
import org.brirelia.model.Model;
import org.brirelia.payment.PlatonActivity;
import org.brirelia.payment.adapters.PlatonTicketsAdapter;
import org.brirelia.payment.api.PlatonRegisterRequest;
import org.brirelia.payment.models.Ticket;
import org.brirelia.payment.models.Tickets;

public class BuyTicketsFragment  extends BaseFragment implements View.OnClickListener {
    
    private PlatonTicketsAdapter ticketsAdapter;
    private RequestQueue queue;
    /**
     * Stays 0 when no event is open, and that 0 then ends up in the request URL.
     */
    private long eventId;

    public static BuyTicketsFragment newInstance() {
        return new BuyTicketsFragment();
    }

    public static BuyTicketsFragment newInstance(Bundle bundle) {
        BuyTicketsFragment buyTicketsFragment = new BuyTicketsFragment();
        buyTicketsFragment.setArguments(bundle);
        return buyTicketsFragment;
    }
    
    
    @Override
    protected int getContentView() {
        return R.layout.fragment_event_buy_tickets;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        queue = Volley.newRequestQueue(getActivity());

        EventProxy eventProxy = (EventProxy) Model.instance().getProxy("event.proxy");
        Event event =  eventProxy.getOpenEvent();
        if (event != null) {
            eventId = eventProxy.getOpenEvent().getEventId();
        }
        // The request goes out before the adapter exists; this relies on the response arriving
        // later, after initListView has set ticketsAdapter.
        sendPlatonQuestionForm();
        initListView();
    }

    @Override
    public void onDestroyView() {
        if (queue != null) {
            // Stops the queue and drops the reference; the next initView creates a fresh queue.
            queue.stop();
            queue = null;
        }
        super.onDestroyView();
    }

    private void initListView(){
        ListView ticketsListView = (ListView) getView().findViewById(R.id.ticketsListView);
        View footerView = inflateFooterView();
        // Added before setAdapter, which older Android versions require for footer views.
        ticketsListView.addFooterView(footerView);
        ticketsAdapter = new PlatonTicketsAdapter(getActivity());
        ticketsListView.setAdapter(ticketsAdapter);
    }


    private View inflateFooterView(){
        Button button = new Button(getActivity());
        // A framework id lets onClick recognise this button in its switch.
        button.setId(android.R.id.button1);

        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        button.setLayoutParams(params);
        button.setText(getResources().getString(R.string.buy_ticket));
        button.setBackgroundColor(getResources().getColor(R.color.login_button));
        button.setTextColor(getResources().getColor(android.R.color.white));
        button.setOnClickListener(this);

        return button;
    }


    private void openQuestionForm(ArrayList<Ticket> ticketList) {
        Bundle bndl = new Bundle();
        // ArrayList is Serializable, so the whole selection travels in the bundle.
        bndl.putSerializable("PAYMENT_TICKETS_TAG", ticketList);
        bndl.putLong("EVENT_TAG", eventId);

        // The form opens only when the host is PlatonActivity; otherwise the click does nothing.
        if (getActivity() instanceof PlatonActivity) {
            ((PlatonActivity) getActivity()).addFragment(PaymentTicketFormFragment.getInstance(bndl), false);
        }
    }

    private void sendPlatonQuestionForm(){
        PlatonRegisterRequest request= new PlatonRegisterRequest(eventId, getSuccessQuestionRequest(), getErrorListener());
        queue.add(request);
    }
    
    private VolleySuccessListener<Tickets, JSONObject>getSuccessQuestionRequest() {
        return new VolleySuccessListener<Tickets, JSONObject>() {
            @Override
            public void onResult(Tickets response) {
                // Replaces the adapter's items with the response's tickets and redraws the list.
                ticketsAdapter.updateItems(response.getTicket());
            }
        };
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case android.R.id.button1:
                ArrayList<Ticket>ticketList = new ArrayList<Ticket>();
                
                List<Ticket>currentList = ticketsAdapter.getTickets();

                for(Ticket ticket: currentList){
                    // Only tickets with a positive count are passed on; for counts 0, 2 and 1, the
                    // last two are sent.
                    if(ticket.getBoughtTickets() >  0){
                        ticketList.add(ticket);
                    }
                }

                // An empty selection opens nothing.
                if(ticketList.size() > 0){
                    this.openQuestionForm(ticketList);
                }

                break;
        }
    }
}
