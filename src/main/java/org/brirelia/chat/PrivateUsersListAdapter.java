/*
 * Lists users for private chat, showing each user's avatar and first name and tagging the row's
 * message icon with the user id.
 */
package org.brirelia.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import org.brirelia.ImageLoader;
import org.brirelia.R;
import org.brirelia.people.User;

public class PrivateUsersListAdapter extends ArrayAdapter<User> {
    private Context mContext;
	private int rowLayoutId;
	private ArrayList<User> items;
	private ImageLoader imageLoader;

    public PrivateUsersListAdapter(Context context, int textViewResourceId,
			ArrayList<User> objects) {
		super(context, textViewResourceId, objects);
        mContext = context;
		items = objects;
		rowLayoutId = textViewResourceId;
		this.imageLoader = new ImageLoader(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows come from the list passed to the constructor, by position.
		User user = items.get(position);
		View v = convertView;
		
		// Rows are inflated only when none is recycled; with no holder, views are looked up on
		// every call.
		if (v == null) {

			LayoutInflater vi = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(rowLayoutId, null);
		}

        // With no avatar the image is cleared, so a reused row does not keep the previous user's
        // picture.
        if (user.getAvatarUrl()!=null)
            imageLoader.DisplayImage(user.getAvatarUrl(), (ImageView) v.findViewById(R.id.imgPassengerAvatar));
        else
            ((ImageView) v.findViewById(R.id.imgPassengerAvatar)).setImageDrawable(null);
        
        ((TextView) v.findViewById(R.id.txtUserName)).setText(user.getFirstName());
        // The id is tagged as a Long, letting a click handler on the icon read which user to
        // message.
        v.findViewById(R.id.imgPm).setTag(Long.valueOf(user.getId()));	

        
		return v;
	}
}
