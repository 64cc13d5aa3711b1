/*
 * Feeds a RecyclerView with the people from a search result, each bound into an item_search_people
 * row with avatar, name and a joined company/position line. add replaces the whole list: it copies
 * the input at once and applies it on the main thread, so it may be called from a worker thread
 * with a list the caller goes on changing. Rows get the shared click listener when created, and
 * binding then only fills texts and the avatar.
 */
package org.brirelia.event.user_location.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.brirelia.R;
import org.brirelia.activities.event.api.CheckInPeopleResponse;

/**
 * Rows of the people found by the map's people search: avatar, name and "company, position". A
 * tap on a row goes to the click listener given, with the row's view.
 */
public class SearchPeopleListAdapter extends RecyclerView.Adapter<SearchPeopleListAdapter.PeopleViewHolder> {

    private final Context mContext;
    private final View.OnClickListener mOnClickListener;
    /**
     * Carries list updates to the main looper when add is called off it, because the adapter's
     * list and notifyDataSetChanged must change on the UI thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Read by getItemCount and onBindViewHolder, and changed only inside the update runnable, so
     * its contents and the notify call always change together.
     */
    private final List<CheckInPeopleResponse> mPeople = new ArrayList<>();

    public SearchPeopleListAdapter(Context context, View.OnClickListener onClickListener) {
        mContext = context;
        mOnClickListener = onClickListener;
    }

    /**
     * Shows the given people in place of the earlier result. May be called from any thread; the
     * list changes on the UI thread.
     */
    public void add(final List<CheckInPeopleResponse> people) {
        // Copied now, on the caller's thread, so later changes to the caller's list don't reach
        // the adapter; null gives an empty copy, which clears the rows.
        final List<CheckInPeopleResponse> copy = people != null
                ? new ArrayList<>(people)
                : new ArrayList<CheckInPeopleResponse>();
        Runnable update = new Runnable() {
            @Override
            public void run() {
                mPeople.clear();
                mPeople.addAll(copy);
                notifyDataSetChanged();
            }
        };
        // On the main thread the update runs at once, so the new rows are counted before add
        // returns; from any other thread they appear only when the posted runnable runs.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            update.run();
        } else {
            mMainHandler.post(update);
        }
    }

    @Override
    public PeopleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_search_people, parent, false);
        // Every row gets the same listener, and it receives only the row view, not the position or
        // the person shown.
        view.setOnClickListener(mOnClickListener);
        return new PeopleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PeopleViewHolder holder, int position) {
        CheckInPeopleResponse people = mPeople.get(position);
        holder.name.setText(people.getName());

        // With company "C" and position "P" the line reads "C, P"; with only one of them set it
        // shows that one alone; with both empty it is hidden.
        StringBuilder work = new StringBuilder();
        if (!TextUtils.isEmpty(people.getCompany())) {
            work.append(people.getCompany());
        }
        if (!TextUtils.isEmpty(people.getPosition())) {
            if (work.length() > 0) {
                work.append(", ");
            }
            work.append(people.getPosition());
        }
        holder.work.setText(work);
        holder.work.setVisibility(work.length() > 0 ? View.VISIBLE : View.GONE);

        // avatar_url wins, and the avatar field is used only when avatar_url is null or empty.
        String avatar = !TextUtils.isEmpty(people.getAvatarUrl()) ? people.getAvatarUrl() : people.getAvatar();
        if (!TextUtils.isEmpty(avatar)) {
            Picasso.with(mContext).load(avatar).placeholder(R.drawable.default_avatar)
                    .error(R.drawable.default_avatar).into(holder.avatar);
        } else {
            // A recycled holder may still have a load running for an earlier person; cancelling it
            // keeps that picture from landing on this row after the default avatar is set.
            Picasso.with(mContext).cancelRequest(holder.avatar);
            holder.avatar.setImageResource(R.drawable.default_avatar);
        }
    }

    @Override
    public int getItemCount() {
        return mPeople.size();
    }

    /**
     * Looks up the three views once per created row, so binding doesn't search the view tree each
     * time.
     */
    static class PeopleViewHolder extends RecyclerView.ViewHolder {
        final ImageView avatar;
        final TextView name;
        final TextView work;

        PeopleViewHolder(View itemView) {
            super(itemView);
            avatar = (ImageView) itemView.findViewById(R.id.imgAvatar);
            name = (TextView) itemView.findViewById(R.id.txtName);
            work = (TextView) itemView.findViewById(R.id.txtCompany);
        }
    }
}
