/*
 * Loads train search results for a train number, route and date into the shared
 * BaseApplication.trains list. Unless isForce is set, it first serves them from the
 * DataBaseAdapter response cache; otherwise, or on a miss, it fetches from the server and caches
 * the raw response. The listener hears onBeforeTaskAction first, then onError or onComplete(null)
 * from the returned ResultReason. Callers read the trains from the shared list, not from the
 * callback.
 */
package org.brirelia.asynctask;

import android.os.AsyncTask;

import java.util.List;

import org.brirelia.BaseApplication;
import org.brirelia.db.DataBaseAdapter;
import org.brirelia.domain.TrainInfo;
import org.brirelia.listeners.ConnectionListener;
import org.brirelia.web.Requestable;
import org.brirelia.web.params.RestUrls;
import org.brirelia.web.params.Result;
import org.brirelia.web.params.ResultReason;

public class TrainsLoadingAsynkTask extends AsyncTask<Object, Boolean, ResultReason> {

    private static final String TAG = TrainsLoadingAsynkTask.class.getSimpleName();

    private ConnectionListener listener;
    private Requestable requester = BaseApplication.poster;

    private boolean isEmpty;
    private int year, month, monthDay;
    private String cityFrom, cityTo, trainNumber;
    private boolean isForce;

    public TrainsLoadingAsynkTask(String trainNumber, String cityFrom, String cityTo, int year, int month, int monthDay, ConnectionListener listener, boolean isForce) {
        this.listener = listener;
        this.year = year;
        this.month = month;
        this.monthDay = monthDay;
        this.cityFrom = cityFrom;
        this.cityTo = cityTo;
        this.trainNumber = trainNumber;
        this.isForce = isForce;
    }

    @Override
    protected ResultReason doInBackground(Object... args) {
        // Lookup and insert both use this exact string as the cache key. The month is unpadded and
        // there is no comma before trainNumber, so cityTo "B" with train "7" ends in
        // "cityTo=BtrainNumber=7".
        String requestKey = "date="+year+"-"+month+"-"+monthDay+",cityFrom="+cityFrom+",cityTo="+cityTo+ "trainNumber=" + trainNumber;
        Result<String> result = null;
        String respFromDB = null;
        if(!isForce) {
            respFromDB = DataBaseAdapter.getInstance().getResponce(RestUrls.TRAIN_SEARCH, requestKey);
        }
        List<TrainInfo> trainsFromDB = null;
        // A cached response that fails to parse is treated as a miss and falls through to the
        // network request below.
        if(respFromDB != null) {
            trainsFromDB = TrainInfo.parseJsonArray(respFromDB);
            if(trainsFromDB != null) {
                result = new Result<>(ResultReason.OK, respFromDB);
                insertTrains(trainsFromDB);
            }
        }
        if(trainsFromDB == null) {
            result = requester.getTrains(RestUrls.TRAIN_SEARCH, trainNumber, cityFrom, cityTo, year, month, monthDay);
            // When the request returns no data, isEmpty stays false, the shared list is left
            // untouched and the request's own reason, such as IO_EXEPTION, is returned.
            if(result.getData() != null) {
                String response = result.getData();
                List<TrainInfo> trains = TrainInfo.parseJsonArray(response);
                if(trains != null) {
                    isEmpty = false;
                    insertTrains(trains);
                    // The cache row is stamped with the current time in milliseconds, converted to
                    // a string.
                    DataBaseAdapter.getInstance().insertCache(System.currentTimeMillis() + "", response, RestUrls.TRAIN_SEARCH, requestKey);
                } else {
                    isEmpty = true;
                    // A response that does not parse into trains clears the shared list and
                    // reports EMPTY_RESULT even though the request itself succeeded.
                    BaseApplication.trains.clear();
                }
            }
        }
        // isEmpty is only set on the network path, so a cache hit always returns OK.
        return isEmpty ? ResultReason.EMPTY_RESULT: result.getReason();
    }

    /**
     * Replaces the whole shared list rather than appending, so earlier search results never mix
     * with new ones; this runs on the background thread.
     */
    private void insertTrains(List<TrainInfo> trains) {
        BaseApplication.trains.clear();
        BaseApplication.trains.addAll(trains);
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
