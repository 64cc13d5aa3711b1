/*
 * Lists checked-in people in a RecyclerView and offers a Filter for name or company search. Each
 * row shows a name, a company and position line, a city, an avatar loaded over a default image,
 * two labelled status lines and a favorite star; the social profile icons are always hidden.
 * peopleList is the list on screen, while mAllPeople is the unfiltered source that the Filter
 * searches and restores when the query is empty. Resources for fonts and status labels come
 * through a weak reference to the context, and those steps are skipped once it is cleared. A row
 * click goes to OnItemClickListener and a star click to OnFavoriteChangeListener.
 */
package org.brirelia.activities.event.fragment.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.brirelia.R;
import org.brirelia.activities.event.api.CheckInPeopleResponse;
import org.brirelia.taxi.utility.Fonts;
import org.brirelia.taxi.view.RoundedImageView;
import org.brirelia.utils.EWLoader;
import org.brirelia.utils.RobotoLightTypefaceSpan;

public class EventUsersAdapter extends RecyclerView.Adapter<EventUsersAdapter.EventUserHolder> {

	/**
	 * The list currently shown; publishResults replaces it with filter results or with mAllPeople.
	 */
	private List<CheckInPeopleResponse> peopleList;
	private LayoutInflater inflater;
	private Typeface typeface;
	private Context context;
	private OnItemClickListener onItemClickListener;
	private OnFavoriteChangeListener mOnFavoriteChangeListener;
	private Drawable mIconFavorite;
	private Drawable mIconNormalFavorite;
	private WeakReference<Context> mWeakReferenceContext;
	/**
	 * The unfiltered list the Filter searches; it starts as the same object as peopleList, and
	 * addItems resets both to one new object.
	 */
	private List<CheckInPeopleResponse> mAllPeople;

	/**
	 * Only this constructor loads the two star drawables and stores the favorite listener; the
	 * other constructor sets neither.
	 */
	public EventUsersAdapter(Context context, OnFavoriteChangeListener onFavoriteChangeListener) {
		mWeakReferenceContext = new WeakReference<>(context);
		peopleList = new CopyOnWriteArrayList<>();
		mAllPeople = peopleList;
		inflater = LayoutInflater.from(context);
		typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");
		Resources resources = context.getResources();
		mIconFavorite = resources.getDrawable(R.drawable.ic_star_favorite);
		mIconNormalFavorite = resources.getDrawable(R.drawable.ic_not_favorite_star);
		mOnFavoriteChangeListener = onFavoriteChangeListener;
		this.context = context;
	}

	public EventUsersAdapter(Context context, List<CheckInPeopleResponse> peopleList) {
		mWeakReferenceContext = new WeakReference<>(context);
		this.peopleList = peopleList;
		mAllPeople = peopleList;
		inflater = LayoutInflater.from(context);
		typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");
		this.context = context;
	}

	@Override
	public void onBindViewHolder(EventUserHolder holder, final int position) {
		// Fonts are applied on every bind, and only while the weakly held context is still
		// reachable.
		if (mWeakReferenceContext.get() != null) {
			Fonts.setFontRobotoRegular(holder.userName, mWeakReferenceContext.get());
			Fonts.setFontRobotoRegular(holder.userPosition, mWeakReferenceContext.get());
		}
		populate(peopleList.get(position), holder);
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The position captured at bind time indexes whatever list is shown at click time;
				// onItemClickListener must be set before any click, as it is not null-checked.
				onItemClickListener.onItemClick(peopleList.get(position));
			}
		});
	}

	@Override
	public EventUserHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(context).inflate(R.layout.event_people_list, null);
		return new EventUserHolder(v);
	}

	@Override
	public long getItemId(int position) {
		// Item ids come from each person's user id rather than from the position.
		return peopleList.get(position).getUserId();
	}

	@Override
	public int getItemCount() {
		return peopleList.size();
	}

	/**
	 * Because peopleList is cleared first, passing the very list object already held here empties
	 * it before it is installed, leaving no rows.
	 */
	public void updateCollections(List<CheckInPeopleResponse> people) {
		peopleList.clear();
		addItems(people);
	}

	public void addItems(List<CheckInPeopleResponse> people) {
		// Replaces rather than appends: both the shown list and the source list become the given
		// object, so any filter in effect is dropped.
		this.peopleList = people;
		mAllPeople = people;

		notifyDataSetChanged();
	}

	/**
	 * Empties the shown list without notifying; when no filter is active this is also mAllPeople,
	 * since both refer to the same object.
	 */
	public void clear() {
		if (peopleList != null && peopleList.size() != 0) {
			peopleList.clear();
		}
	}

	class EventUserHolder extends RecyclerView.ViewHolder {
		TextView userName;
		TextView userPosition;
		TextView userStatus;
		TextView textViewUserCity;
		TextView textViewUserInterestStatus;
		RoundedImageView userAvatar;
		ImageView fbProfile;
		ImageView vkProfile;
		ImageView twProfile;
		ImageView gpProfile;
		ImageView userFavorite;

		public EventUserHolder(View itemView) {
			super(itemView);
			userName = (TextView) itemView.findViewById(R.id.textViewUserName);
			userPosition = (TextView) itemView.findViewById(R.id.textViewUserPosition);
			userStatus = (TextView) itemView.findViewById(R.id.textViewUserStatus);
			textViewUserCity = (TextView) itemView.findViewById(R.id.textViewUserCity);
			textViewUserInterestStatus = (TextView) itemView.findViewById(R.id.textViewUserInterestStatus);
			userAvatar = (RoundedImageView) itemView.findViewById(R.id.event_user_avatar);
			fbProfile = (ImageView) itemView.findViewById(R.id.fb_profile);
			vkProfile = (ImageView) itemView.findViewById(R.id.vk_profile);
			twProfile = (ImageView) itemView.findViewById(R.id.tw_profile);
			gpProfile = (ImageView) itemView.findViewById(R.id.gp_profile);
			userFavorite = (ImageView) itemView.findViewById(R.id.user_favorite);
		}
	}

	public Filter getFilter() {
		return new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults result = new FilterResults();
				// An empty query returns count 0 and restores the full list in publishResults.
				if (!TextUtils.isEmpty(constraint)) {
					// The query is lowercased and trimmed, then matched as a substring of each
					// field. Example: " Ann " becomes "ann", which matches the name "Joanna".
					String searchQuery = constraint.toString().toLowerCase().trim();
					int size = mAllPeople.size();
					if (mAllPeople == null || size == 0) {
						result.count = 0;
					} else {
						List<CheckInPeopleResponse> filtered = new ArrayList<>(size);

						for (int position = 0; size > position; position++) {


							CheckInPeopleResponse people = mAllPeople.get(position);
							String name = people.getName();
							String company = people.getCompany();
							if (!TextUtils.isEmpty(name)) {
								if (name.toLowerCase().trim().contains(searchQuery)) filtered.add(people);
							}
							// The contains check keeps a person whose name and company both match
							// from being added twice.
							if (!TextUtils.isEmpty(company) && !filtered.contains(people)) {
								if (company.toLowerCase().trim().contains(searchQuery)) filtered.add(people);
							}
						}

						result.values = filtered;
						result.count = filtered.size();
					}
				}
				return result;
			}

			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				if (TextUtils.isEmpty(constraint)) {
					peopleList = mAllPeople;
					notifyDataSetChanged();
				} else if (results.count != 0) {
					// The filtered results are shown while the full list is kept for later searches.
					List<CheckInPeopleResponse> list = (List<CheckInPeopleResponse>) results.values;
					peopleList = list;
					notifyDataSetChanged();
				}
			}
		};
	}

	private void populate(CheckInPeopleResponse people, EventUserHolder holder) {
		// A blank name hides the name view instead of showing empty text.
		if (!TextUtils.isEmpty(people.getName().trim())) {
			holder.userName.setText(people.getName().trim());
			holder.userName.setVisibility(View.VISIBLE);
		} else {
			holder.userName.setVisibility(View.GONE);
		}

		// The default avatar is reset first so a row without an avatar URL does not keep a
		// recycled person's image.
		holder.userAvatar.setImageResource(R.drawable.default_avatar_big);
		if (!TextUtils.isEmpty(people.getAvatarUrl())) {
			EWLoader.loadBigAvatar(inflater.getContext(), people.getAvatarUrl(), holder.userAvatar);
		}

		// getUserPosition returns an empty string rather than null, so the length check decides
		// whether the line is shown.
		if (getUserPosition(people) != null && getUserPosition(people).length() > 0) {
			holder.userPosition.setText(getUserPosition(people).trim());
			holder.userPosition.setVisibility(View.VISIBLE);
		} else {
			holder.userPosition.setVisibility(View.GONE);
		}

		// City text uses the Roboto Light typeface loaded in the constructor.
		holder.textViewUserCity.setTypeface(typeface);
		if (!TextUtils.isEmpty(people.getCity())) {
			holder.textViewUserCity.setText(people.getCity());
			holder.textViewUserCity.setVisibility(View.VISIBLE);
		} else {
			holder.textViewUserCity.setVisibility(View.GONE);
		}

		// All four social profile icons are hidden for every row; nothing in this adapter makes
		// them visible.
		holder.fbProfile.setVisibility(View.GONE);
		holder.vkProfile.setVisibility(View.GONE);
		holder.gpProfile.setVisibility(View.GONE);
		holder.twProfile.setVisibility(View.GONE);

		applyStatusAboutMe(holder, people, typeface);
		applyStatusInterests(holder, people, typeface);

		// The star is bound last, after the text fields.
		initFavoriteIcon(holder, people);
	}

	private void initFavoriteIcon(EventUserHolder holder, final CheckInPeopleResponse people) {
		holder.userFavorite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnFavoriteChangeListener != null) mOnFavoriteChangeListener.onFavoriteChange(people);
			}
		});
		// The normal icon is set first so a recycled row that showed a favorite is reset; any
		// non-zero favorite value counts as favorite.
		holder.userFavorite.setImageDrawable(mIconNormalFavorite);
		if (people.getFavorite() != 0) {
			holder.userFavorite.setImageDrawable(mIconFavorite);
		}
	}

	/**
	 * Prefers this event's check-in text, then the profile help text; an empty result makes
	 * applyStatusAboutMe hide the line.
	 */
	private String getMessageAboutMe(CheckInPeopleResponse people) {
		if (people.getEventCheckIn() != null && !TextUtils.isEmpty(people.getEventCheckIn().getCheckinText())) {
			return people.getEventCheckIn().getCheckinText();
		} else if (people.getHelp() != null && !people.getHelp().isEmpty()) {
			return people.getHelp();
		} else {
			return "";
		}
	}

	/**
	 * The interest from the event check-in wins over the profile status; an empty result hides the
	 * interest line.
	 */
	private String getMessageInterests(CheckInPeopleResponse people) {
		if (people.getEventCheckIn() != null && !TextUtils.isEmpty(people.getEventCheckIn().getInterest())) {
			return people.getEventCheckIn().getInterest();
		} else if (people.getStatus() != null && !people.getStatus().isEmpty()) {
			return people.getStatus();
		} else {
			return "";
		}
	}

	/**
	 * When the weak context has been cleared, the view keeps whatever text and visibility a
	 * previous bind left.
	 */
	private void applyStatusInterests(EventUserHolder holder, CheckInPeopleResponse people, Typeface typeface) {
		if (mWeakReferenceContext.get() != null) {
			String statusInterestsTag = mWeakReferenceContext.get().getResources().getString(R.string.profile_interest_title);
			String messageInterests = getMessageInterests(people);
			if (TextUtils.isEmpty(messageInterests)) {
				holder.textViewUserInterestStatus.setText("");
				holder.textViewUserInterestStatus.setVisibility(View.GONE);
			} else {
				holder.textViewUserInterestStatus.setVisibility(View.VISIBLE);
				Spannable spanInterests = makeSpanText(statusInterestsTag, messageInterests, typeface);
				holder.textViewUserInterestStatus.setText(spanInterests);
			}
		}
	}

	private void applyStatusAboutMe(EventUserHolder holder, CheckInPeopleResponse people, Typeface typeface) {
		if (mWeakReferenceContext.get() != null) {
			String statusAboutMeTag = mWeakReferenceContext.get().getResources().getString(R.string.profile_about_me_title);
			String messageAboutMe = getMessageAboutMe(people);
			if (TextUtils.isEmpty(messageAboutMe)) {
				holder.userStatus.setText("");
				holder.userStatus.setVisibility(View.GONE);
			} else {
				holder.userStatus.setVisibility(View.VISIBLE);
				Spannable spanAboutMe = makeSpanText(statusAboutMeTag, messageAboutMe, typeface);
				holder.userStatus.setText(spanAboutMe);
			}
		}
	}

	/**
	 * Example: tag "About me:" and message "Hi" give "About me: Hi", and the light span runs from
	 * index 9, the space, to the end, so the tag keeps the view's own font.
	 * SPAN_EXCLUSIVE_INCLUSIVE extends the span over text later inserted at its end.
	 */
	private Spannable makeSpanText(String status, String message, Typeface typeface) {
		StringBuilder builder = new StringBuilder(status);
		builder.append(" ").append(message);

		Spannable spanAboutMe = new SpannableStringBuilder(builder.toString());
		spanAboutMe.setSpan(new RobotoLightTypefaceSpan("", typeface), status.length(), builder.length(),
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		return spanAboutMe;
	}

	/**
	 * Joins company and position. Example: company " Acme " and position "CTO" give "Acme , CTO";
	 * no company gives "CTO"; company "Acme" with position "  " gives "Acme  ", which populate
	 * trims to "Acme".
	 */
	private String getUserPosition(CheckInPeopleResponse people) {
		String result = "";
		if (people.getCompany() != null && people.getCompany().trim().length() > 0) {
			result += people.getCompany().trim();
		}
		if (result.trim().length() > 0 && people.getPosition() != null && people.getPosition().trim().length() > 0) {
			result += (" , " + people.getPosition());
		} else if (people.getPosition() != null) {
			// A null position is never appended, so the company stays alone or the result empty.
			result += people.getPosition();
		}
		// Clears a result that is exactly the text "null", as when there is no company and the
		// position is that string.
		if (result == null || result.equals("null")) {
			result = "";
		}
		return result;
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	public interface OnItemClickListener {
		void onItemClick(CheckInPeopleResponse people);
	}

	public interface OnFavoriteChangeListener {
		void onFavoriteChange(CheckInPeopleResponse people);
	}
}
