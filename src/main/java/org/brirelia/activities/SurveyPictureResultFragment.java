/*
 * Shows the top three answers of one poll, ranked by likes, each with its picture, number, name
 * and like count. getInstance stores the poll id in the fragment arguments. onCreate reads that
 * id, takes the open event from the event proxy, queries the poll through the hosting
 * SurveyActivity's helper and sorts its answers with the most likes first. onCreateView then fills
 * three fixed layout slots from positions 0, 1 and 2 of that sorted list, so the list must already
 * hold at least three answers. Pictures load through Picasso, or a default drawable is used when
 * an answer has no image URL.
 */
package org.brirelia.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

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
import org.brirelia.activities.event.fragment.entity.Event;
import org.brirelia.event.EventProxy;
import org.brirelia.taxi.utility.Fonts;
import org.brirelia.utils.EventProxyUtil;

public class SurveyPictureResultFragment extends Fragment {
    /**
     * Bundle key that getInstance and onCreate share for the poll id.
     */
    private static final String POLL_ID_KEY = "POLL_ID_KEY";
    public static final String FRAGMENT_TAG = SurveyPictureResultFragment.class.getSimpleName();

    /**
     * Answers of the loaded poll, which getPoll sorts with the most likes first. It stays null if
     * the host is not a SurveyActivity or the query throws.
     */
    private List<PollAnswer> mPollAnswerList;
    private long mPollId;
    private Event mEvent;

    /**
     * Passes the poll id through the fragment arguments, so onCreate can read it again when the
     * system recreates the fragment.
     */
    public static SurveyPictureResultFragment getInstance(long pollId) {
        SurveyPictureResultFragment questionFragment = new SurveyPictureResultFragment();
        Bundle argument = new Bundle();
        argument.putLong(POLL_ID_KEY, pollId);
        questionFragment.setArguments(argument);
        return questionFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPollId = getArguments().getLong(POLL_ID_KEY);

        EventProxy eventProxy = EventProxyUtil.getEventProxy();
        mEvent = eventProxy.getOpenEvent();
        // Answers are loaded and sorted here, before onCreateView reads them.
        getPoll(mEvent);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_picture_result, container, false);
        // Slots are filled by rank, with index 0 holding the most likes. If there are fewer than
        // three answers, get throws IndexOutOfBoundsException.
        initWinner(view, mPollAnswerList.get(0));
        initSecond(view, mPollAnswerList.get(1));
        initThird(view, mPollAnswerList.get(2));
        return view;
    }

    /**
     * Fills the winner slot. initSecond and initThird do the same work using their own view ids.
     */
    private void initWinner(View view, PollAnswer pollAnswer) {
        ImageView pictureImageView = (ImageView) view.findViewById(R.id.pictureImageView);
        TextView pictureNumber = (TextView) view.findViewById(R.id.pictureNumber);
        TextView pictureName = (TextView) view.findViewById(R.id.pictureName);
        TextView pictureLike = (TextView) view.findViewById(R.id.pictureLike);
        Fonts.setFontRobotoBolt(pictureNumber, getActivity());
        Fonts.setFontRobotoThin(pictureName, getActivity());
        Fonts.setFontRobotoThin(pictureLike, getActivity());
        loadLogoImage(pictureImageView, pollAnswer.getImage());
        // The label shows the answer's id, not its rank: an id of 42 gives "№ 42".
        pictureNumber.setText(String.format("№ %s", pollAnswer.getId()));
        pictureName.setText(pollAnswer.getName());
        pictureLike.setText(String.valueOf(pollAnswer.getLikes()));
    }

    private void initSecond(View view, PollAnswer pollAnswer) {
        ImageView pictureImageView = (ImageView) view.findViewById(R.id.pictureSecondImageView);
        TextView pictureNumber = (TextView) view.findViewById(R.id.pictureSecondNumber);
        TextView pictureName = (TextView) view.findViewById(R.id.pictureSecondName);
        TextView pictureLike = (TextView) view.findViewById(R.id.pictureSecondLike);
        Fonts.setFontRobotoBolt(pictureNumber, getActivity());
        Fonts.setFontRobotoThin(pictureName, getActivity());
        Fonts.setFontRobotoThin(pictureLike, getActivity());
        loadLogoImage(pictureImageView, pollAnswer.getImage());
        pictureNumber.setText(String.format("№ %s", pollAnswer.getId()));
        pictureName.setText(pollAnswer.getName());
        pictureLike.setText(String.valueOf(pollAnswer.getLikes()));
    }

    private void initThird(View view, PollAnswer pollAnswer) {
        ImageView pictureImageView = (ImageView) view.findViewById(R.id.pictureThirdImageView);
        TextView pictureNumber = (TextView) view.findViewById(R.id.pictureThirdNumber);
        TextView pictureName = (TextView) view.findViewById(R.id.pictureThirdName);
        TextView pictureLike = (TextView) view.findViewById(R.id.pictureThirdLike);
        Fonts.setFontRobotoBolt(pictureNumber, getActivity());
        Fonts.setFontRobotoThin(pictureName, getActivity());
        Fonts.setFontRobotoThin(pictureLike, getActivity());
        loadLogoImage(pictureImageView, pollAnswer.getImage());
        pictureNumber.setText(String.format("№ %s", pollAnswer.getId()));
        pictureName.setText(pollAnswer.getName());
        pictureLike.setText(String.valueOf(pollAnswer.getLikes()));
    }

    private void getPoll(Event event) {
        // The query runs only under a SurveyActivity, because the database helper comes from that
        // host. Otherwise the list is left unchanged.
        if (getActivity() instanceof SurveyActivity) {
            try {
                // Takes the first poll that matches both the open event's id and the requested
                // poll id.
                Poll poll = ((SurveyActivity) getActivity()).getHelper().
                        getDao(Poll.class).queryBuilder().
                        where().
                        eq("event_id", event.getEventId()).
                        and().
                        eq("id", mPollId).
                        queryForFirst();
                mPollAnswerList = poll.getPollAnswers();
                Collections.sort(mPollAnswerList, getComparatorDesc());
            } catch (SQLException e) {
                // An SQL failure is only logged, and the list keeps its previous value.
                Log.e("getPoll", e.toString());
            }
        }
    }

    /**
     * Sorts by likes in descending order. It returns 1 when the first answer has fewer likes, so
     * larger counts come first. Equal counts give 0, and because Collections.sort is stable, those
     * answers keep their original order. Likes of 3, 10 and 7 come out as 10, 7, 3.
     */
    Comparator byLike = new Comparator<PollAnswer>() {
        @Override
        public int compare(PollAnswer poll1, PollAnswer poll2) {
            return poll1.getLikes() < poll2.getLikes() ? 1 : (poll1.getLikes() > poll2.getLikes() ? -1 : 0);
        }
    };

    public Comparator<PollAnswer> getComparatorDesc() {
        Comparator<PollAnswer> desc = new Comparator<PollAnswer>() {
            @Override
            public int compare(PollAnswer pollAnswer, PollAnswer PollAnswer2) {
                // With only one comparison in the chain, the result equals byLike's, so ties get
                // no extra ordering.
                return ComparisonChain.start()
                        .compare(pollAnswer, PollAnswer2, byLike)
                        .result();
            }
        };
        return desc;
    }

    private void loadLogoImage(ImageView imageView, String logoUrl) {
        // TextUtils.isEmpty is true for both null and "", and either one leads to the default
        // avatar.
        if (!TextUtils.isEmpty(logoUrl)) {
            // fit() scales to the ImageView's measured size, and centerCrop fills that size,
            // cropping whatever overflows.
            Picasso.with(getActivity())
                    .load(logoUrl)
                    .fit()
                    .centerCrop()
                    .into(imageView);

        } else {
            imageView.setImageResource(R.drawable.default_avatar_big);
        }
    }
}
