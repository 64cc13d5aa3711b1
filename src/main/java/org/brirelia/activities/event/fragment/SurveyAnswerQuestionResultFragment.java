/*
 * Shows up to three answers of one poll of the open event, those with the most likes first, in a
 * vertical list. onCreate reads the poll id, creates the SurveyResultAdapter and fills it from the
 * Poll loaded through the host SurveyActivity's database helper. onCreateView only attaches that
 * already filled adapter to the RecyclerView. Answers are sorted by like count in descending order
 * before the first three are taken.
 */
package org.brirelia.activities.event.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.common.collect.ComparisonChain;
import com.squareup.picasso.Picasso;

import java.sql.SQLException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.brirelia.R;
import org.brirelia.activities.event.SurveyActivity;
import org.brirelia.activities.event.entity.Poll;
import org.brirelia.activities.event.entity.PollAnswer;
import org.brirelia.activities.event.fragment.adapter.SurveyResultAdapter;
import org.brirelia.activities.event.fragment.entity.Event;
import org.brirelia.event.EventProxy;
import org.brirelia.utils.EventProxyUtil;

public class SurveyAnswerQuestionResultFragment extends Fragment {

    public static final String FRAGMENT_TAG = SurveyPictureListFragment.class.getSimpleName();
    public Event mEvent;
    /**
     * Argument key shared by getInstance and onCreate for the poll id.
     */
    private static final String QUESTION_KEY = "QUESTION_KEY";
    private long mPollId;
    private SurveyResultAdapter mPictureGridRecycleAdapter;

    public static SurveyAnswerQuestionResultFragment getInstance(long pollId){
        SurveyAnswerQuestionResultFragment questionFragment = new SurveyAnswerQuestionResultFragment();
        Bundle argument = new Bundle();
        argument.putLong(QUESTION_KEY, pollId);
        questionFragment.setArguments(argument);
        return questionFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPollId = getArguments().getLong(QUESTION_KEY);

        EventProxy eventProxy = EventProxyUtil.getEventProxy();
        mEvent = eventProxy.getOpenEvent();
        // The adapter is created before getPoll, which adds the answers to it.
        mPictureGridRecycleAdapter = new SurveyResultAdapter(getActivity());

        getPoll(mEvent);

    }



    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_survey_picture_list, container, false);

        RecyclerView pictureRecycleView = (RecyclerView)view.findViewById(R.id.pictureSurveyList);
        pictureRecycleView.setLayoutManager(new LinearLayoutManager(getActivity()));
        pictureRecycleView.setAdapter(mPictureGridRecycleAdapter);


        return view;
    }

    /**
     * Loads the poll with the open event's id and mPollId, sorts its answers by likes and adds at
     * most three to the adapter. Nothing is added if the host is not a SurveyActivity, and a
     * SQLException is logged.
     */
    private void getPoll(Event event){
        if (getActivity() instanceof SurveyActivity){
            Poll poll = null;
            try {
                poll = ((SurveyActivity) getActivity()).getHelper().getDao(Poll.class).
                        queryBuilder().where()
                        .eq("event_id", event.getEventId())
                        .and()
                        .eq("id", mPollId)
                        .queryForFirst();
                List<PollAnswer> pollAnswerList = poll.getPollAnswers();
                int size = pollAnswerList.size();
                Collections.sort(pollAnswerList, getComparatorDesc());
                int index = 0;
                // Takes the first three after sorting; the index check keeps a shorter list in
                // bounds, e.g. two answers add indices 0 and 1 only.
                while(index < 3){
                    if (index < size) {
                        mPictureGridRecycleAdapter.addPollAnswer(pollAnswerList.get(index));
                    }
                    index++;
                }

            } catch (SQLException e) {
                Log.e("getPoll", e.toString());
            }
        }
    }

    /**
     * Descending order by like count, delegated to byLike through a ComparisonChain.
     */
    public Comparator<PollAnswer> getComparatorDesc() {
        return new Comparator<PollAnswer>() {
            @Override
            public int compare(PollAnswer pollAnswer, PollAnswer PollAnswer2) {
                return ComparisonChain.start()
                        .compare(pollAnswer, PollAnswer2, byLike).result();
            }
        };
    }

    Comparator byLike = new Comparator<PollAnswer>() {

        @Override
        public int compare(PollAnswer pollAnswer, PollAnswer pollAnswer2) {
            // Returns 1 when the first answer has fewer likes, so more likes sort earlier: with 5
            // and 9 likes the answer with 9 comes first. Equal counts keep their relative order
            // because Collections.sort is stable.
            return (pollAnswer.getLikes() < pollAnswer2.getLikes()) ? 1: (pollAnswer.getLikes() > pollAnswer2.getLikes()) ? -1 : 0 ;
        }
    };

    /**
     * Loads url into imageView through Picasso, scaled to fill and center-cropped, or shows the
     * default big avatar when url is null or empty.
     */
    private void loadLogoImage(ImageView imageView, String url) {
        if (!TextUtils.isEmpty(url)) {
            Picasso.with(getActivity())
                    .load(url)
                    .fit()
                    .centerCrop()
                    .into(imageView);
        } else {
            imageView.setImageResource(R.drawable.default_avatar_big);
        }
    }
}
