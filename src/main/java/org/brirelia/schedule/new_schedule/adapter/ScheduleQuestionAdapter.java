/*
 * Shows a list of questions in a RecyclerView, each with the asker's avatar, name, optional
 * company and message. The list is either replaced as a whole or grown one question at a time, and
 * each change redraws the whole list. Avatars load through Picasso with one rounded-corner
 * transformation shared by every row, and a placeholder stands in when the URL is empty or loading
 * fails.
 */
package org.brirelia.schedule.new_schedule.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.brirelia.R;
import org.brirelia.schedule.api.Question;
import org.brirelia.taxi.utility.Fonts;
import org.brirelia.utils.RoundedTransformation;

public class ScheduleQuestionAdapter extends RecyclerView.Adapter<ScheduleQuestionAdapter.ScheduleQuestionHolder> {

    private List<Question> mQuestionList;
    private Context mContext;
    private RoundedTransformation imageTransformation;

    /**
     * The rounded transformation is built once here from the corner radius dimension and reused
     * for every avatar load.
     */
    public ScheduleQuestionAdapter(Context context) {
        mContext = context;
        imageTransformation = new RoundedTransformation((int) mContext.getResources()
                .getDimension(R.dimen.corner_radius), 0);
    }

    /**
     * The given list itself is stored, so a later addQuestion appends into the caller's list.
     */
    public void addQuestionList(List<Question> questions) {
        mQuestionList = questions;
        notifyDataSetChanged();
    }

    /**
     * Creates the list on the first add, so questions can be appended before any list was set.
     */
    public void addQuestion(Question question) {
        if (mQuestionList == null) {
            mQuestionList = new ArrayList<>();
        }
        mQuestionList.add(question);
        notifyDataSetChanged();
    }

    @Override
    public ScheduleQuestionAdapter.ScheduleQuestionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.question_layout, parent, false);
        return new ScheduleQuestionHolder(view);
    }

    @Override
    public void onBindViewHolder(ScheduleQuestionHolder holder, int position) {
        // Each question is expected to carry a profile with a non-null name, since the name is
        // trimmed without a check.
        Question question = mQuestionList.get(position);
        String avatarUrl = question.getProfile().getAvatarUrl();
        // With an empty avatar URL nothing is loaded, so the placeholder is shown instead.
        if (!TextUtils.isEmpty(avatarUrl)) {
            loadImage(holder, avatarUrl);
        } else {
            // Cancelling any pending load keeps an earlier avatar request for this recycled view
            // from replacing the placeholder later.
            Picasso.with(mContext).cancelRequest(holder.image);
            holder.image.setImageResource(R.drawable.ic_user_placeholder);
        }
        Fonts.setFontRobotoThin(holder.name, mContext);
        // Visibility is set on every bind, so a recycled row hides or shows the company according
        // to the current question.
        holder.company.setVisibility(TextUtils.isEmpty(question.getProfile().getCompany()) ?
                View.GONE : View.VISIBLE);
        Fonts.setFontRobotoLight(holder.company, mContext);
        Fonts.setFontRobotoLight(holder.questionText, mContext);
        holder.name.setText(question.getProfile().getName().trim());
        holder.company.setText(question.getProfile().getCompany());
        holder.questionText.setText(question.getMessage());
    }

    private void loadImage(ScheduleQuestionHolder holder, String avatarUrl) {
        // The placeholder is shown while the image loads and again if loading fails.
        Picasso.with(mContext)
                .load(avatarUrl)
                .transform(imageTransformation)
                .placeholder(R.drawable.ic_user_placeholder)
                .error(R.drawable.ic_user_placeholder)
                .into(holder.image);
    }

    @Override
    public int getItemCount() {
        return mQuestionList != null ? mQuestionList.size() : 0;
    }

    class ScheduleQuestionHolder extends RecyclerView.ViewHolder {

        ImageView image;
        TextView name;
        TextView company;
        TextView questionText;

        ScheduleQuestionHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.icon);
            name = (TextView) itemView.findViewById(R.id.name);
            company = (TextView) itemView.findViewById(R.id.company);
            questionText = (TextView) itemView.findViewById(R.id.question);
        }
    }
}
