/*
 * Binds chat groups to RecyclerView rows that show an avatar, a name, the last text, and either a
 * date or an unread count. setGroupList swaps in the list and setGroupClick registers the
 * listener. Each bind attaches a click handler that carries that row's group. The badge drawable,
 * the two text colors and the date format are loaded once in the constructor and shared by every
 * row.
 */
package org.brirelia.activities.chat.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.List;

import org.brirelia.R;
import org.brirelia.activities.chat.entity.Group;
import org.brirelia.taxi.utility.Fonts;
import org.brirelia.taxi.view.RoundedImageView;
import org.brirelia.utils.DateFormatUtil;
import org.brirelia.utils.EWLoader;

public class ChatGroupAdapter extends RecyclerView.Adapter<ChatGroupAdapter.GroupViewHolder> {

    private Context mContext;

    private List<Group> mGroupList;

    /**
     * Obtained from DateFormatUtil once and reused for every row.
     */
    private SimpleDateFormat mDateFormat;

    /**
     * May be null; clicks are ignored until a listener is set.
     */
    private OnGroupClick mOnGroupClick;

    private Drawable mDrawable;

    private int mColorWhite;

    private int mColorBlack;

    public ChatGroupAdapter(Context context) {
        mContext = context;
        mDateFormat = DateFormatUtil.getDdMmYy();
        mDrawable = context.getResources().getDrawable(R.drawable.rounded_text_view);
        mColorWhite = context.getResources().getColor(R.color.white);
        mColorBlack = context.getResources().getColor(R.color.black);
    }

    public void setGroupList(List<Group> groupList) {
        this.mGroupList = groupList;
        notifyDataSetChanged();
    }

    public void setGroupClick(OnGroupClick groupClick) {
        this.mOnGroupClick = groupClick;
    }

    @Override
    public GroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_chat_group, parent, false);
        return new GroupViewHolder(view);
    }

    @Override
    public void onBindViewHolder(GroupViewHolder holder, int position) {
        Group group = mGroupList.get(position);
        int newMessages = group.getNewMessage();
        // Both branches set the text, background and color, because a recycled holder keeps
        // whatever the previous row left. With zero unread the row shows the date in black with no
        // background; with 3 unread it shows "3" in white on the rounded drawable.
        if (newMessages == 0) {
            // crDate is in seconds. Multiplying by the long literal 1000L turns it into
            // milliseconds in long arithmetic, so 86400 becomes 86400000.
            holder.time.setText(mDateFormat.format(group.getCrDate() * 1000L));
            holder.time.setBackgroundDrawable(null);
            holder.time.setTextColor(mColorBlack);
        } else {
            holder.time.setText(String.valueOf(newMessages));
            holder.time.setBackgroundDrawable(mDrawable);
            holder.time.setTextColor(mColorWhite);
        }
        holder.name.setText(group.getName());
        holder.message.setText(group.getText());
        EWLoader.load(mContext, R.drawable.default_avatar, group.getAvatar(), holder.userAvatar);
        // Rebinds the click to this position's group on every bind, so a recycled row reports the
        // group it now shows.
        holder.onClick(group);
    }

    @Override
    public int getItemCount() {
        // Zero rows until setGroupList receives a list; passing null empties the view again.
        return mGroupList != null ? mGroupList.size() : 0;
    }

    protected class GroupViewHolder extends RecyclerView.ViewHolder {

        LinearLayout itemChatGroup;

        RoundedImageView userAvatar;

        TextView name;

        TextView time;

        TextView message;

        public GroupViewHolder(View itemView) {
            super(itemView);

            itemChatGroup = (LinearLayout) itemView.findViewById(R.id.item_chat_group);
            userAvatar = (RoundedImageView) itemView.findViewById(R.id.user_avatar);
            name = (TextView) itemView.findViewById(R.id.name_tv);
            Fonts.setFontRobotoRegular(name, mContext);
            time = (TextView) itemView.findViewById(R.id.time_tv);
            Fonts.setFontRobotoLight(time, mContext);
            message = (TextView) itemView.findViewById(R.id.message);
            Fonts.setFontRobotoLight(message, mContext);
        }

        public void onClick(final Group group) {
            itemChatGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checked at click time, so a listener set after binding still receives
                    // clicks.
                    if (mOnGroupClick != null) {
                        mOnGroupClick.onGroupClick(group);
                    }
                }
            });
        }
    }

    /**
     * Callback for a tap anywhere on a group row.
     */
    public interface OnGroupClick {
        void onGroupClick(Group group);
    }
}
