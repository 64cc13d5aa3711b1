/*
 * Screen that searches by name among the people checked in to one event, using data already stored
 * in the local database. Typing three or more characters queues a SearchRunnable on a single
 * background thread. That search loads the event whose id came from the fragment arguments and
 * keeps each person whose lower-cased, trimmed name contains the lower-cased, trimmed query.
 * Matches are posted to the UI thread and added to the adapter, and no matches shows a toast.
 * Tapping a row passes that person to the host activity and then pops the back stack.
 */
package org.brirelia.event.user_location.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.quaderex.db.DatabaseHelper;
import org.brirelia.R;
import org.brirelia.activities.event.api.CheckInPeopleResponse;
import org.brirelia.activities.event.fragment.entity.Event;
import org.brirelia.event.user_location.adapter.SearchPeopleListAdapter;

public class SearchFragment extends Fragment {
    public static final String FRAGMENT_TAG = SearchFragment.class.getSimpleName();
    /**
     * Set by ButterKnife.bind in onCreateView and cleared in onDestroyView. It is protected so the
     * binder in the same package can assign it.
     */
    @Bind(R.id.search_result_list)
    protected RecyclerView mSearchResultView;
    @Bind(R.id.search_field)
    protected EditText mSearchField;
    private DatabaseHelper mDatabaseHelper;
    private SearchPeopleListAdapter mAdapter;
    /**
     * The latest result list; the click handler indexes it by the tapped row's adapter position.
     */
    private List<CheckInPeopleResponse> mUsers;
    private OnSearchItemClickListener mOnSearchItemClickListener;
    /**
     * The event whose check-in list is searched; it stays 0 when the fragment has no arguments.
     */
    private long mEventId;
    /**
     * A single-thread executor, so searches run one at a time in the order the text changed.
     */
    private ExecutorService mExecutorService;
    private OnResultListener onResultListener = new OnResultListener() {
        @Override
        public void onResult(final List<CheckInPeopleResponse> users) {
            // This callback runs on the executor thread, possibly after the fragment has left its
            // activity, so a missing activity drops the result.
            Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            // The adapter is touched only on the UI thread. mUsers is set here as well, so the
            // click handler indexes the same list the adapter just received.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mUsers = users;
                    mAdapter.add(mUsers);
                }
            });
        }

        @Override
        public void onResultError() {
            final Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast toast = Toast.makeText(activity, R.string.visitors_not_found, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            });
        }
    };
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = mSearchResultView.getChildAdapterPosition(v);
            // The size check skips the callback when the position lies past the stored results.
            // The back stack is popped whether or not a person was reported.
            if (mOnSearchItemClickListener != null && mUsers.size() > position) {
                mOnSearchItemClickListener.onSearchItemClick(mUsers.get(position));
            }
            getActivity().getSupportFragmentManager().popBackStack();
        }
    };
    private TextWatcher mTextWatcher = new TextWatcher() {
        // Queries shorter than three characters start no search.
        private int SEARCH_MINIMUM = 3;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Each qualifying keystroke queues a new search. For example, typing "anna" queues
            // searches for "ann" and then "anna", and they run in that order.
            if (s.length() >= SEARCH_MINIMUM) {
                mExecutorService.submit(new SearchRunnable(s.toString(), onResultListener, mEventId));
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mExecutorService = Executors.newSingleThreadExecutor();
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Example: arguments holding event_id 42 make every search read event 42; without that
            // key the id is 0.
            mEventId = bundle.getLong("event_id", 0);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_search, container, false);
        // Binding must come first, because the lines below use mSearchResultView and mSearchField.
        ButterKnife.bind(this, view);
        setupActionBar();
        mDatabaseHelper = getHelper();
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mSearchResultView.setLayoutManager(layoutManager);
        mAdapter = new SearchPeopleListAdapter(getActivity(), mOnClickListener);
        mSearchResultView.setAdapter(mAdapter);
        // The watcher is attached only after mAdapter exists, since search results are added to
        // it.
        mSearchField.addTextChangedListener(mTextWatcher);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnSearchItemClickListener) {
            mOnSearchItemClickListener = (OnSearchItemClickListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mOnSearchItemClickListener = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding sets the view fields to null. The helper reference is dropped too, and
        // getHelper fetches it again if a later search needs it.
        ButterKnife.unbind(this);
        if (mDatabaseHelper != null) {
            mDatabaseHelper = null;
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        System.gc();
    }

    private void setupActionBar() {
        // Changes the bar only when the host is an ActionBarActivity that has an action bar;
        // otherwise the bar is left as it is.
        if (getActivity() instanceof ActionBarActivity) {
            ActionBar actionBar = ((ActionBarActivity) getActivity()).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
                actionBar.setDisplayOptions(ActionBar.DISPLAY_USE_LOGO | ActionBar.DISPLAY_SHOW_HOME
                        | ActionBar.DISPLAY_SHOW_CUSTOM);
                actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.main_app_color)));
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setHomeButtonEnabled(true);
                actionBar.setDisplayShowTitleEnabled(true);
                actionBar.setTitle("SEARCH");
            }
        }
    }

    /**
     * Fetches the helper through OpenHelperManager on first use and caches it. It is called both
     * from onCreateView on the UI thread and from SearchRunnable on the executor thread.
     */
    protected DatabaseHelper getHelper() {
        if (mDatabaseHelper == null) {
            mDatabaseHelper = OpenHelperManager.getHelper(getActivity(), DatabaseHelper.class);
        }
        return mDatabaseHelper;
    }

    public interface OnSearchItemClickListener {
        void onSearchItemClick(CheckInPeopleResponse people);
    }

    public interface OnResultListener {
        void onResult(List<CheckInPeopleResponse> users);

        void onResultError();
    }

    /**
     * Copies the query, listener and event id when the search is submitted, so later text edits do
     * not change a search that is already queued.
     */
    private class SearchRunnable implements Runnable {
        private String mSearchQuery;
        private OnResultListener mOnResultListener;
        private long mEventId;

        public SearchRunnable(String searchQuery, OnResultListener onResultListener, long eventId) {
            mSearchQuery = searchQuery;
            mOnResultListener = onResultListener;
            mEventId = eventId;
        }

        @Override
        public void run() {
            DatabaseHelper helper = getHelper();
            try {
                QueryBuilder<Event, Long> eventQueryBuilder = helper.getEventDao().queryBuilder();
                eventQueryBuilder.where().eq("event_id", mEventId);
                Event event = eventQueryBuilder.queryForFirst();
                List<CheckInPeopleResponse> result = new ArrayList<CheckInPeopleResponse>();
                if (event != null) {
                    List<CheckInPeopleResponse> checkinPeopleResponces = event.getCheckInPeopleList();
                    // A missing event or an empty check-in list leaves the result empty, which is
                    // reported below as an error.
                    if (checkinPeopleResponces != null && checkinPeopleResponces.size() != 0) {
                        int size = checkinPeopleResponces.size();
                        for (int i = 0; i < size; i++) {
                            CheckInPeopleResponse people = checkinPeopleResponces.get(i);
                            Log.e("toLowerCase()", people.getName().toLowerCase());
                            Log.e("toLowerCase()", mSearchQuery.toLowerCase());
                            Log.e("contains", String.valueOf(people.getName().toLowerCase().contains(mSearchQuery.toLowerCase())));
                            // Example: the query " An" passes the three-character check before
                            // trimming, becomes "an", and matches the name "Joanna", because the
                            // test is a case-insensitive substring match after trimming both ends.
                            if (people.getName().toLowerCase().trim().contains(mSearchQuery.toLowerCase().trim())) {
                                result.add(people);
                            }
                        }
                    }
                }
                if (mOnResultListener != null) {
                    // An empty match list calls onResultError instead of onResult, so the adapter
                    // is never handed an empty list.
                    if (result.size() != 0) {
                        mOnResultListener.onResult(result);
                    } else {
                        mOnResultListener.onResultError();
                    }

                }
            } catch (SQLException e) {
                // A database failure is only printed; neither callback runs, so the screen shows
                // no change for that search.
                e.printStackTrace();
            }
        }
    }
}
