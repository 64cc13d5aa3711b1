/*
 * Resizes a ListView so its height fits all of its rows, splitting the work between a background
 * thread that measures and the handler's thread that applies the height.
 * setListViewHeightBasedOnChildren hands off to CalculateParams, which posts a ListParams carrying
 * the summed height back through the handler.
 */
package org.brirelia.taxi.utility;

import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

public class Utility {

    /**
     * Measures the first row on a worker thread, then posts the new height through the handler, so
     * the handler should belong to the UI thread. An empty adapter is skipped.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView, Handler handler) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter != null && listAdapter.getCount() > 0) {
            View listItem = listAdapter.getView(0, null, listView);
            CalculateParams calculateParams = new CalculateParams(listItem, listView, listAdapter, handler);
            new Thread(calculateParams).start();
        }
    }

    public static class CalculateParams implements Runnable {
        private View listItem;
        private ListView listView;
        private ListAdapter listAdapter;
        private Handler handler;

        public CalculateParams(View listItem, ListView listView, ListAdapter listAdapter, Handler handler) {
            this.listItem = listItem;
            this.listView = listView;
            this.listAdapter = listAdapter;
            this.handler = handler;
        }

        @Override
        public void run() {
            int totalHeight = 0;
            // Row width may not exceed the list's current width; height is left unconstrained.
            final int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST);
            // The same first-row view is measured once per item, so the total is the item count
            // times that row's height; for example, 4 items of 50 px give 200. A row that isn't a
            // ViewGroup is not measured here and contributes whatever measured height it already
            // has.
            for (int i = 0; i < listAdapter.getCount(); i++) {
                if (listItem instanceof ViewGroup) {
                    listItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
                }
                totalHeight += listItem.getMeasuredHeight();
            }
            ListParams listParams = new ListParams(totalHeight, listView, listAdapter);
            handler.post(listParams);
        }
    }

    public static class ListParams implements Runnable {
        private int totalHeight;
        private ListView listView;
        private ListAdapter listAdapter;

        public ListParams(int totalHeight, ListView listView, ListAdapter listAdapter) {
            this.totalHeight = totalHeight;
            this.listView = listView;
            this.listAdapter = listAdapter;
        }

        @Override
        public void run() {
            try {
                // Adds one more average row using integer division: 200 + 200/4 = 250. A zero
                // count throws ArithmeticException, which is caught and leaves the height
                // unchanged.
                totalHeight += totalHeight / listAdapter.getCount();

                ViewGroup.LayoutParams params = listView.getLayoutParams();
                // Adds one divider per item, not per gap: with 4 items and 2 px dividers, 250 +
                // 4×2 = 258.
                params.height = totalHeight
                        + (listView.getDividerHeight() * (listAdapter.getCount()));
                listView.setLayoutParams(params);
            } catch (ArithmeticException ae) {
                Log.e(Utility.class.getSimpleName(), ae.toString());
            }
        }
    }
}
