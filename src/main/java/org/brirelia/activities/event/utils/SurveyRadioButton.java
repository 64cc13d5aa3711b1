/*
 * A RadioButton for one poll answer that keeps references to a checkbox, an image view, and name
 * and description text views taken from the survey_radio_button layout. All constructors chain to
 * the three-argument one, so initView runs exactly once however the view is built. init then fills
 * those views from a PollAnswer, and setCheckState sets the checkbox.
 */
package org.brirelia.activities.event.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.brirelia.R;
import org.brirelia.activities.event.entity.PollAnswer;
import org.brirelia.utils.EWLoader;

public class SurveyRadioButton extends RadioButton {

    private CheckBox mCheckBox;
    private ImageView mImageView;
    private TextView mQuestionNameTextView;
    private TextView mQuestionDescriptionTextView;

    public SurveyRadioButton(Context context) {
        this(context, null);
    }

    public SurveyRadioButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SurveyRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Must run before init or setCheckState, since both use the views found here.
     */
    private void initView(Context context) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.survey_radio_button, null);
        mCheckBox = (CheckBox) view.findViewById(R.id.checkBox);
        mImageView = (ImageView) view.findViewById(R.id.imageView);
        mQuestionNameTextView = (TextView) view.findViewById(R.id.questionName);
        mQuestionDescriptionTextView = (TextView) view.findViewById(R.id.questionDescription);
    }

    /**
     * An answer with a non-empty image shows the image, the name and the description; one without
     * an image hides the image and description and sets only the name. The image is loaded into
     * the image view by EWLoader.
     */
    public void init(PollAnswer pollAnswer, Context context) {
        if (!TextUtils.isEmpty(pollAnswer.getImage())) {
            EWLoader.load(context, pollAnswer.getImage(), mImageView);
            mQuestionDescriptionTextView.setText(pollAnswer.getDescription());
            mQuestionNameTextView.setText(pollAnswer.getName());
        } else {
            mImageView.setVisibility(GONE);
            mQuestionDescriptionTextView.setVisibility(GONE);
            mQuestionNameTextView.setText(pollAnswer.getName());
        }

    }

    /**
     * Sets only the checkbox; the radio button's own checked state is not changed here.
     */
    public void setCheckState(boolean checkState) {
        mCheckBox.setChecked(checkState);
    }
}
