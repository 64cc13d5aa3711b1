/*
 * Lets the user filter events by title, city, category and date range, and shows the matches in a
 * ViewFlipper with loading, no-result and list pages. newInstance packs the event type, choose
 * mode and preset title into arguments, which onCreate reads back before onCreateView builds the
 * form. The search button starts ReceiveAndPopulateEventsListTask with the filter views and a
 * listener. That listener routes results to initAdapter, or to initRecomentItem, which falls back
 * to events of this fragment's type from the shared EventProxy. initAdapter stores each non-empty
 * result in that proxy as the last search, so a recreated view shows it again. Tapping an event
 * either hands it back to the application and closes the activity, or opens InfoActivity through
 * the parent TabGroupActivity.
 */
package org.brirelia.activities.event;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.Time;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.brirelia.BaseApplication;
import org.brirelia.R;
import org.brirelia.UserPreferences;
import org.brirelia.Utils;
import org.brirelia.activities.TabGroupActivity;
import org.brirelia.activities.event.async.ReceiveAndPopulateEventsListTask;
import org.brirelia.activities.event.fragment.entity.Event;
import org.brirelia.event.CategoryAdapter;
import org.brirelia.event.EventListAdapter;
import org.brirelia.event.EventProxy;
import org.brirelia.event.EventType;
import org.brirelia.model.Model;
import org.brirelia.useractivity.citysearch.CitySearch;
import org.brirelia.useractivity.citysearch.CitySearchHistoryProxy;
import org.brirelia.useractivity.citysearch.CitySearchVO;
import org.brirelia.utils.L;
import org.brirelia.utils.SystemUtils;

/**
 * Dialogs and navigation use getActivity().getParent(), and a result tap casts that parent to
 * TabGroupActivity, so the hosting activity must be a child of a tab group.
 */
public class SearchFragment extends Fragment {
    /**
     * Today's date is captured in onCreateView with a 1-based month; setDate subtracts one again
     * because the picker expects a 0-based month.
     */
    private int mCurrentDay;
    private int mCurrentMonth;
    private int mCurrentYear;
    private EventProxy mProxy;
    private ViewFlipper viewFlipper;
    /**
     * Preset text for the title field, taken from the arguments; it may be null, in which case the
     * field is left untouched.
     */
    private String searchValue;
    private ListView mEventsList;
    private TextView mTxtCategory;
    private AutoCompleteTextView txtTitle;
    private AutoCompleteTextView mAutoCompleteTextViewEventCity;
    /**
     * Both date views show "day month" text and keep the yyyy-MM-dd date in their tag; only the
     * from-date gets an initial tag, set to today.
     */
    private TextView txtDateFrom;
    private TextView txtDateTo;
    /**
     * When true, tapping a result hands the event back to the application and finishes the
     * activity instead of opening its details.
     */
    boolean isChooseProfile;
    /**
     * Integer key of an EventType, turned back into an EventType by EventType.getUserType in
     * initRecomentItem.
     */
    private int eventType;

    /**
     * Callback handed to ReceiveAndPopulateEventsListTask; each method forwards to a private
     * fragment method, giving the task its two ways to fill the list.
     */
    private OnReceiveAndPopulateEventsListener mOnReceiveAndPopulateEventsListener =
            new OnReceiveAndPopulateEventsListener() {

        @Override
        public void initRecommended() {
            initRecomentItem(mProxy);
        }

        @Override
        public void initEventAdapter(List<Event> eventList) {
            initAdapter(eventList);
        }
    };

    /**
     * Contract for whatever delivers search results: initEventAdapter shows a given list, and
     * initRecommended falls back to the event type's list from the proxy.
     */
    public interface OnReceiveAndPopulateEventsListener {
        void initRecommended();

        void initEventAdapter(List<Event> eventList);
    }

    /**
     * Stores its inputs as fragment arguments so that they are restored when the fragment is
     * recreated; value may be null, which leaves the title field empty.
     */
    public static SearchFragment newInstance(EventType eventType, boolean isChooseProfile, String value) {
        SearchFragment fragment = new SearchFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(SearchFragmentContract.CHOOSE_PROFILE, isChooseProfile);
        bundle.putInt(SearchFragmentContract.KEY_EVENT_TYPE, eventType.getKey());
        bundle.putBoolean(SearchFragmentContract.CHOOSE_PROFILE, isChooseProfile);
        bundle.putString(SearchFragmentContract.SEARCH_PROFILE, value);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, the fragment runs in normal mode with event type key 2.
        isChooseProfile = getArguments() != null && getArguments().getBoolean(SearchFragmentContract.CHOOSE_PROFILE);
        eventType = getArguments() != null ? getArguments().getInt(SearchFragmentContract.KEY_EVENT_TYPE) : 2;
        searchValue = getActivity() != null ? getArguments().getString(SearchFragmentContract.SEARCH_PROFILE) : "";
        // initAdapter later fetches the proxy under the same key to store the last search result.
        mProxy = (EventProxy) Model.instance().getProxy("event.proxy");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A new Analytics tracker is created each time the view is created, and it sends one
        // open_screen event.
        String id =  getResources().getString(R.string.ga_trackingId);
        Tracker tracker = GoogleAnalytics.getInstance(getActivity()).newTracker(id);

        tracker.setScreenName("SearchFragment");
        tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("ui_action")
                        .setAction("open_screen")
                        .setLabel("Search Framgent")
                        .build()
        );
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        L.e("onCreateView");
        final View view = inflater.inflate(R.layout.fragment_search_event, container, false);
        Time t = new Time();
        t.setToNow();
        // Time.month is 0-based, hence the +1; day and month are zero-padded so the tag reads
        // yyyy-MM-dd, e.g. month 3 and day 5 become "03" and "05".
        mCurrentDay = t.monthDay;
        mCurrentMonth = t.month + 1;
        mCurrentYear = t.year;
        String _year = mCurrentYear + "";
        String _month = mCurrentMonth < 10 ? "0" + mCurrentMonth : mCurrentMonth + "";
        String _day = mCurrentDay < 10 ? "0" + mCurrentDay : mCurrentDay + "";

        String date = _year + "-" + _month + "-" + _day;
        //Date from, tagged with today's date
        txtDateFrom = (TextView) view.findViewById(R.id.txtDateFrom);
        // The visible text is the day number followed by the month name from Utils.getMonth; the
        // tag carries the machine-readable form of the same date.
        txtDateFrom.setText(StringUtils.join(new String[]{String.valueOf(mCurrentDay), Utils.getMonth(mCurrentMonth)}, " ").trim());
        txtDateFrom.setTag(date);
        txtDateFrom.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setDate(v);
            }
        });
        // No tag is set here, so the end date has no tag until the user picks one through setDate.
        txtDateTo = (TextView) view.findViewById(R.id.txtDateTo);
        txtDateTo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setDate(v);
            }
        });
        //region Set calendar
        view.findViewById(R.id.calendar_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The calendar icon edits the start date, not the end date.
                setDate(txtDateFrom);
            }
        });
        //endregion
        //Event Category
        mTxtCategory = (TextView) view.findViewById(R.id.txtCategory);
        mTxtCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                onChooseEventCategory();
            }
        });

        // Pages are indexed by the SearchFragmentContract constants: 0 loading, 1 no result, 2
        // list.
        viewFlipper = (ViewFlipper) view.findViewById(R.id.viewFlipper1);

        //My Location
        ArrayList<String> citiesList = Utils.createCitiesList();
        // City suggestions come from the fixed list built by Utils.createCitiesList.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, citiesList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mAutoCompleteTextViewEventCity = (AutoCompleteTextView) view.findViewById(R.id.txtCity);
        UserPreferences.getCurrentCity();
        mAutoCompleteTextViewEventCity.setAdapter(adapter);
        //Event Name
        txtTitle = (AutoCompleteTextView) view.findViewById(R.id.txtTitle);
        // Pre-fills the title only when the caller passed a search value.
        if (searchValue != null) {
            txtTitle.setText(searchValue);
        }
        //Search Result
        mEventsList = (ListView) view.findViewById(R.id.listViewEventList);
        mEventsList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView v, int scrollState) {

                // Only a finger-driven scroll collapses the three filter rows into the one-line
                // summary; flings and idle states leave the layout alone.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    view.findViewById(R.id.txtFilterSummary).setVisibility(View.VISIBLE);
                    String txtTitleLabel = txtTitle.getText().toString();
                    String categoryLabel = mTxtCategory.getText().toString();
                    String city = mAutoCompleteTextViewEventCity.getText().toString();
                    // Commas go only between non-empty parts: title "Jazz", category "Music" and
                    // an empty city give "Jazz," and "Music", so the summary reads "Jazz, Music "
                    // with a trailing space.
                    txtTitleLabel = txtTitleLabel.length() > 0 && (categoryLabel.length() > 0 || city.length() > 0) ? txtTitleLabel + "," : txtTitleLabel;
                    categoryLabel = categoryLabel.length() > 0 && city.length() > 0 ? categoryLabel + "," : categoryLabel;

                    String filterTitle = txtTitleLabel + " " + categoryLabel + " " + city;

                    // When every filter is empty, the summary keeps whatever text it already had.
                    if (filterTitle.trim().length() > 0) {
                        ((TextView) view.findViewById(R.id.txtFilterSummary)).setText(filterTitle);
                    }

                    view.findViewById(R.id.txtFilter1).setVisibility(View.GONE);
                    view.findViewById(R.id.txtFilter2).setVisibility(View.GONE);
                    view.findViewById(R.id.txtFilter3).setVisibility(View.GONE);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        TextView txtFilterSummary = (TextView) view.findViewById(R.id.txtFilterSummary);
        txtFilterSummary.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the summary reverses the collapse done on scroll, hiding the summary and
                // showing the three filter rows again.
                view.findViewById(R.id.txtFilterSummary).setVisibility(View.GONE);

                view.findViewById(R.id.txtFilter1).setVisibility(View.VISIBLE);
                view.findViewById(R.id.txtFilter2).setVisibility(View.VISIBLE);
                view.findViewById(R.id.txtFilter3).setVisibility(View.VISIBLE);
            }
        });

        Button searchButton = (Button) view.findViewById(R.id.buttonSearch);
        searchButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Shows the loading page until the task calls back through the listener.
                viewFlipper.setDisplayedChild(0);
                new ReceiveAndPopulateEventsListTask(
                        mOnReceiveAndPopulateEventsListener,
                        mTxtCategory,
                        txtTitle,
                        txtDateFrom,
                        txtDateTo).execute();
                ((TextView) view.findViewById(R.id.txtFilterSummary)).setText(generateFilterSummary(view));
                SystemUtils.hideKeyboard(view.findViewById(R.id.txtFilterSummary));
                // Each search records the typed city in the search history, which initCitiesInputs
                // reads to decide whether to pre-fill the city.
                CitySearchHistoryProxy proxy = (CitySearchHistoryProxy) Model.instance().getProxy("city.search.history.proxy");
                proxy.saveSearchEvents(mAutoCompleteTextViewEventCity.getText().toString());
            }
        });

        // A stored last search is shown directly; otherwise the type's default events are loaded
        // from the proxy.
        if(mProxy.getLastSearchEvent() == null){
            initRecomentItem(mProxy);
        } else {
            viewFlipper.setDisplayedChild(SearchFragmentContract.EVENT_LIST);
            initAdapter(mProxy.getLastSearchEvent());
        }

        // Runs after the list is set up, and may overwrite the city field with the user's current
        // city.
        initCitiesInputs();

        return view;
    }

    /**
     * Shows events of this fragment's type from the proxy. With none, initAdapter shows the
     * no-result page.
     */
    private void initRecomentItem(EventProxy proxy) {
        // Converts the stored integer key back to an EventType for the proxy lookup.
        EventType eventType = EventType.getUserType(this.eventType);
        List<Event> event = proxy.getEventListByType(eventType);
        // The loading page is shown only briefly, because initAdapter switches to either the list
        // page or the no-result page on every path.
        viewFlipper.setDisplayedChild(SearchFragmentContract.EVENT_LOADING);
        initAdapter(event);
    }

    /**
     * Pre-fills the city with the user's current city when the most recent event city in the
     * search history has fewer than 3 occurrences; with 3 or more, the field keeps its text.
     */
    private void initCitiesInputs() {
        CitySearchHistoryProxy proxy = (CitySearchHistoryProxy) Model.instance().getProxy("city.search.history.proxy");
        CitySearch cityFrom = proxy.getRecentCityFrom(CitySearchVO.CITY_SEARCH.EVENT);
            Log.e("SearchActivity", "city : " + cityFrom);
            if (cityFrom.getOccurences() < 3) {
                String currentCity = UserPreferences.getCurrentCity();
                if (currentCity != null)
                    mAutoCompleteTextViewEventCity.setText(currentCity);
            }
    }

    /**
     * Builds the summary in the order country, city, category, title; each later part is added
     * with ", " only when non-empty, while the country is added even when empty.
     */
    private String generateFilterSummary(View view) {
        String summary = "";

        String country = ((AutoCompleteTextView) view.findViewById(R.id.txtCountry)).getText().toString();
        String city = mAutoCompleteTextViewEventCity.getText().toString();
        String category = mTxtCategory.getText().toString();
        String title = ((AutoCompleteTextView) view.findViewById(R.id.txtTitle)).getText().toString();

        summary = summary + country;
        summary = city.equals("") ? summary : summary + ", " + city;
        summary = category.equals("") ? summary : summary + ", " + category;
        summary = title.equals("") ? summary : summary + ", " + title;

        // Anything over 33 characters is cut to its first 30 plus "...", so the result never
        // exceeds 33; a 40-character summary becomes 30 characters followed by "...".
        summary = summary.length() > 33 ? summary.substring(0, 30) + "..." : summary;

        return summary;
    }

    /**
     * Opens a date picker on the parent activity, starting at today's date, and writes the chosen
     * date into v as "day month" text and as a yyyy-MM-dd tag; v must be a TextView.
     */
    private void setDate(final View v) {
        new DatePickerDialog(getActivity().getParent(), new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // The picker's month is 0-based; incrementing it matches the 1-based month used in
                // onCreateView and by Utils.getMonth.
                monthOfYear++;
                String _year = year + "";
                String _month = monthOfYear < 10 ? "0" + monthOfYear : monthOfYear + "";
                String _day = dayOfMonth < 10 ? "0" + dayOfMonth : dayOfMonth + "";
                String date = _year + "-" + _month + "-" + _day;
                ((TextView) v).setText(StringUtils.join(new String[]{String.valueOf(dayOfMonth), Utils.getMonth(monthOfYear)}, " ").trim());
                v.setTag(date);
            }
        }, mCurrentYear, mCurrentMonth - 1, mCurrentDay).show();
    }

    /**
     * Shows the top-level category list; a category with subcategories opens a second dialog, and
     * any other choice is written into mTxtCategory at once.
     */
    public void onChooseEventCategory() {
        final Dialog dialog = new Dialog(getActivity().getParent());
        dialog.setContentView(R.layout.dialog_event_category);
        // FILL_PARENT width makes the dialog as wide as its window.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setTitle(getResources().getString(R.string.event_category_dialog_title));

        ListView mCategoryList = (ListView) dialog.findViewById(R.id.listViewCategoryList);
        CategoryAdapter mCategoryListAdapter = new CategoryAdapter(getActivity().getParent(), getEventCategory());
        mCategoryList.setAdapter(mCategoryListAdapter);
        mCategoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

                String categoryTitle = ((TextView) arg1.findViewById(R.id.txtTitle)).getText().toString();
                // The id is read from the tag of the clicked row's categoryView, not from the list
                // position.
                Integer categoryId = (Integer) arg1.findViewById(R.id.categoryView).getTag();
                if (isSubCategoryExists(categoryId)) {
                    onChooseEventSubCategory(categoryId);
                } else {
                    // Titles longer than 14 characters are cut to 10 plus "...", so a 20-character
                    // title shows as 13 characters; the full id is kept in the tag regardless.
                    if (categoryTitle.length() > 14) {
                        mTxtCategory.setText(categoryTitle.substring(0, 10) + "...");
                    } else {
                        mTxtCategory.setText(categoryTitle);
                    }
                    mTxtCategory.setTag(categoryId);
                }
                // The top dialog closes in both branches, so the subcategory dialog replaces it
                // rather than opening on top of it.
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Pairs of category id and localized title, in display order; every id is a multiple of 1000.
     */
    private ArrayList<Pair<Integer, String>> getEventCategory() {
        final ArrayList<Pair<Integer, String>> categoryList = new ArrayList<Pair<Integer, String>>();
        Resources resources = getResources();

        categoryList.add(new Pair<Integer, String>(4000, resources.getString(R.string.event_cat_4000)));
        categoryList.add(new Pair<Integer, String>(1000, resources.getString(R.string.event_cat_1000)));
        categoryList.add(new Pair<Integer, String>(5000, resources.getString(R.string.event_cat_5000)));
        categoryList.add(new Pair<Integer, String>(3000, resources.getString(R.string.event_cat_3000)));
        categoryList.add(new Pair<Integer, String>(6000, resources.getString(R.string.event_cat_6000)));
        categoryList.add(new Pair<Integer, String>(2000, resources.getString(R.string.event_cat_2000)));

        return categoryList;
    }

    /**
     * Ids 1000 to 5000 have subcategories; 6000 and any other id are picked directly.
     */
    private boolean isSubCategoryExists(int catId) {
        boolean isExists = (catId == 1000 ||
                catId == 2000 ||
                catId == 3000 ||
                catId == 4000 ||
                catId == 5000);
        return isExists;
    }

    /**
     * Uses the same layout and title-trimming rules as the top-level dialog, but every pick here
     * is final.
     */
    public void onChooseEventSubCategory(int catId) {
        final Dialog dialog = new Dialog(getActivity().getParent());
        dialog.setContentView(R.layout.dialog_event_category);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setTitle(getResources().getString(R.string.event_category_dialog_title));

        ListView mCategoryList = (ListView) dialog.findViewById(R.id.listViewCategoryList);
        CategoryAdapter mCategoryListAdapter = new CategoryAdapter(getActivity().getParent(), getEventSubCategory(catId));
        mCategoryList.setAdapter(mCategoryListAdapter);
        mCategoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

                String categoryTitle = ((TextView) arg1.findViewById(R.id.txtTitle)).getText().toString();
                Integer categoryId = (Integer) arg1.findViewById(R.id.categoryView).getTag();
                if (categoryTitle.length() > 14) {
                    mTxtCategory.setText(categoryTitle.substring(0, 10) + "...");
                } else {
                    mTxtCategory.setText(categoryTitle);
                }
                mTxtCategory.setTag(categoryId);

                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Subcategory ids share their parent's thousand, e.g. 3000 yields 3001 to 3009; any id without
     * a case yields an empty list.
     */
    private ArrayList<Pair<Integer, String>> getEventSubCategory(int catId) {
        final ArrayList<Pair<Integer, String>> categoryList = new ArrayList<Pair<Integer, String>>();
        Resources resources = getResources();

        switch (catId) {
            case 1000:
                categoryList.add(new Pair<Integer, String>(1001, resources.getString(R.string.event_sub_cat_1001)));
                categoryList.add(new Pair<Integer, String>(1002, resources.getString(R.string.event_sub_cat_1002)));
                categoryList.add(new Pair<Integer, String>(1003, resources.getString(R.string.event_sub_cat_1003)));
                categoryList.add(new Pair<Integer, String>(1006, resources.getString(R.string.event_sub_cat_1006)));
                categoryList.add(new Pair<Integer, String>(1005, resources.getString(R.string.event_sub_cat_1005)));
                categoryList.add(new Pair<Integer, String>(1004, resources.getString(R.string.event_sub_cat_1004)));
                break;
            case 2000:
                categoryList.add(new Pair<Integer, String>(2001, resources.getString(R.string.event_sub_cat_2001)));
                categoryList.add(new Pair<Integer, String>(2002, resources.getString(R.string.event_sub_cat_2002)));
                categoryList.add(new Pair<Integer, String>(2003, resources.getString(R.string.event_sub_cat_2003)));
                categoryList.add(new Pair<Integer, String>(2004, resources.getString(R.string.event_sub_cat_2004)));
                categoryList.add(new Pair<Integer, String>(2005, resources.getString(R.string.event_sub_cat_2005)));
                break;
            case 3000:
                categoryList.add(new Pair<Integer, String>(3001, resources.getString(R.string.event_sub_cat_3001)));
                categoryList.add(new Pair<Integer, String>(3002, resources.getString(R.string.event_sub_cat_3002)));
                categoryList.add(new Pair<Integer, String>(3003, resources.getString(R.string.event_sub_cat_3003)));
                categoryList.add(new Pair<Integer, String>(3004, resources.getString(R.string.event_sub_cat_3004)));
                categoryList.add(new Pair<Integer, String>(3005, resources.getString(R.string.event_sub_cat_3005)));
                categoryList.add(new Pair<Integer, String>(3006, resources.getString(R.string.event_sub_cat_3006)));
                categoryList.add(new Pair<Integer, String>(3007, resources.getString(R.string.event_sub_cat_3007)));
                categoryList.add(new Pair<Integer, String>(3008, resources.getString(R.string.event_sub_cat_3008)));
                categoryList.add(new Pair<Integer, String>(3009, resources.getString(R.string.event_sub_cat_3009)));
                break;
            case 4000:
                categoryList.add(new Pair<Integer, String>(4001, resources.getString(R.string.event_sub_cat_4001)));
                categoryList.add(new Pair<Integer, String>(4002, resources.getString(R.string.event_sub_cat_4002)));
                categoryList.add(new Pair<Integer, String>(4003, resources.getString(R.string.event_sub_cat_4003)));
                break;
            case 5000:
                categoryList.add(new Pair<Integer, String>(5002, resources.getString(R.string.event_sub_cat_5002)));
                categoryList.add(new Pair<Integer, String>(5003, resources.getString(R.string.event_sub_cat_5003)));
                categoryList.add(new Pair<Integer, String>(5001, resources.getString(R.string.event_sub_cat_5001)));
                break;
            default:
                break;
        }

        return categoryList;
    }

    /**
     * Null or empty lists switch to the EVENT_NO_RESULT page.
     */
    private void initAdapter(final List<Event> eventList) {
        // If there are no events
        if (eventList == null || eventList.isEmpty()) {
            viewFlipper.setDisplayedChild(SearchFragmentContract.EVENT_NO_RESULT);
            return;
        }

        viewFlipper.setDisplayedChild(SearchFragmentContract.EVENT_LIST);

        // Every non-empty result replaces the proxy's last search, which onCreateView shows the
        // next time the view is created.
        EventProxy proxy = (EventProxy) Model.instance().getProxy("event.proxy");
        proxy.setLastSearchEvent(eventList);

        // Skipped while the fragment has no activity; the page switch and the proxy update above
        // still happen.
        if (getActivity() != null) {
            EventListAdapter mEventListAdapter = new EventListAdapter(getActivity(), R.layout.item_list_events, eventList, false);
            mEventsList.setAdapter(mEventListAdapter);
            mEventsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, final int arg2, long arg3) {
                    // In choose mode, the event id and the value 1011 are set on the application's
                    // observable, the event is passed to poster.addPlannedEvent, and the activity
                    // finishes.
                    if(isChooseProfile) {

                        getApp().getObservable().setEventId(eventList.get(arg2).getEventId());
                        getApp().getObservable().setValue(1011);

                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                BaseApplication.poster.addPlannedEvent((int) eventList.get(arg2).getEventId());
                            }
                        }).run();

                        getActivity().finish();
                    }
                    else {
                        // In normal mode, InfoActivity is opened as a child of the tab group with
                        // the id, name, place and address as extras; the id is cast from long to
                        // int.
                        final Intent previewMessage = new Intent(getActivity().getParent(), InfoActivity.class);
                        previewMessage.putExtra("event_id", (int) eventList.get(arg2).getEventId());
                        previewMessage.putExtra("event.title.info", eventList.get(arg2).getName());
                        previewMessage.putExtra("event.location.info", eventList.get(arg2).getWhere());
                        previewMessage.putExtra("event.address.info", eventList.get(arg2).getAddress());
                        TabGroupActivity parentActivity = (TabGroupActivity) getActivity().getParent();
                        parentActivity.startChildActivity(InfoActivity.class.getName(), previewMessage);
                    }
                }
            });
        }
    }

    /**
     * Casts the application context, so the application must be a BaseApplication.
     */
    private BaseApplication getApp() {
        return (BaseApplication) getActivity().getApplicationContext();
    }

}
