package org.brirelia.taxi.utility.util;

import android.os.Handler;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

public class ListHeightUtil {

    public static void setListViewHeight(RecyclerView recyclerView) {

    }

    /**
     * Method set the height of your list view based on its children.
     *
     * @param listView - Your listView from UI.
     * @param handler  - handler object.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView, Handler handler, CardView cardView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null || listAdapter.getCount() == 0) {
            return;
        }
        // Only item 0 is inflated and measured, so the result assumes every row is the same
        // height. An empty adapter returns before this point.
        View listItem = listAdapter.getView(0, null, listView);
        Runnable calculateParams = new CalculateParams(listItem, listView, listAdapter, handler, cardView);
        // Measurement runs off the main thread; the result is applied through the handler, which
        // must post to the UI thread.
        new Thread(calculateParams).start();
    }

    /**
     * Class is background worker. It's calculate total height of list items
     * from the height of the first item.
     *
     */
    public static class CalculateParams implements Runnable {
        private View listItem;
        private Handler handler;
        private ListView listView;
        private ListAdapter listAdapter;
        private CardView cardView;

        public CalculateParams(View listItem, ListView listView, ListAdapter listAdapter, Handler handler, CardView cardView) {
            this.listItem = listItem;
            this.listView = listView;
            this.listAdapter = listAdapter;
            this.handler = handler;
            this.cardView = cardView;
        }

        @Override
        public void run() {
            Runnable listParams;
            int totalHeight = 0;
            // Width is capped at the list's current width. If the list is not laid out yet, this
            // is 0.
            int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST);
            for (int i = 0; i < listAdapter.getCount(); i++) {

                if (listItem instanceof ViewGroup) {
                    // Height spec 0 is UNSPECIFIED, so the row takes its natural height.
                    listItem.measure(desiredWidth, 0);
                }
                totalHeight += listItem.getMeasuredHeight();
            }
            listParams = new ListParams(totalHeight, listView, listAdapter, cardView);
            handler.post(listParams);
        }
    }

    /**
     * Class is posted to the handler. It's set height for listView.
     *
     */
    public static class ListParams implements Runnable {
        private int totalHeight;
        private ListView listView;
        private ListAdapter listAdapter;
        private CardView cardView;

        public ListParams(int totalHeight, ListView listView, ListAdapter listAdapter, CardView cardView) {
            this.totalHeight = totalHeight;
            this.listView = listView;
            this.listAdapter = listAdapter;
            this.cardView = cardView;
        }

        @Override
        public void run() {
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount()));
            listView.setLayoutParams(params);
        }
    }
}
