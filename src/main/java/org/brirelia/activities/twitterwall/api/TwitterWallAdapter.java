/*
 * Supplies twitter wall messages to a list view, sorted oldest first by parsed date. The
 * constructor and addMessages both sort the caller's list in place and keep that same list. They
 * then load the ban and unban drawables and colors used when binding rows. getView reuses rows
 * through a Holder kept in each view's tag and loads the avatar and attached image through
 * EWLoader. It shows the ban or unban control only when a ban listener was set before binding.
 */
package org.brirelia.activities.twitterwall.api;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.common.collect.ComparisonChain;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.brirelia.R;
import org.brirelia.utils.DateUtils;
import org.brirelia.utils.EWLoader;

public class TwitterWallAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<TwitterWallMessageVO> list;
	private View.OnClickListener openImageListener;
	private View.OnClickListener banListener;

	private Context context;
	private Drawable allowMessageBg;
	private Drawable blockMessageBg;
	private int allowMessageColor;
	private int blockMessageColor;


	/**
	 * Orders oldest first. Messages whose date does not parse come before those whose date does.
	 */
	Comparator<TwitterWallMessageVO> byTime = new Comparator<TwitterWallMessageVO>() {
		@Override
		public int compare(TwitterWallMessageVO o1, TwitterWallMessageVO o2) {
			int rez = 0;
			// A null conversion means the date did not parse. Worked case: if o1 parses and o2
			// does not, the result is 1, so o1 sorts after o2. If neither parses, the result is 0.
			if(DateUtils.convertStringToTimestamp(o1.getDate())!=null &&
					DateUtils.convertStringToTimestamp(o2.getDate())!=null) {
				if (DateUtils.convertStringToTimestamp(o1.getDate()).getTime() < DateUtils.convertStringToTimestamp(o2.getDate()).getTime())
					rez = -1;
				else if (DateUtils.convertStringToTimestamp(o1.getDate()).getTime() > DateUtils.convertStringToTimestamp(o2.getDate()).getTime())
					rez = 1;
			} else if (DateUtils.convertStringToTimestamp(o1.getDate())!=null) {
				rez = 1;
			} else if (DateUtils.convertStringToTimestamp(o2.getDate())!=null) {
				rez = -1;
			}
			return rez;
		}
	};


	/**
	 * list must be non-null and modifiable, because Collections.sort reorders it in place before
	 * it is kept.
	 */
	public TwitterWallAdapter(Context context, List<TwitterWallMessageVO> list){
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.list = null;
		Collections.sort(list, getComparator());
		this.list = list;
		configSources();
	}

	/**
	 * Replaces the data rather than appending to it: the given list becomes the whole data set. It
	 * is sorted in place, then observers are notified, then the resources are reloaded.
	 */
	public void addMessages(List<TwitterWallMessageVO> list){
		this.list = null;
		Collections.sort(list, getComparator());
		this.list = list;
		notifyDataSetChanged();
		configSources();
	}


	/**
	 * Loads the two icons and the two message text colors that getView reads, so this must run
	 * before any row binds.
	 */
	private void configSources(){
		Resources res = context.getResources();
		blockMessageBg = res.getDrawable(R.drawable.ban);
		allowMessageBg = res.getDrawable(R.drawable.unban);

		blockMessageColor = res.getColor(R.color.bg_default_event_title);
		allowMessageColor = res.getColor(android.R.color.white);

	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Either a reused row or a newly inflated one; in both cases its tag holds the Holder.
		View view = inflateView(convertView, parent);
		Holder holder = (Holder) view.getTag();
		TwitterWallMessageVO item = list.get(position);

		// A non-empty avatar URL is passed to EWLoader together with the default avatar resource.
		// Otherwise the image is cleared and the default is set as background, so a reused row
		// drops its old picture.
		if(item.getUserAvatar() != null && item.getUserAvatar().length() > 0){
			EWLoader.load(inflater.getContext(), R.drawable.default_avatar_big, item.getUserAvatar(), holder.avatar);
		} else {
			holder.avatar.setImageDrawable(null);
			holder.avatar.setBackgroundResource(R.drawable.default_avatar_big);
		}

		// The image block is shown only for a non-empty URL and hidden otherwise, which also
		// resets reused rows.
		if(item.getImageUrl() != null && item.getImageUrl().length() > 0){
			view.findViewById(R.id.imagelayout).setVisibility(View.VISIBLE);
			EWLoader.load(inflater.getContext(), R.drawable.default_avatar_big, item.getImageUrl(), holder.imageThumbnail);
		} else {
			view.findViewById(R.id.imagelayout).setVisibility(View.GONE);
		}

		if(openImageListener != null){
			holder.imageThumbnail.setOnClickListener(openImageListener);
		}
		// The image URL, possibly null, rides on the thumbnail's tag, so the one shared listener
		// can read which image was tapped.
		holder.imageThumbnail.setTag(item.getImageUrl());

		// Produces "first last, date" using the raw date string; any null part prints as "null".
		holder.userName.setText(
				String.format(
						"%s %s, %s",
						item.getFirstName(),
						item.getLastName(),
						item.getDate()
				)
		);

		holder.message.setText(item.getComment());
		// The row's item rides on the ban control's tag for the one shared ban listener.
		if(banListener != null){
			holder.banForUser.setOnClickListener(banListener);
			holder.banForUser.setTag(item);

			// Allowed messages get the ban icon and ban text, with text in bg_default_event_title.
			// Blocked messages get the unban icon and unban text, with white text.
			if(item.is_allowed()){
				holder.message.setBackgroundResource(R.drawable.tw_mesallow_bg);

				holder.banForUser.setCompoundDrawablesWithIntrinsicBounds(blockMessageBg, null, null, null);
				holder.message.setTextColor(blockMessageColor);
				holder.banForUser.setText(R.string.ban_user);
			} else {
				holder.message.setBackgroundResource(R.drawable.tw_mesblock_bg_g);
				holder.banForUser.setCompoundDrawablesWithIntrinsicBounds(allowMessageBg, null, null ,null);
				holder.message.setTextColor(allowMessageColor);
				holder.banForUser.setText(R.string.unban_user);
			}
		} else {
			holder.banForUser.setVisibility(View.GONE);
		}

		configBlockForUser(holder, item);


		return view;
	}

	/**
	 * A new row is inflated against the parent without being attached, and gets one Holder stored
	 * as its tag. A passed-in convertView is returned as is and must already carry a Holder.
	 */
	private View inflateView(View convertView, ViewGroup parent) {
		if(convertView == null){
			Holder holder = new Holder();
			convertView = inflater.inflate(R.layout.twitter_wall_item, parent, false);

			holder.root = convertView.findViewById(R.id.rootTwitter);
			holder.avatar = (ImageView)convertView.findViewById(R.id.imgAvatar);
			holder.imageThumbnail = (ImageView)convertView.findViewById(R.id.imageThumbnail);
			holder.userName = (TextView)convertView.findViewById(R.id.txtName);
			holder.banForUser = (TextView)convertView.findViewById(R.id.banForUser);
			holder.message = (TextView)convertView.findViewById(R.id.txtMessage);
			holder.date = (TextView)convertView.findViewById(R.id.txtDateTime);
			holder.imageRemoveItem = (ImageView) convertView.findViewById(R.id.imageViewRemoveTwit);

			convertView.setTag(holder);
		}

		return convertView;
	}

	private void configBlockForUser(Holder holder, TwitterWallMessageVO item){
		if(item.is_allowed()){
		} else {
		}
	}

	public void setOnImageClickListener(View.OnClickListener onImageClickListener){
		this.openImageListener = onImageClickListener;
	}

	public void setOnBanClickListener(View.OnClickListener banListener){
		this.banListener = banListener;
	}

	/**
	 * Cached child views of one row, so rebinding skips findViewById lookups.
	 */
	class Holder{
		View root;
		ImageView avatar;
		ImageView imageThumbnail;
		TextView userName;
		TextView banForUser;
		TextView message;
		TextView date;
		ImageView imageRemoveItem;
	}

	/**
	 * Wraps byTime in a Guava ComparisonChain, so it orders exactly as byTime does. Each call
	 * returns a new comparator instance.
	 */
	public Comparator<TwitterWallMessageVO> getComparator(){
		return new Comparator<TwitterWallMessageVO>() {
			@Override
			public int compare(TwitterWallMessageVO lhs, TwitterWallMessageVO rhs) {
				return ComparisonChain.start().compare(lhs, rhs, byTime).result();
			}
		};
	}
}
