/*
 * Shows one picture answer of a poll with like and unlike buttons, and reports each vote to the
 * server. onCreate reads the poll id and answer index from the arguments and loads the poll for
 * the open event from the local database through the SurveyActivity helper. onCreateView then
 * picks the answer by index, so the poll must already be loaded. A click changes the like flags at
 * once and sends a PollAnswerRequest. On success the like count is adjusted and both rows are
 * saved before the host rebuilds its survey list; on error the old flags are restored.
 */
package org.brirelia.activities.event.fragment;

import android.content.Context;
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
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.JsonParseException;
import com.j256.ormlite.dao.Dao;
import com.squareup.picasso.Picasso;

import java.sql.SQLException;

import org.json.JSONObject;
import org.brirelia.R;
import org.brirelia.activities.event.SurveyActivity;
import org.brirelia.activities.event.api.PollAnswerRequest;
import org.brirelia.activities.event.entity.Poll;
import org.brirelia.activities.event.entity.PollAnswer;
import org.brirelia.activities.event.fragment.entity.Event;
import org.brirelia.activities.event.fragment.interfaces.OnRefreshFragment;
import org.brirelia.event.EventProxy;
import org.brirelia.taxi.utility.util.RequestQueueUtil;
import org.brirelia.utils.EventProxyUtil;
import org.brirelia.utils.L;

public class SurveyPictureFragment extends Fragment implements View.OnClickListener, OnRefreshFragment {

    /**
     * Argument key under which getInstance stores the poll id.
     */
    private final static String QUESTION_KEY = "QUESTION_KEY";
    /**
     * Argument key for the index of the shown answer in the poll's answer list.
     */
    private final static String POSITION_KEY = "POSITION_KEY";

    /**
     * Loaded in onCreate and replaced by onRefresh. It is null if the host is not a SurveyActivity
     * or no row matches the event and poll id, and it is left unchanged when the query throws.
     */
    private Poll mPoll;
    private long mPollId;
    private int mImagePosition;

    private ImageView mPictureLikeImageView;
    private Event mEvent;
    /**
     * The answer at mImagePosition, picked once in onCreateView. onRefresh does not replace it, so
     * likes and requests keep using this object.
     */
    private PollAnswer mPollAnswer;

    /**
     * Stores the poll id and answer index as arguments, which Android keeps when it recreates the
     * fragment.
     */
    public static SurveyPictureFragment getInstance(long pollId, int imagePosition) {
        SurveyPictureFragment questionFragment = new SurveyPictureFragment();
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
        mEvent = eventProxy.getOpenEvent();

        // Runs synchronously on the main thread during onCreate, so the poll is read before
        // onCreateView needs it.
        getPoll(mEvent);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_syrvey_picture, container, false);

        ImageView pictureGetAwayLikeImageView = (ImageView) view.findViewById(R.id.pictureGetAwayLikeImageView);
        pictureGetAwayLikeImageView.setOnClickListener(this);

        mPictureLikeImageView = (ImageView) view.findViewById(R.id.pictureLikeImageView);
        mPictureLikeImageView.setOnClickListener(this);

        ImageView pictureImageView = (ImageView) view.findViewById(R.id.pictureImageView);

        // The index must lie inside the poll's answer list; for example, index 2 needs at least
        // three answers.
        mPollAnswer = mPoll.getPollAnswers().get(mImagePosition);
        initLikeState(mPollAnswer);

        loadLogoImage(getActivity(),pictureImageView,mPollAnswer.getImage());

        TextView pictureName = (TextView) view.findViewById(R.id.pictureName);
        // Builds the caption from the numero sign, the answer id and its name. For example, id 7
        // and name "Sunset" give "№ 7 Sunset".
        pictureName.setText(String.format("\u2116 %s %s",String.valueOf(mPollAnswer.getId()),mPollAnswer.getName()));

        return view;
    }

    /**
     * A null or empty url shows the default big avatar. Otherwise Picasso scales the image to fill
     * the view and crops the overflow.
     */
    private void loadLogoImage(Context context,ImageView imageView, String url) {
        if (!TextUtils.isEmpty(url)) {
            Picasso.with(context)
                    .load(url)
                    .fit()
                    .centerCrop()
                    .into(imageView);
        }
        else {
            imageView.setImageResource(R.drawable.default_avatar_big);
        }
    }

    /**
     * Selects the first stored poll whose event_id is the event's id and whose id is mPollId. It
     * does nothing when the host is not a SurveyActivity.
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
                Log.e(getClass().getSimpleName(),"getPoll : " + e.toString());
            }
        }
    }

    /**
     * A liked answer gets the red like icon; any other answer gets the plain one.
     */
    private void initLikeState(PollAnswer pollAnswer){
        if(pollAnswer.getLiked()){
            mPictureLikeImageView.setImageResource(R.drawable.like_red);
        }else{
            mPictureLikeImageView.setImageResource(R.drawable.like);
        }
    }

    @Override
    public void onClick(View v) {
        // Only one like per poll: pressing like while the poll is marked liked just shows a toast.
        if(v.getId() == R.id.pictureLikeImageView && mPoll.isLiked()){
            Toast.makeText(getActivity(),R.string.you_already_voted,Toast.LENGTH_SHORT).show();
        }else if(v.getId() == R.id.pictureGetAwayLikeImageView && !mPollAnswer.getLiked()){
            // nothing to take back
        }else if(mPollAnswer != null){
            // Unlike on an answer that is not liked ends in the empty branch above. The objects
            // and their old flags are captured because onRefresh can replace mPoll before the
            // response arrives, and the rollback must hit the objects that were actually changed.
            final Poll clickedPoll = mPoll;
            final PollAnswer clickedAnswer = mPollAnswer;
            final boolean wasPollLiked = mPoll.isLiked();
            final boolean wasAnswerLiked = mPollAnswer.getLiked();
            // The flags change before the server answers, so the success callback reads the new
            // state. Only the two buttons have this listener.
            switch(v.getId()){
                case R.id.pictureLikeImageView:
                    mPoll.setLiked(true);
                    mPollAnswer.setLiked(true);
                    break;
                case R.id.pictureGetAwayLikeImageView:
                    mPoll.setLiked(false);
                    mPollAnswer.setLiked(false);
                    break;
            }

            if(mPollAnswer != null){
                // The same request, carrying the event, poll and answer ids, is sent for both like
                // and unlike. Which of the two happened is known only locally, through the flags.
                PollAnswerRequest pollsAnswersRequest = new PollAnswerRequest(
                        String.valueOf(mEvent.getEventId()),
                        String.valueOf(mPoll.getPollId()),
                        String.valueOf(mPollAnswer.getId()),
                        getSuccessPollAnswerListener(mPoll),
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // The request failed, so the local flags go back to their
                                // previous values.
                                clickedPoll.setLiked(wasPollLiked);
                                clickedAnswer.setLiked(wasAnswerLiked);
                                getErrorListener().onErrorResponse(error);
                            }
                        });

                // Volley runs the request off the main thread and delivers both listeners back on
                // it.
                RequestQueueUtil.getQueue(getActivity()).add(pollsAnswersRequest);
            } else{
                Toast.makeText(getActivity(),R.string.no_variant_taken,Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Posts to the UI thread and casts the host to SurveyActivity. The host first rebuilds its
     * adapter for the event, then refreshes its fragment.
     */
    private void updateSurveyList(){
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((SurveyActivity)getActivity()).initAdapter(mEvent);
                ((SurveyActivity)getActivity()).updateFragment();
            }
        });

    }

    /**
     * The poll is the one current when the request was made, while the answer is read from
     * mPollAnswer when the response arrives.
     */
    private Response.Listener<JSONObject> getSuccessPollAnswerListener(final Poll poll){
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The icon is redrawn only here, not at click time, so it changes only after the
                // server accepts the vote.
                initLikeState(mPollAnswer);
                // Calling run() directly executes the body on the calling thread before onResponse
                // returns; no separate thread is started.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // A detached fragment has no activity, so this check also stops the
                            // work after detach.
                            if (!(getActivity() instanceof SurveyActivity)) return;
                            Dao<Poll, Long> pollDao = ((SurveyActivity)getActivity()).getHelper().getDao(Poll.class);
                            Dao<PollAnswer, Long> pollAnswersDao = ((SurveyActivity)getActivity()).getHelper().getDao(PollAnswer.class);

                            // The count moves by the new flag and never drops below zero. For
                            // example, 3 likes with liked set give 4, and 0 likes with liked
                            // cleared stay 0.
                            int likes = mPollAnswer.getLikes();

                            if(mPollAnswer.getLiked()){
                                mPollAnswer.setLikes(++likes);
                            }else{
                                if(likes != 0){
                                    mPollAnswer.setLikes(--likes);
                                }
                            }

                            mPollAnswer.setLikes(likes);

                            poll.setMultiple(true);
                            // Both rows are written before updateSurveyList rebuilds the list, so
                            // the list reads the new flag and count.
                            pollDao.createOrUpdate(poll);
                            pollAnswersDao.createOrUpdate(mPollAnswer);
                            updateSurveyList();
                        } catch (SQLException e) {
                            Log.e(getClass().getSimpleName(),"getPoll : " + e.toString());
                        }catch (JsonParseException e){
                            Log.e(getClass().getSimpleName(),"getSuccessPollListener" + e.toString());
                        }
                    }
                }).run();
            }
        };
    }

    /**
     * Shared network error handler; the click's error callback calls it after rolling back the
     * flags.
     */
    protected Response.ErrorListener getErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Skipped once the fragment is no longer added, because the toast needs its
                // activity.
                if (isAdded()) {
                    if ((error != null) && (error.getMessage() != null)) {
                        L.d(error.getMessage());
                        // The resolver message "No address associated with hostname" is treated as
                        // a lost internet connection; other messages are only logged.
                        if (!TextUtils.isEmpty(error.getMessage()) && error.getMessage().contains("No address associated with hostname")) {
                            Toast.makeText(getActivity(), R.string.no_internet_connection, Toast.LENGTH_SHORT).show();
                        }
                        error.getStackTrace();
                        error.printStackTrace();
                    }
                }
            }
        };
    }

    /**
     * Reloads only the open event and the poll; mPollAnswer and the views keep the objects from
     * onCreateView.
     */
    @Override
    public void onRefresh() {
        EventProxy eventProxy = EventProxyUtil.getEventProxy();
        mEvent = eventProxy.getOpenEvent();
        getPoll(mEvent);
    }
}
