/*
 * Shows the pictures of one poll in a two-column grid and forwards taps to the host activity.
 * onAttach takes the host as the OnImageClick listener, and onCreate loads the poll for the open
 * event from the local database. onCreateView hands the poll, the listener and the poll position
 * to SurveyPictureGridRecycleAdapter. onRefresh reloads the poll and pushes it into that adapter
 * once it exists.
 */
package org.brirelia.activities.event.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.sql.SQLException;

import org.brirelia.R;
import org.brirelia.activities.event.SurveyActivity;
import org.brirelia.activities.event.entity.Poll;
import org.brirelia.activities.event.fragment.adapter.SurveyPictureGridRecycleAdapter;
import org.brirelia.activities.event.fragment.entity.Event;
import org.brirelia.activities.event.fragment.interfaces.OnRefreshFragment;
import org.brirelia.event.EventProxy;
import org.brirelia.utils.EventProxyUtil;

public class SurveyPictureListFragment extends Fragment implements OnRefreshFragment{

    public static final String FRAGMENT_TAG = SurveyPictureListFragment.class.getSimpleName();

    private final static String QUESTION_KEY = "QUESTION_KEY";
    private final static String POSITION_KEY = "POSITION_KEY";

    /**
     * Public field set by onCreate and onRefresh to the currently open event.
     */
    public Event mEvent;
    private Poll mPoll;

    private long mPollId;
    /**
     * Position of this poll, passed to the adapter as its poll position.
     */
    private int mPosition;
    private OnImageClick mOnImageClick;

    /**
     * Callback for a tapped picture, carrying the poll position and the picture's index.
     */
    public interface OnImageClick{
        void imageClick(int pollPosition, int imagePosition);
    }

    private SurveyPictureGridRecycleAdapter mPictureGridRecycleAdapter;

    public static SurveyPictureListFragment getInstance(long pollId, int position) {
        SurveyPictureListFragment questionFragment = new SurveyPictureListFragment();
        Bundle argument = new Bundle();
        argument.putLong(QUESTION_KEY,pollId);
        argument.putInt(POSITION_KEY,position);
        questionFragment.setArguments(argument);
        return questionFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // A host that does not implement the callback leaves the listener null. onAttach runs
        // before onCreateView, so the adapter receives whatever is set here.
        if(context instanceof OnImageClick){
            mOnImageClick = (OnImageClick) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment holds no reference to a detached activity.
        mOnImageClick = null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mPollId = getArguments().getLong(QUESTION_KEY);
        mPosition = getArguments().getInt(POSITION_KEY);

        EventProxy eventProxy = EventProxyUtil.getEventProxy();
        mEvent = eventProxy.getOpenEvent();

        // Loaded synchronously here because onCreateView hands mPoll to the adapter.
        getPoll(mEvent);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_survey_picture_list, container, false);

        RecyclerView galleryGridRecycleView = (RecyclerView) view.findViewById(R.id.pictureSurveyList);
        // Two columns per row.
        galleryGridRecycleView.setLayoutManager(new GridLayoutManager(getActivity(),2));

        mPictureGridRecycleAdapter = new SurveyPictureGridRecycleAdapter(getActivity(),mPoll);
        mPictureGridRecycleAdapter.setImageClick(mOnImageClick);
        mPictureGridRecycleAdapter.setPollPosition(mPosition);
        galleryGridRecycleView.setAdapter(mPictureGridRecycleAdapter);

        return view;
    }

    /**
     * Selects the first stored poll with the open event's id and mPollId. On SQLException mPoll
     * keeps its previous value, while a missing row sets it to null.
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
        EventProxy eventProxy = EventProxyUtil.getEventProxy();
        mEvent = eventProxy.getOpenEvent();
        getPoll(mEvent);
        // The adapter is only created in onCreateView; until then the new poll is picked up there.
        if (mPictureGridRecycleAdapter != null) {
            mPictureGridRecycleAdapter.updatePoll(mPoll);
        }
    }
}
