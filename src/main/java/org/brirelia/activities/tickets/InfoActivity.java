/*
 * Shows the details of one ticket. onCreate reads the "order_id" extra and starts a background
 * task that fetches the ticket through BaseApplication.poster. When the task finishes it stores
 * the result in mCurrentTicket and fills the layout's text views, or shows a toast and closes the
 * screen if nothing came back. The refresh button reruns the same task with the stored id, and
 * onShowTrain does nothing until a ticket has been loaded.
 */
package org.brirelia.activities.tickets;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.format.Time;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;

import org.brirelia.BaseApplication;
import org.brirelia.R;
import org.brirelia.Utils;
import org.brirelia.tickets.Ticket;

/**
 * Отображает детальную информацию по конкретному билету
 * 
 */
public class InfoActivity extends BaseActivity {

	protected static final String TAG = InfoActivity.class.getSimpleName();
	
	private String mOrderId;
	
	private Ticket mCurrentTicket;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ticket_info);
		
		// Without extras there is no order id to load, so the screen closes at once instead of
		// showing empty fields.
		if(getIntent().getExtras() != null){
			this.mOrderId = getIntent().getExtras().getString("order_id");
			new ReceiveAndPopulateScreenTask(this.mOrderId).execute();
		}else{
			onBackPressed();
			finish();
		}
		
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Paired with the stop report in onStop so analytics sees each visible period of this
		// screen.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}
	
	
	/**
	 * Получение подробной информации по билету
	 * @param v
	 */
	public void onRefresh(View v) {
		// Reuses the id read in onCreate; each tap starts a new task with its own progress dialog.
		new ReceiveAndPopulateScreenTask(this.mOrderId).execute();
	}
	
	/**
	 * Вызов службы поддержки
	 * @param v
	 */
	public void onSupport(View v) {
		String number = getResources().getString(R.string.tickets_support_phone);
		// When Utils.isGSMAvailable returns false, the number is shown in a long toast so the user
		// can still read it and dial it elsewhere.
		if (Utils.isGSMAvailable(this)) {
			final Intent intent = new Intent(Intent.ACTION_DIAL);
			// ACTION_DIAL with a "tel:" URI opens the dialer with the number filled in; it does
			// not place the call itself.
			intent.setData(Uri.parse("tel:" + number));
			startActivity(intent);
		} else {
			Toast.makeText(this, number, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Показать поезд, на котором предполагается ехать, в разделе "Поезда"
	 * @param v
	 */
	public void onShowTrain(View v) {
		// mCurrentTicket is null until the load task completes, and stays null after a failed
		// load.
		if (this.mCurrentTicket == null) {
			return;
		}
		Time departTime = new Time();
		departTime.set(this.mCurrentTicket.getDepartTime());
		 Intent intent = new Intent(this, org.brirelia.activities.train.InfoActivity.class);
	     // The train screen expects the departure date as year-month-day and the train number
	     // under these two extra keys.
	     intent.putExtra("key_date_key", departTime.format("%Y-%m-%d") );
	     intent.putExtra("key_train_number", this.mCurrentTicket.getTrainNumber() );
	    startActivity(intent);
	}
	
	
	/**
	 * Touches views, so it must run on the UI thread; it is called from the task's onPostExecute.
	 */
	private void populateScreen(Ticket ticket){
		
		Time   departTime = new Time();
		departTime.set(ticket.getDepartTime());
		// The train_date resource is a format string taking the date (day.month.year) and then the
		// time (hours:minutes); the result is later rendered with Html.fromHtml, so markup in the
		// resource is applied.
		String departDateTime = String.format(BaseApplication.context.getResources().getString(R.string.train_date), departTime.format("%d.%m.%Y"), departTime.format("%H:%M"));
				
		Time    arriveTime = new Time();
		arriveTime.set(ticket.getArriveTime());
		String arriveDateTime = String.format(BaseApplication.context.getResources().getString(R.string.train_date), arriveTime.format("%d.%m.%Y"), arriveTime.format("%H:%M"));
		
		// Shows the booking id when the ticket has one and falls back to the order id when it is
		// null.
		String orderId = (ticket.getBookingIdAsString() == null)?ticket.getOrderIdAsString():ticket.getBookingIdAsString();
		
		((TextView)findViewById(R.id.txtTicketNumber)).setText(orderId);
		((TextView)findViewById(R.id.txtTrainNumber)).setText(ticket.getTrainNumber());
		((TextView)findViewById(R.id.txtOrderStatus)).setText(Utils.getTicketStatusName(this, ticket.getStatusAsEnum()));
		
		((TextView)findViewById(R.id.txtDepartStation)).setText(ticket.getDepartStation());
		((TextView)findViewById(R.id.txtArriveStation)).setText(ticket.getArriveStation());
		((TextView)findViewById(R.id.txtDepartTime)).setText(Html.fromHtml(departDateTime));
		((TextView)findViewById(R.id.txtArriveTime)).setText(Html.fromHtml(arriveDateTime));
		
		((TextView)findViewById(R.id.txtVehicleNumber)).setText(""+ticket.getVehicleNumber());
		((TextView)findViewById(R.id.txtVehicleClass)).setText(Utils.getVehicleClassName(this, ticket.getVehicleClass()));
		((TextView)findViewById(R.id.txtSeats)).setText(Utils.getImplodeSeats(ticket.getSeats()));
		
		((TextView)findViewById(R.id.txtPrice)).setText(ticket.getCost()+" "+ticket.getCurrency());
	}
	
	
	

	/**
	 * Загрузка и прорисовка подробной информации
	 *
	 */
	private class ReceiveAndPopulateScreenTask extends AsyncTask<Void, Void, Ticket>{
		
		/**
		 * Created in onPreExecute and dismissed in onPostExecute on both the success and the
		 * failure branch.
		 */
		private ProgressDialog progressDialog;
		/**
		 * Captured at construction, so a running task keeps the id it was started with.
		 */
		private String orderId;
		
		public ReceiveAndPopulateScreenTask(String orderId){
			super();
			this.orderId = orderId;
		}
		
		@Override
        protected void onPreExecute() {
			// Uses the parent activity as the dialog's context; cancelable means the back key only
			// hides the dialog, while the task keeps running.
			progressDialog = ProgressDialog.show(InfoActivity.this.getParent(), "", getString(R.string.loading));
			progressDialog.setCancelable(true);
        }
	
		@Override
		protected Ticket doInBackground(Void... ids) {
			//здесь загружает билет с сервера и возвращает его
			Ticket ticket = BaseApplication.poster.getTicketInfo(orderId);
			// Runs on a worker thread; a null result is how onPostExecute learns the ticket could
			// not be loaded.
			return ticket;
		}
		
		@Override
	    protected void onPostExecute(Ticket ticket) {
			/**
			 * присваиваем полученный билет mCurrentTicket
			 */
			mCurrentTicket = ticket;
				// On failure the dialog is dismissed before the activity finishes, so no shown
				// dialog is left attached to a closing window.
				if(ticket == null ){
					Toast.makeText(InfoActivity.this, 
							InfoActivity.this.getResources().getString(R.string.tickets_unavailable), 
							Toast.LENGTH_SHORT).show();
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
		             }
					onBackPressed();
					finish();
				}else{
					// Views are filled first and the dialog is dismissed afterwards, so the user
					// sees the finished screen when it disappears.
					populateScreen(ticket);
		             if (progressDialog != null && progressDialog.isShowing()) {
		                  progressDialog.dismiss();
		             }
				}
	     
	    }
	}
}
