/*
 * A pager adapter that builds one page per event group. Each page shows a title taken from the
 * first event's thread, a ScheduleView of the group's events, left and right arrows that step the
 * pager, and a location area that opens a map. The listener and click flag are read when a page is
 * instantiated, so they must be set before pages are created; the fragment does this by calling
 * setEventListener before setAdapter. Pages are added in instantiateItem and removed in
 * destroyItem. The page view itself serves as the key object.
 */
package org.brirelia.schedule;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import org.brirelia.R;
import org.brirelia.schedule.api.ScheduleEvent;

public class ScheduleThreadAdapter extends PagerAdapter{

    /**
     * The outer list holds one entry per page. It is the caller's own list, not a copy.
     */
    private List<List<ScheduleEvent>> data;
    private LayoutInflater inflater;
    private ViewPager pager;
    private OnEventSelectedListener eventListener;
    /**
     * Defaults to true and is handed to each ScheduleView as it is built.
     */
    private boolean isSetClickListener = true;

    public ScheduleThreadAdapter(Context context, List<List<ScheduleEvent>> data, ViewPager pager){
        this.data = data;
        this.pager = pager;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object instantiateItem(ViewGroup collection, int position) {
        final View baseView = inflater.inflate(R.layout.pager_item_schedule_thread, null);

        TextView tvTitle = ((TextView) baseView.findViewById(R.id.tvThreadTitle));
        // An empty group leaves the title at its layout default and gets no location listener
        // below.
        if(data.get(position).size() > 0) {
            tvTitle.setText(data.get(position).get(0).getThread());
        }

        ScheduleView scheduleView =  ((ScheduleView) baseView.findViewById(R.id.scheduleView));
        scheduleView.setEventListener(eventListener);
        scheduleView.setClickListener(isSetClickListener);
        scheduleView.setListEvents(data.get(position));
        scheduleView.showEvents();

        View ibLeft = baseView.findViewById(R.id.ibLeft);
        // Arrows are hidden at the ends: with 3 pages, page 0 hides the left arrow and page 2
        // hides the right one, since 2 >= 3 - 1.
        if( position == 0 ){
            ibLeft.setVisibility(View.INVISIBLE);
        } else {
            ibLeft.setVisibility(View.VISIBLE);
            ibLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Steps relative to the pager's current item, not this page's position; the
                    // two are the same when the tap comes from the visible page.
                    pager.setCurrentItem(pager.getCurrentItem() - 1, true);
                }
            });
        }
        View ibRight = baseView.findViewById(R.id.ibRight);
        if(position >= getCount() - 1){
            ibRight.setVisibility(View.INVISIBLE);
        } else {
            ibRight.setVisibility(View.VISIBLE);
            ibRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(pager.getCurrentItem() + 1, true);
                }
            });
        }

        if(data.get(position).size() > 0) {
            addLocationListener(baseView, data.get(position).get(0));
        }

        collection.addView(baseView);

        return baseView;
    }

    private void addLocationListener(final View baseView, final ScheduleEvent event){
        baseView.findViewById(R.id.layoutLocation).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String address;
                        // Falls back to the thread name when the event has no address.
                        if (event.getAddress() != null) {
                            address = event.getAddress();
                        } else {
                            address = event.getThread();
                        }
                        // Encoding escapes spaces and other reserved characters in the query.
                        String url = "http://maps.google.com/maps?q="
                                + Uri.encode(address);
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        i.setClassName("com.google.android.apps.maps",
                                "com.google.android.maps.MapsActivity");

                        // Checks that the named maps activity resolves before starting it;
                        // otherwise a toast is shown instead of an unresolvable startActivity
                        // call.
                        List<ResolveInfo> list = baseView.getContext().getPackageManager().queryIntentActivities(i,
                                PackageManager.MATCH_DEFAULT_ONLY);
                        if (list.size() > 0) {
                            baseView.getContext().startActivity(i);
                        } else {
                            Toast.makeText(baseView.getContext(), R.string.to_view_location_on_map_plaese_install_maps_app_, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
        );
    }

    @Override
    public void destroyItem(View collection, int position, Object view)
    {
        ((ViewPager) collection).removeView((View) view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // An identity check works because instantiateItem returns the page view itself as the key.
        return view == object;
    }

    public void setEventListener(OnEventSelectedListener eventListener) {
        this.eventListener = eventListener;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // An empty group has no thread to use, so it has no title.
        if (data.get(position).size() == 0) {
            return null;
        }
        return data.get(position).get(0).getThread();
    }

    public void setClickListener(boolean setClickListener) {
        isSetClickListener = setClickListener;
    }
}
