/*
 * Loads trains for a route, train number and date on the shared executor. Unless forced, it first
 * reads a cached response from DataBaseAdapter. Otherwise, or when the cached body does not parse,
 * it fetches from the web poster. A network response that parses is stored in the cache under the
 * same request key. The list and a reason then go to the subclass's two-argument onResult.
 */
package org.brirelia.model;

import java.util.ArrayList;
import java.util.List;

import org.brirelia.BaseApplication;
import org.brirelia.db.DataBaseAdapter;
import org.brirelia.domain.TrainInfo;
import org.brirelia.web.params.RestUrls;
import org.brirelia.web.params.Result;
import org.brirelia.web.params.ResultReason;

public abstract class LoadTrainsTask extends Task<List<TrainInfo>> {

    private int year;
    private int month;
    private int monthDay;

    private String cityFrom;
    private String cityTo;
    private String trainNumber;

    private boolean isForce;

    public LoadTrainsTask(String trainNumber, String cityFrom, String cityTo, int year, int month, int monthDay, boolean isForce) {
        this.year = year;
        this.month = month;
        this.monthDay = monthDay;
        this.cityFrom = cityFrom;
        this.cityTo = cityTo;
        this.trainNumber = trainNumber;
        this.isForce = isForce;
    }

    @Override
    public void run() {
        List<TrainInfo> trainsToReturn = new ArrayList<>();
        // The key joins fields unpadded, so month 3 and day 5 give "-3-5". The cache read and the
        // cache write must build it identically or lookups miss.
        String requestKey = "date=" + year + "-" + month + "-" + monthDay + ",cityFrom=" + cityFrom + ",cityTo=" + cityTo + "trainNumber=" + trainNumber;
        Result<String> result = null;
        String respFromDB = null;
        if (!isForce) {
            respFromDB = DataBaseAdapter.getInstance().getResponce(RestUrls.TRAIN_SEARCH, requestKey);
        }
        List<TrainInfo> trainsFromDB = null;
        if (respFromDB != null) {
            trainsFromDB = TrainInfo.parseJsonArray(respFromDB);
            // A cached body that fails to parse leaves trainsFromDB null, so the code falls
            // through to the network as if nothing was cached.
            if (trainsFromDB != null) {
                result = new Result<>(ResultReason.OK, respFromDB);
                trainsToReturn = trainsFromDB;
            }
        }
        if (trainsFromDB == null) {
            result = BaseApplication.poster.getTrains(RestUrls.TRAIN_SEARCH, trainNumber, cityFrom, cityTo, year, month, monthDay);
            // When the network returns no data, the list stays empty and the network result's own
            // reason is passed on.
            if (result.getData() != null) {
                String response = result.getData();
                List<TrainInfo> trains = TrainInfo.parseJsonArray(response);
                if (trains != null) {
                    trainsToReturn = trains;
                    // The cached response is stored with the current time in milliseconds, as a
                    // string, alongside the URL and request key.
                    DataBaseAdapter.getInstance().insertCache("" + System.currentTimeMillis(), response, RestUrls.TRAIN_SEARCH, requestKey);
                }
            }
        }
        onResult(trainsToReturn, result.getReason());
    }

    @Override
    protected void onResult(List<TrainInfo> result) {
        // unused: results are delivered through onResult(List, ResultReason)
    }

    protected abstract void onResult(List<TrainInfo> result, ResultReason reason);
}
