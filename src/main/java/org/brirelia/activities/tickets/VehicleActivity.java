/*
 * Shows the seats of one vehicle and lets the user tick up to MAX_SEATS_PER_BOOKING of them before
 * going on to OwnersActivity. onCreate reads the trip details from the intent extras and fills the
 * header. Each onResume clears the selection and starts ReceiveAndPopulateScreenTask, which
 * fetches the vehicle's tickets through BaseApplication.poster off the UI thread and binds them to
 * the list. A row tap goes to onSelectSeat, which keeps mSelectedTickets in step with each
 * ticket's booked flag and with the seat label. onGoToTicketOwners sends the chosen seat numbers
 * and the trip data to OwnersActivity inside the parent TabGroupActivity.
 */
package org.brirelia.activities.tickets;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;

import java.util.ArrayList;

import org.brirelia.BaseApplication;
import org.brirelia.R;
import org.brirelia.Utils;
import org.brirelia.activities.TabGroupActivity;
import org.brirelia.tickets.Ticket;
import org.brirelia.tickets.Vehicle;
import org.brirelia.tickets.VehicleTicketsListAdapter;

public class VehicleActivity extends BaseActivity {

	/**
	 * onGoToTicketOwners has exactly four seat extras, so raising this limit means adding more
	 * extras there.
	 */
	private static final int MAX_SEATS_PER_BOOKING = 4;

	private TextView mTxtPlaceNumbers;

	private String mTrainNumber;
	private String mFrom;
	private String mTo;
	private int mFriendsCount;
	private int mTotalPeople;
	private String mTicketCoast;
	private String mSessionId;
	private String mVehicleId;
	private String mVehicleNumber;
	private ListView mVehiclePlacesList;

	/**
	 * Tickets in the order they were ticked; that order decides which seat goes into
	 * key_tickets_seat_1 to key_tickets_seat_4.
	 */
	private ArrayList<Ticket> mSelectedTickets = new ArrayList<Ticket>();

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tickets_vehicle);
		// Without extras there is no vehicle to load, so the screen leaves straight away.
		if (getIntent().getExtras() != null) {
			mTrainNumber = getIntent().getExtras().getString("key_train_number");
			mFrom = getIntent().getExtras().getString("key_city_from");
			mTo = getIntent().getExtras().getString("key_city_to");
			mFriendsCount = getIntent().getExtras().getInt("key_friends_count");
			mTotalPeople = getIntent().getExtras().getInt("key_total_peoples");
			mTicketCoast = getIntent().getExtras().getString("key_vehicle_ticket_coast");
			mSessionId = getIntent().getExtras().getString("key_tickets_session_id");
			mVehicleId = getIntent().getExtras().getString("key_vehicle_id");
			mVehicleNumber = getIntent().getExtras().getString("key_vehicle_number");
			populateHeader();

			mVehiclePlacesList = (ListView) findViewById(R.id.vehiclePlacesList);
			mVehiclePlacesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(final AdapterView<?> arg0, final View view, final int position, final long arg3) {
					// A tap anywhere on the row is routed to the row's checkbox, whose tag holds
					// that row's Ticket.
					onSelectSeat(view.findViewById(R.id.chTicket));
				}
			});

			mTxtPlaceNumbers = (TextView) findViewById(R.id.txtPlaceNumbers);
		} else {
			onBackPressed();
			finish();
		}
	}

	/**
	 * The selection is dropped and the list rebuilt from a freshly fetched Vehicle each time the
	 * screen comes back, for example returning from OwnersActivity.
	 */
	@Override
	protected void onResume() {
		// clear all previously saved data
		mSelectedTickets.clear();
		mTxtPlaceNumbers.setText("");
		// get data for current Vehicle
		new ReceiveAndPopulateScreenTask(mVehicleId, mSessionId).execute();
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

	private class ReceiveAndPopulateScreenTask extends AsyncTask<Void, Void, Vehicle> {

		private String vehicleId;
		private String sessionId;

		private ProgressDialog progressDialog;

		public ReceiveAndPopulateScreenTask(final String vehicleId, final String sessionId) {
			this.vehicleId = vehicleId;
			this.sessionId = sessionId;
		}

		@Override
		protected void onPreExecute() {
			// The dialog is attached to getParent(), the hosting TabGroupActivity, because this
			// screen runs as a child inside it.
			progressDialog = ProgressDialog.show(getParent(), "", getString(R.string.loading));
			progressDialog.setCancelable(true);
		}

		@Override
		protected Vehicle doInBackground(final Void... ids) {
			// Runs on a background thread; a null result is treated as failure in onPostExecute.
			return BaseApplication.poster.getVehiclesTickets(vehicleId, sessionId);
		}

		@Override
		protected void onPostExecute(final Vehicle vehicle) {
			// On failure only a toast is shown, and the list keeps whatever adapter it already
			// had.
			if (vehicle == null) {
				Toast.makeText(VehicleActivity.this, getResources().getString(R.string.train_info_unavailable), Toast.LENGTH_SHORT).show();
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			} else {

				VehicleTicketsListAdapter vehicleListAdapter = new VehicleTicketsListAdapter(
						VehicleActivity.this, R.layout.item_list_vehicle_tickets, vehicle.getAllTickets(), mTicketCoast);
				mVehiclePlacesList.setAdapter(vehicleListAdapter);

				TextView txtVehicleNumber = (TextView) findViewById(R.id.txtVehicleNumber);
				txtVehicleNumber.setText(mVehicleNumber);

				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}

			}

		}

	}

	/**
	 * Process 'SELECT' button click event
	 *
	 * @param v - the Button that was clicked
	 */
	public void onGoToTicketOwners(final View v) {
		final ArrayList<Integer> seats = receiveSelectedSeatsNumbers();
		if (seats.size() == 0) {
			Toast.makeText(getParent(), R.string.select_at_least_one_seat_to_proceed_,
					Toast.LENGTH_SHORT).show();
		} else {

			Intent intent = new Intent(this, OwnersActivity.class);
			// Each slot gets the seat in selection order, or null; for example, seats [12, 14]
			// give seat_1=12 and seat_2=14, with seat_3 and seat_4 null.
			intent.putExtra("key_tickets_seat_1", seats.size() > 0 ? seats.get(0) : null);
			intent.putExtra("key_tickets_seat_2", seats.size() > 1 ? seats.get(1) : null);
			intent.putExtra("key_tickets_seat_3", seats.size() > 2 ? seats.get(2) : null);
			intent.putExtra("key_tickets_seat_4", seats.size() > 3 ? seats.get(3) : null);
			intent.putExtra("key_tickets_session_id", mSessionId);
			intent.putExtra("key_train_number", mTrainNumber);
			intent.putExtra("key_city_from", mFrom);
			intent.putExtra("key_city_to", mTo);
			intent.putExtra("key_friends_count", mFriendsCount);
			intent.putExtra("key_total_peoples", mTotalPeople);

			// Departure and arrival times are passed on from this screen's own intent, and are 0
			// when absent.
			intent.putExtra("key_depart_time", getIntent().getLongExtra("key_depart_time",0L));
			intent.putExtra("key_arrive_time", getIntent().getLongExtra("key_arrive_time",0L));
						
			// Started through the tab group so that OwnersActivity opens inside the same tab.
			TabGroupActivity parentActivity = ((TabGroupActivity) getParent());
			parentActivity.startChildActivity(OwnersActivity.class.getName(), intent);

		}
	}

	@Override
	protected void onActivityResult(final int arg0, final int arg1, final Intent arg2) {
		super.onActivityResult(arg0, arg1, arg2);
		// Only the request and result codes are logged; the result itself is not used.
		Log.e(getClass().getName(), arg0 + " : " + arg1);

	}

	/**
	 * Only tickets of types KEY_1 to KEY_5 respond; other types leave the checkbox untouched.
	 */
	public void onSelectSeat(final View v) {
		Ticket currentTicket = (Ticket) v.getTag();
		if (currentTicket.getType() == Ticket.TicketType.KEY_1 || currentTicket.getType() == Ticket.TicketType.KEY_2 || currentTicket.getType() == Ticket.TicketType.KEY_3 || currentTicket.getType() == Ticket.TicketType.KEY_4 || currentTicket.getType() == Ticket.TicketType.KEY_5) {
			// The checkbox is flipped first and then tested, so the limit check below applies only
			// when the new state is checked. Unticking always goes through.
			boolean isChecked = ((CheckBox) v).isChecked();
			// invert the value
			((CheckBox) v).setChecked(!isChecked);

			// when selecting a new seat, check how many seats have already been selected
			if (((CheckBox) v).isChecked() && receiveSelectedSeatsNumbers().size() >= MAX_SEATS_PER_BOOKING) {
				// At this point the count still excludes the new seat, which is added only in the
				// else branch. For example, with 4 seats listed a fifth tick gives 4 >= 4, so it
				// is unchecked again and the list stays at 4.
				Toast.makeText(this, getResources().getString(R.string.tickets_seats_count_error), Toast.LENGTH_SHORT).show();
				if (((CheckBox) v).isChecked()) {
					((CheckBox) v).setChecked(false);
				}
			} else {
				// The ticket's booked flag follows the new checkbox state before the list is
				// updated.
				currentTicket.bookTicket(((CheckBox) v).isChecked());

				v.setTag(currentTicket);

				// update the list with selected tickets
				if (mSelectedTickets.contains(currentTicket)) {
					// The list changes only when membership and the booked flag disagree, so a
					// ticket is never added twice.
					if (!currentTicket.isBooked()) {
						mSelectedTickets.remove(currentTicket);
					}
				} else {
					if (currentTicket.isBooked()) {
						mSelectedTickets.add(currentTicket);
					}
				}
				// The label is rebuilt from the whole list after every change.
				mTxtPlaceNumbers.setText(Utils.getImplodeSeats(receiveSelectedSeatsNumbers()));
			}

		}
	}

	/**
	 * Setting the given values to header fields
	 */
	private void populateHeader() {
		((TextView) findViewById(R.id.textViewItemTrainCountFriends)).setText(""
				+ mFriendsCount);
		((TextView) findViewById(R.id.textViewItemTrainCountTotal)).setText(""
				+ mTotalPeople);
		((TextView) findViewById(R.id.txtTrainName)).setText(mFrom + " - "
				+ mTo);
		((TextView) findViewById(R.id.txtTrainNumber)).setText(mTrainNumber);
	}

	/*
	 * Gets the list with current seats numbers that are selected by User
	 */
	private ArrayList<Integer> receiveSelectedSeatsNumbers() {
		ArrayList<Integer> selectedSeats = new ArrayList<Integer>();
		for (Ticket ticket : mSelectedTickets) {
			// getSeat must hold a decimal integer, or parseInt throws NumberFormatException.
			selectedSeats.add(Integer.parseInt(ticket.getSeat()));
		}
		return selectedSeats;
	}
}
