/*
 * List screen that inflates a shared list layout, sets a fixed background image, and routes row
 * taps and long presses to methods subclasses can override. initView finds the ListView.
 * setAdapter does nothing if it runs before that, while the other setters and clearListView would
 * fail on a null list. The default click handlers only log.
 */
package org.brirelia.core;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.WrapperListAdapter;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.brirelia.R;

public class BaseListFragment extends BaseDBFragment {
    /**
     * Set in initView and null until then.
     */
    protected ListView listView;

    public static BaseListFragment newInstance() {
        BaseListFragment fragment = new BaseListFragment();
        return fragment;
    }

    /**
     * Logs a failed request and hides the loading indicator; unlike BaseFragment.getErrorListener,
     * it shows no dialog.
     */
    protected Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            Log.e(getTag(), "error : " + error.getMessage());
            error.printStackTrace();
            showLoading(false);
        }
    };

    @Override
    protected int getContentView() {
        return R.layout.fragment_list_base;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        listView = (ListView) getView().findViewById(R.id.listView);
        ImageView imageBackground = (ImageView) getView().findViewById(R.id.imageBackground);
        imageBackground.setImageResource(R.drawable.my_activities_bg);
    }

    public void setAdapter(BaseAdapter adapter) {
        if (listView != null) {
            listView.setAdapter(adapter);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    BaseListFragment.this.onItemClick(view, position, id);
                }
            });
            // Returning false leaves the long press unconsumed, so the list may still handle the
            // touch as a click or open a context menu.
            listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    BaseListFragment.this.onItemLongClick(view, position, id);
                    return false;
                }
            });
        }
    }

    /**
     * Only works when the current adapter is an ArrayAdapter; other adapters cause a
     * ClassCastException. A header wrapper is unwrapped first.
     */
    @SuppressWarnings("unchecked")
    public void clearListView() {
        ListAdapter adapter = listView.getAdapter();
        if (adapter instanceof WrapperListAdapter) {
            adapter = ((WrapperListAdapter) adapter).getWrappedAdapter();
        }
        ((ArrayAdapter) adapter).clear();
    }

    public void setHeaderView(View view) {
        listView.addHeaderView(view);
    }

    public void setTopPadding(int dp) {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        // Converts dp to pixels: for example, 16 dp at density 2.0 gives a 32 px margin. The new
        // params fill the parent and replace any existing ones.
        lp.topMargin = (int) (dp * getResources().getDisplayMetrics().density);
        listView.setLayoutParams(lp);
    }

    public void setDivider(int color) {
        listView.setDivider(new ColorDrawable(color));
        // Set after setDivider, which recomputes the height from the drawable; the height is 2 px
        // at any density.
        listView.setDividerHeight(2);
    }

    public void setBackgroundColor(int color) {
        ImageView background = (ImageView) getView().findViewById(R.id.imageBackground);
        // Replaces the background image set in initView with a flat colour.
        background.setImageDrawable(new ColorDrawable(color));
    }

    /**
     * The position counts any header views added with setHeaderView.
     */
    public void onItemClick(View view, int position, long id) {
        Log.e(getTag(), "clicked position " + position + "; id : " + id);
    }

    public void onItemLongClick(View view, int position, long id) {
        Log.e(getTag(), "long clicked position " + position + "; id : " + id);
    }
}
