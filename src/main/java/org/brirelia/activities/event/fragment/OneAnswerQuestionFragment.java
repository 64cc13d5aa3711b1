/*
 * Shows one poll question of the currently open event as a group of radio buttons and submits the
 * chosen answer to the server. onCreate reads the poll id from the arguments and loads the
 * matching Poll through the host SurveyActivity's database helper. onViewCreated then writes the
 * question and reveals one button per answer. Checking a button stores the matching PollAnswer,
 * and the answer button sends it in a PollAnswerRequest on the shared Volley queue. A successful
 * reply saves the poll with updated flags and calls the activity's backStack, and an error that
 * carries a message also calls backStack.
 */
package org.brirelia.activities.event.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.JsonParseException;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

import org.json.JSONObject;
import org.brirelia.R;
import org.brirelia.activities.event.SurveyActivity;
import org.brirelia.activities.event.api.PollAnswerRequest;
import org.brirelia.activities.event.entity.Poll;
import org.brirelia.activities.event.entity.PollAnswer;
import org.brirelia.activities.event.fragment.entity.Event;
import org.brirelia.event.EventProxy;
import org.brirelia.taxi.utility.util.RequestQueueUtil;
import org.brirelia.utils.EventProxyUtil;
import org.brirelia.utils.L;

public class OneAnswerQuestionFragment extends Fragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    /**
     * Argument key under which getInstance stores the poll id and onCreate reads it back.
     */
    private static final String QUESTION_KEY = "QUESTION_KEY";

    public RadioButton mRadioButton;
    public RadioButton mRadioButton1;
    public RadioButton mRadioButton2;
    public RadioButton mRadioButton3;
    public RadioButton mRadioButton4;
    public RadioButton mRadioButton5;
    public RadioButton mRadioButton6;
    public RadioButton mRadioButton7;
    public RadioButton mRadioButton8;
    /**
     * Buttons in layout order, so the button at index i shows the poll answer at index i; filled
     * in onCreateView.
     */
    public RadioButton[] mRadioButtons;
    public Event mEvent;
    public PollAnswer mPollAnswer;
    /**
     * Loaded once in onCreate and read by the view, selection and submit callbacks; stays null if
     * the host is not a SurveyActivity or the query fails.
     */
    private Poll mPoll;
    private long mPollId;
    private TextView mQuestionTextView;
    /**
     * Index into the poll's answer list of the checked button, kept between selections by
     * onCheckedChanged.
     */
    private int mPosition;

    public static OneAnswerQuestionFragment getInstance(long pollId){
        OneAnswerQuestionFragment questionFragment = new OneAnswerQuestionFragment();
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

        // Loading here, before any view is built, lets onViewCreated use mPoll straight away.
        getPoll(mEvent);
    }

    /**
     * Fetches the Poll whose event_id is the open event's id and whose id is mPollId, through the
     * host SurveyActivity's helper. queryForFirst yields null when no row matches, and a
     * SQLException is only printed, leaving mPoll unchanged.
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
                mPoll = poll;
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_one_answer_question, container, false);

        mQuestionTextView = (TextView)view.findViewById(R.id.questionTextView);
        mRadioButton = (RadioButton)view.findViewById(R.id.radioButton);
        mRadioButton1 = (RadioButton)view.findViewById(R.id.radioButton_1);
        mRadioButton2 = (RadioButton)view.findViewById(R.id.radioButton_2);
        mRadioButton3 = (RadioButton)view.findViewById(R.id.radioButton_3);
        mRadioButton4 = (RadioButton)view.findViewById(R.id.radioButton_4);
        mRadioButton5 = (RadioButton)view.findViewById(R.id.radioButton_5);
        mRadioButton6 = (RadioButton)view.findViewById(R.id.radioButton_6);
        mRadioButton7 = (RadioButton)view.findViewById(R.id.radioButton_7);
        mRadioButton8 = (RadioButton)view.findViewById(R.id.radioButton_8);

        RadioGroup radioGroup = (RadioGroup)view.findViewById(R.id.radioGroup);
        // The listener is attached before onViewCreated checks any button, so restoring a liked
        // answer there already runs onCheckedChanged and sets mPollAnswer.
        radioGroup.setOnCheckedChangeListener(this);

        // Array order must match the positions in onCheckedChanged, where radioButton is 0 and
        // radioButton_8 is 8.
        mRadioButtons = new RadioButton[]{mRadioButton, mRadioButton1,
                mRadioButton2, mRadioButton3,
                mRadioButton4, mRadioButton5,
                mRadioButton6, mRadioButton7,
                mRadioButton8};
        Button answerButton = (Button)view.findViewById(R.id.answerButton);
        answerButton.setOnClickListener(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Uppercased question name, or the literal ERROR when the poll has no name.
        mQuestionTextView.setText(mPoll.getName() != null ? mPoll.getName().toUpperCase() : "ERROR");

        // Only the first size buttons are made visible and labelled; the rest keep the visibility
        // set in the layout. With three answers, buttons 0, 1 and 2 are shown.
        int size = mPoll.getPollAnswers().size();
        int index = 0;
        while (size > index){
            RadioButton radioButton = mRadioButtons[index];
            radioButton.setVisibility(View.VISIBLE);
            PollAnswer pollAnswer = mPoll.getPollAnswers().get(index);
            radioButton.setText(pollAnswer.getName());
            // Pre-selects answers flagged as liked. A RadioGroup keeps one button checked, so if
            // several are liked the last one in the list stays checked.
            radioButton.setChecked(pollAnswer.getLiked());
            index++;
        }
    }

    @Override
    public void onClick(View v) {
        // mPollAnswer stays null until a button has been checked, either by the user or by the
        // pre-selection in onViewCreated.
        if (mPollAnswer != null) {
            // Event id, poll id and answer id are sent as strings; the success listener is bound
            // to this poll so it can save it afterwards.
            PollAnswerRequest pollsAnswersRequest = new PollAnswerRequest(String.valueOf(mEvent.getEventId()),
                                                                          String.valueOf(mPoll.getPollId()),
                                                                          String.valueOf(mPollAnswer.getId()),
                                                                          getSuccessPollAnswerListener(mPoll),
                                                                          getErrorListener());

            RequestQueueUtil.getQueue(getActivity()).add(pollsAnswersRequest);
        }
        else {
            Toast.makeText(getActivity(), "No variant taken", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

        // Translates the checked view id into an answer index, e.g. radioButton_3 gives 3.
        switch (checkedId){
            case R.id.radioButton:
                mPosition = 0;
                break;
            case R.id.radioButton_1:
                mPosition = 1;
                break;
            case R.id.radioButton_2:
                mPosition = 2;
                break;
            case R.id.radioButton_3:
                mPosition = 3;
                break;
            case R.id.radioButton_4:
                mPosition = 4;
                break;
            case R.id.radioButton_5:
                mPosition = 5;
                break;
            case R.id.radioButton_6:
                mPosition = 6;
                break;
            case R.id.radioButton_7:
                mPosition = 7;
                break;
            case R.id.radioButton_8:
                mPosition = 8;
                break;
            // An unknown id, such as -1 when the group is cleared, leaves mPosition at its
            // previous value.
            default:
                break;
        }
        // Looked up in the poll loaded in onCreate, so the index must be below the number of
        // answers.
        mPollAnswer =  mPoll.getPollAnswers().get(mPosition);
    }


    /**
     * Builds the callback for a successful submit. It does nothing once the fragment is not hosted
     * by a SurveyActivity. Otherwise it sets the poll's multiple and liked flags, writes the poll
     * with createOrUpdate and calls the activity's backStack.
     */
    private Response.Listener<JSONObject> getSuccessPollAnswerListener(final Poll poll) {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(final JSONObject response) {
                if (!(getActivity() instanceof SurveyActivity)) {
                    return;
                }

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Dao<Poll, Long> pollDao = ((SurveyActivity) getActivity()).getHelper().getDao(Poll.class);
                            poll.setMultiple(true);
                            poll.setLiked(true);
                            pollDao.createOrUpdate(poll);
                            ((SurveyActivity) getActivity()).backStack();
                        } catch (SQLException | JsonParseException e) {
                            // A database or parse failure is logged and skips the backStack call.
                            Log.e(OneAnswerQuestionFragment.class.getSimpleName(), "getSuccessPollListener : " + e.toString());
                        }
                    }
                }).run();
            }
        };
    }

    /**
     * Builds the callback for a failed submit. It ignores errors while the fragment is not added
     * or when the error has no message. It shows a no-connection toast when the message reports a
     * hostname lookup failure, then calls the activity's backStack for any error with a message.
     */
    protected Response.ErrorListener getErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (isAdded() && error != null && error.getMessage() != null) {
                    L.d(error.getMessage());
                    if (!TextUtils.isEmpty(error.getMessage()) && error.getMessage().contains("No address associated with hostname")) {
                        Toast.makeText(getActivity(), R.string.no_internet_connection, Toast.LENGTH_SHORT).show();
                    }
                    ((SurveyActivity) getActivity()).backStack();
                }
            }
        };
    }

}
