package org.brirelia.asynctask;

import android.os.AsyncTask;

import org.brirelia.BaseApplication;
import org.brirelia.auth.SocialNetworksId;
import org.brirelia.listeners.ConnectionListener;
import org.brirelia.web.Requestable;
import org.brirelia.web.params.Result;
import org.brirelia.web.params.ResultReason;

/**
 * Sends a social-network login through the shared Requestable on a background thread and turns the
 * reply's ResultReason into a listener callback. The login carries the social id, the
 * SocialNetworksId, the social token and an app token. onPreExecute fires onBeforeTaskAction
 * first, then onPostExecute calls onError for the four failure reasons or onComplete(null) for OK.
 * The response body is discarded.
 */
public class SocAsynkTask extends AsyncTask<Object, Boolean, ResultReason> {

    private static final String TAG = SocAsynkTask.class.getSimpleName();

    private ConnectionListener listener;
    private Requestable requester = BaseApplication.poster;
    private SocialNetworksId networksId;
    private String socialId, socialToken;
    private String token;

    public SocAsynkTask(SocialNetworksId networksId, String socialId, String socialToken, String token, ConnectionListener listener) {
        this.listener = listener;
        this.networksId = networksId;
        this.socialId = socialId;
        this.token = token;
        this.socialToken = socialToken;
    }

    @Override
    protected ResultReason doInBackground(Object... args) {
        // The enum is handed to Requestable.soc as is; any conversion to a request code happens
        // there.
        Result<String> result = requester.soc(socialId, networksId, socialToken, token);
        if(result.getData() != null) {
            String resultStr = result.getData();
        }
        return result.getReason();
    }

    @Override
    protected void onPostExecute(ResultReason result) {
        // A null reason, or a reason other than the five listed, produces no callback at all, so a
        // listener waiting for completion would not be notified.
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
