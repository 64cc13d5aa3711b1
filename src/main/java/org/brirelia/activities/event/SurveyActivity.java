/*
 * The poll list and the poll screens share one layout. showFragment puts each screen into
 * fragment_container and onto the back stack, and onBackStackChanged hides the list while the
 * stack holds entries and shows the list, or the empty view, once it is empty. initAdapter reads
 * the event's polls through an ORMLite helper that is opened on first use and released in
 * onDestroy. backStack and updateFragment are public entry points: one closes the top screen and
 * reloads the list, the other asks open screens to re-read their poll.
 */
package org.brirelia.activities.event;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.sql.SQLException;
import java.util.List;

import org.quaderex.db.DatabaseHelper;
import org.brirelia.R;
import org.brirelia.activities.SurveyPictureResultFragment;
import org.brirelia.activities.event.entity.Poll;
import org.brirelia.activities.event.entity.PollContract;
import org.brirelia.activities.event.fragment.MultiAnswerQuestionFragment;
import org.brirelia.activities.event.fragment.OneAnswerQuestionFragment;
import org.brirelia.activities.event.fragment.SurveyAnswerQuestionResultFragment;
import org.brirelia.activities.event.fragment.SurveyPictureListFragment;
import org.brirelia.activities.event.fragment.SurveyPicturePagerFragment;
import org.brirelia.activities.event.fragment.entity.Event;
import org.brirelia.activities.event.fragment.interfaces.OnRefreshFragment;
import org.brirelia.activities.event.search.map.adapter.PollsAdapter;
import org.brirelia.utils.EventProxyUtil;
import org.brirelia.utils.L;

/**
 * Lists the stored polls of the open event. A tapped poll opens, over the list, the screen that
 * fits it: the answer form of an open text poll, the picture grid of an open picture poll, or
 * the results of a closed or already answered one. The poll screens reach the database through
 * {@link #getHelper()}.
 */
public class SurveyActivity extends AppCompatActivity implements AdapterView.OnItemClickListener,
        SurveyPictureListFragment.OnImageClick, FragmentManager.OnBackStackChangedListener {

    /**
     * Picture polls need three answers for the podium screen; with fewer the plain results show.
     */
    private static final int PODIUM_SIZE = 3;

    /**
     * Null until the first getHelper call and again after onDestroy releases it.
     */
    private DatabaseHelper mHelper;
    /**
     * Holds the polls in list order. Its positions are the ones imageClick gets back from the
     * picture grid.
     */
    private PollsAdapter mAdapter;
    private ListView mPollListView;
    private View mEmptyView;
    /**
     * The event whose polls are listed, kept so that backStack can reload the same event.
     */
    private Event mEvent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_survey);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.event_action_title_surveys);
        }

        mPollListView = (ListView) findViewById(R.id.list_view);
        mEmptyView = findViewById(R.id.emptyView);
        mAdapter = new PollsAdapter(this);
        mPollListView.setAdapter(mAdapter);
        mPollListView.setOnItemClickListener(this);
        // Registered before the first onBackStackChanged call below, and removed in onDestroy.
        getSupportFragmentManager().addOnBackStackChangedListener(this);

        // The open event may be null, which leaves the list empty and shows the empty view.
        mEvent = EventProxyUtil.getEventProxy().getOpenEvent();
        initAdapter(mEvent);
        // Called directly so visibility is right from the start, including after re-creation, when
        // restored fragments on the back stack must keep the list hidden.
        onBackStackChanged();
    }

    @Override
    protected void onDestroy() {
        // Removed first, so the fragment manager cannot call back into this activity after it is
        // destroyed.
        getSupportFragmentManager().removeOnBackStackChangedListener(this);
        if (mHelper != null) {
            // One release matches the single getHelper call that opened the helper, keeping
            // OpenHelperManager's usage count balanced.
            OpenHelperManager.releaseHelper();
            mHelper = null;
        }
        super.onDestroy();
    }

    /**
     * Opens the helper on first use; later calls return the same instance until onDestroy.
     */
    public DatabaseHelper getHelper() {
        if (mHelper == null) {
            mHelper = OpenHelperManager.getHelper(this, DatabaseHelper.class);
        }
        return mHelper;
    }

    /**
     * Reloads the poll list of the event from the database.
     */
    public void initAdapter(Event event) {
        mEvent = event;
        // Cleared first, so a null event or a failed query leaves an empty list rather than stale
        // polls.
        mAdapter.clear();
        if (event != null) {
            try {
                // Selects the polls whose PollContract.EVENT_ID column equals the event's id.
                List<Poll> polls = getHelper().getDao(Poll.class).queryBuilder()
                        .where().eq(PollContract.EVENT_ID, event.getEventId())
                        .query();
                mAdapter.addAll(polls);
            } catch (SQLException e) {
                // The failure is only logged, and the screen then shows the empty view.
                L.e(e.toString());
            }
        }
        // Visibility is updated after the adapter is refilled, so the empty view reflects the new
        // count.
        mAdapter.notifyDataSetChanged();
        updateListVisibility();
    }

    /**
     * Lets every shown poll screen read its poll again.
     */
    public void updateFragment() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        // The fragment manager can return null here when no fragment has been added yet.
        if (fragments == null) {
            return;
        }
        for (Fragment fragment : fragments) {
            // Fragments that are removed or not attached are skipped, so onRefresh reaches only
            // attached screens.
            if (fragment != null && fragment.isAdded() && fragment instanceof OnRefreshFragment) {
                ((OnRefreshFragment) fragment).onRefresh();
            }
        }
    }

    /**
     * Closes the poll screen on top and shows the refreshed list; with no poll screen open the
     * activity closes.
     */
    public void backStack() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // popBackStack is asynchronous. The list reloads at once, but it becomes visible only when
        // onBackStackChanged fires after the pop.
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack();
            initAdapter(mEvent);
        } else {
            finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Poll poll = mAdapter.getItem(position);
        // A null poll is ignored.
        if (poll == null) {
            return;
        }
        long pollId = poll.getPollId();
        Fragment fragment;
        // Picture poll. A closed one with at least PODIUM_SIZE answers shows the podium (3 answers
        // give the podium, 2 give the plain results). An open one shows the picture grid, even if
        // already answered, and the grid receives the list position to report back through
        // imageClick.
        if (PollContract.ENUM_IMAGE.equals(poll.getTemplate())) {
            if (poll.getExpired()) {
                fragment = poll.getPollAnswers().size() >= PODIUM_SIZE
                        ? SurveyPictureResultFragment.getInstance(pollId)
                        : SurveyAnswerQuestionResultFragment.getInstance(pollId);
            } else {
                fragment = SurveyPictureListFragment.getInstance(pollId, position);
            }
        } else if (poll.getExpired() || poll.isLiked()) {
            fragment = SurveyAnswerQuestionResultFragment.getInstance(pollId);
        } else if (poll.isMultiple()) {
            fragment = MultiAnswerQuestionFragment.getInstance(pollId);
        } else {
            fragment = OneAnswerQuestionFragment.getInstance(pollId);
        }
        showFragment(fragment);
    }

    @Override
    public void imageClick(int pollPosition, int imagePosition) {
        // A stale position, for example after a reload that left fewer polls, is ignored.
        if (pollPosition < 0 || pollPosition >= mAdapter.getCount()) {
            return;
        }
        Poll poll = mAdapter.getItem(pollPosition);
        showFragment(SurveyPicturePagerFragment.getInstance(poll.getPollId(), imagePosition));
    }

    /**
     * The class name serves as both tag and back-stack name. commitAllowingStateLoss lets a tap
     * still open a screen after onSaveInstanceState, but that transaction is not kept if the
     * activity is then re-created.
     */
    private void showFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment, fragment.getClass().getName())
                .addToBackStack(fragment.getClass().getName())
                .commitAllowingStateLoss();
    }

    @Override
    public void onBackStackChanged() {
        updateListVisibility();
    }

    private void updateListVisibility() {
        // The list and a poll screen never show together. The empty view shows only when no poll
        // screen is open and there are zero polls.
        boolean isPollScreenShown = getSupportFragmentManager().getBackStackEntryCount() > 0;
        mPollListView.setVisibility(isPollScreenShown ? View.GONE : View.VISIBLE);
        mEmptyView.setVisibility(!isPollScreenShown && mAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up acts like back and pops the top poll screen; unlike backStack, it does not reload the
        // poll list.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
