/*
 * Shows twelve fixed event actions in a RecyclerView, each row an ActionEventView given a title
 * string and an icon drawable. Titles and icons come from two parallel collections indexed by
 * adapter position. While binding, each row's view is registered with the shared
 * ActionViewObservable so it can be pushed count updates later. A click on a row passes that
 * view's action id to the OnActionItemClick callback.
 */
package org.brirelia.activities.event.fragment.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Arrays;
import java.util.List;

import org.brirelia.R;
import org.brirelia.activities.event.fragment.action_event_view_observer.ActionViewObservable;
import org.brirelia.utils.views.ActionEventView;

public class AboutEventActionAdapter extends RecyclerView.Adapter<AboutEventActionAdapter.ActionViewHolder> {

	private Context mContext;
	private Resources mResources;
	private OnActionItemClick mOnActionItemClick;
	private int[] mTypeAction;
	private List<Integer> mTitleList;
	private ActionViewObservable mActionViewObservable;

	public AboutEventActionAdapter(Context context, OnActionItemClick onActionItemClick, ActionViewObservable actionViewObservable) {
		mContext = context;
		mOnActionItemClick = onActionItemClick;
		mActionViewObservable = actionViewObservable;
		mResources = context.getResources();
		// mTypeAction and mTitleList are parallel: entry i of each describes the same action, so
		// adding, removing or reordering an action needs the same change in both. getItemCount
		// counts only the title list, so a shorter icon array would throw when that position is
		// bound.
		mTypeAction = new int[]{
				R.drawable.speakers,
				R.drawable.meeting,
				R.drawable.chat,
				R.drawable.description,
				R.drawable.shedule,
				R.drawable.surveys,
				R.drawable.twitterwall,
				R.drawable.locations,
				R.drawable.qr,
				R.drawable.taxi_to,
				R.drawable.taxi_from,
				R.drawable.sponsor};
		mTitleList = Arrays.asList(R.string.event_action_title_speakers,
				R.string.event_action_title_my_meetings,
				R.string.event_action_title_messages,
				R.string.event_action_title_description,
				R.string.event_action_title_agenda,
				R.string.event_action_title_surveys,
				R.string.event_action_title_twitter_wall,
				R.string.event_action_title_locations,
				R.string.event_action_title_qr_scanner,
				R.string.event_action_title_taxi_to,
				R.string.event_action_title_taxi_from,
				R.string.event_action_title_sponsors);
	}

	@Override
	public ActionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.about_event_action, parent, false);
		return new ActionViewHolder(view);
	}

	@Override
	public void onBindViewHolder(ActionViewHolder holder, int position) {
		// The title is resolved from its string resource id at bind time, so it follows the
		// context's current locale.
		holder.mActionEventView.setData(mResources.getString(mTitleList.get(position)), mTypeAction[position]);
		// Runs on every bind, so a holder that RecyclerView recycles is registered again each time
		// it is rebound.
		mActionViewObservable.addObserver(holder.mActionEventView);
	}

	@Override
	public int getItemCount() {
		return mTitleList != null ? mTitleList.size() : 0;
	}

	public interface OnActionItemClick {
		void actionItemClick(int actionViewId);
	}

	class ActionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		ActionEventView mActionEventView;

		ActionViewHolder(View itemView) {
			super(itemView);
			// The inflated layout must contain an ActionEventView with the id actionItem, or this
			// cast fails when the holder is created.
			mActionEventView = (ActionEventView) itemView.findViewById(R.id.actionItem);
			mActionEventView.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			// With no callback set, clicks do nothing.
			if (mOnActionItemClick != null) {
				mOnActionItemClick.actionItemClick(mActionEventView.getActionViewId());
			}
		}
	}
}
