/*
 * Shows the answers of one Poll as RecyclerView rows and picks the row layout from the poll's
 * template. The "simple" template maps to a single row that holds up to nine radio buttons. Any
 * other template maps to one radio-button row per answer. onCreateViewHolder inflates the layout
 * that matches the view type, and onBindViewHolder checks the holder's class to choose the
 * populate method that fills it. The Poll given to the constructor is read again on every count,
 * type and bind call.
 */
package org.brirelia.activities.event.search.map.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RatingBar;

import java.util.List;

import org.brirelia.R;
import org.brirelia.activities.event.entity.Poll;
import org.brirelia.activities.event.entity.PollAnswer;

public class SurveyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context             mContext;
    private Poll                mPoll;

    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder; the only
     * requirement on their values is that they differ.
     */
    private static final int SIMPLE_QUESTION = 2;
    private static final int MULTI_QUESTION  = 1;
    private static final int RATING_QUESTION = 0;

    public SurveyAdapter(Context context, Poll poll) {
        mContext     = context;
        mPoll        = poll;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case RATING_QUESTION:
                View ratingLayout = LayoutInflater.from(mContext).inflate(R.layout.item_survey_rating_question, parent, false);
                viewHolder        = new RatingViewHolder(ratingLayout);
                break;
            case MULTI_QUESTION:
                View multiAnswerLayout = LayoutInflater.from(mContext).inflate(R.layout.item_survey_multi_answer_question, parent, false);
                viewHolder             = new MultiAnswersHolder(multiAnswerLayout);
                break;
            case SIMPLE_QUESTION:
                View oneAnswerLayout = LayoutInflater.from(mContext).inflate(R.layout.item_survey_one_answer_question, parent, false);
                viewHolder           = new OneAnswerHolder(oneAnswerLayout);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatch goes by the holder's concrete class rather than by the view type, so each
        // holder gets the data it needs: the one-answer row takes the whole answer list, and the
        // other rows take only the answer at this position.
        if (holder instanceof RatingViewHolder)
            populateRatingView(holder, mPoll.getPollAnswers().get(position));
        else if (holder instanceof MultiAnswersHolder) {
            populateMultiAnswersView(holder, mPoll.getPollAnswers().get(position));
        } else if (holder instanceof OneAnswerHolder) {
            populateOneAnswerView(holder, mPoll.getPollAnswers());
        }

    }

    /**
     * Button i shows the name of answer i while i is below both the answer count and the button
     * count. With 4 answers, buttons 0 to 3 are made visible and named and the loop leaves the
     * other five untouched. With 12 answers, only the first nine are shown.
     */
    private void populateOneAnswerView(RecyclerView.ViewHolder diffNumberHolder, List<PollAnswer> answers) {
        OneAnswerHolder oneAnswerHolder = (OneAnswerHolder) diffNumberHolder;
        RadioButton[] radioButtons      = oneAnswerHolder.mRadioButtons;
        int answersSize                 = answers.size();
        for (int i = 0; i < answersSize && i < radioButtons.length; i++) {
            RadioButton button = radioButtons[i];
            button.setVisibility(View.VISIBLE);
            button.setText(answers.get(i).getName());
        }
    }

    /**
     * Puts one answer's name on the row's single radio button.
     */
    private void populateMultiAnswersView(RecyclerView.ViewHolder holder, PollAnswer pollAnswer) {
        MultiAnswersHolder multiAnswersHolder = (MultiAnswersHolder) holder;
        multiAnswersHolder.mRadioButton.setText(pollAnswer.getName());
    }

    private void populateRatingView(RecyclerView.ViewHolder holder, PollAnswer pollAnswer) {
        RatingViewHolder ratingViewHolder = (RatingViewHolder) holder;
        ratingViewHolder.mRatingBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
    }


    @Override
    public int getItemCount() {
        // A null poll or a null answer list yields no rows. For the "simple" template the count is
        // capped at one: 5 answers give 1 row and 0 answers give 0. Any other template, including
        // a null one, gives one row per answer.
        if (mPoll == null || mPoll.getPollAnswers() == null)
            return 0;
        // The simple template shows all answers in one row.
        return "simple".equals(mPoll.getTemplate())
                ? Math.min(1, mPoll.getPollAnswers().size())
                : mPoll.getPollAnswers().size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the same type for every position, decided only by the template. Unlike
        // getItemCount, this calls equals on the template, so it needs getTemplate() to be
        // non-null.
        return mPoll.getTemplate().equals("simple") ? SIMPLE_QUESTION : MULTI_QUESTION;
    }

    /**
     * Holder for the one-answer row, with its nine radio buttons.
     */
    public class OneAnswerHolder extends RecyclerView.ViewHolder {

        public RadioButton mRadioButton;
        public RadioButton mRadioButton1;
        public RadioButton mRadioButton2;
        public RadioButton mRadioButton3;
        public RadioButton mRadioButton4;
        public RadioButton mRadioButton5;
        public RadioButton mRadioButton6;
        public RadioButton mRadioButton7;
        public RadioButton mRadioButton8;

        public RadioButton[] mRadioButtons;

        public OneAnswerHolder(View itemView) {
            super(itemView);
            mRadioButton = (RadioButton) itemView.findViewById(R.id.radioButton);
            mRadioButton1 = (RadioButton) itemView.findViewById(R.id.radioButton_1);
            mRadioButton2 = (RadioButton) itemView.findViewById(R.id.radioButton_2);
            mRadioButton3 = (RadioButton) itemView.findViewById(R.id.radioButton_3);
            mRadioButton4 = (RadioButton) itemView.findViewById(R.id.radioButton_4);
            mRadioButton5 = (RadioButton) itemView.findViewById(R.id.radioButton_5);
            mRadioButton6 = (RadioButton) itemView.findViewById(R.id.radioButton_6);
            mRadioButton7 = (RadioButton) itemView.findViewById(R.id.radioButton_7);
            mRadioButton8 = (RadioButton) itemView.findViewById(R.id.radioButton_8);
            // Collects the buttons in order so populateOneAnswerView can reach them by answer
            // index: index 0 is R.id.radioButton, then radioButton_1 through radioButton_8.
            mRadioButtons = new RadioButton[] {
                    mRadioButton,
                    mRadioButton1,
                    mRadioButton2,
                    mRadioButton3,
                    mRadioButton4,
                    mRadioButton5,
                    mRadioButton6,
                    mRadioButton7,
                    mRadioButton8
            };
            mRadioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
        }
    }
    /**
     * Holder for one answer row of a poll whose template is not "simple".
     */
    public class MultiAnswersHolder extends RecyclerView.ViewHolder {

        public RadioButton mRadioButton;

        public MultiAnswersHolder(View itemView) {
            super(itemView);
            mRadioButton = (RadioButton) itemView.findViewById(R.id.radioButton);
            mRadioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
        }
    }

    /**
     * Holder wrapping the layout's rating bar.
     */
    public class RatingViewHolder extends RecyclerView.ViewHolder {

        public RatingBar mRatingBar;

        public RatingViewHolder(View itemView) {
            super(itemView);
            mRatingBar = (RatingBar) itemView.findViewById(R.id.ratingBar);
            mRatingBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
        }
    }

}
