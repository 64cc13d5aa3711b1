/*
 * BaseAdapter that lays out sponsors three to a row: each adapter position is a row, and getView
 * maps row r to sponsors 3r, 3r+1 and 3r+2 of an internal list. addItems replaces that list's
 * contents with the given sponsors and refreshes every row. In each row the first slot is filled,
 * while the second and third slots are shown only when a sponsor exists at that index and are
 * hidden otherwise. Taps on a shown slot go to the optional OnSponsorsClick listener.
 */
package org.brirelia.activities.event.fragment.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import org.brirelia.R;
import org.brirelia.activities.event.OnSponsorsClick;
import org.brirelia.activities.event.fragment.entity.Sponsors;
import org.brirelia.utils.EWLoader;

public class SponsorsAdapter extends BaseAdapter {

    private static final int FIRST_ITEM_IN_ROW = 0;
    private static final int SECOND_ITEM_IN_ROW = 1;
    private static final int THIRD_ITEM_IN_ROW = 2;
    /**
     * A double, so that the division in getCount is done in floating point and can be rounded up.
     */
    private static final double ROW_ITEMS = 3d;

    private Context context;
    private LayoutInflater layoutInflater;
    private ArrayList<Sponsors> sponsorsList;
    private OnSponsorsClick mOnSponsorsClick;

    public SponsorsAdapter(Context context) {
        this.context = context;
        // Taken once here and reused by inflateView for every new row.
        this.layoutInflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Starts empty, so getCount is 0 until addItems runs.
        sponsorsList = new ArrayList<Sponsors>();
    }

    /**
     * Copies the elements into the adapter's own list, so later changes to the caller's list are
     * not seen until addItems is called again.
     */
    public void addItems(List<Sponsors> sponsors) {
        sponsorsList.clear();
        sponsorsList.addAll(sponsors);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Rounds up so that a partly filled last row still counts. For example, 7 sponsors give
        // ceil(7/3.0) = ceil(2.33) = 3 rows, the last holding only sponsor 6, and 0 sponsors give
        // 0 rows.
        return (int) Math.ceil(sponsorsList.size() / ROW_ITEMS);
    }

    @Override
    public Object getItem(int position) {
        // Takes an index into the flat sponsor list, not a row number; populate calls it with
        // computed sponsor indexes.
        return sponsorsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the row position as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when one is given. inflateView makes sure the returned view
        // carries a ViewHolder tag, which the next line depends on.
        convertView = inflateView(convertView, parent);
        ViewHolder viewHolder = (ViewHolder) (convertView).getTag();
        // each row shows up to three sponsors, so start at the row's first sponsor
        populate(viewHolder, position * (int) ROW_ITEMS);
        return convertView;
    }

    public void setOnSponsorsClick(OnSponsorsClick onSponsorsClick){
        mOnSponsorsClick=onSponsorsClick;
    }

    /**
     * Here position is the index of the row's first sponsor. With 7 sponsors, row 2 arrives as 6:
     * slot one shows sponsor 6, and because a size of 7 is not greater than 7 or 8, slots two and
     * three are hidden.
     */
    private void populate(ViewHolder viewHolder, int position) {
        final Sponsors sponsorFirst = (Sponsors) getItem(position + FIRST_ITEM_IN_ROW);
        loadSponsorLogo(sponsorFirst.getImage(), viewHolder.firstSponsor);
        // Listeners are set again on every bind, so a recycled row reports the sponsor it now
        // shows.
        viewHolder.firstSponsor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnSponsorsClick!=null){
                    mOnSponsorsClick.sponsorClick(sponsorFirst);
                }
            }
        });


        // Visibility is set in both branches because a recycled row may have had this slot hidden
        // or shown during its previous use.
        if (sponsorsList.size() > position + SECOND_ITEM_IN_ROW) {
            final Sponsors sponsorSecond = (Sponsors) getItem(position + SECOND_ITEM_IN_ROW);
            viewHolder.secondSponsor.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnSponsorsClick!=null){
                        mOnSponsorsClick.sponsorClick(sponsorSecond);
                    }
                }
            });
            viewHolder.secondSponsor.setVisibility(View.VISIBLE);
            loadSponsorLogo(sponsorSecond.getImage(), viewHolder.secondSponsor);
        } else {
            viewHolder.secondSponsor.setVisibility(View.GONE);
        }

        if (sponsorsList.size() > position + THIRD_ITEM_IN_ROW) {
            final Sponsors sponsorThird = (Sponsors) getItem(position + THIRD_ITEM_IN_ROW);
            viewHolder.thirdSponsor.setVisibility(View.VISIBLE);
            viewHolder.thirdSponsor.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnSponsorsClick!=null){
                        mOnSponsorsClick.sponsorClick(sponsorThird);
                    }
                }
            });
            loadSponsorLogo(sponsorThird.getImage(), viewHolder.thirdSponsor);
        } else {
            viewHolder.thirdSponsor.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing when the view is null or the URL is null or empty, so EWLoader is only given a
     * real target and address.
     */
    private void loadSponsorLogo(String avatarUrl, ImageView viewById) {
        if (viewById!=null) {
            if (!TextUtils.isEmpty(avatarUrl)) {
                Log.v("SponsorsAdapter",""+avatarUrl);
                EWLoader.loadImg(context, avatarUrl, viewById);
            }
        }
    }

    /**
     * Inflates only when there is no view to recycle and stores a new ViewHolder as its tag, so
     * the three findViewById lookups run once per inflated row.
     */
    private View inflateView(View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.sponsors_event_details_item, parent, false);
            ViewHolder viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }
        return convertView;
    }

    /**
     * Caches the three slot images of one row layout.
     */
    final class ViewHolder {

        ImageView firstSponsor;

        ImageView secondSponsor;

        ImageView thirdSponsor;

        ViewHolder(View convertView) {
            firstSponsor = (ImageView) convertView.findViewById(R.id.firstSponsorImage);
            secondSponsor = (ImageView) convertView.findViewById(R.id.secondSponsorImage);
            thirdSponsor= (ImageView) convertView.findViewById(R.id.thirdSponsorImage);
        }
    }
}
