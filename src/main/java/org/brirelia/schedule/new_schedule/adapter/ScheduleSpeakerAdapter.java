/*
 * Binds a list of speakers to rows with an avatar, a name and a combined company and position
 * line. Avatars load through Picasso, resized to a square of 37 dp and centre-cropped, with a
 * default avatar when no URL is given. When icons are clickable, tapping a row passes its Speaker
 * to the OnItemClickListener. Empty text hides its view, so a row shows only the details a speaker
 * has.
 */
package org.brirelia.schedule.new_schedule.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

import org.brirelia.R;
import org.brirelia.activities.event.entity.Speaker;
import org.brirelia.taxi.utility.Fonts;

public class ScheduleSpeakerAdapter extends RecyclerView.Adapter<ScheduleSpeakerAdapter.SpeakersViewHolder> {
    private List<Speaker> mSpeakerList;
    private Context mContext;
    private int mSpeakerListPlaceholderDimension;
    private OnItemClickListener mOnItemClickListener;
    private boolean mIsIconClickable = true;

    /**
     * The 37 dp avatar size is turned into pixels for this display; at a density of 2.0 that is 74
     * px.
     */
    public ScheduleSpeakerAdapter(Context context) {
        mContext = context;
        mSpeakerListPlaceholderDimension = (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 37, context.getResources().getDisplayMetrics());
    }

    /**
     * Sets the list directly, without a change notification, since nothing is bound yet.
     */
    public ScheduleSpeakerAdapter(Context context, List<Speaker> speakerList){
        mContext = context;
        mSpeakerList = speakerList;
        mSpeakerListPlaceholderDimension = (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 37, context.getResources().getDisplayMetrics());
    }

    /**
     * Replacing the list redraws every row through notifyDataSetChanged.
     */
    public synchronized void setSpeakerList(List<Speaker> speakerList) {
        mSpeakerList = speakerList;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public void setIsIconClickable(boolean isIconClicable) {
        mIsIconClickable = isIconClicable;
    }

    @Override
    public SpeakersViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_speaker_schedule, viewGroup, false);
        return new SpeakersViewHolder(v);
    }

    @Override
    public void onBindViewHolder(SpeakersViewHolder holder, int position) {
        final Speaker speaker = mSpeakerList.get(position);
        // No row listener is set here when icons are not clickable.
        if (mIsIconClickable) {
            holder.setOnClick(speaker);
        }
        holder.loadImage(holder, speaker.getAvatar() != null &&
                !TextUtils.isEmpty(speaker.getAvatar()) ? speaker.getAvatar() : speaker.getAvatar());
        setDataToTextView(holder.mSpeakerNameTextView, speaker.getName());
        setDataToTextView(holder.mSpeakerCompanyTextView, checkSpeakerInfo(speaker.getCompany(),
                speaker.getPosition()));
    }

    /**
     * Joins both parts as "company, position" when both are present, for example "Acme, CTO". It
     * returns only the company when the position is empty, and the position when the company is
     * empty; if both are empty the result is empty and setDataToTextView hides the line.
     */
    private String checkSpeakerInfo(String company, String position) {
        String s = company;
        if (!TextUtils.isEmpty(company)) {
            if (!TextUtils.isEmpty(position)) {
                s = String.format("%s, %s", company, position);
            }
        } else {
            s = position;
        }
        return s;
    }

    @Override
    public int getItemCount() {
        return mSpeakerList != null ? mSpeakerList.size() : 0;
    }

    /**
     * Empty text hides the view; non-empty text is set and the view is shown again.
     */
    private void setDataToTextView(TextView textView, String text) {
        if (!TextUtils.isEmpty(text)) {
            textView.setText(text);
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    class SpeakersViewHolder extends RecyclerView.ViewHolder {
        ImageView mSpeakerImageView;
        TextView mSpeakerNameTextView;
        TextView mSpeakerCompanyTextView;
        TextView mSpeakerPositionTextView;
        LinearLayout mSpeakerItem;

        SpeakersViewHolder(View v) {
            super(v);
            mSpeakerItem = (LinearLayout) v.findViewById(R.id.speakerItem);
            mSpeakerImageView = ((ImageView) v.findViewById(R.id.speakerImageView));
            mSpeakerNameTextView = ((TextView) v.findViewById(R.id.speakerNameTextView));
            mSpeakerCompanyTextView = ((TextView) v.findViewById(R.id.speakerCompanyTextView));
            Fonts.setFontRobotoThin(mSpeakerNameTextView, mContext);
            Fonts.setFontRobotoLight(mSpeakerCompanyTextView, mContext);
        }

        /**
         * With an empty URL any pending load for this view is cancelled first, so an older request
         * cannot overwrite the default avatar.
         */
        void loadImage(SpeakersViewHolder holder, String speakerImageUrl) {
            if (!TextUtils.isEmpty(speakerImageUrl)) {
                Picasso.with(holder.mSpeakerImageView.getContext())
                        .load(speakerImageUrl)
                        .resize(mSpeakerListPlaceholderDimension, mSpeakerListPlaceholderDimension)
                        .centerCrop()
                        .into(holder.mSpeakerImageView);
            } else {
                Picasso.with(holder.mSpeakerImageView.getContext()).cancelRequest(holder.mSpeakerImageView);
                holder.mSpeakerImageView.setImageResource(R.drawable.default_avatar);
            }
        }

        public void setOnClick(Speaker speaker) {
            mSpeakerItem.setOnClickListener(new SpeakersViewHolder.OnClick(speaker));
        }

        /**
         * Holds the speaker bound to the row and reads mOnItemClickListener only at click time, so
         * a listener set after binding still receives the click.
         */
        private class OnClick implements View.OnClickListener {

            private Speaker mSpeaker;

            public OnClick(Speaker speaker) {
                mSpeaker = speaker;
            }

            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.itemClick(mSpeaker);
                }
            }
        }
    }

    public interface OnItemClickListener {
        void itemClick(Speaker speaker);
    }
}
