/*
 * Pages through the pictures of one poll, starting at the tapped picture. onCreate loads the poll
 * for the open event from the local database, and onCreateView gives it to
 * PollsAnswersFragmentAdapter inside a ViewPager. onRefresh reloads the poll and hands it to that
 * adapter.
 */
package org.brirelia.activities.event.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.sql.SQLException;

import org.brirelia.R;
import org.brirelia.activities.event.SurveyActivity;
import org.brirelia.activities.event.entity.Poll;
import org.brirelia.activities.event.fragment.entity.Event;
import org.brirelia.activities.event.fragment.interfaces.OnRefreshFragment;
import org.brirelia.activities.event.search.map.adapter.PollsAnswersFragmentAdapter;
import org.brirelia.event.EventProxy;
import org.brirelia.utils.EventProxyUtil;

public class SurveyPicturePagerFragment extends Fragment implements OnRefreshFragment{

    private final static String QUESTION_KEY = "QUESTION_KEY";
    private final static String POSITION_KEY = "POSITION_KEY";

    private Poll mPoll;
    private long mPollId;
    /**
     * Index of the picture the pager opens on.
     */
    private int mImagePosition;
    /**
     * Null until onCreateView runs; onRefresh uses it to tell whether a view exists.
     */
    private PollsAnswersFragmentAdapter mAdapter;

    public static SurveyPicturePagerFragment getInstance(long pollId, int imagePosition) {
        SurveyPicturePagerFragment questionFragment = new SurveyPicturePagerFragment();
        Bundle argument = new Bundle();
        argument.putLong(QUESTION_KEY,pollId);
        argument.putInt(POSITION_KEY,imagePosition);
        questionFragment.setArguments(argument);
        return questionFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mPollId = getArguments().getLong(QUESTION_KEY);
        mImagePosition = getArguments().getInt(POSITION_KEY);

        EventProxy eventProxy = EventProxyUtil.getEventProxy();
        Event event = eventProxy.getOpenEvent();

        getPoll(event);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_survey_picture_pager, container, false);

        ViewPager viewPager = (ViewPager) view.findViewById(R.id.viewPager);
        // The pages are managed by the activity's fragment manager rather than this fragment's
        // child manager.
        mAdapter = new PollsAnswersFragmentAdapter(getActivity().getSupportFragmentManager(), mPoll);
        viewPager.setAdapter(mAdapter);
        // Opens on the chosen picture; for example, index 3 shows the fourth answer.
        viewPager.setCurrentItem(mImagePosition);

        return view;
    }

    /**
     * Selects the first stored poll for the event and mPollId. On SQLException mPoll keeps its old
     * value, while a missing row sets it to null.
     */
    private void getPoll(Event event){
        if(getActivity() instanceof SurveyActivity) {
            try {
                mPoll = ((SurveyActivity) getActivity()).getHelper().getDao(Poll.class).queryBuilder().
                        where().
                        eq("event_id", event.getEventId()).and().
                        eq("id", mPollId).
                        queryForFirst();
            } catch (SQLException e) {
                Log.e("getPoll",e.toString());
            }
        }
    }

    @Override
    public void onRefresh() {
        // Before the view exists there is nothing to update, and onCreateView uses the poll loaded
        // in onCreate.
        if(mAdapter != null) {
            EventProxy eventProxy = EventProxyUtil.getEventProxy();
            Event event = eventProxy.getOpenEvent();
            getPoll(event);
            mAdapter.setQuestions(mPoll);
        }
    }
}
