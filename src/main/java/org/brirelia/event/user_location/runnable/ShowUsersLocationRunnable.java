/*
 * Turns either a JSON array of users or a single User into map markers that show a rendered avatar
 * pin. The constructors install an info-window adapter and a click listener on the map. Next,
 * run() parses the input, posts a ProgressDismissEvent and records each user in LocationHolder. It
 * then either builds a new marker or replaces the one found in UserMarkerHolder. Pin bitmaps are
 * cached per user id in UserAvatarBitmapHolder, and markers are added on the UI thread. Each
 * marker's title is the user serialized as JSON by Gson, which the adapter and the click listener
 * parse back.
 */
package org.brirelia.event.user_location.runnable;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONArray;
import org.brirelia.R;
import org.brirelia.UserPreferences;
import org.brirelia.activities.profile.fragment.ProfileFragmentActivity;
import org.brirelia.event.user_location.entity.User;
import org.brirelia.event.user_location.event_bus_pojo.ProgressDismissEvent;
import org.brirelia.event.user_location.holder.LocationHolder;
import org.brirelia.event.user_location.holder.UserAvatarBitmapHolder;
import org.brirelia.event.user_location.holder.UserMarkerHolder;
import org.brirelia.profile.model.Profile;
import org.brirelia.taxi.utility.Fonts;
import org.brirelia.taxi.utility.util.ProfileUtil;
import org.brirelia.taxi.view.RoundedImageView;

/**
 * Runnable which will create map marker with user avatar.
 */
public class ShowUsersLocationRunnable implements Runnable
{
	/**
	 * Set and read only on the UI thread, inside the adapter's runOnUiThread block.
	 */
	private GoogleMap mMap;
	private Activity mContext;
	private Profile mProfile;
	private Gson mGson;
	/**
	 * The marker tapped most recently, which the click listener uses to tell a first tap from a
	 * second tap.
	 */
	private Marker mLastOpened = null;
	private User mUser;
	// Max time during which last user coordinates will be shown on map
	private long mDuration = TimeUnit.MILLISECONDS.convert(5, TimeUnit.MINUTES);
	// Custom info window layout
	GoogleMap.InfoWindowAdapter mInfoWindowAdapter = new GoogleMap.InfoWindowAdapter()
	{
		// Every branch assigns a view, so getInfoContents is never consulted.
		@Override
		public View getInfoWindow(Marker marker)
		{
			// The map can ask for an info window before run() has created the Gson, so it is
			// created lazily here.
			getGson();
			View view = null;
			// The signed-in profile is loaded once and then kept as the fallback when the title
			// parses to no user.
			if (mProfile == null)
				mProfile = ProfileUtil.getProfile();
			String stringMaker = marker.getTitle();
			// Titles without "user_id" are plain event names shown as they are; other titles are
			// treated as serialized User JSON written by createTitle.
			if (stringMaker.contains("user_id") == false)
			{
				view = mContext.getLayoutInflater().inflate(R.layout.event_info_on_map_layout, null);
				TextView tvEvent = ((TextView) view.findViewById(R.id.event_name));
				tvEvent.setText(stringMaker);
			} else
			{
				User user = mGson.fromJson(marker.getTitle(), User.class);
				view = mContext.getLayoutInflater().inflate(R.layout.window_layout, null);
				view.setClickable(false);
				// Setup the contents      
				TextView tvFirstName = (TextView) view.findViewById(R.id.first_name);
				Fonts.setFontRobotoBolt(tvFirstName, mContext);
				TextView tvSecondName = ((TextView) view.findViewById(R.id.second_name));
				Fonts.setFontRobotoBolt(tvSecondName, mContext);
				TextView tvCompany = ((TextView) view.findViewById(R.id.company));
				tvCompany.setClickable(false);
				TextView tvPosition = ((TextView) view.findViewById(R.id.position));
				tvPosition.setClickable(false);
				if (user != null)
				{
					// Each empty field hides its whole line with GONE, so the window shrinks
					// instead of showing blank rows.
					if (!TextUtils.isEmpty(user.getFirstName()))
					{
						tvFirstName.setText(user.getFirstName());
					} else
					{
						view.findViewById(R.id.first_name_line).setVisibility(View.GONE);
					}
					if (!TextUtils.isEmpty(user.getLastName()))
					{
						tvSecondName.setText(user.getLastName());
					} else
					{
						view.findViewById(R.id.second_name_line).setVisibility(View.GONE);
					}
					if (!TextUtils.isEmpty(user.getCompany()))
					{
						tvCompany.setText(user.getCompany());
					} else
					{
						view.findViewById(R.id.company_line).setVisibility(View.GONE);
					}
					if (user.getPosition() != null && !TextUtils.isEmpty(user.getPosition()))
					{
						tvPosition.setText(user.getPosition());
					} else
					{
						view.findViewById(R.id.position_line).setVisibility(View.GONE);
					}
				} else
				{
					if (!TextUtils.isEmpty(mProfile.getFirstName()))
					{
						tvFirstName.setText(mProfile.getFirstName());
					} else
					{
						view.findViewById(R.id.first_name_line).setVisibility(View.GONE);
					}
					if (!TextUtils.isEmpty(mProfile.getLastName()))
					{
						tvSecondName.setText(mProfile.getLastName());
					} else
					{
						view.findViewById(R.id.second_name_line).setVisibility(View.GONE);
					}
					if (!TextUtils.isEmpty(mProfile.getCompany()))
					{
						tvCompany.setText(mProfile.getCompany());
					} else
					{
						view.findViewById(R.id.company_line).setVisibility(View.GONE);
					}
					if (!TextUtils.isEmpty(mProfile.getPosition()))
					{
						tvPosition.setText(mProfile.getPosition());
					} else
					{
						view.findViewById(R.id.position_line).setVisibility(View.GONE);
					}
				}
			}
			return view;
		}

		@Override
		public View getInfoContents(Marker marker)
		{
			return null;
		}
	};
	// listener to open user profile by second tap of marker.
	GoogleMap.OnMarkerClickListener onMarkerClickListener = new GoogleMap.OnMarkerClickListener()
	{
		// Returning false lets the map run its default behaviour and open the info window;
		// returning true consumes the tap.
		@Override
		public boolean onMarkerClick(Marker marker)
		{
			boolean isOpeningProfile = false;
			// When mLastOpened is null the comparison is against "", which no marker equals, so
			// the first tap always falls through to the else branch and is stored. mLastOpened is
			// not cleared after a profile opens, so later taps on the same marker also open it.
			if (marker != null && marker.equals(mLastOpened == null ? "" : mLastOpened))
			{
				marker.getTitle();
				// Non-user markers yield null, so a second tap on an event marker is consumed
				// without starting anything.
				User usr = marker.getTitle().contains("user_id") ? mGson.fromJson(marker.getTitle(), User.class) : null;
				if (usr != null)
				{
					Intent previewMessage = new Intent(mContext, ProfileFragmentActivity.class);
					previewMessage.putExtra("key_profile_id", usr.getUserId());
					mContext.startActivity(previewMessage);
				}
				isOpeningProfile = true;
			} else
			{
				mLastOpened = marker;
			}
			return isOpeningProfile;
		}
	};
	private JSONArray mResponse;
	private UserAvatarBitmapHolder mUserAvatarBitmapHolder;
	private UserMarkerHolder mUserMarkerHolder;

	/**
	 * Constructor.
	 *
	 * @param response server response.
	 * @param context context of parent activity.
	 * @param map      GoogleMap instance.
	 */
	public ShowUsersLocationRunnable(JSONArray response, Activity context, GoogleMap map)
	{
		// Because mResponse is non-null here, run() takes the list path.
		mResponse = response;
		mUserAvatarBitmapHolder = UserAvatarBitmapHolder.getInstance();
		mUserMarkerHolder = UserMarkerHolder.getInstance();
		mContext = context;
		mMap = map;
		mMap.setInfoWindowAdapter(mInfoWindowAdapter);
		mMap.setOnMarkerClickListener(onMarkerClickListener);
	}

	public ShowUsersLocationRunnable(User user, Activity context, GoogleMap map)
	{
		// Because mResponse stays null here, run() takes the single-user path.
		mUser = user;
		mUserAvatarBitmapHolder = UserAvatarBitmapHolder.getInstance();
		mUserMarkerHolder = UserMarkerHolder.getInstance();
		mContext = context;
		mMap = map;
		mMap.setInfoWindowAdapter(mInfoWindowAdapter);
		mMap.setOnMarkerClickListener(onMarkerClickListener);
	}

	/**
	 * Will parse the response from the server and create map marker for each user with avatar.
	 */
	@Override
	public void run()
	{
		// A new Gson replaces any instance the adapter created lazily; both behave the same.
		mGson = new Gson();
		if (mResponse != null)
			listTypeLogic();
		else
			userTypeLogic();
	}

	private void userTypeLogic()
	{
		EventBus.getDefault().post(new ProgressDismissEvent());
		LocationHolder holder = LocationHolder.getInstance();
		Marker mMarker;
		// The existing marker has to be looked up before the location is stored, because the
		// lookup decides between creating a marker and redrawing one.
		mMarker = mUserMarkerHolder.getUserMarker(mUser.getUserId());
		holder.setUserLocation(mUser.getUserId(), mUser);
		// The user id is passed as the Location provider name; the object only carries the
		// coordinates to the drawing methods.
		Location location = new Location(mUser.getUserId());
		location.setLatitude(mUser.getPosLatCrnt());
		location.setLongitude(mUser.getPosLngCrnt());
		Log.e("userTypeLogic", "run()");
		if (mMarker == null)
		{
			createMapMarker(mUser, location);
		} else
		{
			drawMarkerInMap(mMarker, location, mUser);
		}
	}

	private void listTypeLogic()
	{
		Type listType = new TypeToken<List<User>>()
		{
		}.getType();
		// Gson maps the array text to a List<User> through the TypeToken, because a plain
		// List.class would lose the element type.
		List<User> users = mGson.fromJson(mResponse.toString(), listType);
		EventBus.getDefault().post(new ProgressDismissEvent());
		LocationHolder holder = LocationHolder.getInstance();
		Marker mMarker;
		// Each user follows the same steps as userTypeLogic.
		int size = users.size();
		for (int i = 0; size > i; i++)
		{
			User user = users.get(i);
			mMarker = mUserMarkerHolder.getUserMarker(user.getUserId());
			holder.setUserLocation(user.getUserId(), user);
			Location location = new Location(user.getUserId());
			location.setLatitude(user.getPosLatCrnt());
			location.setLongitude(user.getPosLngCrnt());
			Log.e("listTypeLogic", "run()");
			if (mMarker == null)
			{
				createMapMarker(user, location);
			} else
			{
				drawMarkerInMap(mMarker, location, user);
			}
		}
	}

	/**
	 * Will check if user avatar bitmap is stored in memory or create a new one and hold in memory.
	 *
	 * @param location      Location object.
	 */
	private void createMapMarker(User user, Location location)
	{
		Log.d(ShowUsersLocationRunnable.class.getSimpleName(), "createMapMarker");
		// A cached pin bitmap skips both inflation and the network download.
		Bitmap bitmap = mUserAvatarBitmapHolder.getUserAvatarBitmap(user.getUserId());

		if (bitmap == null)
		{
			createBitmap(user, user.getAvatarUrl(), location, null);
		} else
		{
			drawMarkerInMap(bitmap, location, user, null);
		}
	}

	/**
	 * Will create marker view, render it to a bitmap and draw it on the map.
	 *
	 * @param location              location object.
	 * @param userAvatarUrl userAvatarUrl.
	 * @param oldMarker             Map marker to update. Could be null.
	 */
	private void createBitmap(User user, String userAvatarUrl, Location location, Marker oldMarker)
	{
		Log.d(ShowUsersLocationRunnable.class.getSimpleName(), "createBitmap");
		Log.d("createBitmap", userAvatarUrl);
		RelativeLayout view = new RelativeLayout(mContext);
		// The signed-in user gets the my_map_pin layout and everyone else gets other_map_pin.
		if(user.getUserId().equals(UserPreferences.getUserId()))
			LayoutInflater.from(mContext).inflate(R.layout.my_map_pin, view, true);
		else
			LayoutInflater.from(mContext).inflate(R.layout.other_map_pin, view, true);
		RoundedImageView imageView = (RoundedImageView) view.findViewById(R.id.user_avatar_maker);

		Bitmap bitmap = null;
		// Check if user has avatar.
		if (userAvatarUrl.trim().length() != 0)
		{
			/*
			  If user has avatar try load it from server.
			 */
			try
			{
				// Picasso's get() loads synchronously and blocks, so this must run off the UI
				// thread. A failed load leaves bitmap null, and the default avatar is used.
				bitmap = Picasso.with(mContext).load(userAvatarUrl).get();
			} catch (IOException e)
			{
				Log.e(ShowUsersLocationRunnable.class.getSimpleName(), e.toString());
			}
		}
		if (bitmap == null)
		{
			/*
			  If user has no avatar show default avatar.
			 */
			imageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.default_avatar));
		} else
		{
			imageView.setImageBitmap(bitmap);
		}

		view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		// Measuring with UNSPECIFIED on both axes gives the inflated pin its natural size. Layout
		// and drawing then use exactly that size for the bitmap.
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(bitmap);
		view.draw(canvas);

		// The finished pin is cached, so later updates for this user reuse it through
		// drawMarkerInMap and createMapMarker.
		mUserAvatarBitmapHolder.setUserAvatarBitmap(user.getUserId(), bitmap);
		// Try draw new bitmap anyway it will update map marker or create new one.
		drawMarkerInMap(bitmap, location, user, oldMarker);
	}

	/**
	 * Try to draw a marker in a bitmap.
	 *
	 * @param marker      Map marker to update.
	 * @param location    Location object.
	 */
	private void drawMarkerInMap(Marker marker, Location location, User user)
	{
		Log.e(ShowUsersLocationRunnable.class.getSimpleName(), "drawMarkerInMap");
		// A cache miss rebuilds the pin and passes the existing marker along, so it is removed
		// when the new one is added.
		Bitmap bitmap = mUserAvatarBitmapHolder.getUserAvatarBitmap(user.getUserId());

		if (bitmap == null)
		{
			createBitmap(user, UserPreferences.getUserAvatarUrl(), location, marker);
		} else
		{
			drawMarkerInMap(bitmap, location, user, marker);
		}
	}

	/**
	 * Try draw marker on the map.
	 *
	 * @param bitmap    bitmap to draw.
	 * @param location  Location object.
	 * @param oldMarker Map marker to update. Could be NULL.
	 */
	private void drawMarkerInMap(final Bitmap bitmap, final Location location, final User user, final Marker oldMarker)
	{
		Log.d(ShowUsersLocationRunnable.class.getSimpleName(), "drawMarkerInMap");
		// Drawing must be done on UI thread.
		mContext.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// Remove previous marker if it is exists.
				if (oldMarker != null)
				{
					Log.d(ShowUsersLocationRunnable.class.getSimpleName(), "markerOld.remove()");
					// The old marker is removed before the coordinate check, so an update to 0,0
					// still clears it.
					oldMarker.remove();

				}
				// Exactly 0,0 is treated as no position, so no marker is added. For example, lat 0
				// with lng 0 is skipped, but lat 0 with lng 5 is drawn.
				if (!(location.getLongitude() == 0 && location.getLatitude() == 0))
				{
					LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
					Marker marker = mMap.addMarker(new MarkerOptions()
							.position(latLng)
							.title(createTitle(user))
							.icon(BitmapDescriptorFactory.fromBitmap(bitmap)));
					// Storing the new marker lets the next run for this user find it and replace
					// it.
					mUserMarkerHolder.setUserMarker(user.getUserId(), marker);
				}
			}
		});

	}

	//there we make string for the marker info window
	private String createTitle(User user)
	{
		getGson();
		return mGson.toJson(user);
	}

	private void getGson()
	{
		if(mGson == null)
			mGson = new Gson();
	}

	/**
	 * timeStamp is in seconds and is scaled to milliseconds. For example, a stamp 400 seconds old
	 * gives 400000 ms, which exceeds mDuration of 300000 ms, so the result is true.
	 */
	private boolean isLongerThanFiveMinutes(long timeStamp)
	{
		DateTime dt = new DateTime(DateTimeZone.UTC);
		DateTime userDt = new DateTime(timeStamp*1000, DateTimeZone.UTC);
		dt.minus(userDt.getMillis()).getMillis();
		long duration = dt.minus(userDt.getMillis()).getMillis();
		return duration > mDuration;
	}

	private String getTime(long timeStamp)
	{
		// Here timeStamp is taken as milliseconds in the device's default zone.
		DateTime dateTime = new DateTime(timeStamp, DateTimeZone.getDefault());
		// Joda's "k" is the clock hour from 1 to 24, so five past midnight prints as "24:05".
		DateTimeFormatter formater = DateTimeFormat.forPattern("k:mm");
		formater.withLocale(UserPreferences.getLocale());
		return formater.print(dateTime);
	}
}
