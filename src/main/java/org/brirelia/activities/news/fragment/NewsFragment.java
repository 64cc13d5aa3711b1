/*
 * Fills a news page from the held item: loadNews starts an asynchronous image load, renders the
 * body as HTML, sets the title, and formats the creation time. initView first binds the four
 * views, so loadNews finds them set.
 */
package org.brirelia.activities.news.fragment;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.brirelia.R;
import org.brirelia.UserPreferences;
import org.brirelia.activities.news.model.News;
import org.brirelia.core.BaseFragment;

/**
 * Shows one news item; the item must be set through setNews before the view is built, since
 * loadNews reads it only once in initView. setNews also keeps it in the arguments, from which a
 * page that the system recreates takes it.
 */
public class NewsFragment extends BaseFragment {

    public static final String FRAGMENT_TAG = NewsFragment.class.getSimpleName();

    private ImageView newsImage;
    private TextView newsText;
    private TextView newsTitle;
    private TextView newsTime;
    private News news;

    public static NewsFragment getInstance() {
        return new NewsFragment();
    }

    @Override
    protected int getContentView() {
        return R.layout.news_fragment;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // Views are looked up only while the root view exists.
        if (getView() != null) {
            newsImage = (ImageView) getView().findViewById(R.id.news_image);
            newsText = (TextView) getView().findViewById(R.id.content);
            newsTitle = (TextView) getView().findViewById(R.id.news_title);
            newsTime = (TextView) getView().findViewById(R.id.news_time);
        }
        // The field wins over the arguments, so arguments are read only when no item was set on
        // this instance.
        if (news == null && getArguments() != null) {
            news = (News) getArguments().getSerializable("news");
        }
        loadNews();
    }

    private void loadNews() {
        if (news != null){
            // A null or empty image address hides the image at once. Otherwise its visibility
            // waits on the load: shown on success, gone on error.
            if (!TextUtils.isEmpty(news.getImage())){
                Picasso.with(getActivity()).load(news.getImage()).into(newsImage, new Callback() {
                    @Override
                    public void onSuccess() {
                        newsImage.setVisibility(View.VISIBLE);
                    }
                    @Override
                    public void onError() {
                        newsImage.setVisibility(View.GONE);
                    }
                });
            } else {
                newsImage.setVisibility(View.GONE);
            }
            // Null body or title becomes an empty string. The body is parsed as HTML, so markup
            // renders as styled text.
            newsText.setText(Html.fromHtml((news.getText() != null) ? news.getText() : ""));
            newsTitle.setText((news.getTitle() != null) ? news.getTitle() : "");
            // createdAt counts seconds since the epoch and 0 means no time, which leaves the time
            // view unchanged. For example, 90 seconds becomes 90000 ms before formatting with the
            // user's locale on a 24-hour clock.
            if (news.getCreatedAt() != 0) {
                SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm", UserPreferences.getLocale());
                newsTime.setText(sdf.format(new Date(TimeUnit.SECONDS.toMillis(news.getCreatedAt()))));
            }
        }
    }

    public News getNews() {
        return news;
    }

    /**
     * Replaces any earlier arguments with a new bundle that holds only this item under "news".
     */
    public void setNews(News news) {
        this.news = news;
        Bundle args = new Bundle();
        args.putSerializable("news", news);
        setArguments(args);
    }
}
