/*
 * Renders chat Message rows into a ListView, reusing rows through a Holder stored as the view's
 * tag. Each row shows the avatar or a default image, the sender name, the text and a formatted
 * date. Messages whose sender id equals the stored user id are labelled as the user's own and
 * tinted. The sender id is set as the tag of four row views, letting click handlers tell whose row
 * was touched.
 */
package org.brirelia.chat;

import android.content.Context;
import android.graphics.Color;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import org.brirelia.ImageLoader;
import org.brirelia.R;
import org.brirelia.UserPreferences;
import org.brirelia.activities.chat.db.Message;
import org.brirelia.utils.EWLoader;

public class MessagesListAdapter extends ArrayAdapter<Message> {
    private Context mContext;
	private int rowLayoutId;
	private ArrayList<Message> items;
	private ImageLoader imageLoader;

    public MessagesListAdapter(Context context, int textViewResourceId,
			ArrayList<Message> objects) {
		super(context, textViewResourceId, objects);
        mContext = context;
		items = objects;
		rowLayoutId = textViewResourceId;
		this.imageLoader = new ImageLoader(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Message message = items.get(position);
		View v = convertView;
		final Holder holder;
		
		// A new row is inflated and its views looked up only when the list offers no recycled
		// view.
		if (v == null) {

			LayoutInflater vi = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(rowLayoutId, null);
			holder = new Holder();

			holder.imgAvatar = (ImageView) v.findViewById(R.id.imgAvatar);
			holder.txtName = (TextView) v.findViewById(R.id.txtName);
			holder.chatView1 = v.findViewById(R.id.chatView1);
			holder.chatView2 = v.findViewById(R.id.chatView2);
			holder.txtMessage = (TextView) v.findViewById(R.id.txtMessage);
			holder.imgPm = (ImageView) v.findViewById(R.id.imgPm);
			holder.txtDateTime = (TextView) v.findViewById(R.id.txtDateTime);

			v.setTag(holder);
		} else {
			holder = (Holder) v.getTag();
		}

		// An empty url, which ChatManager passes when a user has no avatar, falls back to
		// default_avatar.
		if (message.getAvatarUrl() != null && message.getAvatarUrl().length() > 0) {
			EWLoader.load(mContext, message.getAvatarUrl(), holder.imgAvatar);
		} else {
			holder.imgAvatar.setImageResource(R.drawable.default_avatar);
		}

		// Own messages get the localised "myself" label and chat_yourself_bg on both bubble views;
		// all others show the sender name on white. Both branches set every one of these fields,
		// so recycled rows don't keep old colours.
		if (UserPreferences.getUserId().equals(message.getJidFrom()))
		{
			holder.txtName.setText(mContext.getResources().getString(R.string.chat_myself_name));
			holder.chatView1.setBackgroundColor(mContext.getResources().getColor(R.color.chat_yourself_bg));
			holder.chatView2.setBackgroundColor(mContext.getResources().getColor(R.color.chat_yourself_bg));
		}
		else
		{
			holder.txtName.setText(message.getName());
			holder.chatView1.setBackgroundColor(Color.WHITE);
			holder.chatView2.setBackgroundColor(Color.WHITE);
		}
		
		
		holder.txtMessage.setText(message.getMessage());
		holder.imgPm.setTag(message.getJidFrom());
		holder.imgAvatar.setTag(message.getJidFrom());
        holder.txtName.setTag(message.getJidFrom());
        holder.txtMessage.setTag(message.getJidFrom());
	
		// The private-message icon stays hidden on the user's own rows and while a private chat is
		// active, but keeps its space in the layout.
		if (UserPreferences.getUserId().equals(message.getJidFrom()) || ChatManager.getInstance().isActivePrivateChat()) {
			holder.imgPm.setVisibility(View.INVISIBLE);
		} else {
			holder.imgPm.setVisibility(View.VISIBLE);
		}

        if (message.getDate() != 0) {
            Time time = new Time();
            time.set(message.getDate());
            // Formats as two-digit day and month, then two-digit hours and minutes, with no year.
            String dateTimeString = time.format("%d.%m %H:%M");
            holder.txtDateTime.setText(dateTimeString);
        }

		return v;
	}
	
	class Holder {
		ImageView imgAvatar;
		TextView txtName;
		View chatView1;
		View chatView2;
		TextView txtMessage;
		ImageView imgPm;
		TextView txtDateTime;
	}
}
