/*
 * Shows one row per Ticket with its type, its price followed by the open event's currency, how
 * many tickets are left, and a plus and minus counter. The counter buttons write the bought count
 * straight into the Ticket model, so the list from getTickets carries the user's choices back to
 * the caller. The open event is read once in each constructor. updateItems and addItems change the
 * list and then refresh the rows.
 */
package org.brirelia.payment.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.brirelia.R;
import org.brirelia.activities.event.api.ETickets;
import org.brirelia.activities.event.fragment.entity.Event;
import org.brirelia.event.EventProxy;
import org.brirelia.payment.models.Ticket;
import org.brirelia.utils.EventProxyUtil;

public class PlatonTicketsAdapter  extends BaseAdapter{
    private Context context;
    private List<ETickets>ticketsList;
    /**
     * Either a new list or the caller's own; updateItems clears it in place, so a list passed to
     * the constructor is emptied as well.
     */
    private List<Ticket>ticketList;

    private LayoutInflater layoutInflater;
    /**
     * Read once at construction and may be null, in which case prices show with an empty currency.
     */
    private Event mEvent;

    public PlatonTicketsAdapter(Context context) {
        super();
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        ticketList = new ArrayList<Ticket>();
        EventProxy eventProxy = EventProxyUtil.getEventProxy();
        mEvent = eventProxy.getOpenEvent();
    }
    
    public PlatonTicketsAdapter(Context context, List<Ticket>ticketList) {
        super();
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        this.ticketList = ticketList;
        EventProxy eventProxy = EventProxyUtil.getEventProxy();
        mEvent = eventProxy.getOpenEvent();
        
    }
    
    
    public  void updateItems(List<Ticket> newItems){
        // Clears in place and then adds, so the one notify in addItems covers both steps.
        ticketList.clear();
        addItems(newItems);
    }

    public  void addItems(List<Ticket> newItems){
        ticketList.addAll(newItems);
        notifyDataSetChanged();
    }

    public List<Ticket> getTickets() {
        return ticketList;
    }

    @Override
    public int getCount() {
        return ticketList.size();
    }

    @Override
    public Object getItem(int position) {
        return ticketList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = inflateView(convertView, parent);
        initView(view, position);
        return view;
    }
    
    private void initView(View convertView, int position){
        Ticket ticket = (Ticket) getItem(position);
        ViewHolder holder = (ViewHolder) convertView.getTag();
        holder.ownerNameWebCom.setText(ticket.getType());
        // For example, price 50 with currency USD shows "50 USD"; with no open event it shows "50
        // " with a trailing space.
        holder.costTicketWebCom.setText(String.format("%s %s", String.valueOf(ticket.getPrice()), mEvent != null ? mEvent.getCurrency() : ""));

        String format = context.getResources().getString(R.string.event_left_tickets);
        // Left equals count minus sold, so 100 with 37 sold gives 63, which is put into the string
        // resource's format.
        String ticketsLeft = String.format(format, String.valueOf(ticket.getCount()-ticket.getSold()));
        holder.placeInfoWebCom.setText(ticketsLeft);
        holder.counter.setText(String.valueOf(ticket.getBoughtTickets()));

        // A new listener is made on each bind, so a recycled row's buttons act on the ticket it
        // shows now, not the one it showed before.
        CounterClickListener clickListener = new CounterClickListener(holder.counter, ticket);
        holder.minus_button.setOnClickListener(clickListener);
        holder.plus_button.setOnClickListener(clickListener);
    }
    
    private View inflateView(View convertView, ViewGroup parent) {
        View view = convertView;
        // Inflates only when no row is offered for reuse; a recycled row keeps its holder and is
        // rebound by initView.
        if (view == null) {
            view = layoutInflater.inflate(R.layout.item_event_buy_ticket, parent, false);
            ViewHolder holder = new ViewHolder(view);
            view.setTag(holder);
        }

        return view;
    }
    
    final class ViewHolder {
        TextView ownerNameWebCom;
        TextView costTicketWebCom;
        TextView placeInfoWebCom;
        TextView counter;
        View minus_button;
        View plus_button;

        public ViewHolder(View view) {
            this.ownerNameWebCom = (TextView) view.findViewById(R.id.ownerNameWebCom);
            this.costTicketWebCom = (TextView) view.findViewById(R.id.costTicketWebCom);
            this.placeInfoWebCom = (TextView) view.findViewById(R.id.placeInfoWebCom);
            this.counter = (TextView) view.findViewById(R.id.counter);
            this.minus_button = view.findViewById(R.id.minus_button);
            this.plus_button = view.findViewById(R.id.plus_button);

        }
    }
    
    
    final class CounterClickListener implements View.OnClickListener{

        private TextView counterView;
        private Ticket ticket;

        CounterClickListener(TextView counterView, Ticket ticket) {
            this.counterView = counterView;
            this.ticket = ticket;
        }

        @Override
        public void onClick(View v) {
            // Starts from the model value rather than the shown text, so each click builds on the
            // stored count.
            int counter = ticket.getBoughtTickets();

            switch (v.getId()){
                // Both buttons share one listener, and the switch tells them apart by view id.
                case R.id.minus_button:

                    if (isCountAvailableMinus(counter)) {
                        --counter;
                        counterView.setText(String.valueOf(counter));
                        // Text and model change together, and only when the bound check passes; a
                        // click outside the range does nothing.
                        ticket.setBoughtTickets(counter);
                    }

                    break;

                case R.id.plus_button:

                    if (isCountAvailablePlus(counter)) {
                        ++counter;
                        counterView.setText(String.valueOf(counter));
                        ticket.setBoughtTickets(counter);
                    }
                    break;
            }
        }

        /**
         * The upper limit is the tickets left, count minus sold; e.g. count 100 with 37 sold
         * allows up to 63.
         */
        private boolean isCountAvailablePlus(int counter) {
            return counter >= 0 && counter < ticket.getCount() - ticket.getSold();
        }

        /**
         * Needs a counter above zero and no greater than the total count, so at 0 the minus button
         * does nothing.
         */
        private boolean isCountAvailableMinus(int counter) {
            return counter > 0 && counter <= ticket.getCount();
        }
    }
}
