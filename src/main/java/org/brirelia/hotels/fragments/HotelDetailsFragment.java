/*
 * Shows one hotel's details screen. It first draws a version from the host activity's intent
 * extras (rating, price, rooms, coordinates, amenity mask), then sends requests for details,
 * check-ins, guests and events, and each callback fills or replaces its own part of the view. The
 * toolbar check-in box opens a dialog and sends a check-in or check-out request, and a matching
 * local history row is written or deleted on a worker thread. The guests response sets the box's
 * state and only then attaches its change listener. Map, booking and list controls hand off to the
 * parent listener with numeric codes.
 */
package org.brirelia.hotels.fragments;

import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.lang.reflect.Type;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.brirelia.R;
import org.brirelia.UserPreferences;
import org.brirelia.core.BaseDBFragment;
import org.brirelia.core.BaseFragmentActivity;
import org.brirelia.core.IdObject;
import org.brirelia.core.VolleyErrorListener;
import org.brirelia.core.VolleySuccessListener;
import org.brirelia.hotels.CheckinBox;
import org.brirelia.hotels.CheckinHotel;
import org.brirelia.hotels.CheckinLitener;
import org.brirelia.hotels.HodelPhotosAdapter;
import org.brirelia.hotels.api.GetHotelCheckinsJSONRequest;
import org.brirelia.hotels.api.GetHotelDetailsJSONRequest;
import org.brirelia.hotels.api.GetHotelEventsJSONRequest;
import org.brirelia.hotels.api.GetHotelPeplesJSONRequest;
import org.brirelia.hotels.api.HotelCheckInJSONRequest;
import org.brirelia.hotels.api.HotelCheckOutJSONRequest;
import org.brirelia.hotels.api.entities.Amenity;
import org.brirelia.hotels.api.entities.HotelDetails;
import org.brirelia.hotels.api.entities.HotelEventsResponse;
import org.brirelia.hotels.api.entities.HotelImage;
import org.brirelia.hotels.model.HotelsError;
import org.brirelia.hotels.model.HotelsFilterConfig;
import org.brirelia.hotels.model.HotelsVolleyErrorListener;
import org.brirelia.hotels.model.HotelsVolleyErrorListenerImpl;
import org.brirelia.hotels.model.local.AmenityLocal;
import org.brirelia.hotels.model.local.HotelHistoryItem;
import org.brirelia.profile.model.Profile;
import org.brirelia.utils.GsonUtils;

/**
 * Reads the hotel id and display data from the host activity's intent instead of fragment
 * arguments, so newInstance takes none; requestQueue, getHelper and mListener are inherited from
 * the base class.
 */
public class HotelDetailsFragment extends BaseDBFragment implements View.OnClickListener {
	/**
	 * Null until the details request succeeds; the gallery tap, description expansion and the
	 * check-in name read it afterwards.
	 */
	private HotelDetails hotelDetails;
	/**
	 * Set only in the map-ready callback; updateLocationOnMap draws nothing while it is null.
	 */
	private GoogleMap mGoogleMap;
	/**
	 * Created in onCreateOptionsMenu, so network callbacks may run while it is still null and
	 * check for that.
	 */
	private CheckinBox checkinBox;
	/**
	 * Captured in initView and used by most methods in place of getActivity().
	 */
	private FragmentActivity activity;
	/**
	 * confirmCheckinsLine compares this profile's id with each guest's user_id.
	 */
	private Profile userProfile;
	/**
	 * The current user's check-in here: built in the dialog callback, or made with only an id by
	 * setCheckinId when the guest list contains the user. checkout sends nothing while it is null.
	 */
	private CheckinHotel checkin;
	/**
	 * Fills the photo pager, description and map, reveals the show-more control, and redraws
	 * amenity rows from the server's mask, replacing the rows drawn from the intent.
	 */
	private VolleySuccessListener<HotelDetails, JSONObject> succesListener = new VolleySuccessListener<HotelDetails, JSONObject>() {

		@Override
		public void onResult(HotelDetails response) {
			hotelDetails = response;
			getView().findViewById(R.id.showMoveDescription).setVisibility(View.VISIBLE);
			initHeader(response.getHotelImages());
			initHotelDescriptions();
			initMap(response);
			initAmenitesList(response);
		}
	};

	public static HotelDetailsFragment newInstance() {
		HotelDetailsFragment fragment = new HotelDetailsFragment();
		return fragment;
	}

	@Override
	protected int getContentView() {
		return R.layout.hotel_description_fragment;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		userProfile = loadProfile();
        // Set screen name.
        String id = getResources().getString(R.string.ga_trackingId);
        // A new tracker is built each time the view is created, and the open-screen event is sent
        // at once.
        Tracker tracker = GoogleAnalytics.getInstance(activity).newTracker(id);
        tracker.setScreenName("HotelDetailsFragment");
        // Send an open-screen event.
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("ui_action")
                .setAction("open_screen")
                .setLabel("Hotel Details Fragment")
                .build());
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		// Taken first because every later step here reads intent extras through it.
		activity = getActivity();
		setHasOptionsMenu(true);
		// Each clickable control routes to onClick, which switches on the view id.
		getView().findViewById(R.id.showMoveDescription).setOnClickListener(this);
		getView().findViewById(R.id.buttonBookNowDes).setOnClickListener(this);
		getView().findViewById(R.id.showMoreHotelDescription).setOnClickListener(this);
		getView().findViewById(R.id.buttonBookNow).setOnClickListener(this);
		getView().findViewById(R.id.tvAnotheCheckins).setOnClickListener(this);
		getView().findViewById(R.id.guests).setOnClickListener(this);
		getView().findViewById(R.id.events).setOnClickListener(this);
		// Map and amenities are drawn first from intent extras so the screen is not empty, and
		// then again when the details arrive. Amenity rows are cleared before each fill, so the
		// second call replaces the rows of the first.
		initMap(null);
		initAmenitesList(null);
		// Asynchronous: the result arrives later through succesListener.
		loadHotelDetails();
		// With null this still fills rating, price and rooms when the intent carries hotelRating;
		// otherwise the section keeps its layout defaults.
		initHotelInfo(null);
		// These three requests are independent, and their callbacks update separate views in
		// whatever order the replies arrive.
		loadCheckins();
		loadPeoples();
		loadEvents();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.hotel_details, menu);

		MenuItem checkinItem = menu.findItem(R.id.action_checkin);
		checkinBox = new CheckinBox(getActivity());
		// The box is shown as the item's own view and kept always visible in the bar.
		MenuItemCompat.setActionView(checkinItem, checkinBox);
		MenuItemCompat.setShowAsAction(checkinItem, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
		// A box made after the guests answered (or remade with the menu) has neither the user's
		// state nor its listener yet: the guests are asked again, which sets both.
		loadPeoples();
	}

	/**
	 * Opens the dialog pre-filled with the search dates from HotelsFilterConfig; confirming posts
	 * a check-in, cancelling unchecks the box.
	 */
	private void checkin() {
		HotelsFilterConfig config = HotelsFilterConfig.getConfig(activity);
		Bundle args = new Bundle();
		args.putLong("inDate", config.getDateFrom());
		args.putLong("outDate", config.getDateTo());
		CheckinDialog dialog = CheckinDialog.newInstance(args);
		dialog.setListener(new CheckinLitener() {

			@Override
			public void onCheckin(long inDate, long outDate) {
				// A fresh object replaces any earlier check-in, so a later checkout uses the id
				// this request returns.
				checkin = new CheckinHotel();
				checkin.setHotelId((int) getActivity().getIntent().getLongExtra("hotelId", 0l));
				// Dialog times are milliseconds and are stored as seconds: 1700000000000 becomes
				// 1700000000.
				checkin.setInDate(inDate / 1000);
				checkin.setOutDate(outDate / 1000);
				// hotelDetails is null until the details request succeeds; the name then falls
				// back to an empty string.
				try {
					checkin.setName(hotelDetails.getName());
				} catch (NullPointerException e) {
					checkin.setName("");
				}
				checkin.setStars(activity.getIntent().getFloatExtra("hotelRating", 0.0f));
				checkin.setPhotoUrl(activity.getIntent().getStringExtra("thumb"));
				checkin.setCity(getActivity().getIntent().getStringExtra("city"));
				// Guests are reloaded and the history row is saved only after the server returns
				// the new id, so the row carries that id.
				HotelCheckInJSONRequest request = new HotelCheckInJSONRequest(checkin, new VolleySuccessListener<IdObject, JSONObject>() {
					@Override
					public void onResult(IdObject response) {
						checkin.setId(response.getId());
						loadPeoples();
						saveHotelCheckinItem();
					}
				}, new VolleyErrorListener());
				requestQueue.add(request);
				// Queued right after the check-in request, not from its callback.
				loadCheckins();
			}
		});
		dialog.setCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				// No check-in was made, so the box is put back to unchecked.
				checkinBox.setChecked(false);
			}
		});
		dialog.show(activity.getSupportFragmentManager(), CheckinDialog.class.getName());
	}

	/**
	 * Takes price, currency and rate key from the intent and writes the row on its own thread.
	 */
	private void saveHotelCheckinItem() {
		double price = getActivity().getIntent().getDoubleExtra("lowRate", 0.0d);
		String currencyCode = getActivity().getIntent().getStringExtra("currencyCode");
		String rateKey = activity.getIntent().getStringExtra("rateKey");
		new HotelHistoryItemSave(checkin, price, currencyCode, rateKey).start();
	}

	/**
	 * Gathers the same values as saveHotelCheckinItem; the delete thread matches rows by hotel id
	 * and booking response id only.
	 */
	private void deleteHotelCheckinItem() {
		double price = getActivity().getIntent().getDoubleExtra("lowRate", 0.0d);
		String currencyCode = getActivity().getIntent().getStringExtra("currencyCode");
		String rateKey = activity.getIntent().getStringExtra("rateKey");
		new HotelHistoryItemDelete(checkin, price, currencyCode, rateKey).start();
	}

	/**
	 * Runs after every guests response or error, so the listener is attached once the box's state
	 * reflects the server. Checking opens the dialog; unchecking sends a checkout.
	 */
	private void setCheckinBoxListener() {
		// Does nothing before the menu exists; onCreateOptionsMenu reloads guests so the listener
		// is attached later.
		if (checkinBox != null)
			checkinBox.setChackedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						checkin();
					} else {
						checkinBox.setChecked(false);
						checkout();
					}
				}
			});
	}

	/**
	 * With no known check-in there is nothing to cancel. The guest count is refreshed whether the
	 * server accepts or rejects the request, and the local history row is deleted at once without
	 * waiting for the reply.
	 */
	private void checkout() {
		if (checkin != null) {
			HotelCheckOutJSONRequest request = new HotelCheckOutJSONRequest(checkin.getId(),
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							Log.e(getTag(), "response : " + response);
							loadPeoples();
						}
					}, new HotelsVolleyErrorListener() {
						@Override
						protected void onError(HotelsError error) {
							loadPeoples();
						}
					});
			requestQueue.add(request);
			deleteHotelCheckinItem();
		}
	}

	/**
	 * Asks for check-ins at this hotel with the user id; this path can only show the
	 * other-check-ins link, and hiding it is left to confirmCheckinsLine.
	 */
	private void loadCheckins() {
		GetHotelCheckinsJSONRequest request = new GetHotelCheckinsJSONRequest(getActivity().getIntent().getLongExtra("hotelId", 0),
				UserPreferences.getUserId(), new Response.Listener<JSONArray>() {
					@Override
					public void onResponse(JSONArray response) {
						Log.e(getTag(), "response : " + response);
						Type listType = new TypeToken<List<CheckinHotel>>() {
						}.getType();
						List<CheckinHotel> result = GsonUtils.getGson().fromJson(response.toString(), listType);
						// An empty array leaves the link as it was.
						if (result.size() > 0) {
							getView().findViewById(R.id.tvAnotheCheckins).setVisibility(View.VISIBLE);
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();
					}
				});
		requestQueue.add(request);
	}

	/**
	 * Integer division turns milliseconds into whole hours since the epoch: 7200000 ms gives 2.
	 */
	public long days(Date date) {
		return (date.getTime() / 1000 / 60 / 60);
	}

	/**
	 * Same time of day one calendar day ahead, in the default time zone.
	 */
	public Date nextDate() {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, 1);
		return cal.getTime();
	}

	/**
	 * Every shown value comes from intent extras; the argument only lets the section be drawn when
	 * the intent lacks hotelRating.
	 */
	private void initHotelInfo(HotelDetails hotelDetails) {
		if (activity.getIntent().hasExtra("hotelRating") || hotelDetails != null) {
			float hotelRating = activity.getIntent().getFloatExtra("hotelRating", 0.0f);
			double lowRate = activity.getIntent().getDoubleExtra("lowRate", 0.0d);
			String currencyCode = activity.getIntent().getStringExtra("currencyCode");
			// Rooms arrive as a float extra and are truncated: 3.7 shows as 3 rooms left.
			int roomsCount = (int) activity.getIntent().getFloatExtra("roomsCount", 0.0f);
			LinearLayout layoutStars = (LinearLayout) getView().findViewById(R.id.layoutStars);
			fillRating(layoutStars, hotelRating, R.drawable.ic_star_yellow, R.drawable.ic_half_star, R.drawable.ic_star_white);
			// Any fractional rate is rounded up to a whole unit: 120.2 shows as 121, 120.0 as 120.
			setText(R.id.tvPrice, ("from " + (int) Math.ceil(lowRate) + " " + currencyCode).toUpperCase());
			// Zero is shown the same as plenty: 0 or 6 gives 5+ rooms available, 3 gives 3 rooms
			// left.
			setText(R.id.tvRoomsLeft, ((roomsCount == 0 || roomsCount > 5) ? "5+ rooms available" : (roomsCount + " rooms left")).toUpperCase());
		}

	}

	/**
	 * One filled icon per whole unit, one half icon for any fraction, empty icons up to five. For
	 * 3.5 that is 3 filled, 1 half, 1 empty; for 4.0 it is 4 filled, 1 empty; above 5 there are
	 * more than five filled icons and no empty ones.
	 */
	private void fillRating(LinearLayout layout, float value, int filledResId, int halfResId, int emptyResId) {
		layout.removeAllViews();

		int count = 0;
		layout.removeAllViews();
		int i;
		for (i = 0; i < (int) (value); i++) {
			ImageView iv = new ImageView(getActivity());
			iv.setImageResource(filledResId);
			layout.addView(iv);
			count++;
		}

		if ((int) (value) < value) {
			ImageView iv = new ImageView(getActivity());
			iv.setImageResource(halfResId);
			layout.addView(iv);
			count++;
		}
		// Counting from the icons already placed keeps the row at five when the value is at most
		// 5.
		for (i = count; i < 5; i++) {
			ImageView iv = new ImageView(getActivity());
			iv.setImageResource(emptyResId);
			layout.addView(iv);
		}
	}

	/**
	 * The error listener is given this fragment, so HotelsVolleyErrorListenerImpl handles failures
	 * instead of this class.
	 */
	private void loadHotelDetails() {
		long hotelId = activity.getIntent().getLongExtra("hotelId", 0);
		GetHotelDetailsJSONRequest request = new GetHotelDetailsJSONRequest(hotelId, succesListener,
				new HotelsVolleyErrorListenerImpl(this));
		requestQueue.add(request);
	}

	/**
	 * Prefers the response's coordinates and falls back to the intent's lat and long. A coordinate
	 * of exactly 0 counts as missing, and nothing is drawn then.
	 */
	private void updateLocationOnMap(HotelDetails response) {
		double lat = activity.getIntent().getDoubleExtra("lat", 0.0);
		double lon = activity.getIntent().getDoubleExtra("long", 0.0);
		if (response != null) {
			lat = response.getLatitude();
			lon = response.getLongitude();
		}
		if (mGoogleMap != null && lat != 0 && lon != 0) {
			mGoogleMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(lat, lon)));
			// Clearing before adding keeps a single pin when this runs again with server
			// coordinates.
			mGoogleMap.clear();
			mGoogleMap.addMarker(new MarkerOptions().position(new LatLng(lat, lon)).icon
					(BitmapDescriptorFactory.fromResource(R.drawable.map_pin)));
			// The move above centres the pin instantly; the zoom to level 15 is then animated.
			CameraUpdate zoom = CameraUpdateFactory.zoomTo(15);
			mGoogleMap.animateCamera(zoom);
		}
	}

	private void initHeader(List<HotelImage> hotelImages) {
		ViewPager viewPager = (ViewPager) getView().findViewById(R.id.hotelpageadapter);
		// Keeps up to three pages on each side of the current one attached.
		viewPager.setOffscreenPageLimit(3);
		viewPager.setOnTouchListener(new View.OnTouchListener() {
			// An up event less than sens (5 pixels) horizontally from its down event counts as a
			// tap, not a swipe.
			float oldX = 0.0f;
			float newX = 0.0f;
			float sens = 5.0f;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					oldX = event.getX();
					break;
				case MotionEvent.ACTION_UP:
					newX = event.getX();
					// A tap consumes the event; the gallery opens only once details, and with them
					// the image list, have arrived.
					if (Math.abs(oldX - newX) < sens) {
						if (hotelDetails != null) {
							((BaseFragmentActivity) activity).addFragment(HotelGalleryFragment.newInstanceHotelImage(hotelDetails.getHotelImages()), true);
						}
						return true;
					}
					oldX = 0.0f;
					newX = 0.0f;
					break;
				}
				// Swipes return false so the pager still pages.
				return false;
			}
		});
		// NOT CHECK IS LIST EMPTY
		HodelPhotosAdapter descriptionAdapter = new HodelPhotosAdapter(activity, hotelImages);

		viewPager.setAdapter(descriptionAdapter);
	}

	/**
	 * Does nothing if the child map fragment is missing. The response is captured, so each call
	 * pins its own data, and null uses the intent's coordinates.
	 */
	private void initMap(final HotelDetails response) {
		// Getting reference to the SupportMapFragment
		SupportMapFragment googleMapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.fragmentMapHome);

		// Getting GoogleMap object from the fragment
		if (googleMapFragment != null) {
			googleMapFragment.getMapAsync(new OnMapReadyCallback() {

				@Override
				public void onMapReady(GoogleMap googleMap) {
					// Each initMap call requests the map again and overwrites this reference.
					mGoogleMap = googleMap;
					googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {

						@Override
						public void onMapClick(LatLng point) {
							openDetailsFragment();
						}
					});
					googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

						@Override
						public boolean onMarkerClick(Marker marker) {
							openDetailsFragment();
							// Returning false lets the map's default marker handling run as well.
							return false;
						}
					});
					googleMap.getUiSettings().setMyLocationButtonEnabled(true);
					googleMap.getUiSettings().setZoomControlsEnabled(false);
					// With scrolling off, drags cannot move the view away from the pin.
					googleMap.getUiSettings().setScrollGesturesEnabled(false);

					googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {

						@Override
						public void onMapClick(LatLng point) {
							openDetailsFragment();
						}
					});
					googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

						@Override
						public boolean onMarkerClick(Marker marker) {
							openDetailsFragment();
							return false;
						}
					});
					updateLocationOnMap(response);

				}
			});
		}
	}

	/**
	 * Sends the intent's coordinates and name, not the server's, under interaction code 115.
	 */
	private void openDetailsFragment(){
		Bundle args = new Bundle();
		double lat = getActivity().getIntent().getDoubleExtra("lat", 0.0);
		double lon = getActivity().getIntent().getDoubleExtra("long", 0.0);
		args.putDouble("latitude", lat);
		args.putDouble("longitude", lon);
		args.putString("hotelName", activity.getIntent().getStringExtra("name"));
		mListener.onFragmentInteraction(115, args);
	}

	/**
	 * Decodes the mask into amenity entries and inflates one icon-and-title row for each; a server
	 * mask, when given, replaces the intent's.
	 */
	private void initAmenitesList(HotelDetails hotelDetails) {
		long amenityMask = activity.getIntent().getLongExtra("amenityMask", 0L);
		if (hotelDetails != null) {
			amenityMask = hotelDetails.getAmenityMask();
		}
		List<AmenityLocal> amenities = AmenityLocal.decodeAmenities(amenityMask);
		LinearLayout featureHolder = (LinearLayout) getView().findViewById(R.id.hodelFeatureLayout);
		featureHolder.removeAllViews();
		int size = amenities.size();
		for (int i = 0; i < size; i++) {
			AmenityLocal amenity = amenities.get(i);
			featureHolder.addView(getAmenityView(amenity));
		}
	}

	private View getAmenityView(AmenityLocal amenity) {
		// Inflated without a parent, so addView gives the row the holder's default layout
		// parameters.
		View viewToReturn = LayoutInflater.from(activity).inflate(R.layout.hotel_description_feature_item, null);
		ImageView ivIcon = (ImageView) viewToReturn.findViewById(R.id.ivIcon);
		ivIcon.setImageResource(amenity.getIconResId());
		TextView tvTitle = (TextView) viewToReturn.findViewById(R.id.tvTitle);
		tvTitle.setText(amenity.getTitleResId());
		return viewToReturn;
	}

	/**
	 * Needs hotelDetails set, so it runs only from the details callback. Builds one HTML block: a
	 * bold heading with the amenities, then business amenities, room information and check-in
	 * instructions, each only when present.
	 */
	private void initHotelDescriptions() {
		// Unescaping first lets entity-encoded markup such as &lt;p&gt; render as HTML instead of
		// appearing as text.
		setText(R.id.hotelDescription, Html.fromHtml(StringEscapeUtils.unescapeHtml(hotelDetails.getPropertyDescription())));
		LinearLayout featureHolder = (LinearLayout) getView().findViewById(R.id.hotelDescriptionFeature);

		StringBuilder descriptionHtml = new StringBuilder();
		descriptionHtml.append("<b>");
		descriptionHtml.append(getActivity().getString(R.string.property_amenities));
		descriptionHtml.append("</b>");
		descriptionHtml.append("<br />");
		descriptionHtml.append(getAmenities(hotelDetails.getAmenitiesDescription()));

		if (hotelDetails.getBusinessAmenitiesDescription() != null) {
			descriptionHtml.append("<br />");
			descriptionHtml.append(hotelDetails.getBusinessAmenitiesDescription());
		}
		if (hotelDetails.getRoomInformation() != null) {
			descriptionHtml.append("<br /><br />");
			descriptionHtml.append(hotelDetails.getRoomInformation());
		}
		if (hotelDetails.getCheckInInstructions() != null) {
			descriptionHtml.append("<br /><b>");
			descriptionHtml.append(activity.getString(R.string.checkin_instructions));
			descriptionHtml.append("<br /><br />");
			descriptionHtml.append("</b>");
			descriptionHtml.append(hotelDetails.getCheckInInstructions());
		}
		// Added as a new view with no title, so the block's heading exists only inside the HTML.
		addDescriptionView(featureHolder, null, descriptionHtml.toString());

	}

	/**
	 * The argument is only a prefix; the bullet lines come from hotelDetails.getAmenities(). With
	 * null text and amenities Pool and Spa the result is two line breaks followed by two indented
	 * bullet lines.
	 */
	private String getAmenities(String amenities) {
		StringBuilder amenitiesListHtml = new StringBuilder("<br /><br />");
		List<Amenity> amenitiesList = hotelDetails.getAmenities();
		int size = 0;
		if (amenitiesList != null) {
			size = amenitiesList.size();
		}

		for (int i = 0; i < size; i++) {
			Amenity amenity = amenitiesList.get(i);
			amenitiesListHtml.append("&nbsp;&nbsp;&nbsp;&nbsp; &bull;");
			amenitiesListHtml.append(amenity.getAmenity());
			amenitiesListHtml.append("<br />");
		}
		return amenities != null ? amenities + amenitiesListHtml.toString() : amenitiesListHtml.toString();
	}

	/**
	 * A blank title hides the title view; a blank text means the view is never added.
	 */
	private void addDescriptionView(LinearLayout content, String title, String text) {
		View view = LayoutInflater.from(activity).inflate(R.layout.hotel_description_feature, null);
		TextView tvHotelFeatureTitle = (TextView) view.findViewById(R.id.tvHotelFeatureTitle);
		if (title != null && title.trim().length() > 0) {
			tvHotelFeatureTitle.setText(title);
		} else {
			tvHotelFeatureTitle.setVisibility(View.GONE);
		}
		if (text != null && text.trim().length() > 0) {
			TextView tvDescriptionItem = (TextView) view.findViewById(R.id.tvDescriptionItem);
			// Unescaped and parsed as HTML, the same steps as the main description.
			tvDescriptionItem.setText(Html.fromHtml(StringEscapeUtils.unescapeHtml(text)));
			content.addView(view);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.guests:
			mListener.onFragmentInteraction(130, null);
			break;
		case R.id.events:
			mListener.onFragmentInteraction(131, null);
			break;
		case R.id.buttonBookNow:
			openBookNowFragment();
			break;
		case R.id.tvAnotheCheckins:
			mListener.onFragmentInteraction(129, null);
			break;
		// The two toggles differ: showMoveDescription only expands, while showMoreHotelDescription
		// switches both ways.
		case R.id.showMoveDescription:
			showAllHotelDescription();
			break;
		case R.id.showMoreHotelDescription:
			hideAllHodelDescription();
			break;
		case R.id.buttonBookNowDes:
			openBookNowFragment();
			break;
		}
	}

	/**
	 * Passes only the hotel id on, under code 113.
	 */
	private void openBookNowFragment() {
		Bundle args = new Bundle();
		long hotelId = activity.getIntent().getLongExtra("hotelId", 0);
		args.putLong("hotelId", hotelId);
		mListener.onFragmentInteraction(113, args);
	}

	/**
	 * Expands a description capped at four lines and switches the toggle to show less; below Jelly
	 * Bean, where getMaxLines does not exist, only the text is reset.
	 */
	private void showAllHotelDescription() {
		TextView hotelDescription = (TextView) getView().findViewById(R.id.hotelDescription);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && hotelDescription.getMaxLines() == 4) {
			hotelDescription.setMaxLines(Integer.MAX_VALUE);
			changeShowIcon(R.drawable.ic_expand);
			((TextView) getView().findViewById(R.id.showMoreHotelDescription)).setText(R.string.show_less);
		}
		// Reads hotelDetails; the control that leads here is made visible only by the details
		// callback.
		hotelDescription.setText(Html.fromHtml(StringEscapeUtils.unescapeHtml(hotelDetails.getPropertyDescription())));
	}

	/**
	 * Switches between four lines and unlimited, with icon and label to match; below Jelly Bean it
	 * does nothing.
	 */
	private void hideAllHodelDescription() {
		TextView hotelDescription = (TextView) getView().findViewById(R.id.hotelDescription);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			if (hotelDescription.getMaxLines() == 4) {
				hotelDescription.setMaxLines(Integer.MAX_VALUE);
				changeShowIcon(R.drawable.ic_expand);
				((TextView) getView().findViewById(R.id.showMoreHotelDescription)).setText(R.string.show_less);
			} else {
				changeShowIcon(R.drawable.ic_navigation_expand);
				((TextView) getView().findViewById(R.id.showMoreHotelDescription)).setText(R.string.show_more);
				hotelDescription.setMaxLines(4);
			}
		}
	}

	/**
	 * Puts the icon at the right end of the toggle and clears the other three sides.
	 */
	private void changeShowIcon(int resourse) {
		TextView showMoreView = ((TextView) getView().findViewById(R.id.showMoreHotelDescription));
		showMoreView.setCompoundDrawablesWithIntrinsicBounds(0, 0, resourse, 0);
	}

	/**
	 * Only the current user's entry supplies a check-in id; other guests' ids are never stored.
	 * On a match the box is checked and the
	 * method returns early, keeping the "other check-ins" link visible. Otherwise the link is
	 * hidden, even if loadCheckins showed it before.
	 */
	private void confirmCheckinsLine(JSONArray response) {
		if (response != null && response.length() > 0) {
			for (int i = 0; i < response.length(); i++) {
				try {
					// Both keys are read before the id check, so an entry lacking checkin or
					// checkin_id goes to the catch and is skipped even if it is the user's.
					int checkinId = response.getJSONObject(i).getJSONObject("checkin").getInt("checkin_id");
					String id = response.getJSONObject(i).getString("user_id");
					if (userProfile.getId().equals(id)) {
						setCheckinId(checkinId);
						// Without a box the loop goes on, and the link ends up hidden even after a
						// match, though the id is already stored.
						if (checkinBox != null) {
							getView().findViewById(R.id.tvAnotheCheckins).setVisibility(View.VISIBLE);
							checkinBox.setChecked(true);
							return;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		getView().findViewById(R.id.tvAnotheCheckins).setVisibility(View.GONE);
	}

	/**
	 * A check-in holding only the id is enough for checkout to send it.
	 */
	private void setCheckinId(int checkinId) {
		if (this.checkin == null) {
			this.checkin = new CheckinHotel();
		}

		this.checkin.setId(checkinId);
	}

	/**
	 * Guests are queried for the search date range, and the count shown is the array length.
	 * Success and failure both attach the box listener.
	 */
	private void loadPeoples() {
		long hotelId = activity.getIntent().getLongExtra("hotelId", 0l);
		HotelsFilterConfig config = HotelsFilterConfig.getConfig(activity);
		GetHotelPeplesJSONRequest request = new GetHotelPeplesJSONRequest(hotelId, config.getDateFrom(), config.getDateTo(),
				new Response.Listener<JSONArray>() {

					@Override
					public void onResponse(JSONArray response) {
						((TextView) getView().findViewById(R.id.guestsCount)).setText(String.valueOf(response.length()));
						// The box state is set from server data before the listener is attached
						// again.
						confirmCheckinsLine(response);
						setCheckinBoxListener();
					}
				}, new HotelsVolleyErrorListener() {
					@Override
					protected void onError(HotelsError error) {
						setCheckinBoxListener();
					}
				});
		requestQueue.add(request);
	}

	/**
	 * Shows only how many events fall within the search dates.
	 */
	private void loadEvents() {
		HotelsFilterConfig config = HotelsFilterConfig.getConfig(getActivity());
		GetHotelEventsJSONRequest request = new GetHotelEventsJSONRequest(activity.getIntent().getLongExtra("hotelId", 0),
				config.getDateFrom(), config.getDateTo(), new VolleySuccessListener<HotelEventsResponse, JSONObject>() {
					@Override
					public void onResult(HotelEventsResponse response) {
						((TextView) getView().findViewById(R.id.eventsCount)).setText(String.valueOf(response.getEvents().size()));
					}
				}, null);
		requestQueue.add(request);

	}

	/**
	 * Writes one local history row for a new check-in, with booking response id -1, the value the
	 * delete thread matches on.
	 */
	final class HotelHistoryItemSave extends Thread {
		private CheckinHotel checkin;
		private double price;
		private String currencyCode;
		private String rateKey;

		public HotelHistoryItemSave(CheckinHotel checkin, double price, String currencyCode, String rateKey) {
			this.checkin = checkin;
			this.price = price;
			this.currencyCode = currencyCode;
			this.rateKey = rateKey;
		}

		@Override
		public void run() {
			// Made without a Runnable, so super.run() does nothing here.
			super.run();
			HotelHistoryItem hotelHistoryItem = new HotelHistoryItem();
			hotelHistoryItem.setImgUrl(checkin.getPhotoUrl());
			hotelHistoryItem.setCheckinId(checkin.getId());
			hotelHistoryItem.setHotelName(checkin.getName());
			hotelHistoryItem.setPrice((float) price);
			hotelHistoryItem.setCurrency(currencyCode);
			hotelHistoryItem.setStars(checkin.getStars());
			hotelHistoryItem.setRateKey(rateKey);
			hotelHistoryItem.setBookingResponseId(-1);
			hotelHistoryItem.setHotelId((int) checkin.getHotelId());
			hotelHistoryItem.setEmail("");
			// The city is read from the activity on this worker thread, while the other fields
			// come from the captured check-in and the constructor.
			hotelHistoryItem.setCity(getActivity().getIntent().getStringExtra("city"));
			try {
				getHelper().getDao(HotelHistoryItem.class).create(hotelHistoryItem);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Removes the history rows for this hotel whose booking response id is -1; the constructor's
	 * other values do not change which rows go.
	 */
	final class HotelHistoryItemDelete extends Thread {
		private CheckinHotel checkin;
		private double price;
		private String currencyCode;
		private String rateKey;

		public HotelHistoryItemDelete(CheckinHotel checkin, double price, String currencyCode, String rateKey) {
			this.checkin = checkin;
			this.price = price;
			this.currencyCode = currencyCode;
			this.rateKey = rateKey;
		}

		@Override
		public void run() {
			super.run();
			HotelHistoryItem hotelHistoryItem = new HotelHistoryItem();
			hotelHistoryItem.setImgUrl(checkin.getPhotoUrl());
			hotelHistoryItem.setCheckinId(checkin.getId());
			hotelHistoryItem.setHotelName(checkin.getName());
			hotelHistoryItem.setPrice((float) price);
			hotelHistoryItem.setCurrency(currencyCode);
			hotelHistoryItem.setStars(checkin.getStars());
			hotelHistoryItem.setRateKey(rateKey);
			hotelHistoryItem.setBookingResponseId(-1);
			hotelHistoryItem.setHotelId((int) checkin.getHotelId());
			hotelHistoryItem.setEmail("");
			try {
				// The where clause is built first, and delete then removes every matching row, so
				// repeated check-ins at one hotel all go together.
				DeleteBuilder deleteBuilder = getHelper().getDao(HotelHistoryItem.class).deleteBuilder();
				deleteBuilder.where().eq("hotel_id", checkin.getHotelId()).and()
						.eq("booking_resp_id", -1).prepare();
				deleteBuilder.delete();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
}
