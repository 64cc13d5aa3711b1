/*
 * Binds a list of car-share offer trips to list rows, keeping a holder of the child views in each
 * row's tag. getView reuses or inflates a row, then populate fills in the cities, departure time
 * and day, price, check-in styling, seat placeholders and the people already checked in. Taps on
 * the check-in control go to the check-in service, which is created with this adapter. The service
 * is asked for checkout when the trip is the user's own and for check-in otherwise. A second
 * button opens the trip's web page in a viewer.
 */
package org.brirelia.transport;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.brirelia.R;
import org.brirelia.people.PeopleLinearLayout;
import org.brirelia.people.ProfileLinearLayout;
import org.brirelia.transport.api.entities.BlaBlaCarOfferTrip;
import org.brirelia.transport.api.entities.People;
import org.brirelia.utils.DateFormatUtil;

public class CarsTransportAdapter extends BaseAdapter {
    private Context context;
    /**
     * Backing list in display order; the positions passed to getItem, removeTrip and the click
     * listeners all index into it.
     */
    private List<BlaBlaCarOfferTrip> transportList;
    private LayoutInflater inflater;
    /**
     * Handles the network side of check-in and checkout; it receives this adapter when it is
     * built.
     */
    private BlaBlaCheckInService mService;
    private static final String CURRENCY = "uah";

    public CarsTransportAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.transportList = new ArrayList<BlaBlaCarOfferTrip>();
        mService = new BlaBlaCheckInService(context, this);
    }

    @Override
    public int getCount() {
        return transportList.size();
    }

    @Override
    public Object getItem(int position) {
        return transportList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the row position, so it is not stable: after removeTrip, the id of every
        // later trip shifts down by one.
        return position;
    }

    /**
     * Does not call notifyDataSetChanged, so the caller must do that before the list redraws; an
     * out-of-range position throws IndexOutOfBoundsException from the list.
     */
    public void removeTrip(int position) {
        transportList.remove(position);
    }

    /**
     * Like removeTrip, this leaves refreshing the list to the caller.
     */
    public void addItem(BlaBlaCarOfferTrip offerTrip) {
        transportList.add(offerTrip);
    }

    /**
     * Appends the trips in the given order and refreshes the list at once.
     */
    public void addItems(List<BlaBlaCarOfferTrip> transportList) {
        this.transportList.addAll(transportList);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = inflateView(convertView, parent);
        BlaBlaCarOfferTrip offer = (BlaBlaCarOfferTrip) getItem(position);

        // A departure date that fails to parse is printed to the log and the row is still
        // returned. populate stops at the parse, so only the two city labels are updated for this
        // trip and the other views keep what they showed before.
        try {
            populate(view, offer);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return view;
    }

    private View inflateView(View convertView, ViewGroup parent) {
        // Inflates only when the list offers no recycled row; a recycled row already carries its
        // ViewHolder in the tag, which populate relies on.
        if (convertView == null) {
            // Passing the parent supplies layout parameters, while false leaves adding the row to
            // the list itself.
            convertView = inflater.inflate(R.layout.list_item_car, parent,
                    false);
            ViewHolder holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }
        return convertView;
    }

    private void populate(View convertView, BlaBlaCarOfferTrip offer)
            throws ParseException {

        ViewHolder holder = (ViewHolder) convertView.getTag();
        holder.departCity.setText(offer.getDepartureCity());
        holder.arriveCity.setText(offer.getArrivalCity());
        // The departure string is parsed once with the day-month-year-time pattern. The resulting
        // instant is then formatted twice: as time of day for one label and as day and month for
        // the other.
        Date date = DateFormatUtil.getDdMmYyyyHhMmSsDateFormat().parse(
                offer.getDepartureDate());
        holder.time.setText(DateFormatUtil.getHhMmDateFormat().format(
                new Date(date.getTime())));
        holder.date.setText(DateFormatUtil.getDdMmmDateFormat().format(
                new Date(date.getTime())));
        // The price string is shown exactly as it comes from the offer.
        holder.price.setText(offer.getPrice());

        // Both branches set every styled view, so a recycled row never keeps the check-in look of
        // the trip it showed before.
        if (offer.isMy()) {
            checkedIn(holder);
        } else {
            notCheckedIn(holder);
        }

        // The listener is replaced on every bind so a recycled row acts on its current trip. The
        // index comes from indexOf at bind time, which is the first equal trip in the list at that
        // moment.
        holder.actionCheckIn.setOnClickListener(getClickListener(offer, holder, transportList.indexOf(offer)));

        // Seat placeholders are sized from the offer's seat count before they are loaded.
        holder.peopleHolders.setTotalPeople(offer.getSeats());
        holder.peopleHolders.loadViewPlaceholders();

        holder.blablaButton.setOnClickListener(new BlaBlaCarClickListener(offer
                .getSiteLink()));

        // The checked-in people block is taken out of its loading state, sized to the number of
        // people, and then filled with them after conversion to the shared People type.
        holder.checkInPeopleHolder.setIsLoading(false);
        holder.checkInPeopleHolder.setTotalPeople(offer.getPeople().size());
        holder.checkInPeopleHolder
                .loadPeoplePlaceholders(castBlaBlaPeopleToPeople(offer.getPeople()));

    }

    /**
     * Checked-in look: box ticked, check-in background, white label text.
     */
    private void checkedIn(ViewHolder holder) {
        holder.cbCheckIn.setChecked(true);
        holder.actionCheckIn.setBackgroundResource(R.drawable.btn_checkin_event);
        holder.textViewCheckIn.setTextColor(context.getResources()
                .getColor(android.R.color.white));
    }

    /**
     * Not-checked-in look: box cleared, the other background, disabled-blue label text.
     */
    private void notCheckedIn(ViewHolder holder) {
        holder.cbCheckIn.setChecked(false);
        holder.actionCheckIn.setBackgroundResource(R.drawable.btn_checout_event);
        holder.textViewCheckIn.setTextColor(context.getResources()
                .getColor(R.color.button_blue_state_disable));
    }

    /**
     * Copies each trip passenger into a new People in the same order, presizing the result to the
     * input size. The user id is turned into a string with String.valueOf before it is stored.
     */
    private List<People> castBlaBlaPeopleToPeople(
            List<org.brirelia.transport.api.entities.BlaBlaCarOfferTrip.People> peoples) {
        List<People> result = new ArrayList<People>(peoples.size());

        for (int position = 0, size = peoples.size(); position < size; position++) {
            org.brirelia.transport.api.entities.BlaBlaCarOfferTrip.People blaBlaPeople = peoples
                    .get(position);
            People people = new People();
            people.setAvatarUrl(blaBlaPeople.getAvatarUrl());
            people.setFirstName(blaBlaPeople.getFirstName());
            people.setLastName(blaBlaPeople.getLastName());
            people.setPosition(blaBlaPeople.getPosition());
            people.setStatus(blaBlaPeople.getStatus());
            people.setUserId(String.valueOf(blaBlaPeople.getUserId()));
            result.add(people);
        }

        return result;
    }

    private Spannable buildSpannable(String price) {
        StringBuilder builder = new StringBuilder(price);
        builder.append(" ").append(CURRENCY);
        Spannable sb = new SpannableString(builder.toString());
        int color = context.getResources().getColor(
                R.color.default_grean_color);

        sb.setSpan(new ForegroundColorSpan(color), 0, price.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.setSpan(new StyleSpan(Typeface.BOLD), 0, price.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sb;
    }

    /**
     * Captures the trip and its index when the row is bound. The choice between checkout and
     * check-in is made at tap time from offer.isMy(), so it follows the trip's current state.
     */
    private View.OnClickListener getClickListener(final BlaBlaCarOfferTrip offer,
                                                  final ViewHolder holder, final int position) {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (offer.isMy()) {
                    // Checkout sends the stored check-in id from the trip along with the index.
                    mService.checkout(offer, offer.getCheckInId(), position);
                } else {
                    mService.checkIn(offer, position, context);
                }

            }
        };
    }

    /**
     * Holds the row's child views, looked up once at inflation so that binding avoids repeated
     * findViewById calls; it is kept in the row's tag.
     */
    class ViewHolder {
        TextView time;
        TextView date;
        TextView departCity;
        TextView arriveCity;
        TextView price;
        TextView place;

        LinearLayout actionCheckIn;
        View blablaButton;
        View arrowButton;
        PeopleLinearLayout peopleHolders;
        ProfileLinearLayout checkInPeopleHolder;

        CheckBox cbCheckIn;
        TextView textViewCheckIn;

        ViewHolder(View view) {
            time = (TextView) view.findViewById(R.id.time);
            date = (TextView) view.findViewById(R.id.date);
            departCity = (TextView) view.findViewById(R.id.departCity);
            arriveCity = (TextView) view.findViewById(R.id.arriveCity);
            price = (TextView) view.findViewById(R.id.price);
            place = (TextView) view.findViewById(R.id.place);
            blablaButton = view.findViewById(R.id.blablaButton);
            arrowButton = view.findViewById(R.id.arrowButton);
            peopleHolders = (PeopleLinearLayout) view
                    .findViewById(R.id.peopleHolders);
            checkInPeopleHolder = (ProfileLinearLayout) view
                    .findViewById(R.id.layoutPeoples);

            actionCheckIn = (LinearLayout) view.findViewById(R.id.actionCheckin);
            cbCheckIn = (CheckBox) view.findViewById(R.id.cbCheckin);
            textViewCheckIn = (TextView) view.findViewById(R.id.textViewCheckIn);

        }
    }

    /**
     * Opens the trip's link with a view intent started from the adapter's context. The link is
     * fixed when the listener is created during binding.
     */
    final class BlaBlaCarClickListener implements View.OnClickListener {

        private String offerLink;

        BlaBlaCarClickListener(String offerLink) {
            this.offerLink = offerLink;
        }

        @Override
        public void onClick(View v) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(offerLink));
            context.startActivity(browserIntent);
        }
    }

    public void sort(Comparator comparator){

    }
}
