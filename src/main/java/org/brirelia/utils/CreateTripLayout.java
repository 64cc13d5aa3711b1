/*
 * Builds a list of trip rows inside this LinearLayout: placeholder rows for entering a checkin, an
 * event or a return checkin, rows filled from a trip's items, and an add-mode row. The three click
 * listeners are stored by setters and read when a row is created, so they must be set before any
 * build method runs, and rows made earlier keep the listener they got. build and buildOTher sort
 * the trip items by start date, clear the layout and add one row per item through initTrasportView
 * or initEventView, with separators between rows. updateEventView, updateCheckinValue and
 * addTransport later refill a single row in place.
 */
package org.brirelia.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.brirelia.Checkin;
import org.brirelia.R;
import org.brirelia.activities.event.fragment.entity.Event;
import org.brirelia.event.EventProxy;
import org.brirelia.event.trip.TripItemType;
import org.brirelia.event.trip.TripItemVO;
import org.brirelia.event.trip.TripVO;
import org.brirelia.model.Model;
import org.brirelia.train.CheckinDao;

public class CreateTripLayout extends LinearLayout {

    /**
     * Resource id 0 marks "no icon"; Android never gives a real resource the id 0, so
     * getDefaultTrimItem can test icons against it.
     */
    private static final int DEFAULT_IMAGE = 0;
    /**
     * Each listener is passed to a row when the row is created, so calling a setter afterwards
     * does not change rows already added.
     */
    private OnClickListener addMode;
    private OnClickListener checkings;
    private OnClickListener event;
    /**
     * Orders trip items by ascending start date. Comparing the two longs, rather than subtracting
     * them, avoids a difference that could overflow when cast to the int result. Example: start
     * dates 100 and 200 give -1, so the 100 item comes first.
     */
    private Comparator<TripItemVO> compereStartDate = new Comparator<TripItemVO>() {

        @Override
        public int compare(TripItemVO lhs, TripItemVO rhs) {
            long startDateLHS = lhs.getStartdate();
            long startDateRHS = rhs.getStartdate();
            return startDateLHS < startDateRHS ? -1 : (startDateLHS == startDateRHS ? 0 : 1);
        }
    };


    public CreateTripLayout(Context context) {
        super(context);
    }


    public CreateTripLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Appends four placeholder rows with three separators between them, without clearing existing
     * children: checkin, event, return checkin and add-mode. Both checkin rows share the checkings
     * listener, and the add-mode row passes 0 so it has no right icon.
     */
    public void buildCreateTripView() {
        L.d("[buildCreateTripView]");

        addView(getDefaultTrimItem(R.string.profie_input_checkin,
                R.drawable.profile_add_to_trip, R.drawable.profile_train,
                checkings));
        addView(createSeperatorView());
        addView(getDefaultTrimItem(R.string.profile_input_event,
                R.drawable.profile_add_to_trip, R.drawable.profile_agenda,
                event));
        addView(createSeperatorView());
        addView(getDefaultTrimItem(R.string.profie_input_checkin_back,
                R.drawable.profile_add_to_trip, R.drawable.profile_train,
                checkings));
        addView(createSeperatorView());
        addView(getDefaultTrimItem(R.string.profile_add_mode,
                R.drawable.profile_add_to_trip, 0, addMode));
        invalidate();
        requestLayout();
        L.d("[buildCreateTripView]");
    }

    /**
     * Inflates one default_trip_item row and returns it without attaching it; callers add it to
     * this layout or to another ViewGroup. The left icon goes on the ImageView background and the
     * right icon is a compound drawable at the end of the text.
     */
    private View getDefaultTrimItem(int text, int leftIcon, int rightIcon,
            OnClickListener eventListenet) {
        // Inflated with a null root, so the row gets no layout params from a parent; they are set
        // explicitly just below.
        View view = inflate(getContext(), R.layout.default_trip_item, null);
        view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));

        // A null listener is replaced by an empty one, so the row is still clickable and swallows
        // taps without doing anything.
        if (eventListenet != null)
            view.setOnClickListener(eventListenet);
        else
            view.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                }
            });
        ImageView leftImage = ((ImageView) view
                .findViewById(R.id.imageViewTripD));
        // With DEFAULT_IMAGE the background is set to null instead of keeping whatever the layout
        // defines.
        if (leftIcon != DEFAULT_IMAGE)
            leftImage.setBackgroundResource(leftIcon);
        else
            leftImage.setBackgroundDrawable(null);
        TextView button = (TextView) view.findViewById(R.id.buttonTripItem);
        button.setText(text);

        if (rightIcon != DEFAULT_IMAGE) {
            // setCompoundDrawables draws nothing unless the drawable has bounds, so the right icon
            // is given a fixed 60 by 60 pixel box instead of its intrinsic size.
            Drawable img = this.getResources().getDrawable(rightIcon);
            img.setBounds(0, 0, 60, 60);
            button.setCompoundDrawables(null, null, img, null);
        } else {
            button.setCompoundDrawables(null, null, null, null);
        }

        return view;
    }

    private View createSeperatorView() {
        View view = inflate(getContext(), R.layout.profile_seperator_item, null);
        return view;
    }

    public void setEvent(OnClickListener event) {
        this.event = event;
    }

    public void setCheckings(OnClickListener checkings) {
        this.checkings = checkings;
    }

    public void setAddMode(OnClickListener addMode) {
        this.addMode = addMode;
    }

    /**
     * Replaces everything inside v, which must be a ViewGroup, with a fresh event_trip_item filled
     * from event, and keeps the event as v's tag. Padding is zeroed so the event layout fills the
     * row; the click listener already on v is left as it was.
     */
    public void updateEventView(View v, Event event) {
        L.d("update view");
        ViewGroup vg = (ViewGroup) v;
        vg.removeAllViews();
        vg.setPadding(0, 0, 0, 0);
        vg.addView(inflate(getContext(), R.layout.event_trip_item, null));

        final String eventLog = event.getLogoSmallUrl();
        // The logo is passed to EWLoader only for a non-empty URL; otherwise the avatar keeps the
        // layout's image.
        if (eventLog != null && eventLog.length() > 0) {
            EWLoader.load(getContext(), eventLog,
                    (ImageView) vg.findViewById(R.id.imageViewEventAvatar));
        }
        TextView title = (TextView) vg.findViewById(R.id.textViewEvenTitle);
        title.setText(event.getName());
        TextView textViewEvent = (TextView) vg.findViewById(R.id.textViewEvent);
        textViewEvent.setText(event.getAddress());
        v.setTag(event);
    };

    /**
     * Refills an existing default row (one holding imageViewTripD and buttonTripItem) with a
     * checkin: the train image replaces the add icon, which sat on the background and is cleared,
     * and the text becomes the two-line train summary. The checkin becomes the row's tag.
     */
    public void updateCheckinValue(View v, Checkin checkin) {
        ImageView leftImage = ((ImageView) v
                .findViewById(R.id.imageViewTripD));
        leftImage.setImageResource(R.drawable.train_small);
        leftImage.setBackgroundDrawable(null);
        TextView button = (TextView) v.findViewById(R.id.buttonTripItem);
        button.setText(getTrainInfo(checkin));

        v.invalidate();
        v.requestLayout();
        v.setTag(checkin);
    }

    /**
     * Turns v back into an empty checkin placeholder row, then appends a separator and a new
     * add-mode row at the end of this layout, not inside v.
     */
    public void addTransport(View v) {
        ViewGroup vg = (ViewGroup) v;
        vg.removeAllViews();
        vg.setPadding(0, 0, 0, 0);

        vg.addView(getDefaultTrimItem(R.string.profie_input_checkin,
                R.drawable.profile_add_to_trip, R.drawable.profile_train,
                checkings));

        addMoreView();
    }

    public void addMoreView() {
        addView(createSeperatorView());
        addView(getDefaultTrimItem(R.string.profile_add_mode,
                R.drawable.profile_add_to_trip, 0, addMode));
    }

    /**
     * Rebuilds the layout from trip: the list returned by getListTripItems is sorted in place by
     * start date, all views are removed, then each item becomes a transport or event row. If the
     * earliest item is an event, a checkin placeholder row and a separator go before it. With
     * isShowSep true every row is followed by a separator and an add-mode row ends the list; with
     * false the last row has no separator and no add-mode row is added. Example: three items with
     * false give row, separator, row, separator, row.
     */
    public void build(TripVO trip, boolean isShowSep) {
        List<TripItemVO> tripItems = trip.getListTripItems();
        for (TripItemVO tripItemVO : tripItems) {
            L.d(tripItemVO.getStartdate() + " " + tripItemVO.getType());
        }
        Collections.sort(tripItems, compereStartDate);
        removeAllViews();

        // For an empty list this is -1, the loop is skipped and only the add-mode row can be
        // added.
        int lastElementIndex = tripItems.size() - 1;
        boolean isShowSeperator = true;
        for (int index = 0; index < tripItems.size(); index++) {
            TripItemVO item = tripItems.get(index);
            // without separators, only the last item has none below it
            if (!isShowSep) {
                if (index != lastElementIndex) {
                    isShowSeperator = true;
                } else {
                    isShowSeperator = false;
                }
            }
            // Only the first item can receive the placeholder; event rows built here always pass
            // false, so their top note stays visible.
            if (index == 0) {
                if (item.getType().equals(TripItemType.EVENT)) {
                    addView(getDefaultTrimItem(R.string.profie_input_checkin,
                            R.drawable.profile_add_to_trip,
                            R.drawable.profile_train, checkings));
                    addView(createSeperatorView());
                    initEventView(item, isShowSeperator, false);
                } else {
                    initTrasportView(item, isShowSeperator);
                }

            } else {
                if (item.getType().equals(TripItemType.EVENT)) {
                    initEventView(item, isShowSeperator, false);
                } else {
                    initTrasportView(item, isShowSeperator);
                }
            }

        }

        if (isShowSep) {

            addView(getDefaultTrimItem(R.string.profile_add_mode,
                    R.drawable.profile_add_to_trip, 0, addMode));
        }
    }

    /**
     * Same pass as build, except that a leading event gets no checkin placeholder; that first
     * event row is drawn with its top note hidden, while every later event row shows it.
     */
    public void buildOTher(TripVO trip, boolean isShowSep) {
        List<TripItemVO> tripItems = trip.getListTripItems();
        for (TripItemVO tripItemVO : tripItems) {
            L.d(tripItemVO.getStartdate() + " " + tripItemVO.getType());
        }
        Collections.sort(tripItems, compereStartDate);
        removeAllViews();

        int lastElementIndex = tripItems.size() - 1;
        boolean isShowSeperator = true;
        for (int index = 0; index < tripItems.size(); index++) {
            TripItemVO item = tripItems.get(index);
            // without separators, only the last item has none below it
            if (!isShowSep) {
                if (index != lastElementIndex) {
                    isShowSeperator = true;
                } else {
                    isShowSeperator = false;
                }
            }
            if (index == 0) {
                if (item.getType().equals(TripItemType.EVENT)) {
                    initEventView(item, isShowSeperator, true);
                } else {
                    initTrasportView(item, isShowSeperator);
                }

            } else {
                if (item.getType().equals(TripItemType.EVENT)) {
                    initEventView(item, isShowSeperator, false);
                } else {
                    initTrasportView(item, isShowSeperator);
                }
            }

        }

        if (isShowSep) {

            addView(getDefaultTrimItem(R.string.profile_add_mode,
                    R.drawable.profile_add_to_trip, 0, addMode));
        }
    }
    /**
     * Adds one checkin row for a non-event item: the checkin comes from the item when present,
     * else from CheckinDao by the item's id. The row is a default row reshaped the way
     * updateCheckinValue does it, with the trip item as tag and the item's hash code as view id,
     * followed by a separator when isShowSeperator is true.
     */
    private void initTrasportView(TripItemVO tripItem, boolean isShowSeperator) {
        tripItem.toString();
        L.d(tripItem.toString());
        Checkin checkin = null;
        if (tripItem.getCheckin() == null) {
            CheckinDao dao = new CheckinDao();
            checkin = dao.getCheckin(tripItem.getItemId());
        } else {
            checkin = tripItem.getCheckin();
        }
        View view = getDefaultTrimItem(R.string.profie_input_checkin,
                R.drawable.profile_add_to_trip, R.drawable.profile_train,
                checkings);
        ImageView leftImage = ((ImageView) view
                .findViewById(R.id.imageViewTripD));
        leftImage.setImageResource(R.drawable.train_small);
        leftImage.setBackgroundDrawable(null);
        TextView button = (TextView) view.findViewById(R.id.buttonTripItem);
        button.setText(getTrainInfo(checkin));
        view.setId(tripItem.hashCode());
        view.setTag(tripItem);

        addView(view);
        if (isShowSeperator) {
            addView(createSeperatorView());
        }
    }

    /**
     * Builds a two-line label: train number with origin and destination, then departure station
     * and departure time. The first line, newline included, is drawn at 0.9 of the text size and
     * the second at 0.7. getDepartTime is read as epoch milliseconds, the formatter uses the
     * default locale and time zone, and "H" leaves hours unpadded, so a departure at five past
     * nine prints 9:05.
     */
    public static SpannableString getTrainInfo(Checkin checkin) {
        String firstLine = checkin.getTrainNumber() + " "
                + checkin.getTrainFrom() + " - " + checkin.getTrainTo() + "\n";

        SimpleDateFormat formater = new SimpleDateFormat("dd.MM.yyyy H:mm");
        Date resultdate = new Date(checkin.getDepartTime());

        String secondList = checkin.getDepartStation() + " "
                + formater.format(resultdate);

        String text = firstLine + secondList;

        SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(new RelativeSizeSpan(0.9f), 0,
                firstLine.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new RelativeSizeSpan(0.7f), firstLine.length(),
                text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannableString;
    }

    /**
     * Adds one event_trip_item row for an event item. If the item holds no Event, event stays null
     * and the row keeps the layout's own text and image. The click listener is the stored event
     * listener or an empty one, and the row's tag is the trip item.
     */
    private void initEventView(TripItemVO tripItem, boolean isShowSeperator, boolean isShowTopSeletator) {
        Event event = null;
        if (tripItem.getEvent() == null) {
            EventProxy proxy = (EventProxy) Model.instance().getProxy("event.proxy");
        } else {
            event = tripItem.getEvent();
        }

        View view = inflate(getContext(), R.layout.event_trip_item, null);
        if (event != null) {
            final String eventLog = event.getLogoSmallUrl();
            if (eventLog != null && eventLog.length() > 0) {
                EWLoader.load(getContext(), eventLog,
                        (ImageView) view.findViewById(R.id.imageViewEventAvatar));
            }
            TextView title = (TextView) view.findViewById(R.id.textViewEvenTitle);
            title.setText(event.getName());
            TextView textViewEvent = (TextView) view.findViewById(R.id.textViewEvent);
            textViewEvent.setText(event.getAddress());
        }
        if (this.event != null) {
            view.setOnClickListener(this.event);
        } else {
            view.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                }
            });
        }
        view.setTag(tripItem);
        addView(view);
        // When no separator follows, the bottom note is made INVISIBLE, which hides it but keeps
        // its space; a hidden top note is set GONE, which also removes its space.
        if (isShowSeperator) {
            addView(createSeperatorView());
        } else {
            view.findViewById(R.id.noteTextViewBotton).setVisibility(
                    View.INVISIBLE);
        }

        if(isShowTopSeletator){
            view.findViewById(R.id.noteTextViewTop).setVisibility(
                    View.GONE);
        } else {
            view.findViewById(R.id.noteTextViewTop).setVisibility(
                    View.VISIBLE);
        }
    }

}
