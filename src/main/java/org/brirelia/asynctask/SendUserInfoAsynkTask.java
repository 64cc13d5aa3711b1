/*
 * Sends the user's first and last name, push id, avatar and email, together with the stored
 * UserPreferences token, to the server through the shared Requestable on a background thread. Only
 * the ResultReason of the reply is passed on. onPostExecute turns BAD_REQUEST, EMPTY_RESULT,
 * PARSING_ERROR or IO_EXEPTION into onError and OK into onComplete(null), so listeners never
 * receive the response body.
 */
package org.brirelia.asynctask;

import android.os.AsyncTask;

import org.brirelia.BaseApplication;
import org.brirelia.UserPreferences;
import org.brirelia.listeners.ConnectionListener;
import org.brirelia.web.Requestable;
import org.brirelia.web.params.Result;
import org.brirelia.web.params.ResultReason;

public class SendUserInfoAsynkTask extends AsyncTask<Object, Boolean, ResultReason> {

    private static final String TAG = SendUserInfoAsynkTask.class.getSimpleName();

    private ConnectionListener listener;
    private Requestable requester = BaseApplication.poster;
    private String firstName;
    private String lastName;
    private String pushId;
    private String avatar;
    private String email;

    public SendUserInfoAsynkTask(String firstName, String lastName, String pushId, String avatar,String email, ConnectionListener listener) {
        this.listener = listener;
        this.firstName = firstName;
        this.lastName = lastName;
        this.pushId = pushId;
        this.avatar = avatar;
        this.email = email;
    }

    @Override
    protected ResultReason doInBackground(Object... args) {
        // The token is read when the request runs on the background thread, not when the task is
        // built, so it reflects whatever UserPreferences holds at that moment.
        Result<String> result = requester.userInfo(firstName, lastName, pushId, avatar, email, UserPreferences.getToken());
        if(result.getData() != null) {
            String resultStr = result.getData();
        }
        // Only the reason crosses to the UI thread. A null reason or a value outside the five
        // handled cases ends without any listener call.
        return result.getReason();
    }

    @Override
    protected void onPostExecute(ResultReason result) {
        if (result != null) {
            switch (result) {
                case BAD_REQUEST:
                case EMPTY_RESULT:
                case PARSING_ERROR:
                case IO_EXEPTION:
                    if(listener != null) {
                        listener.onError(result);
                    }
                    break;
                case OK:
                    if (listener != null) {
                        listener.onComplete(null);
                    }
                    break;
            }
        }
    }

    @Override
    protected void onPreExecute() {
        if (listener != null) {
            listener.onBeforeTaskAction();
        }
    }
}
