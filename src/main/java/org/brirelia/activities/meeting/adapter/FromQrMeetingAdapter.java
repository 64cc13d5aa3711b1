/*
 * Shows a list of QrUser records as tappable rows in a RecyclerView. The list comes from
 * setUserList and the click callback from setOnItemClick. For each position, onBindViewHolder
 * writes the user's creation time, avatar, name, company and event into a MeetingHolder. A tap on
 * the row hands that user to the OnItemClick callback. Empty company or event text hides its view.
 */
package org.brirelia.activities.meeting.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Date;
import java.util.List;

import org.brirelia.R;
import org.brirelia.activities.event.entity.QrUser;
import org.brirelia.taxi.utility.Fonts;
import org.brirelia.utils.DateFormatUtil;
import org.brirelia.utils.EWLoader;

public class FromQrMeetingAdapter extends RecyclerView.Adapter<FromQrMeetingAdapter.MeetingHolder> {

    private Context mContext;
    /**
     * The list is held by reference, not copied. A change made to it outside the adapter only
     * shows after setUserList is called again, which calls notifyDataSetChanged.
     */
    private List<QrUser> mUserList;
    /**
     * The callback may stay null. Clicks are then ignored.
     */
    private OnItemClick mOnItemClick;

    public FromQrMeetingAdapter(Context context) {
        mContext = context;
    }

    public void setUserList(List<QrUser> userList) {
        mUserList = userList;
        notifyDataSetChanged();
    }

    public void setOnItemClick(OnItemClick onItemClick) {
        mOnItemClick = onItemClick;
    }

    @Override
    public MeetingHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        view = LayoutInflater.from(mContext).inflate(R.layout.item_from_event_meeting, parent, false);
        return new MeetingHolder(view);
    }

    @Override
    public void onBindViewHolder(MeetingHolder holder, int position) {
        QrUser user = mUserList.get(position);
        // getCrDate is in seconds and Date expects milliseconds, so a value of 90 becomes 90000
        // ms. The same Date fills both the day label and the time label.
        Date date = new Date(user.getCrDate() * 1000L);
        holder.dateTv.setText(DateFormatUtil.getDdMmmDateFormat().format(date));
        holder.timeTv.setText(DateFormatUtil.getHhMmDateFormat().format(date));

        // The default avatar is set before any load. A recycled row then never shows the previous
        // user's picture while the new one loads or when this user has no URL.
        holder.userAvatarIv
                .setImageResource(R.drawable.default_avatar_big);
        if (!TextUtils.isEmpty(user.getAvatarUrl())) {
            EWLoader.loadBigAvatar(mContext, user.getAvatarUrl(), holder.userAvatarIv);
        }

        // trim removes the separating space when one name is empty. For example, first name "Ann"
        // and last name "" give "Ann".
        holder.nameTv.setText(String.format("%s %s", user.getFirstName(), user.getLastName()).trim());
        initTextView(holder.companyPositionTv, user.getCompany());
        initTextView(holder.meetingPlaceTv, user.getEvent());
        // A new listener is attached on every bind. The tap therefore reports the user now shown
        // in the row, not the one first bound to this holder.
        holder.onClick(user);

    }

    @Override
    public int getItemCount() {
        // A null list, meaning setUserList has not been called, counts as zero rows, so nothing is
        // bound.
        return mUserList != null ? mUserList.size() : 0;
    }

    /**
     * The class is inner, not static, because it reads the adapter's mContext and mOnItemClick.
     */
    public class MeetingHolder extends RecyclerView.ViewHolder {
        public TextView dateTv, timeTv, nameTv, companyPositionTv, meetingPlaceTv;
        public LinearLayout meetingItem;
        public ImageView userAvatarIv;


        public MeetingHolder(View itemView) {
            super(itemView);
            meetingItem = (LinearLayout) itemView.findViewById(R.id.meeting_item);
            dateTv = (TextView) itemView.findViewById(R.id.dateTv);
            timeTv = (TextView) itemView.findViewById(R.id.timeTv);
            nameTv = (TextView) itemView.findViewById(R.id.nameTv);
            companyPositionTv = (TextView) itemView.findViewById(R.id.companyPositionTv);
            meetingPlaceTv = (TextView) itemView.findViewById(R.id.meetingPlaceTv);
            userAvatarIv = (ImageView) itemView.findViewById(R.id.userAvatarIv);
            // Fonts are applied once per holder when it is created, not on every bind.
            Fonts.setFontRobotoRegular(nameTv, mContext);
            Fonts.setFontRobotoRegular(companyPositionTv, mContext);
            Fonts.setFontRobotoRegular(meetingPlaceTv, mContext);
            Fonts.setFontRobotoThin(timeTv, mContext);
            Fonts.setFontRobotoThin(dateTv, mContext);

        }

        public void onClick(final QrUser user) {

            meetingItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // mOnItemClick is read when the tap happens, so a callback set after binding
                    // still receives clicks.
                    if (mOnItemClick != null) {
                        mOnItemClick.itemClick(user);
                    }
                }
            });
        }
    }

    /**
     * Empty text hides the view and non-empty text shows it again, so a recycled row displays
     * later users who do have text.
     */
    private void initTextView(TextView view, String textMeeting) {
        if (!TextUtils.isEmpty(textMeeting)) {
            view.setText(textMeeting);
            view.setVisibility(View.VISIBLE);
        } else
            view.setVisibility(View.GONE);
    }

    public interface OnItemClick {

        void itemClick(QrUser user);
    }
}
