/*
 * Shows a profile as a scrolling list: row 0 is a header built from one Profile, and each later
 * row n shows the activity at values index n - 1, either a train check-in or an event.
 * getItemViewType turns each activity's type key into the view type, onCreateViewHolder inflates
 * the matching layout, and onBindViewHolder either fills an activity row or runs the header
 * helpers in turn (avatar, contacts, work info, status, QR code). The header's shared click
 * listener is read when the header binds, so setOnClickListener has to be called before then. The
 * row listener is read only when a row is clicked.
 */
package org.brirelia.activities.profile.fragment.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbetra.quick_response_code.qrcode.QRCodeGenerator;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.brirelia.Checkin;
import org.brirelia.R;
import org.brirelia.UserPreferences;
import org.brirelia.activities.event.fragment.entity.Event;
import org.brirelia.activities.profile.fragment.api.IActivity;
import org.brirelia.profile.model.Profile;
import org.brirelia.taxi.utility.Fonts;

public class ProfileActivityAdapter extends RecyclerView.Adapter<ProfileActivityAdapter.ProfileHolder> {

	/**
	 * View type of the header row. It shares one key space with the activity type keys that
	 * getItemViewType returns, so the header stays distinct only while no activity reports key 3.
	 */
	final int HEAD = 3;
	private List<IActivity> values;

	/**
	 * getDate uses this pattern for event dates whose local hour is not 0. No locale is passed, so
	 * month names follow the device's default locale.
	 */
	private SimpleDateFormat dateFormatWithHours =
			new SimpleDateFormat("H:mm, dd MMMM, yyyy");

	private SimpleDateFormat dateFormat =
			new SimpleDateFormat("dd MMMM, yyyy");

	/**
	 * Check-in rows use these two patterns for the departure and arrival hour and day.
	 */
	private SimpleDateFormat formatHour = new SimpleDateFormat("HH:mm");
	private SimpleDateFormat formatDate = new SimpleDateFormat("dd MMM yyyy");

	private LayoutInflater inflater;
	Context context;
	private Profile profile;
	/**
	 * Set through setOnProfileItemClickListener and read inside each row's click handler, so it
	 * must be set before any activity row is clicked.
	 */
	OnProfileItemClickListener  onProfileItemClickListener;
	View.OnClickListener onClickListener;

	/**
	 * Keeps the list reference it is given. Every index from the adapter is shifted by one because
	 * the header takes position 0.
	 */
	public ProfileActivityAdapter(Activity context, List<IActivity> values, Profile profile) {

		inflater = LayoutInflater.from(context);
		this.values = values;
		this.context = context;
		this.profile = profile;
	}

	public void setOnProfileItemClickListener(OnProfileItemClickListener onProfileItemClickListener) {
		this.onProfileItemClickListener = onProfileItemClickListener;
	}
	@Override
	public long getItemId(int position) {
		// The header keeps id 0 (its position), and each activity row uses its own activity id.
		return  position!=0?values.get(position-1).getActivityId():position;
	}

	// the profile header row comes first, followed by one row per activity
	@Override
	public int getItemCount() {
		// Both branches give size + 1: an empty list gives 1 (header only), and three activities
		// give 4.
		return (values.size() != 0)?values.size()+1:1;
	}

	@Override
	public ProfileHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Only view types 1, 2 and HEAD choose a layout; any other key leaves layout at 0.
		int layout = 0;

		switch (viewType) {
			// These keys must match the casts in onBindViewHolder: key 2 is bound as a Checkin and
			// key 1 as an Event.
			case 2:
				layout = R.layout.profile_activity_item;
				break;
			case 1:
				layout = R.layout.map_search_list_fragment_item;
				break;
			case HEAD:
				layout = R.layout.profile_header_item;
				break;
		}

		// Inflating with attachToRoot false picks up the parent's layout params and leaves
		// attaching to the RecyclerView.
		View v = LayoutInflater.from(parent.getContext())
				.inflate(layout, parent, false);

		// The holder looks up every known id in the inflated view, so only the fields that belong
		// to this layout get a view.
		ProfileHolder holder = new ProfileHolder(v);
		return holder;
	}

	@Override
	public void onBindViewHolder(ProfileHolder holder, final int position) {
		if(position!=0){
			// The type key decides the cast: key 2 must be a Checkin and key 1 an Event, otherwise
			// the cast throws ClassCastException.
			switch (values.get(position - 1).getActivityType().getKey()){
			case 2:
				Checkin checkin = ((Checkin) values.get(position - 1));
				holder.trainName.setText(checkin.getTrainNumber() + " " +
						checkin.getTrainFrom().toUpperCase() + " - " +
						checkin.getTrainTo().toUpperCase());
				holder.departPlace.setText(checkin.getDepartStation().toUpperCase());
				holder.arrivePlace.setText(checkin.getArriveStation().toUpperCase());
				// Check-in times are used directly as milliseconds, while event start dates below
				// are in seconds.
				Date depDate = new Date(checkin.getDepartTime());
				holder.departHour.setText(formatHour.format(depDate));
				holder.departDate.setText(formatDate.format(depDate));
				Date arrivalDate = new Date(checkin.getArriveTime());
				holder.arriveHour.setText(formatHour.format(arrivalDate));
				holder.arriveDate.setText(formatDate.format(arrivalDate));
				break;
			case 1:
				Event event = (Event) values.get(position - 1);
				loadImage(inflater.getContext(), event.getLogoSmallUrl(), holder.avatar);
				holder.eventName.setText(event.getName());
				holder.eventPlace.setText(event.getAddress());
				// Event start dates are seconds and are scaled to milliseconds: 1,700,000,000 s
				// becomes 1,700,000,000,000 ms. getDate then drops the time when the local hour is
				// 0.
				holder.eventDate.setText(getDate(event.getStartDate()*1000L));
				// The event id is stored as a tag on the row's user holder view.
				holder.userHolder.setTag(event.getEventId());
				// imhearView is the same view as eventIsMy, and both branches set it so a recycled
				// row never keeps the previous event's state.
				if (event.isMy()) {
					holder.imhearView.setVisibility(View.VISIBLE);
				} else {
					holder.imhearView.setVisibility(View.GONE);
				}

				break;
			case HEAD:
			default:
				break;
			}
			// position is captured at bind time, and position - 1 is passed, so the listener
			// receives an index into values, not an adapter position.
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onProfileItemClickListener.onItemClick(position-1);
				}
			});
		}else {
			//set click listeners
			holder.itemView.findViewById(R.id.facebookShowProfile).setOnClickListener(onClickListener);
			// Every header control, from the social links to the call button, shares the one
			// onClickListener, which is null until setOnClickListener is called.
			holder.itemView.findViewById(R.id.vkShowProfile).setOnClickListener(onClickListener);
			holder.itemView.findViewById(R.id.twitterShowProfile).setOnClickListener(onClickListener);
			holder.itemView.findViewById(R.id.googleShowProfile).setOnClickListener(onClickListener);
			holder.itemView.findViewById(R.id.facebookAddToFriends).setOnClickListener(onClickListener);
			holder.itemView.findViewById(R.id.vkAddToFriends).setOnClickListener(onClickListener);
			holder.itemView.findViewById(R.id.twitterAddToFriends).setOnClickListener(onClickListener);
			holder.itemView.findViewById(R.id.googleAddToFriends).setOnClickListener(onClickListener);
			holder.itemView.findViewById(R.id.profileWebL).setOnClickListener(onClickListener);
			holder.itemView.findViewById(R.id.profileEMailL).setOnClickListener(onClickListener);
			holder.itemView.findViewById(R.id.profileSkypeL).setOnClickListener(onClickListener);
			holder.itemView.findViewById(R.id.imgEditProfile).setOnClickListener(onClickListener);
			holder.itemView.findViewById(R.id.meetingButton).setOnClickListener(onClickListener);
			holder.itemView.findViewById(R.id.sendMessageButton).setOnClickListener(onClickListener);
			holder.itemView.findViewById(R.id.callButton).setOnClickListener(onClickListener);

			//Set visibility buttons
			if (UserPreferences.getUserId().equals(profile.getId())) {
				// Own profile: the contact and meeting buttons are hidden and the edit icon is
				// shown; any other profile gets the reverse. Both views are set in each branch, so
				// a recycled header never keeps the other state.
				holder.itemView.findViewById(R.id.buttonContainer).setVisibility(View.GONE);
				holder.itemView.findViewById(R.id.imgEditProfile).setVisibility(View.VISIBLE);
			}else {
				holder.itemView.findViewById(R.id.buttonContainer).setVisibility(View.VISIBLE);
				holder.itemView.findViewById(R.id.imgEditProfile).setVisibility(View.GONE);
			}
			// The activities section in the header is shown only when at least one activity
			// follows it.
			if(values.size()>0){
				((LinearLayout)holder.itemView.findViewById(R.id.activities_layout)).setVisibility(View.VISIBLE);
			}else{
				((LinearLayout)holder.itemView.findViewById(R.id.activities_layout)).setVisibility(View.GONE);
			}
			// Each helper fills its own part of the header. The QR step shows anything only when
			// the profile belongs to the signed-in user.
			loadAvatar(profile,holder);
			initContactInfo(holder);
			inflateProfile(profile, holder);
			initStatusView(profile,holder);
			generateProfileQR(profile,holder);
		}

	}

	@Override
	public int getItemViewType(int position) {
		// The activity type key becomes the view type as it is, which ties onCreateViewHolder's
		// layout choice to those keys.
		return position==0?HEAD:values.get(position - 1).getActivityType().getKey();
	}

	private void loadImage(Context context, String url, ImageView image) {
		// With an empty URL, any pending Picasso request for this image view is cancelled first,
		// so an earlier load into a recycled view cannot later overwrite the default avatar.
		if (!TextUtils.isEmpty(url))
			Picasso.with(context).load(url).into(image);
		else {
			Picasso.with(context).cancelRequest(image);
			image.setImageResource(R.drawable.default_avatar);
		}
	}

	/**
	 * Only the local hour is checked, not the minutes: 00:45 gives the date-only pattern, while
	 * 14:05 gives "14:05, …" with the time.
	 */
	private SimpleDateFormat getDateFormat(long dateMilis) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(dateMilis);

		int hour = calendar.get(Calendar.HOUR_OF_DAY);

		return hour == 0 ? dateFormat : dateFormatWithHours;
	}

	private String getDate(long timeInMilis) {
		return getDateFormat(timeInMilis).format(new Date(timeInMilis));
	}
	//--------------Work with profile view--------------------
	private void initContactInfo(ProfileHolder holder) {
		// A null profile hides the whole profile scroll view. Otherwise the method only ever
		// switches contact rows to VISIBLE, so hidden rows depend on the layout's starting state.
		if (profile == null) {
			holder.itemView.findViewById(R.id.scrollViewProfile).setVisibility(View.GONE);
		} else {
			holder.itemView.findViewById(R.id.contacts_header_line).setVisibility(View.VISIBLE);

			TextView textViewEmailLabel = (TextView) holder.itemView.findViewById(R.id.textViewEmailLabel);
			TextView textViewSkypeLabel = (TextView) holder.itemView.findViewById(R.id.textViewSkypeLabel);
			TextView textViewWemLabel = (TextView) holder.itemView.findViewById(R.id.textViewWemLabel);

			String facebook = profile.getFacebook();
			String vk = profile.getVk();
			String twiter = profile.getTwitter();
			String gp = profile.getGPlus();
			String site = profile.getSite();
			String eMail = profile.getEmail();
			String skype = profile.getSkype();

			// Unlike the other contacts, the Facebook row has no separator view to show and no
			// label text to set.
			if (!TextUtils.isEmpty(facebook)) {
				holder.itemView.findViewById(R.id.profileFacebookL).setVisibility(View.VISIBLE);

			}

			if (!TextUtils.isEmpty(vk)){
				holder.itemView.findViewById(R.id.profileVKL).setVisibility(View.VISIBLE);
				holder.itemView.findViewById(R.id.viewVK).setVisibility(View.VISIBLE);
			}


			if (!TextUtils.isEmpty(twiter)) {
				holder.itemView.findViewById(R.id.profileTwitterL).setVisibility(View.VISIBLE);
				holder.itemView.findViewById(R.id.viewTW).setVisibility(View.VISIBLE);
			}

			if (!TextUtils.isEmpty(gp)) {
				holder.itemView.findViewById(R.id.profileGPlusL).setVisibility(View.VISIBLE);
				holder.itemView.findViewById(R.id.viewGP).setVisibility(View.VISIBLE);
			}

			// Site, e-mail and Skype also put their value into a label, and those rows are among
			// the header's clickable controls.
			if (!TextUtils.isEmpty(site)) {
				holder.itemView.findViewById(R.id.profileWebL).setVisibility(View.VISIBLE);
				holder.itemView.findViewById(R.id.viewW).setVisibility(View.VISIBLE);
				textViewWemLabel.setText(site);
			}

			if (!TextUtils.isEmpty(eMail)) {
				holder.itemView.findViewById(R.id.profileEMailL).setVisibility(View.VISIBLE);
				holder.itemView.findViewById(R.id.viewE).setVisibility(View.VISIBLE);
				textViewEmailLabel.setText(eMail);
			}

			if (!TextUtils.isEmpty(skype)) {
				holder.itemView.findViewById(R.id.profileSkypeL).setVisibility(View.VISIBLE);
				holder.itemView.findViewById(R.id.viewS).setVisibility(View.VISIBLE);
				textViewSkypeLabel.setText(skype);
			}
		}
	}
	/**
	 * Assumes a non-null profile. StringUtils.join writes null parts as empty strings, and trim
	 * removes the spare space: "Ann" with a null last name gives "Ann".
	 */
	private void inflateProfile(Profile profile, ProfileHolder holder) {
		TextView textViewProfileName = (TextView) holder.itemView.findViewById(R.id.nameTextView);
		TextView textViewProfileCompany = (TextView) holder.itemView.findViewById(R.id.CompanyText);
		TextView textViewProfilePosition = (TextView) holder.itemView.findViewById(R.id.PositionText);

		String name = StringUtils.join(new String[]{profile.getFirstName(), profile.getLastName()}, " ").trim();
		String company = profile.getCompany();
		String position = profile.getPosition();

		textViewProfileName.setText(name);
		textViewProfileCompany.setText(company);
		textViewProfilePosition.setText(position);

		Fonts.setFontRobotoMedium(textViewProfileName, context);

		((TextView) holder.itemView.findViewById(R.id.nameTextView)).setText(name);

		// The favorite button is only ever hidden here, for the signed-in user's own profile.
		if (profile.getId().equals(UserPreferences.getUserId())) {
			((ImageView) holder.itemView.findViewById(R.id.favorite_button)).setVisibility(View.GONE);
		}

		// The work section is hidden only when all five fields are empty. Each field row below is
		// then shown or hidden on its own.
		if (TextUtils.isEmpty(profile.getCompany()) && TextUtils.isEmpty(profile.getPosition()) &&
				TextUtils.isEmpty(profile.getTags()) && TextUtils.isEmpty(profile.getCountries())
				&& TextUtils.isEmpty(profile.getHobby())) {
			holder.workLayout.setVisibility(View.GONE);
		} else {
			holder.workLayout.setVisibility(View.VISIBLE);
		}

		if (!TextUtils.isEmpty(profile.getCompany())) {
			holder.companyField.setVisibility(View.VISIBLE);
			holder.companyTextView.setText(profile.getCompany());
		} else {
			holder.companyField.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(profile.getPosition())) {
			holder.positionField.setVisibility(View.VISIBLE);
			holder.positionTextView.setText(profile.getPosition());
		} else {
			holder.positionField.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(profile.getTags())) {
			holder.businessField.setVisibility(View.VISIBLE);
			holder.businessTextView.setText(profile.getTags());
		} else {
			holder.businessField.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(profile.getCountries())) {
			holder.countryTextView.setText(profile.getCountries());
			holder.countryField.setVisibility(View.VISIBLE);
		} else {
			holder.countryField.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(profile.getHobby())) {
			holder.hobbyField.setVisibility(View.VISIBLE);
			holder.hobbyTextView.setText(profile.getHobby());
		} else {
			holder.hobbyField.setVisibility(View.GONE);
		}
	}

	/**
	 * With no avatar URL the image view is left untouched. Otherwise the default avatar shows as a
	 * placeholder while Picasso loads the image.
	 */
	private void loadAvatar(Profile profile, ProfileHolder holder) {
		// load profile image
		if (!TextUtils.isEmpty(profile.getAvatarUrl())) {
			Picasso.with(context)
					.load(profile.getAvatarUrl())
					.placeholder(R.drawable.default_avatar)
					.into(((ImageView) holder.itemView.findViewById(R.id.imgUserAvatarDrawer)));
		}
	}
	/**
	 * A null profile leaves the status views as they are.
	 */
	private void initStatusView(Profile profile, ProfileHolder holder) {
		if (profile != null) {
			writeStatusToTextView(profile.getStatus(), profile.getHelp(),holder);
		}
	}

	/**
	 * The status block is hidden only when both texts are empty. Otherwise each non-empty text
	 * shows its own header and text view.
	 */
	private void writeStatusToTextView(String statusText, String beHeplText,ProfileHolder holder) {
		if (TextUtils.isEmpty(statusText) && TextUtils.isEmpty(beHeplText)) {
			holder.itemView.findViewById(R.id.profile_status_layout).setVisibility(View.GONE);
		} else {
			writeStatus(statusText, R.id.my_interests_status_text_view, R.id.my_interests_header_text_view,holder);
			writeStatus(beHeplText, R.id.about_myself_status_text_view, R.id.about_myself_header_text_view,holder);
		}
	}

	/**
	 * Only turns views on and never hides them. An empty status leaves its views in whatever state
	 * they already had.
	 */
	private void writeStatus(String status, int textViewResource, int headerTextViewResource, ProfileHolder holder) {
		if (!TextUtils.isEmpty(status)) {
			holder.itemView.findViewById(textViewResource).setVisibility(View.VISIBLE);
			holder.itemView.findViewById(headerTextViewResource).setVisibility(View.VISIBLE);
			holder.itemView.findViewById(R.id.profile_status_layout).setVisibility(View.VISIBLE);
			Fonts.setFontRobotoRegular(((TextView) holder.itemView.findViewById(textViewResource)), context);
			((TextView) holder.itemView.findViewById(textViewResource)).setText(status);
		}
	}
	/**
	 * Only the signed-in user's own profile gets a QR code. Its side is three quarters of the
	 * smaller screen dimension: 1080 × 1920 gives 1080 * 3 / 4 = 810 pixels, with the
	 * multiplication first so integer division loses less.
	 */
	private void generateProfileQR(Profile profile, ProfileHolder holder) {
		if (profile != null && UserPreferences.getUserId().equals(profile.getId())) {
			WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			Display display = manager.getDefaultDisplay();
			Point point = new Point();
			display.getSize(point);
			int width = point.x;
			int height = point.y;
			int smallerDimension = (width < height ? width : height);
			smallerDimension = smallerDimension * 3 / 4;
			ImageView qrCodeImageView = (ImageView) holder.itemView.findViewById(R.id.qrCodeImageView);
			// The encoded text is a fixed address prefix followed by the profile id.
			String qrData = "http://qr-host.example/profiles/" + profile.getId();
			qrCodeImageView.setVisibility(View.VISIBLE);
			// The generator gets the text, the target image view, the size and the header's scroll
			// view, and execute() starts it.
			QRCodeGenerator qrCodeGenerator = new QRCodeGenerator(qrData, qrCodeImageView, smallerDimension,
					holder.itemView.findViewById(R.id.scrollView));
			qrCodeGenerator.execute();
		}
	}
	/**
	 * This one listener is attached to every header control when the header binds, so it must be
	 * set before then.
	 */
	public void setOnClickListener(View.OnClickListener onClickListener){
		this.onClickListener = onClickListener;
	}

	/**
	 * One holder class serves all three layouts. findViewById returns null for ids missing from
	 * the inflated layout, so only the fields for the current row type are filled.
	 */
	class ProfileHolder extends RecyclerView.ViewHolder {
		//Transport
		TextView trainName;
		TextView departPlace;
		TextView departHour;
		TextView departDate;
		TextView arrivePlace;
		TextView arriveHour;
		TextView arriveDate;
		TextView timeToRoad;

		//Event
		ImageView avatar;
		TextView eventName;
		TextView eventPlace;
		TextView eventDate;
		TextView eventIsMy;
		View imhearView;

		//Profile
		LinearLayout userHolder;
		//profile header
		LinearLayout workLayout;
		LinearLayout companyField;
		TextView companyTextView;
		LinearLayout positionField;
		TextView positionTextView;
		LinearLayout businessField;
		TextView businessTextView;
		LinearLayout countryField;
		TextView countryTextView;
		LinearLayout hobbyField;
		TextView hobbyTextView;


		//CheckIn
		LinearLayout actionCheckin;
		LinearLayout layoutPeoples;
		//Header
		View profileHeader;


		public ProfileHolder(View itemView) {
			super(itemView);
			//Transport
			trainName = (TextView) itemView.findViewById(R.id.tvTrainName);
			departPlace = (TextView) itemView.findViewById(R.id.tvDepartStation);
			departHour = (TextView) itemView.findViewById(R.id.tvDepartHour);
			departDate = (TextView) itemView.findViewById(R.id.tvDepartDate);
			arrivePlace = (TextView) itemView.findViewById(R.id.tvArriveStation);
			arriveHour = (TextView) itemView.findViewById(R.id.tvArriveHour);
			arriveDate = (TextView) itemView.findViewById(R.id.tvArriveDate);
			timeToRoad = (TextView) itemView.findViewById(R.id.tvTimeToRoad);
			layoutPeoples = (LinearLayout) itemView.findViewById(R.id.layoutPeoples);
			actionCheckin = (LinearLayout) itemView.findViewById(R.id.actionCheckin);

			//Event
			avatar = (ImageView) itemView.findViewById(R.id.imageView1);
			eventName = (TextView) itemView.findViewById(R.id.textViewEventName);
			eventPlace = (TextView) itemView.findViewById(R.id.textViewEventPlace);
			eventDate = (TextView) itemView.findViewById(R.id.textViewEventDate);
			eventIsMy = (TextView) itemView.findViewById(R.id.textViewIsMyEvent);
			// imhearView and eventIsMy point to the same view, textViewIsMyEvent.
			imhearView = itemView.findViewById(R.id.textViewIsMyEvent);
			userHolder = (LinearLayout) itemView.findViewById(R.id.eventListUserHolder);

			//Profile
			companyTextView = (TextView) itemView.findViewById(R.id.company_text_view);
			positionTextView = (TextView) itemView.findViewById(R.id.position_text_view);
			businessTextView = (TextView) itemView.findViewById(R.id.business_text_view);
			countryTextView = (TextView) itemView.findViewById(R.id.country_text_view);
			hobbyTextView = (TextView) itemView.findViewById(R.id.hobby_text_view);
			companyField = (LinearLayout) itemView.findViewById(R.id.company_field);
			positionField = (LinearLayout) itemView.findViewById(R.id.position_field);
			businessField = (LinearLayout) itemView.findViewById(R.id.business_field);
			countryField = (LinearLayout) itemView.findViewById(R.id.country_field);
			hobbyField = (LinearLayout) itemView.findViewById(R.id.hobby_field);
			workLayout = (LinearLayout) itemView.findViewById(R.id.workLayout);

		}
	}

	/**
	 * onItemClick receives an index into the activity list, which is the adapter position minus
	 * one for the header.
	 */
	public interface OnProfileItemClickListener{
		public void onItemClick(int position);
	}
}
