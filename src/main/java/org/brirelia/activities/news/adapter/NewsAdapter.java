/*
 * RecyclerView adapter that binds news items to rows with title, formatted time and an optional
 * image, and reports taps to an OpenNewsListener by position.
 */
package org.brirelia.activities.news.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.brirelia.R;
import org.brirelia.UserPreferences;
import org.brirelia.activities.news.listeners.OpenNewsListener;
import org.brirelia.activities.news.model.News;

public class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.NewsHolder> {

	private Context context;
	private List<News> newsList;
	private OpenNewsListener openNewsListener;

	/**
	 * The list is stored as given, not copied, so it must not change without the adapter being
	 * notified.
	 */
	public NewsAdapter(Context context, List<News> newsList, OpenNewsListener openNewsListener) {
		this.context = context;
		this.newsList = newsList;
		this.openNewsListener = openNewsListener;
	}

	@Override
	public NewsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new NewsHolder(LayoutInflater.from(context).inflate(R.layout.news_list_item, parent, false));
	}

	@Override
	public void onBindViewHolder(NewsHolder holder, final int position) {

		if (newsList.get(position).getTitle() != null) {
			holder.newsTitle.setText(newsList.get(position).getTitle());
		}

		// A zero timestamp means no date is shown.
		if (newsList.get(position).getCreatedAt() != 0) {
			SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm", UserPreferences.getLocale());
			// createdAt holds seconds since the epoch, so it is turned into milliseconds: 1500
			// becomes 1500000 ms, which is formatted like "01.01.1970 00:25" in UTC, shifted by
			// the device time zone.
			holder.newsTime.setText(sdf.format(new Date(TimeUnit.SECONDS.toMillis(newsList.get(position).getCreatedAt()))));
		}

		// Rows without an image hide the view so no blank space remains; Picasso loads the URL
		// asynchronously into the holder.
		if (!TextUtils.isEmpty(newsList.get(position).getImage())) {
			holder.newsImage.setVisibility(View.VISIBLE);
			Picasso.with(context).load(newsList.get(position).getImage()).into(holder.newsImage);
		} else {
			holder.newsImage.setVisibility(View.GONE);
		}

		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reports the position captured at bind time, which the activity uses as an index
				// into its own news list.
				openNewsListener.openNews(position);
			}
		});
	}

	@Override
	public int getItemCount() {
		return newsList.size();
	}

	class NewsHolder extends RecyclerView.ViewHolder {

		private ImageView newsImage;
		private TextView newsTitle;
		private TextView newsTime;

		public NewsHolder(View itemView) {
			super(itemView);
			newsImage = (ImageView) itemView.findViewById(R.id.news_image);
			newsTitle = (TextView) itemView.findViewById(R.id.news_title);
			newsTime = (TextView) itemView.findViewById(R.id.news_time);
		}

	}

}
