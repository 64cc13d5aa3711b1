/*
 * Starts a delayed place lookup whenever the watched text changes and, once trimmed, is longer
 * than three characters. Each lookup runs on this watcher's own single-thread executor, waits one
 * second, tags the shared PlacesAutoCompleter with this field's status and submits the text.
 * setPlacesAutoCompleter must be called before the first lookup runs. setStatus(DONT_SHOW)
 * suppresses only the next change, because every change resets showStatus to SHOW.
 */
package org.brirelia.taxi.utility;

import android.text.Editable;
import android.text.TextWatcher;

import de.greenrobot.event.EventBus;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.brirelia.taxi.pojo.SetAdapterEvent;

public class TaxiTextWatcher implements TextWatcher {
    private ExecutorService service = Executors.newSingleThreadExecutor();
    private PlacesAutoCompleter placesAutoCompleter;
    private PlaceAutoCompleterRunnable runnable;
    public static int SHOW = 0;
    public static int DONT_SHOW = 1;
    /**
     * Starts at 0, which equals SHOW, so lookups are on by default.
     */
    private int showStatus;
    private int mStatus;

    public TaxiTextWatcher(int status) {
        mStatus = status;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        String text = s.toString().trim();
        // "Park" (4 characters after trimming) triggers a lookup; "Par" does not.
        if (text.length() > 3) {
            if (showStatus == SHOW) {
                runnable = new PlaceAutoCompleterRunnable(text);
                service.execute(runnable);
            }
        }
        showStatus = SHOW;
        // Posted on every change, whether or not a lookup was queued.
        EventBus.getDefault().post(new SetAdapterEvent());
    }

    public void setPlacesAutoCompleter(PlacesAutoCompleter placesAutoCompleter) {
        this.placesAutoCompleter = placesAutoCompleter;
    }

    private class PlaceAutoCompleterRunnable implements Runnable {
        private String text;

        public PlaceAutoCompleterRunnable(String text) {
            this.text = text;
        }

        @Override
        public void run() {
            try {
                // Earlier pending lookups are not cancelled, and the executor has one thread, so
                // five quick edits queue five lookups that start about one second apart.
                Thread.sleep(1000);
                placesAutoCompleter.setStatus(mStatus);
                placesAutoCompleter.getAutocomplete(text);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public void setStatus(int status) {
        showStatus = status;
    }
}
