/*
 * Activity listing news items: it shows rows cached in the local database first, then fetches the
 * list over the network with Volley and replaces the rows with the response. The response list is
 * also saved back to the database on a pooled thread. Tapping a row opens one shared slider
 * fragment over the list at that position. Back and the toolbar home button hide that fragment
 * before leaving the activity.
 */
package org.brirelia.activities.news;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.common.reflect.TypeToken;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.lang.reflect.Type;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.quaderex.db.DatabaseHelper;
import org.brirelia.R;
import org.brirelia.activities.event.search.map.runnable.ExecutorServiceUtil;
import org.brirelia.activities.news.adapter.NewsAdapter;
import org.brirelia.activities.news.api.NewsListRequest;
import org.brirelia.activities.news.async.SaveNewsThread;
import org.brirelia.activities.news.fragment.NewsFragmentSlider;
import org.brirelia.activities.news.listeners.OpenNewsListener;
import org.brirelia.activities.news.model.News;
import org.brirelia.core.OnFragmentInteractionListener;
import org.brirelia.utils.GsonUtils;
import org.brirelia.utils.L;

/**
 * The same newsList field feeds the adapter, the slider fragment and the save thread, and each
 * network response replaces it.
 */
public class NewsActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener, OpenNewsListener, OnFragmentInteractionListener {

	private Toolbar toolbar;
	private ProgressBar progressBar;
	private TextView noResultMessage;
	private SwipeRefreshLayout swipeRefreshLayout;
	private RecyclerView recyclerView;
	private NewsAdapter newsAdapter;
	/**
	 * Created on the first openNews call and reused afterwards: it is shown and hidden, never
	 * removed.
	 */
	private NewsFragmentSlider fragment;
	private List<News> newsList;
	/**
	 * Created lazily by makeRequest; onDestroy stops it and resets it to null.
	 */
	private RequestQueue requestQueue;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_layout);

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		progressBar = (ProgressBar) findViewById(R.id.progress_bar);
		noResultMessage = (TextView) findViewById(R.id.no_result_message);
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		swipeRefreshLayout.setOnRefreshListener(this);

		recyclerView = (RecyclerView) findViewById(R.id.news_recycler_view);

		setActionBar();
		loadNews();
		// The request is asynchronous, so showing the bar after loadNews still covers the wait;
		// the response and error listeners hide it again.
		progressBar.setVisibility(View.VISIBLE);
	}

	private void setActionBar() {
		toolbar.setTitleTextColor(Color.WHITE);
		setSupportActionBar(toolbar);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
			getSupportActionBar().setTitle(getResources().getString(R.string.news));
		}
	}

	private void loadNews() {
		// The cached list is shown before the network request so rows appear without waiting for
		// it.
		getNewsInBd();
		initList(newsList);
		// Runs after initList, so the empty message stays hidden while the request is in flight,
		// even with an empty cache; the error listener shows it again when the list is empty.
		noResultMessage.setVisibility(View.GONE);
		makeRequest();
	}

	private void getNewsInBd() {
		try {
			DatabaseHelper databaseHelper = OpenHelperManager.getHelper(this, DatabaseHelper.class);
			// On an SQLException newsList keeps its previous value, which is null on the first
			// load, and initList then takes its empty branch.
			newsList = new ArrayList<>(databaseHelper.getNewsDao().queryForAll());
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	private void initList(List<News> newsList) {
		// Each non-empty list gets a fresh adapter and layout manager rather than an update to the
		// existing adapter.
		if (newsList != null && newsList.size() > 0) {
			recyclerView.setLayoutManager(new LinearLayoutManager(this));
			newsAdapter = new NewsAdapter(this, newsList, this);
			recyclerView.setAdapter(newsAdapter);
			swipeRefreshLayout.setVisibility(View.VISIBLE);
		} else {
			noResultMessage.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * All calls share one Volley queue; the success path hides the progress bar, stops the
	 * refresh spinner and saves the list in the background.
	 */
	private void makeRequest() {
		// The listener runs on the main thread, so it can touch views directly.
		NewsListRequest request = new NewsListRequest(new Response.Listener<JSONArray>() {
			@Override
			public void onResponse(JSONArray response) {
				Type type = new TypeToken<List<News>>() {
				}.getType();
				// The parsed list replaces the cached one, so rows kept only in the database drop
				// out of the display until the next load.
				newsList = GsonUtils.getGson().fromJson(response.toString(), type);
				progressBar.setVisibility(View.GONE);
				initList(newsList);
				ExecutorServiceUtil.getCachedThreadPoolService().execute(new SaveNewsThread(NewsActivity.this, newsList));
				swipeRefreshLayout.setRefreshing(false);
			}
		}, getErrorListener());
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(this);
		}
		requestQueue.add(request);
	}

	protected Response.ErrorListener getErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// A null list fails this check, so the message depends on the state initList left.
				if (newsList != null && newsList.size() == 0) {
					noResultMessage.setVisibility(View.VISIBLE);
				}
				progressBar.setVisibility(View.GONE);
				NetworkResponse networkResponse = error.networkResponse;
				if (networkResponse != null) {
					// Logs the raw error body, decoded with the platform default charset.
					L.e(new String(networkResponse.data));
				}
				if (error.getMessage() != null) {
					L.d(error.getMessage());
					// This text appears when the host name cannot be resolved, usually because
					// there is no connection, so the user gets a connection toast.
					if (!TextUtils.isEmpty(error.getMessage()) && error.getMessage().contains("No address associated with hostname")) {
						Toast.makeText(NewsActivity.this, R.string.no_internet_connection, Toast.LENGTH_SHORT).show();
					}
				}
				swipeRefreshLayout.setRefreshing(false);
			}
		};
	}

	private void replaceFragment(Fragment fragment, Boolean isAddToBackStack) {
		FragmentTransaction tr = getSupportFragmentManager().beginTransaction();
		// Commits allowing state loss so a transaction after the state is saved does not throw; it
		// may then be lost on restore.
		tr.setCustomAnimations(R.anim.enter_anim, R.anim.exit_anim);
		tr.replace(R.id.container, fragment, fragment.getClass().getName());
		// openNews passes false, so the slider is never on the back stack and onBackPressed must
		// hide it itself.
		if (isAddToBackStack) {
			tr.addToBackStack(fragment.getClass().getName());
		}
		tr.commitAllowingStateLoss();
	}

	private void hideFragment(Fragment fragment) {
		FragmentTransaction tr = getSupportFragmentManager().beginTransaction();
		tr.setCustomAnimations(R.anim.enter_anim, R.anim.exit_anim);
		tr.hide(fragment);
		tr.commitAllowingStateLoss();
	}

	private void showFragment(Fragment fragment) {
		FragmentTransaction tr = getSupportFragmentManager().beginTransaction();
		tr.setCustomAnimations(R.anim.enter_anim, R.anim.exit_anim);
		tr.show(fragment);
		tr.commitAllowingStateLoss();
	}

	@Override
	public void onRefresh() {
		// A pull to refresh repeats the whole load: database read, cached display and a new
		// request.
		loadNews();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// Home hides a visible slider instead of leaving; otherwise it behaves like the back
			// button.
			if (getSupportFragmentManager().getFragments() != null && getSupportFragmentManager().getFragments().size() > 0) {
				if (fragment != null && fragment.isVisible()) {
					hideFragment(fragment);
				} else {
					onBackPressed();
				}
			} else {
				onBackPressed();
			}

		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void showLoading(boolean isShow) {
	}

	@Override
	public void onFragmentInteraction(int currentFragmentId, Bundle params) {
	}

	@Override
	public void openNews(int position) {
		// The list is passed again on each open because newsList may have been replaced by a newer
		// response.
		if (fragment != null) {
			fragment.setNews(newsList);
			showFragment(fragment);
		} else {
			fragment = NewsFragmentSlider.getInstance();
			fragment.setNews(newsList);
			replaceFragment(fragment, false);
		}
		// Position indexes the same list just passed, so it matches the row tapped in the adapter.
		fragment.setCurrentItem(position);
	}

	@Override
	protected void onDestroy() {
		if (requestQueue != null) {
			requestQueue.stop();
			requestQueue = null;
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		if (fragment != null && fragment.isVisible()) {
			hideFragment(fragment);
		} else {
			super.onBackPressed();
		}
	}
}
