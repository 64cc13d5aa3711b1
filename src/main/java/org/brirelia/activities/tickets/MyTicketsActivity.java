/*
 * Loads the authenticated user's tickets. onCreate sets up the list and starts a background task
 * that fetches the tickets through BaseApplication.poster, writes each one to the local database
 * through TicketDao and logs both lists. The activity runs inside a TabGroupActivity: a list click
 * and the buy button both open the next screen through the parent's startChildActivity. The task's
 * onPostExecute closes the progress dialog.
 */
package org.brirelia.activities.tickets;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.android.gms.analytics.GoogleAnalytics;

import java.util.List;

import org.brirelia.BaseApplication;
import org.brirelia.R;
import org.brirelia.activities.TabGroupActivity;
import org.brirelia.activities.train.SearchActivity;
import org.brirelia.tickets.MyTicketsListAdapter;
import org.brirelia.tickets.Ticket;
import org.brirelia.tickets.db.TicketDao;
import org.brirelia.tickets.db.TicketVO;

/**
 * список билетов аутентифицированного пользователя
 * 
 */
public class MyTicketsActivity extends BaseActivity {
	
    protected static final String TAG = MyTicketsActivity.class.getSimpleName();
	
	/**
	 * Список моих билетов
	 */
	private ListView  mMyTicketsList;
	
	/**
	 * Адаптер списка моих поездок
	 */
	private MyTicketsListAdapter mMyTicketsListAdapter;

	/**
	 * настройка списка и запуск загрузки билетов
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tickets_my_list);

		// The list must be found before the click listener can be attached to it.
		mMyTicketsList = (ListView) findViewById(R.id.myTicketsList);

		mMyTicketsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				String orderId = "";
				Intent mIntent = new Intent(MyTicketsActivity.this, org.brirelia.activities.tickets.InfoActivity.class);
				mIntent.putExtra("order_id", orderId);
				// The cast requires this activity to be hosted by a TabGroupActivity; any other
				// parent throws ClassCastException here.
				TabGroupActivity parentActivity = (TabGroupActivity) getParent();
				// Starting through the parent keeps InfoActivity inside the same tab, with the
				// class name as the first argument.
				parentActivity.startChildActivity(org.brirelia.activities.tickets.InfoActivity.class.getName(), mIntent);
				
			}
		});
		
		//загрузка списка билетов
		new ReceiveAndPopulateScreenTask().execute();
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
		 * надо оформить поездку
		 * @param v
		 */
		public void onBuyTicket(View v) {
			// The intent is built with the parent as context because the new screen is started
			// through the tab group.
			Intent previewMessage = new Intent(getParent(), SearchActivity.class);
			TabGroupActivity parentActivity = (TabGroupActivity) getParent();
			parentActivity.startChildActivity(SearchActivity.class.getName(), previewMessage);
		}
	
	
	
	/**
	 * Загружаем список билетов аутентифицированного пользователя
	 */
	private class ReceiveAndPopulateScreenTask extends AsyncTask<Void, Void, List<Ticket>>{
		
		private ProgressDialog progressDialog;
		
		@Override
        protected void onPreExecute() {
			// показать dialog
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){
				// THEME_HOLO_LIGHT exists from Honeycomb onward, so older devices take the
				// single-argument constructor with the default theme.
				progressDialog = new ProgressDialog(MyTicketsActivity.this.getParent(), ProgressDialog.THEME_HOLO_LIGHT);
			}else{
				progressDialog = new ProgressDialog(MyTicketsActivity.this.getParent());
			}
			progressDialog.setMessage(getString(R.string.loading));
			progressDialog.setCancelable(true);
			// The dialog is shown in the parent's window because this activity is a child of the
			// tab group.
			progressDialog.show();
        }
	
		@Override
		protected List<Ticket> doInBackground(Void... ids) {
			//загрузка списка с сервера
			List<Ticket> ticketsList = BaseApplication.poster.getMyTicketsList();
			
			//кэширование всех полученных билетов в бд
			TicketDao ticketDao = new TicketDao();
			
			// Iterating a List<Ticket> as TicketVO compiles only because Ticket is a TicketVO;
			// every received ticket is saved on the worker thread before the list is returned.
			for(TicketVO ticket : ticketsList){
				ticketDao.saveOrUpdateSafe(ticket);
			}
			
			// Logs the whole table and the received list at error level; getClass() here names the
			// inner task class.
			Log.e(getClass().getName(), "ticketsList from db : "+ticketDao.getAllSafe());
			Log.e(getClass().getName(), "ticketsList : "+ticketsList);

			// Handed to onPostExecute on the UI thread.
			return ticketsList;
		}
		
		@Override
	    protected void onPostExecute(List<Ticket> tickets ) {
		     // Checks isShowing because the cancelable dialog may already have been dismissed by
		     // the user.
		     if (progressDialog != null && progressDialog.isShowing()) {
                 progressDialog.dismiss();
            }
	     
	    }
	}
		
}
