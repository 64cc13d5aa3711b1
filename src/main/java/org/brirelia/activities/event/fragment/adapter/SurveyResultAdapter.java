/*
 * RecyclerView adapter that lists poll answers as results in the order they are held. Each row
 * shows a place badge for the first three rows, an optional logo and description, and a vote count
 * taken from the answer's likes. Answers arrive one at a time through addPollAnswer, which creates
 * the list on first use, or as a whole list through setPollAnswer, which keeps the caller's list.
 * Neither method notifies the RecyclerView, so the caller must refresh it after changing the data.
 */
package org.brirelia.activities.event.fragment.adapter;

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
import org.brirelia.activities.event.entity.PollAnswer;
import org.brirelia.taxi.utility.Fonts;

public class SurveyResultAdapter extends RecyclerView.Adapter<SurveyResultAdapter.SurveyResultViewHolder> {

    private Context mContext;
    /**
     * Null until one of the setters runs; getItemCount reports 0 while it is null.
     */
    private List<PollAnswer> mPollAnswer;

    public SurveyResultAdapter(Context context) {
        mContext = context;
        }

    /**
     * An inner class so that its constructor can use the adapter's mContext to apply fonts once
     * per inflated view, rather than on every bind.
     */
    public class SurveyResultViewHolder extends RecyclerView.ViewHolder {
        public ImageView mPlaceImageView;
        public ImageView mLogoImageView;
        public TextView mName;
        public TextView mDescription;
        public TextView mVoices;
        public SurveyResultViewHolder(View itemView) {
            super(itemView);
            mPlaceImageView = (ImageView) itemView.findViewById(R.id.place);
            mLogoImageView = (ImageView) itemView.findViewById(R.id.logoImageView);
            mName = (TextView) itemView.findViewById(R.id.name);
            mDescription = (TextView) itemView.findViewById(R.id.description);
            mVoices = (TextView) itemView.findViewById(R.id.voices);
            Fonts.setFontRobotoBolt(mName,mContext);
            Fonts.setFontRobotoThin(mDescription,mContext);
            Fonts.setFontRobotoThin(mVoices,mContext);
        }
    }

    @Override
    public SurveyResultViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_survey_result, parent, false);
        return new SurveyResultViewHolder(v);
    }

    @Override
    public void onBindViewHolder(SurveyResultViewHolder holder, int position) {
        PollAnswer pollAnswer = mPollAnswer.get(position);
        // The badge depends only on the row position, and the adapter does no sorting, so the
        // order of the list decides which answers get the first three places.
        setPosition(holder,position);
        // A null image becomes an empty string, which hides the logo.
        loadLogoImage(mContext, holder.mLogoImageView, pollAnswer.getImage() != null ? pollAnswer.getImage() : "");
        holder.mName.setText(pollAnswer.getName());
       // Visibility is set on both paths, so a recycled view shows or hides the description to
       // match the current answer.
       if (TextUtils.isEmpty(pollAnswer.getDescription())){
            holder.mDescription.setVisibility(View.GONE);
        } else {
           holder.mDescription.setVisibility(View.VISIBLE);
           holder.mDescription.setText(pollAnswer.getDescription());
       }
        // Shows, for example, "Voices: 15" for an answer with 15 likes.
        holder.mVoices.setText(String.format("Voices: %s", pollAnswer.getLikes()));
    }

    /**
     * Only positions 0 to 2 set a badge; later rows have any badge from a recycled view cleared.
     */
    private void setPosition(SurveyResultViewHolder viewHolder,int position)
    {
        switch (position)
        {
            case 0:
                viewHolder.mPlaceImageView.setImageResource(R.drawable.win_1);
                break;
            case 1:
                viewHolder.mPlaceImageView.setImageResource(R.drawable.win_2);
                break;
            case 2:
                viewHolder.mPlaceImageView.setImageResource(R.drawable.win_3);
                break;
            default:
                viewHolder.mPlaceImageView.setImageDrawable(null);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return mPollAnswer != null ? mPollAnswer.size() : 0;
    }

    /**
     * With an empty URL the logo is hidden; it is made visible again when the view is reused for
     * an answer with an image.
     */
    private void loadLogoImage(Context context, ImageView imageView, String logoImage) {
        if (!TextUtils.isEmpty(logoImage)) {
            imageView.setVisibility(View.VISIBLE);
            Picasso.with(context)
                    .load(logoImage)
                    .fit()
                    .centerCrop()
                    .into(imageView);
        } else {
            imageView.setVisibility(View.GONE);
        }
    }
    /**
     * Appends without notifying. The list is created here on first use, because the constructor
     * leaves it null.
     */
    public void addPollAnswer(PollAnswer pollAnswer){
        if (mPollAnswer==null){
            mPollAnswer = new ArrayList<>();
        }
        mPollAnswer.add(pollAnswer);
    }

    /**
     * Keeps the caller's list itself, replacing any list built by addPollAnswer, and later
     * addPollAnswer calls append to this list.
     */
    public void setPollAnswer(List<PollAnswer> pollAnswer) {
        mPollAnswer = pollAnswer;
    }
}
