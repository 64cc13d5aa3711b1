/*
 * RecyclerView adapter that shows the answers of one Poll as picture cards, each with the answer's
 * id, name, like count and a red or white like icon. Images load through Picasso, and a default
 * avatar is used when an answer has no image. A tap on a picture reports the poll position set
 * through setPollPosition, together with the answer's position, to the optional OnImageClick
 * callback. updatePoll swaps the poll and redraws every item.
 */
package org.brirelia.activities.event.fragment.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import org.brirelia.R;
import org.brirelia.activities.event.entity.Poll;
import org.brirelia.activities.event.entity.PollAnswer;
import org.brirelia.activities.event.fragment.SurveyPictureListFragment;

public class SurveyPictureGridRecycleAdapter extends RecyclerView.Adapter<SurveyPictureGridRecycleAdapter.PictureGridItemViewHolder> {

    private Context mContext;
    /**
     * May be null; getItemCount then reports no items, so no bind reads it.
     */
    private Poll mPoll;
    private SurveyPictureListFragment.OnImageClick mOnImageClick;
    private Drawable mWhiteLikeDrawable;
    private Drawable mRedLikeDrawable;
    /**
     * Index of this poll as chosen by the caller, 0 until setPollPosition runs. It is read at
     * click time, so a later change also affects items already bound.
     */
    private int mPollPosition;

    public SurveyPictureGridRecycleAdapter(Context context, Poll poll) {
        mContext = context;
        mPoll = poll;
        mWhiteLikeDrawable=context.getResources().getDrawable(R.drawable.like_white);
        mRedLikeDrawable=context.getResources().getDrawable(R.drawable.like_red);

    }

    public class PictureGridItemViewHolder extends RecyclerView.ViewHolder {
        public ImageView mPictureImageView;
        public TextView mPictureNumber;
        public TextView mPictureName;
        public TextView mPictureLike;

        public PictureGridItemViewHolder(View itemView) {
            super(itemView);
            mPictureImageView = (ImageView) itemView.findViewById(R.id.pictureImageView);
            mPictureNumber = (TextView) itemView.findViewById(R.id.pictureNumber);
            mPictureName = (TextView) itemView.findViewById(R.id.pictureName);
            mPictureLike = (TextView) itemView.findViewById(R.id.pictureLike);
       }

        /**
         * Sets a new listener on every bind, so the callback receives the position of the answer
         * the view currently shows.
         */
        public void onClick(final int position) {
            mPictureImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnImageClick!=null) {
                        mOnImageClick.imageClick(mPollPosition, position);
                    }
                }
            });
        }
    }

    @Override
    public PictureGridItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_survey_picture, parent, false);
        return new PictureGridItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final PictureGridItemViewHolder holder, final int position) {
        PollAnswer pollAnswer = mPoll.getPollAnswers().get(position);
        // A null image becomes an empty string, which loadLogoImage treats as no image.
        loadLogoImage(mContext, holder.mPictureImageView, pollAnswer.getImage() != null ? pollAnswer.getImage() : "");
        // Shows, for example, "№ 12" for an answer whose id is 12.
        holder.mPictureNumber.setText(String.format("№ %s", String.valueOf(pollAnswer.getId())));
        holder.mPictureName.setText(String.valueOf(pollAnswer.getName()));
        holder.mPictureLike.setText(String.valueOf(pollAnswer.getLikes()));
        // Both branches set the icon, because a recycled view may still show the other one.
        if (pollAnswer.getLiked())
        {
            holder.mPictureLike.setCompoundDrawablesWithIntrinsicBounds(R.drawable.like_red, 0, 0, 0);
        }
        else {
            holder.mPictureLike.setCompoundDrawablesWithIntrinsicBounds(R.drawable.like_white, 0, 0, 0);
        }
        holder.onClick(position);
    }

    @Override
    public int getItemCount() {
        // A null poll counts as zero items.
        return mPoll != null ? mPoll.getPollAnswers().size() : 0;
    }

    public void setImageClick(SurveyPictureListFragment.OnImageClick onImageClick) {
        mOnImageClick = onImageClick;
    }

    /**
     * With a URL, Picasso fits and center-crops the image into the view. Without one, any pending
     * Picasso load into this view is cancelled first, so that a late result cannot replace the
     * default avatar.
     */
    private void loadLogoImage(Context context, ImageView imageView, String logoImage) {
        if (!TextUtils.isEmpty(logoImage)) {
         Picasso.with(context)
                  .load(logoImage)
                  .fit()
                  .centerCrop()
                  .into(imageView);
        } else {
            Picasso.with(context).cancelRequest(imageView);
            imageView.setImageResource(R.drawable.default_avatar_big);
        }
    }

    public void setPollPosition(int pollPosition) {
        mPollPosition = pollPosition;
    }

    /**
     * Replaces the poll and rebinds all items; passing null empties the grid.
     */
    public void updatePoll(Poll poll) {
        mPoll = poll;
        notifyDataSetChanged();
    }

}
