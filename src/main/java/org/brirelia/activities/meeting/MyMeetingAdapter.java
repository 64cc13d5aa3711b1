/*
 * Binds a list of MeetingVO to row views reused through a ViewHolder, and reports button presses
 * to two optional callbacks. getView inflates a row only when no recycled view is given. bind then
 * sets every field, visibility and listener, because a recycled row still carries the state of the
 * meeting it showed before. Empty job, place and message fields are hidden. The status text and
 * the answer buttons follow from the meeting's status and from whether the user owns it.
 */
package org.brirelia.activities.meeting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;
import org.brirelia.R;
import org.brirelia.utils.EWLoader;

/**
 * Rows of meetings: the other user, the time (GMT wall-clock), the place, the message and the
 * state. A request sent to the user that waits for an answer shows accept and decline buttons;
 * every row has a button that opens the meeting's details. A tap elsewhere on the row is left to
 * the list's item click.
 */
public class MyMeetingAdapter extends BaseAdapter {

    /**
     * Gets the meeting whose details button was pressed; when the listener is null the press does
     * nothing.
     */
    public interface OnRowClickListener {
        void rowClick(MeetingVO meeting);
    }

    /**
     * confirm and cancel get the meeting of the row whose accept or decline button was pressed;
     * the adapter itself never changes the meeting or the list.
     */
    public interface OnResponseButtonClickListener {
        void confirm(MeetingVO meeting);

        void cancel(MeetingVO meeting);
    }

    private final Context mContext;
    private final List<MeetingVO> mMeetings;
    private final OnRowClickListener mOnRowClickListener;
    private final OnResponseButtonClickListener mOnResponseButtonClickListener;
    /**
     * No time zone is set, so it formats in the device default; the Date it gets has already
     * passed through MeetingActivityNew.toGmtFromZone.
     */
    private final SimpleDateFormat mTimeFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.US);

    /**
     * The adapter shows the given list itself, so a changed meeting in it shows after
     * notifyDataSetChanged.
     */
    public MyMeetingAdapter(Context context, List<MeetingVO> meetings, OnRowClickListener onRowClickListener,
                            OnResponseButtonClickListener onResponseButtonClickListener) {
        mContext = context;
        mMeetings = meetings;
        mOnRowClickListener = onRowClickListener;
        mOnResponseButtonClickListener = onResponseButtonClickListener;
    }

    @Override
    public int getCount() {
        // A null list counts as empty; getItem and getItemId assume a non-null list and a valid
        // position.
        return mMeetings != null ? mMeetings.size() : 0;
    }

    @Override
    public MeetingVO getItem(int position) {
        return mMeetings.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the meeting's request id.
        return mMeetings.get(position).getRequestId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates only when there is nothing to reuse; the holder kept in the view's tag spares
        // recycled rows the findViewById lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.meeting_list_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        bind(holder, getItem(position));
        return convertView;
    }

    private void bind(ViewHolder holder, final MeetingVO meeting) {
        EWLoader.loadBigAvatar(mContext, meeting.getUserAvatarUrl(), holder.avatar);
        // Joining with a space and trimming drops the gap when a name part is missing; e.g. first
        // "Ann" and last "" give "Ann " and then "Ann".
        holder.name.setText(StringUtils.join(new String[]{meeting.getFirstName(), meeting.getLastName()}, " ").trim());
        setTextOrHide(holder.job, job(meeting));
        holder.time.setText(formatTime(meeting.getStartDate()));
        setTextOrHide(holder.place, meeting.getWhere());
        setTextOrHide(holder.message, meeting.getMessage());
        holder.status.setText(statusText(meeting));

        // Only the receiver of a pending request may answer; the owner, or a meeting in any other
        // status, gets no buttons.
        boolean canAnswer = !meeting.isOwner() && meeting.getStatus() == MeetingEnum.IN_PROGRESS;
        // Visibility is set both ways on every bind, since a recycled row may have shown the
        // buttons for another meeting.
        holder.confirm.setVisibility(canAnswer ? View.VISIBLE : View.GONE);
        holder.cancel.setVisibility(canAnswer ? View.VISIBLE : View.GONE);
        // Listeners are replaced on every bind so that each one captures this position's meeting
        // and not the one the recycled row showed before.
        holder.confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnResponseButtonClickListener != null) {
                    mOnResponseButtonClickListener.confirm(meeting);
                }
            }
        });
        holder.cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnResponseButtonClickListener != null) {
                    mOnResponseButtonClickListener.cancel(meeting);
                }
            }
        });
        holder.details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnRowClickListener != null) {
                    mOnRowClickListener.rowClick(meeting);
                }
            }
        });
    }

    /**
     * Puts ", " between position and company only when both are present; e.g. "CTO" and "" give
     * "CTO", and two empty parts give "", which setTextOrHide hides.
     */
    private static String job(MeetingVO meeting) {
        String position = meeting.getPosition() != null ? meeting.getPosition() : "";
        String company = meeting.getCompanyName() != null ? meeting.getCompanyName() : "";
        return position.length() > 0 && company.length() > 0 ? position + ", " + company : position + company;
    }

    /**
     * startSeconds is epoch seconds; the 1000L keeps the product to milliseconds in long
     * arithmetic.
     */
    private String formatTime(long startSeconds) {
        Date shown = MeetingActivityNew.toGmtFromZone(new Date(startSeconds * 1000L), "GMT");
        return mTimeFormat.format(shown);
    }

    /**
     * Returns a string resource id. Accepted and declined read the same for both sides; any other
     * status, null included, reads as waiting for the owner and as new for the receiver.
     */
    private int statusText(MeetingVO meeting) {
        MeetingEnum status = meeting.getStatus();
        if (status == MeetingEnum.DONE) {
            return R.string.meeting_status_accepted;
        } else if (status == MeetingEnum.INGNORE) {
            return R.string.meeting_status_declined;
        }
        return meeting.isOwner() ? R.string.meeting_status_waiting : R.string.meeting_status_new;
    }

    /**
     * Whitespace-only text also hides the view; the text is set in either case, so a recycled row
     * never keeps an old value.
     */
    private static void setTextOrHide(TextView view, String text) {
        view.setText(text);
        view.setVisibility(text == null || text.trim().length() == 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * The row's child views, found once when the row is inflated.
     */
    private static class ViewHolder {
        final ImageView avatar;
        final TextView name;
        final TextView job;
        final TextView time;
        final TextView place;
        final TextView message;
        final TextView status;
        final View confirm;
        final View cancel;
        final View details;

        ViewHolder(View view) {
            avatar = (ImageView) view.findViewById(R.id.meeting_item_avatar);
            name = (TextView) view.findViewById(R.id.meeting_item_name);
            job = (TextView) view.findViewById(R.id.meeting_item_job);
            time = (TextView) view.findViewById(R.id.meeting_item_time);
            place = (TextView) view.findViewById(R.id.meeting_item_place);
            message = (TextView) view.findViewById(R.id.meeting_item_message);
            status = (TextView) view.findViewById(R.id.meeting_item_status);
            confirm = view.findViewById(R.id.meeting_item_confirm);
            cancel = view.findViewById(R.id.meeting_item_cancel);
            details = view.findViewById(R.id.meeting_item_details);
        }
    }
}
