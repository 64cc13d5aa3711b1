/*
 * Runs an event search on a background thread using filter values read from the search screen's
 * text views, then reports back through the listener on the UI thread. The category and both dates
 * come from view tags, and the title comes from the visible text. A null or empty result sends the
 * listener to its recommended view instead of the event adapter.
 */
package org.brirelia.activities.event.async;

import android.os.AsyncTask;
import android.widget.TextView;

import java.util.ArrayList;

import org.brirelia.BaseApplication;
import org.brirelia.activities.event.SearchFragment;
import org.brirelia.activities.event.fragment.entity.Event;
import org.brirelia.utils.L;

/**
 * Receive list of events during filtration.
 */
public class ReceiveAndPopulateEventsListTask extends AsyncTask<Void, Void, ArrayList<Event>>{

    private SearchFragment.OnReceiveAndPopulateEventsListener mOnReceiveAndPopulateEventsListener;

    private TextView mTxtCategory;
    private TextView mTxtTitle;
    private TextView mTxtDateFrom;
    private TextView mTxtDateTo;


    public ReceiveAndPopulateEventsListTask(SearchFragment.OnReceiveAndPopulateEventsListener onReceiveAndPopulateEventsListener, TextView txtCategory, TextView txtTitle, TextView txtDateFrom, TextView txtDateTo){
        mOnReceiveAndPopulateEventsListener = onReceiveAndPopulateEventsListener;
        mTxtCategory = txtCategory;
        mTxtTitle = txtTitle;
        mTxtDateFrom = txtDateFrom;
        mTxtDateTo = txtDateTo;

    }

    @Override
    protected ArrayList<Event> doInBackground(Void... voids) {
        String country = "ua";

        int city = 1; //TODO City?
        // Concatenating with "" turns a null tag into the string "null" instead of throwing.
        String category = mTxtCategory.getTag() + "";
        String title = mTxtTitle.getText().toString();
        // The date tags are cast to String, so each must be a String or null; any other tag type
        // throws ClassCastException.
        String dateFrom = (String) mTxtDateFrom.getTag();
        String dateTo = (String) mTxtDateTo.getTag();

        return BaseApplication.poster.getAllEvents(country, city, category, title, dateFrom, dateTo);
    }

    @Override
    protected void onPostExecute(ArrayList<Event> eventArrayList) {
        if (eventArrayList == null || eventArrayList.isEmpty()) {
            mOnReceiveAndPopulateEventsListener.initRecommended();
        } else {
            L.d("eventlist size: " + eventArrayList.size());

            mOnReceiveAndPopulateEventsListener.initEventAdapter(eventArrayList);
        }
    }
}
