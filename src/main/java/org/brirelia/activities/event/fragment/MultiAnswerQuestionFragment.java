/*
 * Shows one poll of the currently open event as a question with up to nine radio buttons, then
 * sends the chosen answers to a server. onCreate reads the poll id from the arguments and loads
 * the poll from the database of the host SurveyActivity. onCreateView gathers the buttons into an
 * array whose index matches the poll's answer list, and onViewCreated reveals one button per
 * answer. The answer button collects every checked answer and queues one Volley request each. Each
 * success marks the poll as multiple and saves it.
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
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.JsonParseException;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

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

public class MultiAnswerQuestionFragment extends Fragment implements View.OnClickListener {

    private static final String QUESTION_KEY = "QUESTION_KEY";

    private TextView mQuestionTextView;
    public RadioButton mRadioButton, mRadioButton1, mRadioButton2, mRadioButton3, mRadioButton4, mRadioButton5, mRadioButton6, mRadioButton7, mRadioButton8;
    /**
     * Index i pairs with getPollAnswers().get(i). Both onViewCreated and onClick rely on this
     * pairing.
     */
    public RadioButton mRadioButtons[];

    private long mPollId;
    private Poll mPoll;
    /**
     * Holds the picked answers. It is reused and cleared at the start of each click.
     */
    public List<PollAnswer> mAnswers;


    /**
     * The poll id travels in the arguments under QUESTION_KEY.
     */
    public static MultiAnswerQuestionFragment getInstance(long pollId) {
        MultiAnswerQuestionFragment questionFragment = new MultiAnswerQuestionFragment();
        Bundle argument = new Bundle();
        argument.putLong(QUESTION_KEY, pollId);
        questionFragment.setArguments(argument);
        return questionFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects the arguments set by getInstance, which put the poll id under QUESTION_KEY.
        mPollId = getArguments().getLong(QUESTION_KEY);
        EventProxy eventProxy = EventProxyUtil.getEventProxy();
        Event event = eventProxy.getOpenEvent();
        getPoll(event);
    }

    private void getPoll(Event event) {
        // The poll is loaded only when the host is a SurveyActivity, because the database helper
        // comes from it.
        if (getActivity() instanceof SurveyActivity) {
            try {
                // Takes the first row whose event_id matches the open event and whose id matches
                // mPollId.
                mPoll = ((SurveyActivity) getActivity()).getHelper().getDao(Poll.class).queryBuilder()
                        .where()
                        .eq("event_id", event.getEventId())
                        .and()
                        .eq("id", mPollId)
                        .queryForFirst();
                // Sized to the answer count, which is the most a click can pick.
                mAnswers = new ArrayList<>(mPoll.getPollAnswers().size());
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_multi_answer_question, container, false);

        mQuestionTextView = (TextView) view.findViewById(R.id.questionTextView);

        mRadioButton = (RadioButton) view.findViewById(R.id.radioButton);
        mRadioButton1 = (RadioButton) view.findViewById(R.id.radioButton_1);
        mRadioButton2 = (RadioButton) view.findViewById(R.id.radioButton_2);
        mRadioButton3 = (RadioButton) view.findViewById(R.id.radioButton_3);
        mRadioButton4 = (RadioButton) view.findViewById(R.id.radioButton_4);
        mRadioButton5 = (RadioButton) view.findViewById(R.id.radioButton_5);
        mRadioButton6 = (RadioButton) view.findViewById(R.id.radioButton_6);
        mRadioButton7 = (RadioButton) view.findViewById(R.id.radioButton_7);
        mRadioButton8 = (RadioButton) view.findViewById(R.id.radioButton_8);
        // The order here fixes the index pairing. A button missing from the layout is null, and
        // onClick skips it.
        mRadioButtons = new RadioButton[]{ mRadioButton, mRadioButton1, mRadioButton2, mRadioButton3, mRadioButton4, mRadioButton5, mRadioButton6, mRadioButton7,mRadioButton8};

        Button answerButton = (Button) view.findViewById(R.id.answerButton);
        answerButton.setOnClickListener(this);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The poll name is shown upper-cased. The literal "ERROR" is shown when the name is null.
        mQuestionTextView.setText(mPoll.getName() != null ? mPoll.getName().toUpperCase() : "ERROR");

        int count = mPoll.getPollAnswers().size();
        // Reveals the first count buttons, labelled in answer order. For example, three answers
        // show radioButton, radioButton_1 and radioButton_2.
        for (int i = 0; count > i; i++){
            RadioButton radioButton = mRadioButtons[i];
            radioButton.setVisibility(View.VISIBLE);
            radioButton.setText(mPoll.getPollAnswers().get(i).getName());

        }
    }

    @Override
    public void onClick(View v) {
        mAnswers.clear();

        int count = mRadioButtons.length;
        for (int i = 0; count > i; i++){
            RadioButton currentButton = mRadioButtons[i];
            // A checked button i adds answer i. For example, with buttons 0 and 2 checked, answers
            // 0 and 2 are added and two requests are sent.
            if (currentButton != null && currentButton.isChecked()){
                mAnswers.add(mPoll.getPollAnswers().get(i));
            }
        }

        // With nothing picked, only the toast is shown, and the loop below sends nothing.
        if (mAnswers.isEmpty()){
            Toast.makeText(getActivity(), R.string.no_variant_taken, Toast.LENGTH_SHORT).show();
        }
        for (PollAnswer answer : mAnswers) {
            // Each request carries the event id, the poll id and the answer id as strings, and all
            // of them share the same listeners.
            RequestQueueUtil.getQueue(getActivity()).add(new PollAnswerRequest(mPoll.getEventId(),
                    String.valueOf(mPoll.getPollId()), String.valueOf(answer.getId()),
                    getSuccessPollAnswerListener(mPoll), getErrorListener()));
        }
    }

    private Response.Listener<JSONObject> getSuccessPollAnswerListener(final Poll poll) {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The fragment may be detached by the time a response arrives. In that
                            // case getActivity() is not a SurveyActivity and nothing is saved.
                            if (!(getActivity() instanceof SurveyActivity)) return;
                            Dao<Poll, Long> pollDao = ((SurveyActivity) getActivity()).getHelper().getDao(Poll.class);
                            // Sets the multiple flag on the poll object, then createOrUpdate
                            // inserts or overwrites its row.
                            poll.setMultiple(true);
                            pollDao.createOrUpdate(poll);
                        } catch (SQLException | JsonParseException e) {
                            Log.e(MultiAnswerQuestionFragment.class.getSimpleName(), "getSuccessPollListener : " + e.toString());
                        }
                    }
                }).run();
            }
        };
    }


    protected Response.ErrorListener getErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors that arrive after the fragment is detached are ignored.
                if (!isAdded()) return;
                if (error != null && error.getMessage() != null) {
                    L.d(error.getMessage());
                    // A toast appears only for a message containing the hostname-lookup text.
                    // Other errors are logged and nothing more.
                    if (!TextUtils.isEmpty(error.getMessage()) && error.getMessage().contains("No address associated with hostname")) {
                        Toast.makeText(getActivity(), R.string.no_internet_connection, Toast.LENGTH_SHORT).show();
                    }
                    error.getStackTrace();
                    error.printStackTrace();
                }
            }
        };
    }
}
