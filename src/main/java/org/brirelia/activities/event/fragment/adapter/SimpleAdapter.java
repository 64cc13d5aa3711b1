/*
 * RecyclerView adapter that shows one sponsor image per row from a list supplied by the caller.
 * Each non-empty image URL is loaded through EWLoader, and a tap on an image goes to an optional
 * OnSponsorsClick listener. The constructor keeps the caller's list rather than a copy, so addItem
 * and removeItem change that list and then notify the RecyclerView of a single-row change.
 */
package org.brirelia.activities.event.fragment.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

import org.brirelia.R;
import org.brirelia.activities.event.OnSponsorsClick;
import org.brirelia.activities.event.fragment.entity.Sponsors;
import org.brirelia.utils.EWLoader;

public class SimpleAdapter extends RecyclerView.Adapter<SimpleAdapter.SimpleViewHolder>{

    private final Context mContext;
    /**
     * Shared with the caller and read directly by getItemCount and every bind, so it must not be
     * null.
     */
    List<Sponsors> mSponsorsList;
    private int mCurrentItemId = 0;
    private OnSponsorsClick mOnSponsorsClick;

    public SimpleAdapter(Context context,List<Sponsors> sponsorsList) {
        mContext = context;
        mSponsorsList=sponsorsList;
    }

    public static class SimpleViewHolder extends RecyclerView.ViewHolder{

        public final ImageView imageView;


        public SimpleViewHolder(View view) {
            super(view);
            imageView = (ImageView)view.findViewById(R.id.sponsorImage);
        }
    }

    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_sponsor_list, parent, false);
        return new SimpleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final SimpleViewHolder holder, final int position) {
        // Without a context EWLoader is not called, but the click listener below is still
        // attached.
        if (mContext!=null) {
            if (!TextUtils.isEmpty(mSponsorsList.get(position).getImage())) {
                Log.v("SponsorsAdapter", "" + mSponsorsList.get(position).getImage());
                EWLoader.loadImg(mContext, mSponsorsList.get(position).getImage(), holder.imageView);
            }
        }
        // Each bind replaces the previous listener, which avoids reporting an item from an earlier
        // use of the view. The listener field is read at click time, so setOnSponsorsClick also
        // applies to rows already bound, while the item is looked up by the position captured at
        // bind time.
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnSponsorsClick!=null) {
                    mOnSponsorsClick.sponsorClick(mSponsorsList.get(position));
                }
            }
        });
    }

    public void setOnSponsorsClick(OnSponsorsClick onSponsorsClick){
        mOnSponsorsClick=onSponsorsClick;
    }

    /**
     * Inserts a second reference to the item already at position, in front of it. For example,
     * [A,B] with position 1 becomes [A,B,B]. Position must index an existing item, because get
     * runs before add.
     */
    public void addItem(int position) {
        mCurrentItemId++;
        mSponsorsList.add(position, mSponsorsList.get(position));
        notifyItemInserted(position);
    }

    /**
     * Notifies only the removed row, so the RecyclerView can update that row alone. An
     * out-of-range position makes the list throw.
     */
    public void removeItem(int position) {
        mSponsorsList.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public int getItemCount() {
        return mSponsorsList.size();
    }



}
