/*
 * Sends a check-out for a numeric id on a background thread, then calls the listener's
 * onComplete(null) on the UI thread without inspecting any server result, because doInBackground
 * always returns null.
 */
package org.brirelia.asynctask;

import android.os.AsyncTask;

import org.brirelia.BaseApplication;
import org.brirelia.listeners.ConnectionListener;
import org.brirelia.web.Requestable;

public class CheckoutAsynkTask extends AsyncTask<Void, Void, String> {

    private ConnectionListener listener;
    private Requestable requester = BaseApplication.poster;
    private String checkId;

    public CheckoutAsynkTask(String checkId, ConnectionListener listener) {
        this.listener = listener;
        this.checkId = checkId;
    }

    @Override
    protected String doInBackground(Void... args) {
        // A checkId that is not a plain integer, such as "12a", makes parseInt throw
        // NumberFormatException inside doInBackground, so onPostExecute is not reached.
        requester.checkOut(Integer.parseInt(checkId));
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        if (listener != null) {
            listener.onComplete(null);
        }
    }

    @Override
    protected void onPreExecute() {
        if (listener != null) {
            listener.onBeforeTaskAction();
        }
    }
}
