/*
 * RecyclerView adapter that shows speaker rows. Each row has an avatar, name, company, position, a
 * title line and a nested list of themes. setSpeakerList swaps the backing list and refreshes
 * every row. onBindViewHolder fills the holder's views, resetting each one because rows are
 * recycled. Row clicks go through a per-bind OnClick to the listener set by
 * setOnItemClickListener.
 */
package org.brirelia.activities.event.search.map.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.util.List;

import org.brirelia.R;
import org.brirelia.activities.event.api.CheckInPeopleResponse;
import org.brirelia.schedule.api.ScheduleEvents;
import org.brirelia.taxi.utility.Fonts;

/**
 * Adapter for speaker list
 */
public class EventSpeakersAdapter extends RecyclerView.Adapter<EventSpeakersAdapter.SpeakersViewHolder> {

    /**
     * Null until setSpeakerList is called, and getItemCount reports 0 while it is null.
     */
    private List<CheckInPeopleResponse> mSpeakerList;
    private Context mContext;
    /**
     * Width and height, in pixels, that Picasso resizes every avatar to before center-cropping.
     */
    private int mSpeakerListPlaceholderDimension;
    private OnItemClickListener mOnItemClickListener;

    public EventSpeakersAdapter(Context context) {
        mContext = context;
        mSpeakerListPlaceholderDimension = 90;
    }

    /**
     * Keeps a reference to the caller's list rather than a copy, so later changes to that list
     * show up on the next bind.
     */
    public synchronized void setSpeakerList(List<CheckInPeopleResponse> speakerList) {
        this.mSpeakerList = speakerList;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    @Override
    public SpeakersViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.speaker_item, parent, false);
        return new SpeakersViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SpeakersViewHolder holder, int position) {
        CheckInPeopleResponse speaker = mSpeakerList.get(position);

        holder.setOnClick(speaker);

        // A non-empty avatar is preferred; otherwise the avatar URL is used, and loadImage falls
        // back to the default drawable if that is empty too.
        holder.loadImage(holder, (speaker.getAvatar() != null && !TextUtils.isEmpty(speaker.getAvatar())) ?
                speaker.getAvatar() : speaker.getAvatarUrl());
        setDataToTextView(holder.mSpeakerNameTextView, speaker.getName());
        setDataToTextView(holder.mSpeakerCompanyTextView, speaker.getCompany());
        setDataToTextView(holder.mSpeakerPositionTextView, speaker.getPosition());
        setTitle(holder.mSpeakerThemeTextView, speaker);
        // The theme list is replaced when themes exist; a recycled row with no themes has its
        // previous adapter cleared.
        if (speaker.getScheduleThemeList() != null && speaker.getScheduleThemeList().size() > 0) {
            setTheme(holder, speaker);
        } else {
            holder.mThemeList.setAdapter(null);
        }
    }

    /**
     * Builds a new ThemeAdapter and LinearLayoutManager on every bind, so a recycled row never
     * shows another speaker's themes.
     */
    private void setTheme(SpeakersViewHolder holder, CheckInPeopleResponse speaker) {
        ThemeAdapter themeAdapter = new ThemeAdapter(mContext, speaker.getScheduleThemeList());
        holder.mThemeList.setAdapter(themeAdapter);
        holder.mThemeList.setHasFixedSize(true);
        holder.mThemeList.setLayoutManager(new LinearLayoutManager(mContext));
    }

    /**
     * When the speaker has no title, one is built from the themes as "thread: title; " per theme,
     * keeping the trailing separator. Two themes A/x and B/y give "A: x; B: y; ". The result is
     * written back with speaker.setTitle, so later binds take the else branch. With no title and
     * no themes, the view is hidden.
     */
    private void setTitle(TextView textView, CheckInPeopleResponse speaker) {
        if (TextUtils.isEmpty(speaker.getTitle())) {
            List<ScheduleEvents> scheduleThemes = speaker.getScheduleThemeList();

            if (scheduleThemes == null || scheduleThemes.size() == 0) {
                textView.setVisibility(View.GONE);
            } else {
                String separator = "; ";
                StringBuilder builder = new StringBuilder();

                for (ScheduleEvents theme : scheduleThemes) {
                    builder.append(theme.getThread());
                    builder.append(": ");
                    builder.append(theme.getTitle());
                    builder.append(separator);
                }

                String title = builder.toString();
                speaker.setTitle(title);
                textView.setVisibility(View.VISIBLE);
                textView.setText(title);
            }

        } else {
            textView.setVisibility(View.VISIBLE);
            textView.setText(speaker.getTitle());
        }
    }

    @Override
    public int getItemCount() {
        // Null-safe, so the RecyclerView can query the adapter before any list is set.
        return mSpeakerList != null ? mSpeakerList.size() : 0;
    }

    /**
     * Inner, not static, so it can read mContext, mSpeakerListPlaceholderDimension and
     * mOnItemClickListener from the adapter.
     */
    class SpeakersViewHolder extends RecyclerView.ViewHolder {
        LinearLayout mSpeakerItem;
        ImageView mSpeakerImageView;
        TextView mSpeakerNameTextView;
        TextView mSpeakerCompanyTextView;
        TextView mSpeakerPositionTextView;
        TextView mSpeakerThemeTextView;
        RecyclerView mThemeList;

        SpeakersViewHolder(View itemView) {
            super(itemView);
            mSpeakerItem = (LinearLayout) itemView.findViewById(R.id.speakerItem);
            mSpeakerImageView = (ImageView) itemView.findViewById(R.id.speakerImageView);
            mSpeakerNameTextView = (TextView) itemView.findViewById(R.id.speakerNameTextView);
            mSpeakerCompanyTextView = (TextView) itemView.findViewById(R.id.speakerCompanyTextView);
            mSpeakerPositionTextView = (TextView) itemView.findViewById(R.id.speakerPositionTextView);
            mSpeakerThemeTextView = (TextView) itemView.findViewById(R.id.speakerThemeTextView);
            mThemeList = (RecyclerView) itemView.findViewById(R.id.themeList);

            // Fonts are applied once per created holder, not per bind, because recycled views keep
            // their typeface.
            Fonts.setFontRobotoRegular(mSpeakerNameTextView, mContext);
            Fonts.setFontRobotoLight(mSpeakerCompanyTextView, mContext);
            Fonts.setFontRobotoLight(mSpeakerPositionTextView, mContext);
            Fonts.setFontRobotoThin(mSpeakerThemeTextView, mContext);
        }

        /**
         * An empty URL cancels any pending Picasso request on this ImageView before setting the
         * default avatar. Without that, a slow load for an earlier speaker could overwrite it.
         * NO_CACHE and NO_STORE make Picasso skip the memory cache on both read and write.
         */
        void loadImage(SpeakersViewHolder holder, String url) {
            if (!TextUtils.isEmpty(url)) {
                Picasso.with(holder.mSpeakerImageView.getContext())
                        .load(url)
                        .resize(mSpeakerListPlaceholderDimension, mSpeakerListPlaceholderDimension)
                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                        .centerCrop()
                        .into(holder.mSpeakerImageView);

            } else {
                Picasso.with(holder.mSpeakerImageView.getContext()).cancelRequest(holder.mSpeakerImageView);
                holder.mSpeakerImageView.setImageResource(R.drawable.default_avatar);
            }
        }

        /**
         * A new listener is attached on every bind so the click carries the speaker now shown, not
         * the one the row held before recycling.
         */
        public void setOnClick(CheckInPeopleResponse speaker) {
            mSpeakerItem.setOnClickListener(new OnClick(speaker));
        }

        private class OnClick implements View.OnClickListener {
            private CheckInPeopleResponse mSpeaker;

            public OnClick(CheckInPeopleResponse speaker) {
                this.mSpeaker = speaker;
            }

            @Override
            public void onClick(View v) {
                // The listener is read when the click happens, so one set after binding still
                // receives clicks.
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.itemClick(mSpeaker);
                }
            }
        }
    }

    /**
     * Empty data hides the view; non-empty data sets it back to VISIBLE, since a recycled row may be hidden.
     */
    private void setDataToTextView(TextView textView, String data) {
        if (!TextUtils.isEmpty(data)) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(data);
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    /**
     * Receives the speaker whose row was clicked.
     */
    public interface OnItemClickListener {
        void itemClick(CheckInPeopleResponse speaker);
    }
}
