/*
 * Collects passenger names and birthdays for up to four chosen seats, reserves them, and walks the
 * user through paying in an in-app web page. onCreate reads the seat numbers, session id, train
 * number and cities from the intent extras and shows one owner form per non-zero seat.
 * onConfirmTicket turns the filled forms into a JSON owner list and starts ConfirmTicketTask,
 * whose result is saved locally, kept in mCurrentTicket and shown in a confirmation dialog. Its
 * buy button starts BuyTicketLinkTask, which fetches and stores a payment link and opens it in a
 * WebView dialog; reaching a result page then opens InfoActivity for mCurrentTicket's order. Every
 * dialog is built on the parent activity, which must be a TabGroupActivity.
 */
package org.brirelia.activities.tickets;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.brirelia.BaseApplication;
import org.brirelia.R;
import org.brirelia.Utils;
import org.brirelia.activities.TabGroupActivity;
import org.brirelia.activities.TiketGroupActivity;
import org.brirelia.model.Model;
import org.brirelia.profile.model.ProfileProxy;
import org.brirelia.tickets.Ticket;
import org.brirelia.tickets.db.TicketDao;
import org.brirelia.tickets.db.TicketVO;
import org.brirelia.utils.L;

public class OwnersActivity extends BaseActivity {
	protected static final String TAG = OwnersActivity.class.getSimpleName();
	/**
	 * The payment dialog currently shown, kept so that a later call to showBuyTicketDialog can
	 * dismiss the previous one first.
	 */
	private Dialog buyTicketDialog;
	/**
	 * Reservation session id from the intent, passed unchanged to the reservation request.
	 */
	private String mSessionId;
	/**
	 * Seat numbers in form order; its size decides how many owner forms generateOwnersList reads
	 * and validates, from 0 up to 4.
	 */
	private ArrayList<Integer> mSelectedSeats;
	/**
	 * Set only when a reservation succeeds; the payment page's result handler reads its order id,
	 * and the payment dialog is reachable only after this is set.
	 */
	private Ticket mCurrentTicket;
	/**
	 * Train number and both city names come from the intent; they fill the local ticket record and
	 * are copied onto the reservation result before the confirmation dialog reads it.
	 */
	private String mTrainNumber;
	private String mFrom;
	private String mTo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_tickets_owners);

		mSelectedSeats = new ArrayList<Integer>();
		if(getIntent().getExtras() != null){
			// getInt returns 0 for a missing key, so 0 means no seat in this slot, and a form is
			// only shown for a present seat. For example, seats 12 and 14 in slots 1 and 2 give
			// the list [12, 14] and two visible forms.
			int tSeat = getIntent().getExtras().getInt("key_tickets_seat_1");
			String mStrigSeat = "";
			if(tSeat != 0){
				mSelectedSeats.add(tSeat);
				// The place-number resource is used as a format string for the seat number, and
				// the result is parsed as HTML before it is set on the label.
				mStrigSeat = String.format(getResources().getString(R.string.tickets_place_num), tSeat);
				((TextView)findViewById(R.id.txtSeatNum1)).setText(Html.fromHtml(mStrigSeat));	
				findViewById(R.id.owner1).setVisibility(View.VISIBLE);
			}

			tSeat = getIntent().getExtras().getInt("key_tickets_seat_2");
			if(tSeat != 0){
				mSelectedSeats.add(tSeat);
				mStrigSeat = String.format(getResources().getString(R.string.tickets_place_num), tSeat);
				((TextView)findViewById(R.id.txtSeatNum2)).setText(Html.fromHtml(mStrigSeat));
				findViewById(R.id.owner2).setVisibility(View.VISIBLE);
			}

			tSeat = getIntent().getExtras().getInt("key_tickets_seat_3");
			if(tSeat != 0){
				mSelectedSeats.add(tSeat);
				mStrigSeat = String.format(getResources().getString(R.string.tickets_place_num), tSeat);
				((TextView)findViewById(R.id.txtSeatNum3)).setText(Html.fromHtml(mStrigSeat));
				findViewById(R.id.owner3).setVisibility(View.VISIBLE);
			}

			tSeat = getIntent().getExtras().getInt("key_tickets_seat_4");
			if(tSeat != 0){
				mSelectedSeats.add(tSeat);
				mStrigSeat = String.format(getResources().getString(R.string.tickets_place_num), tSeat);
				((TextView)findViewById(R.id.txtSeatNum4)).setText(Html.fromHtml(mStrigSeat));
				findViewById(R.id.owner4).setVisibility(View.VISIBLE);
			}

			// Each of these is null if its key is absent; they are only stored here and read after
			// a reservation.
			mSessionId = getIntent().getExtras().getString("key_tickets_session_id");
			mTrainNumber = getIntent().getExtras().getString("key_train_number");
			mFrom = getIntent().getExtras().getString("key_city_from");
			mTo = getIntent().getExtras().getString("key_city_to");


			initDefaultInfo();
		}else{
			// Without extras there is nothing to book, so the screen leaves at once.
			onBackPressed();
			finish();
		}

	}

	/**
	 * Prefills only the first owner's first and last name from the stored profile, leaving both
	 * empty when no profile is loaded; the other forms start empty.
	 */
	private void initDefaultInfo(){
		AutoCompleteTextView txtName1 = (AutoCompleteTextView)findViewById(R.id.txtName1);
		AutoCompleteTextView txtLastName1 = (AutoCompleteTextView)findViewById(R.id.txtLastName1);
		ProfileProxy profileProxy = (ProfileProxy) Model.instance().getProxy("profile.proxy");
		L.d("profile: " + profileProxy.getProfile());
		if(profileProxy.getProfile() != null){
			txtName1.setText(profileProxy.getProfile().getFirstName());
			txtLastName1.setText(profileProxy.getProfile().getLastName());
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Start and stop are reported to Google Analytics as a pair, in onStart and onStop.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

	/**
	 * Clears the clicked field and opens a date picker starting at today; the chosen date is
	 * written back into that same view, so v must be a TextView.
	 */
	public void onShowDateDialog(final View v){
		((TextView)v).setText("");
		// Get Current Date
		final Calendar c = Calendar.getInstance();

		DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				// DatePicker months are zero-based, so the index is incremented before padding.
				// For example, day 5 with month index 2 becomes 05.03 followed by a dot and the
				// year.
				monthOfYear++;
				String strDay = (dayOfMonth < 10) ? "0" + dayOfMonth : dayOfMonth+"";
				String strMonth = (monthOfYear < 10) ? "0" + monthOfYear : monthOfYear+"";
				((TextView)v).setText(strDay + "." + strMonth + "." + year);
			}
		};

		// The picker is built on the parent activity rather than on this one, like the other
		// dialogs here.
		DatePickerDialog dp = new DatePickerDialog(getParent(), dateSetListener, c.get(Calendar.YEAR),
				c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		dp.setCancelable(true);

		// Cancel only closes the picker; the field stays empty because it was cleared before the
		// picker opened.
		dp.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getText(android.R.string.cancel), new
				DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				Log.d("Picker", "Cancel!");
			}
		});

		dp.show();
	}

	/**
	 * Builds one JSON object per selected seat from the matching form, in seat order, with
	 * first_name, last_name, patronymic and birthday as typed. First and last name are required
	 * for each form read; if either is empty, a toast is shown and null is returned, discarding
	 * objects already built. Patronymic and birthday may be empty strings. With no seats the
	 * result is an empty array, not null.
	 */
	private JsonArray generateOwnersList() {
		JsonArray mOwners = new JsonArray();
		if (mSelectedSeats.size() > 0) {
			AutoCompleteTextView txtName1 = (AutoCompleteTextView) findViewById(R.id.txtName1);
			AutoCompleteTextView txtLastName1 = (AutoCompleteTextView) findViewById(R.id.txtLastName1);
			if (!txtName1.getText().toString().equals("") && !txtLastName1.getText().toString().equals("")) {
				JsonObject owner1 = new JsonObject();
				owner1.addProperty("first_name", txtName1.getText().toString());
				owner1.addProperty("last_name", txtLastName1.getText().toString());
				owner1.addProperty("patronymic", ((AutoCompleteTextView) findViewById(R.id.txtPatronymic1)).getText().toString());
				owner1.addProperty("birthday", ((TextView) findViewById(R.id.txtBirthday1)).getText().toString());
				mOwners.add(owner1);
			} else {
				Toast.makeText(this, getResources().getString(R.string.tickets_check_data), Toast.LENGTH_SHORT).show();
				return null;
			}
		}
		// Each later block runs only when at least that many seats were picked, so with two seats
		// the third and fourth forms are never read.
		if (mSelectedSeats.size() > 1) {
			AutoCompleteTextView txtName2 = (AutoCompleteTextView) findViewById(R.id.txtName2);
			AutoCompleteTextView txtLastName2 = (AutoCompleteTextView) findViewById(R.id.txtLastName2);
			if (!txtName2.getText().toString().equals("") && !txtLastName2.getText().toString().equals("")) {
				JsonObject owner2 = new JsonObject();
				owner2.addProperty("first_name", ((AutoCompleteTextView) findViewById(R.id.txtName2)).getText().toString());
				owner2.addProperty("last_name", ((AutoCompleteTextView) findViewById(R.id.txtLastName2)).getText().toString());
				owner2.addProperty("patronymic", ((AutoCompleteTextView) findViewById(R.id.txtPatronymic2)).getText().toString());
				owner2.addProperty("birthday", ((TextView) findViewById(R.id.txtBirthday2)).getText().toString());
				mOwners.add(owner2);
			} else {
				Toast.makeText(this, getResources().getString(R.string.tickets_check_data), Toast.LENGTH_SHORT).show();
				return null;
			}

		}
		if (mSelectedSeats.size() > 2) {
			AutoCompleteTextView txtName3 = (AutoCompleteTextView) findViewById(R.id.txtName3);
			AutoCompleteTextView txtLastName3 = (AutoCompleteTextView) findViewById(R.id.txtLastName3);
			if (!txtName3.getText().toString().equals("") && !txtLastName3.getText().toString().equals("")) {
				JsonObject owner3 = new JsonObject();
				owner3.addProperty("first_name", ((AutoCompleteTextView) findViewById(R.id.txtName3)).getText().toString());
				owner3.addProperty("last_name", ((AutoCompleteTextView) findViewById(R.id.txtLastName3)).getText().toString());
				owner3.addProperty("patronymic", ((AutoCompleteTextView) findViewById(R.id.txtPatronymic3)).getText().toString());
				owner3.addProperty("birthday", ((TextView) findViewById(R.id.txtBirthday3)).getText().toString());
				mOwners.add(owner3);
			} else {
				Toast.makeText(this, getResources().getString(R.string.tickets_check_data), Toast.LENGTH_SHORT).show();
				return null;
			}
		}
		if (mSelectedSeats.size() > 3) {
			AutoCompleteTextView txtName4 = (AutoCompleteTextView) findViewById(R.id.txtName4);
			AutoCompleteTextView txtLastName4 = (AutoCompleteTextView) findViewById(R.id.txtLastName4);
			if (!txtName4.getText().toString().equals("") && !txtLastName4.getText().toString().equals("")) {
				JsonObject owner4 = new JsonObject();
				owner4.addProperty("first_name", ((AutoCompleteTextView) findViewById(R.id.txtName4)).getText().toString());
				owner4.addProperty("last_name", ((AutoCompleteTextView) findViewById(R.id.txtLastName4)).getText().toString());
				owner4.addProperty("patronymic", ((AutoCompleteTextView) findViewById(R.id.txtPatronymic4)).getText().toString());
				owner4.addProperty("birthday", ((TextView) findViewById(R.id.txtBirthday4)).getText().toString());
				mOwners.add(owner4);
			} else {
				Toast.makeText(this, getResources().getString(R.string.tickets_check_data), Toast.LENGTH_SHORT).show();
				return null;
			}
		}
		return mOwners;
	}

	/**
	 * Only a complete owner list starts the reservation; on null the toast from generateOwnersList
	 * is the only feedback.
	 */
	public void onConfirmTicket(View v){
		JsonArray mOwners = generateOwnersList();
		if(mOwners != null){
			// The same seat list object goes to the task, which later attaches it to the returned
			// ticket.
			new ConfirmTicketTask(mSelectedSeats, mOwners, mSessionId).execute();
		}

	}


	/**
	 * Shows the payment page for link in a non-cancelable WebView dialog. Any page whose URL
	 * contains the success or failure marker from resources ends the flow: the dialog closes, an
	 * analytics event is sent, and InfoActivity is started inside the tab group for
	 * mCurrentTicket's order id.
	 */
	private void showBuyTicketDialog(final String link){
		if(buyTicketDialog != null)
			buyTicketDialog.dismiss();
		buyTicketDialog = new Dialog(getParent());
		buyTicketDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		buyTicketDialog.setContentView(R.layout.dialog_ticket_buy);

		WebViewClient webViewClient = new WebViewClient() {

			// Checked as each page starts loading, so a redirect to a result page is caught as
			// soon as loading begins.
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				Log.e(TAG, "url : " + url);
				String succesUrl = getResources().getString(R.string.ticket_buy_success);
				String nonSxuccesUrl = getResources().getString(R.string.ticket_buy_unsuccess);
				// Both markers lead into this branch, so either outcome closes the dialog and
				// opens InfoActivity with the order id.
				if (url.contains(succesUrl) || url.contains(nonSxuccesUrl)) {
					buyTicketDialog.dismiss();
					String trackingId = getResources().getString(R.string.ga_trackingId);
					// A new tracker is made from the tracking id resource for each result, and it
					// sends one ui_action event labelled bought_ticket.
					Tracker tracker = GoogleAnalytics.getInstance(OwnersActivity.this).newTracker(trackingId);
					tracker.setScreenName("EventUserListActivity");
					tracker.send(new HitBuilders.EventBuilder()
					.setCategory("ui_action")
					.setAction("button_press")
					.setLabel("bought_ticket")
					.build());
				
					Intent intent = new Intent(OwnersActivity.this, org.brirelia.activities.tickets.InfoActivity.class);
					intent.putExtra("order_id", mCurrentTicket.getOrderIdAsString());
					// The info screen is started through the hosting tab group rather than with
					// startActivity, under the TiketGroupActivity group name.
					TabGroupActivity parentActivity = (TabGroupActivity)getParent();
					parentActivity.startChildActivity(TiketGroupActivity.class.getName(), intent);
					
				} else if (url.contains(nonSxuccesUrl)) {
					buyTicketDialog.dismiss();
					showBuyTicketDialog(link);
				}
			}
			
			
		};
		WebView buyTicketView = (WebView)buyTicketDialog.findViewById(R.id.buyTicketView);
		buyTicketView.loadUrl(link);
		buyTicketView.setWebViewClient(webViewClient);
		

		buyTicketView.getSettings().setJavaScriptEnabled(true);

		Button dialogButton = (Button) buyTicketDialog.findViewById(R.id.dialogButtonCancel);

		// Cancel closes the dialog and passes the class names of this screen and of the two
		// vehicle screens to the tab group's removeChild.
		dialogButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				buyTicketDialog.dismiss();
				List<String> ids = new ArrayList<String>();
				ids.add(OwnersActivity.class.getName());
				ids.add(VehicleActivity.class.getName());
				ids.add(VehiclesListActivity.class.getName());
				TabGroupActivity parentActivity = (TabGroupActivity)getParent();
				parentActivity.removeChild(ids);
				
				
				
			}
		});
		// Not cancelable, so the dialog closes only through its cancel button or a result page.
		buyTicketDialog.setCancelable(false);
		buyTicketDialog.show();
	}
	
	/**
	 * Shows the reserved ticket's train, route, seats, cost, expiry and operation type, and offers
	 * to buy or cancel; the ticket passed in is the one stored in mCurrentTicket.
	 */
	private void showTicketConfirmationDialog(final Ticket ticket){
		final Dialog dialog = new Dialog(getParent());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_ticket_confirmation);
		
		((TextView)dialog.findViewById(R.id.txtTrainNumber)).setText(ticket.getTrainNumber());
		((TextView)dialog.findViewById(R.id.txtTrainName)).setText(ticket.getFrom() + " - " + ticket.getTo());;
		((TextView)dialog.findViewById(R.id.txtSeats)).setText(Utils.getImplodeSeats(ticket.getSeats()));
		((TextView)dialog.findViewById(R.id.txtCost)).setText(ticket.getCost() + " " + ticket.getCurrency());
		Time experationDate = new Time();
		// The expiry is loaded into a Time and formatted as day.month.year hour:minute with
		// strftime-style codes.
		experationDate.set(ticket.getExperationTime());
		((TextView)dialog.findViewById(R.id.txtExperationTime)).setText(experationDate.format("%d.%m.%Y %H:%M"));
		// Any operation type other than ELECTRONIC is shown with the general label.
		String operationType = (ticket.getOperationType() == Ticket.OperationType.ELECTRONIC) ? getResources().getString(R.string.tickets_operation_type_electronic) : getResources().getString(R.string.tickets_operation_type_general);
		((TextView)dialog.findViewById(R.id.txtOperationType)).setText(operationType);
		
		Button dialogBtnBuy = (Button) dialog.findViewById(R.id.btnBuy);
		dialogBtnBuy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The link task is keyed by the order id string; this dialog closes at once while
				// the task shows its own progress dialog.
				new BuyTicketLinkTask(ticket.getOrderIdAsString()).execute();
				dialog.dismiss();
			}
		});

		
		Button dialogBtnCancel = (Button) dialog.findViewById(R.id.btnCancel);
		dialogBtnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel drops this screen and the two vehicle screens from the tab group, the
				// same way as the payment dialog's cancel button.
				dialog.dismiss();
				List<String> ids = new ArrayList<String>();
				ids.add(OwnersActivity.class.getName());
				ids.add(VehicleActivity.class.getName());
				ids.add(VehiclesListActivity.class.getName());
				TabGroupActivity parentActivity = (TabGroupActivity)getParent();
				parentActivity.removeChild(ids);
			}
		});
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * Sends the reservation off the UI thread. A non-null ticket is saved locally, then completed
	 * with the seat list, train number and cities before it is shown; null counts as failure and
	 * is reported with the check-data toast.
	 */
	private class ConfirmTicketTask extends AsyncTask<Void, Void, Ticket>{
		private ArrayList<Integer> mSeats;
		private JsonArray mOwners;
		private String sessionId;
		private ProgressDialog progressDialog;
		public ConfirmTicketTask(ArrayList<Integer> mSeats, JsonArray mOwners, String sessionId){
			this.mSeats = mSeats;
			this.sessionId = sessionId;
			this.mOwners = mOwners;
		}

		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(getParent(), "", getString(R.string.loading));
			// Back can hide the progress dialog, but nothing cancels the task, so its result still
			// arrives.
			progressDialog.setCancelable(true);
		}

		@Override
		protected Ticket doInBackground(Void... ids) {
			// Runs on a background thread, so both the reservation call and the database write
			// happen off the UI thread.
			Ticket ticket = BaseApplication.poster.makeTicketsReservation(mSeats, mOwners, sessionId);
			if (ticket != null) {
				TicketVO vo = new TicketVO();
				vo.setArriveStation(mTo);
				// Arrival and departure times come straight from the intent extras, defaulting to
				// 0 when absent.
				vo.setArriveTime(getIntent().getLongExtra("key_arrive_time", 0));
				vo.setBookingId(ticket.getBookingIdAsString());
				vo.setDepartStation(mFrom);
				vo.setDepartTime(getIntent().getLongExtra("key_depart_time", 0));
				// The order id string must hold a decimal long for parseLong to succeed.
				vo.setOrderId(Long.parseLong(ticket.getOrderIdAsString()));
				vo.setTrainNumber(mTrainNumber);
				// The current time marks when this purchase attempt began.
				vo.setTransactionStartTime(System.currentTimeMillis());

				TicketDao dao = new TicketDao();
				// The returned row id is only logged.
				long savedId = dao.saveTicketSafe(vo);
				Log.e(TAG, "savedId : "+ savedId + " - " + vo.getDepartTime());
			}

			return ticket;
		}

		@Override
		protected void onPostExecute(Ticket ticket) {
			// The choices made on this screen are copied onto the result, so the confirmation
			// dialog shows what the user picked.
			if(ticket != null){
				ticket.setSeats(mSeats);
				ticket.setTrainNumber(mTrainNumber);
				ticket.setFrom(mFrom);
				ticket.setTo(mTo);
				
				mCurrentTicket = ticket;
				showTicketConfirmationDialog(ticket);
			}else{
				Toast.makeText(OwnersActivity.this, getResources().getString(R.string.tickets_check_data), Toast.LENGTH_SHORT).show();
			}
			// Checked because the user may already have dismissed the progress dialog with back.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}

	}


	/**
	 * Fetches the payment link for an order off the UI thread, records it against that order in
	 * the local ticket table, then opens it in the payment dialog.
	 */
	private class BuyTicketLinkTask extends AsyncTask<Void, Void, String>{
		private ProgressDialog progressDialog;
		private String mOrderId;

		public BuyTicketLinkTask(String orderId){
			this.mOrderId = orderId;
		}
		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(getParent(), "", getString(R.string.loading));
			progressDialog.setCancelable(true);
		}

		@Override
		protected String doInBackground(Void... ids) {
			String url = BaseApplication.poster.getBuyTicketLink(mOrderId);

			TicketDao dao = new TicketDao();
			// The link is stored under the numeric order id; the count of updated rows is only
			// logged.
			int updated = dao.updateOrderUrlSafe(Long.parseLong(mOrderId), url);
			Log.e(TAG, "updated : " + updated);
			return url;
		}

		@Override
		protected void onPostExecute(String url) {
			// The payment dialog opens with whatever url came back, before the progress dialog is
			// dismissed.
			showBuyTicketDialog(url);
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}

	}



}
