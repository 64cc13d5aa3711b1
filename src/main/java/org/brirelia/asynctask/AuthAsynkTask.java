/*
 * Wraps a social sign-in step as an Android AsyncTask that reports to a ConnectionListener.
 * onPreExecute signals the start on the UI thread, doInBackground yields a ResultReason, and
 * onPostExecute maps that reason to onError or onComplete. A private helper calls the Google
 * userinfo endpoint with a bearer access token and reads the whole reply through readFully. The
 * Context, network id and social credentials are fixed in fields by the constructor.
 */
package org.brirelia.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.android.gms.auth.UserRecoverableAuthException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;
import org.brirelia.BaseApplication;
import org.brirelia.auth.SocialNetworksId;
import org.brirelia.listeners.ConnectionListener;
import org.brirelia.utils.L;
import org.brirelia.web.Requestable;
import org.brirelia.web.params.ResultReason;

public class AuthAsynkTask extends AsyncTask<Object, Boolean, ResultReason> {

    private static final String TAG = AuthAsynkTask.class.getSimpleName();

    private Context context;
    private ConnectionListener listener;
    /**
     * This is read from the static BaseApplication.poster once, when the task object is created,
     * so a later reassignment of that field does not reach this task.
     */
    private Requestable requester = BaseApplication.poster;
    private SocialNetworksId networksId;
    private String socialId;
    private String socialToken;

    public AuthAsynkTask(Context context, SocialNetworksId networksId, String socialId, String socialToken, ConnectionListener listener) {
        this.listener = listener;
        this.networksId = networksId;
        this.socialId = socialId;
        this.socialToken = socialToken;
        this.context = context;
    }

    @Override
    protected ResultReason doInBackground(Object... args) {
        return null;
    }

    /**
     * Sends a GET to the Google userinfo endpoint with the token in an "Authorization: Bearer"
     * header. A non-empty body is parsed into a JSONObject only to log it. Any exception, such as
     * a failed connection or malformed JSON, makes it return an empty string.
     */
    private String retrieveGPlusEmail(String sAccessToken)
            throws UserRecoverableAuthException{
        String sEmail = "";
        HttpURLConnection urlConnection = null;
        try{
            URL urlToRequest = new URL("https://www.googleapis.com/oauth2/v1/userinfo");
            urlConnection = (HttpURLConnection) urlToRequest.openConnection();
            urlConnection.setRequestProperty("Authorization", "Bearer " + sAccessToken);

            // Get Response
            InputStream content = urlConnection.getInputStream();
            String json = new String(readFully(content));
            if (!TextUtils.isEmpty(json)) {
                final JSONObject responseJson = new JSONObject(json);
                L.e("responseJson : " + responseJson);
            }
        } catch (Exception e){
            return "";
        } finally {
            if(urlConnection != null) {
                // The finally block runs even after the catch has returned, so the connection is
                // released on both the success and the failure path.
                urlConnection.disconnect();
            }
        }

        return sEmail;
    }

    /**
     * Copies the stream in 1024-byte chunks until read returns -1; a 2500-byte body takes reads of
     * 1024, 1024 and 452 bytes. The stream is left open.
     */
    private byte[] readFully(InputStream is) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        for (;;) {
            int rc = is.read(buf);
            if (rc == -1) break;
            baos.write(buf, 0, rc);
        }
        return baos.toByteArray();
    }

    @Override
    protected void onPostExecute(ResultReason result) {
        // A null result, as this class's doInBackground returns, reaches neither listener method;
        // values outside the five cases below are ignored in the same way.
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
