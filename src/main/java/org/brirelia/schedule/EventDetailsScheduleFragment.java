/*
 * Shows one scheduled speech: it loads the event from the local database, then fills the view with
 * its time, date, place, title, links, favorite star, speakers and audience questions. Loading
 * starts in onActivityCreated from the ids stored by newInstance, and the loaded event is kept in
 * a field that most later actions read, so clicks and requests rely on it being set. Questions and
 * favorite changes are sent as network requests, while speakers come from an ORMLite query. A
 * broadcast receiver, registered in onCreate with this fragment as its refresh listener, is tied
 * to onRefresh, which repeats the whole load.
 */
package org.brirelia.schedule;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.lang.reflect.Type;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.quaderex.db.DatabaseHelper;
import org.brirelia.R;
import org.brirelia.activities.event.api.ScheduleFavoriteRequest;
import org.brirelia.activities.event.entity.Speaker;
import org.brirelia.activities.event.fragment.interfaces.OnRefreshFragment;
import org.brirelia.activities.event.search.map.runnable.ExecutorServiceUtil;
import org.brirelia.activities.profile.fragment.ProfileFragmentActivity;
import org.brirelia.core.BaseFragment;
import org.brirelia.core.VolleyErrorListener;
import org.brirelia.core.VolleySuccessListener;
import org.brirelia.schedule.api.GetQuestionsJSONRequest;
import org.brirelia.schedule.api.LoadScheduleEventFromDBTask;
import org.brirelia.schedule.api.PostQuestionJSONRequest;
import org.brirelia.schedule.api.Question;
import org.brirelia.schedule.api.QuestionRequest;
import org.brirelia.schedule.api.QuestionResponse;
import org.brirelia.schedule.api.ScheduleEvent;
import org.brirelia.schedule.new_schedule.ScheduleFavoriteSaveRunnable;
import org.brirelia.schedule.new_schedule.adapter.ScheduleQuestionAdapter;
import org.brirelia.schedule.new_schedule.adapter.ScheduleSpeakerAdapter;
import org.brirelia.schedule.receiver.UpdateFavoriteReceiver;
import org.brirelia.taxi.utility.Fonts;
import org.brirelia.taxi.utility.util.RequestQueueUtil;
import org.brirelia.utils.DateFormatUtil;
import org.brirelia.utils.GsonUtils;
import org.brirelia.utils.L;

public class EventDetailsScheduleFragment extends BaseFragment implements View.OnClickListener,
        ScheduleSpeakerAdapter.OnItemClickListener, OnRefreshFragment {

    /**
     * Null until the database load returns, and null again if a load returns no event.
     */
    private ScheduleEvent event;
    private ScheduleQuestionAdapter mScheduleQuestionAdapter;
    /**
     * Height of one question row, read in onCreateView and used by resizeList.
     */
    private float mDimen;
    private long mEventId;
    private long mDayId;
    private long mSessionId;
    private UpdateFavoriteReceiver mUpdateFavoriteReceiver;
    /**
     * Built once per fragment and used in onCreate to register the receiver.
     */
    private IntentFilter mIntentFilter = new IntentFilter(UpdateFavoriteReceiver.ACTION_UPDATE);
    /**
     * White, tinted onto the favorite star in both of its states.
     */
    private int mColor;

    /**
     * The keys eventId, dayId and id must match those read in onActivityCreated and initView,
     * where dayId is treated as seconds since the epoch.
     */
    public static EventDetailsScheduleFragment newInstance(long eventId, long dayId, long id) {
        EventDetailsScheduleFragment fragment = new EventDetailsScheduleFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("eventId", eventId);
        bundle.putLong("dayId", dayId);
        bundle.putLong("id", id);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both values are cached here, before initView or resizeList can run, so those steps can
        // size rows and tint the star without reading resources again.
        mDimen = getActivity().getResources().getDimension(R.dimen.schedule_question_height_size);
        mColor = getResources().getColor(R.color.white);
        return inflater.inflate(R.layout.fragment_event_details_schedule, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Each time the view is created, a new tracker for the configured tracking id sends one
        // open_screen event for this screen.
        String key = getResources().getString(R.string.ga_trackingId);
        Tracker mTracker = GoogleAnalytics.getInstance(getActivity()).newTracker(key);
        mTracker.setScreenName("EventDetailsScheduleFragment");
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("ui_action")
                .setAction("open_screen")
                .setLabel("Event Details Schedule Fragment")
                .build());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The ids come from the arguments bundle, not the activity's intent, and are kept in
        // fields so onRefresh can repeat the same load.
        mEventId = getArguments().getLong("eventId");
        mDayId = getArguments().getLong("dayId");
        mSessionId = getArguments().getLong("id");
        startScheduleLoading(mEventId, mDayId, mSessionId);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered on the activity, not the fragment, and paired with the unregister in
        // onDestroy; the receiver gets this fragment as its refresh listener.
        mUpdateFavoriteReceiver = new UpdateFavoriteReceiver();
        mUpdateFavoriteReceiver.setOnRefreshListener(this);
        getActivity().registerReceiver(mUpdateFavoriteReceiver, mIntentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the same receiver instance that was registered in onCreate.
        getActivity().unregisterReceiver(mUpdateFavoriteReceiver);
    }

    private void startScheduleLoading(long eventId, long dayId, long id) {
        // The result is handed to the UI thread with runOnUiThread before any view is touched,
        // whatever thread onResult runs on.
        LoadScheduleEventFromDBTask loadEvent = new LoadScheduleEventFromDBTask(getActivity(),
                eventId, dayId, id) {

            @Override
            protected void onResult(ScheduleEvent result) {
                // Stored before the isAdded check, so the field is updated even when the fragment
                // has been detached and nothing is shown.
                event = result;
                // isAdded guards getActivity(), which returns null once the fragment is detached.
                if (EventDetailsScheduleFragment.this.isAdded()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A null result means the event could not be read, and a long toast is
                            // shown instead of the details.
                            if (event != null) {
                                initView();
                            } else {
                                Toast.makeText(getActivity(),
                                        R.string.unable_to_retrieve_this_event_please_try_again_later,
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                }
            }
        };

        loadEvent.execute();
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_event_details_schedule;
    }

    /**
     * Left empty; the content is built in the private initView() once the event has loaded,
     * because nearly every field needs it.
     */
    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {


    }

    @Override
    public void onClick(View v) {
        // Click targets are wired in initView, which runs only after a load returned a non-null
        // event.
        switch (v.getId()) {
            case R.id.favoriteImageView:
                // 3 removes the event from favorites, 1 adds it
                int action;
                if (event.isFavorite()) {
                    action = 3;
                } else {
                    action = 1;
                }
                // The star and stored state change only inside the success listener, so they
                // change only after the server responds.
                ScheduleFavoriteRequest favoriteRequest = new ScheduleFavoriteRequest(action,
                        String.valueOf(event.getId()),
                        getSuccessListener(event, (ImageView) v), getErrorListener());
                RequestQueueUtil.addRequest(getActivity(), favoriteRequest);
                break;
            case R.id.presentation:
                // openBrowser checks for a handler before launching, so a URL no app can open
                // shows a toast instead.
                openBrowser(event.getPresentationUrl());
                break;
            case R.id.video:
                openBrowser(event.getVideoUrl());
                break;
            case R.id.askQuestion:
                showQuestionDialog();
                break;
        }
    }

    @Override
    public void itemClick(Speaker speaker) {
        if (speaker != null) {
            // A user id of 0 is treated as a speaker without a profile; any other id opens the
            // profile screen with the id as a string.
            if (speaker.getUserId() == 0) {
                Toast.makeText(getActivity(), R.string.user_have_not_profile, Toast.LENGTH_SHORT).show();
            } else {
                openUserProfile(String.valueOf(speaker.getUserId()));
            }
        }

    }

    private void initView() {

        View view = getView();

        if (view != null) {

            // dayId is in seconds since the epoch; a value of 90000 becomes 90000000 ms before it
            // is formatted as the day label.
            long dayId = getArguments().getLong("dayId");
            SimpleDateFormat simpleDateFormat = DateFormatUtil.getDdMmmDateFormat();
            String dayName = simpleDateFormat.format(new Date(dayId * 1000L));


            simpleDateFormat = DateFormatUtil.getHhMmDateFormat();
            // Start and end dates are in seconds as well; the two formatted times are joined by "
            // - ", and a trailing comma is added before display.
            String time = simpleDateFormat.format(new Date(event.getStartDate() * 1000L)) +
                    " - " + simpleDateFormat.format(new Date(event.getEndDate() * 1000L));
            setText(R.id.tvTime, String.format("%s,", time));

            Fonts.setFontRobotoRegular((TextView) view.findViewById(R.id.tvTime), getActivity());

            setText(R.id.tvDate, dayName);
            Fonts.setFontRobotoLight((TextView) view.findViewById(R.id.tvDate), getActivity());
            // Thread and address are joined with a comma even when either is empty.
            setText(R.id.tvPlace, event.getThread() + ", " + event.getAddress());
            Fonts.setFontRobotoLight((TextView) view.findViewById(R.id.tvPlace), getActivity());
            // An empty or null title shows as an empty string; any other title is upper-cased.
            setText(R.id.tvTitle, !TextUtils.isEmpty(event.getTitle()) ? event.getTitle().toUpperCase() : "");
            Fonts.setFontRobotoLight((TextView) view.findViewById(R.id.tvTitle), getActivity());
            // Description, video and presentation each hide their view when the text is empty, and
            // otherwise take this fragment as click listener.
            initBtn(view, R.id.tvDescription, event.getDescription());
            Fonts.setFontRobotoLight((TextView) view.findViewById(R.id.tvDescription), getActivity());
            initBtn(view, R.id.video, event.getVideoUrl());
            initBtn(view, R.id.presentation, event.getPresentationUrl());

            view.findViewById(R.id.askQuestion).setOnClickListener(this);

            initFavoriteBtn();

            // Order matters: the question adapter must exist before loadQuestions, whose response
            // hands the list to it.
            initQuestionRecyclerView(view);

            // fillSpeakers runs its database query synchronously on the calling thread.
            fillSpeakers(view);

            loadQuestions();

        }
    }


    private void initFavoriteBtn() {
        // Precondition: the host must be EventDetailsScheduleActivity, because the star lives in
        // its layout; any other host throws ClassCastException.
        ImageView imageView = ((EventDetailsScheduleActivity) getActivity()).getFavoriteImageView();
        imageView.setOnClickListener(this);
        initFavoriteBtnColor(imageView);
    }

    private void initQuestionRecyclerView(View view) {
        RecyclerView questionRecyclerView = (RecyclerView) view.findViewById(R.id.questionsRecyclerView);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());

        // Added and removed questions animate over 1000 ms.
        int duration = 1000;
        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
        itemAnimator.setAddDuration(duration);
        itemAnimator.setRemoveDuration(duration);

        questionRecyclerView.setItemAnimator(itemAnimator);
        questionRecyclerView.setLayoutManager(linearLayoutManager);

        // Created here and stored in the field that loadQuestions later fills.
        mScheduleQuestionAdapter = new ScheduleQuestionAdapter(getActivity());

        questionRecyclerView.setAdapter(mScheduleQuestionAdapter);
    }

    private void initBtn(View view, int id, String data) {
        // TextUtils.isEmpty treats both null and "" as missing, and the view is then set to GONE
        // so it takes no space.
        if (!TextUtils.isEmpty(data)) {
            view.findViewById(id).setOnClickListener(this);
        } else {
            view.findViewById(id).setVisibility(View.GONE);
        }
    }

    private void showQuestionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // Inflated with a null parent because the dialog supplies its own container.
        View view = inflater.inflate(R.layout.ask_question_dialog, null);
        final EditText questionEdit = (EditText) view.findViewById(R.id.question);

        builder.setView(view)
                .setMessage(R.string.ask_your_question)
                .setPositiveButton(R.string.post_question, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        String question = questionEdit.getText().toString();
                        // An empty question opens a fresh dialog instead of posting; any non-empty
                        // text, even only spaces, is posted.
                        if (question.length() > 0) {
                            postQuestion(question);
                        } else {
                            showQuestionDialog();
                        }
                    }
                });
        builder.create().show();
    }

    private void postQuestion(final String question) {
        // On success the whole question list is fetched again rather than the posted question
        // being added locally.
        PostQuestionJSONRequest request = new PostQuestionJSONRequest(event.getId(), new QuestionRequest(question),
                new VolleySuccessListener<QuestionResponse, JSONObject>() {

                    @Override
                    public void onResult(QuestionResponse data) {
                        loadQuestions();
                    }
                }, new VolleyErrorListener());
        requestQueue.add(request);
    }

    private void loadQuestions() {
        GetQuestionsJSONRequest request = new GetQuestionsJSONRequest(event.getId(),
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // The anonymous TypeToken subclass keeps the generic List<Question> type,
                        // so Gson builds Question objects rather than maps.
                        Type listType = new TypeToken<List<Question>>() {
                        }.getType();
                        List<Question> listQuestions = GsonUtils.getGson().fromJson(response.toString(), listType);
                        // The list is resized before the adapter receives the questions.
                        resizeList(listQuestions.size());
                        mScheduleQuestionAdapter.addQuestionList(listQuestions);
                    }
                }, new Response.ErrorListener() {
            // Failures are ignored, leaving the list as it was.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        requestQueue.add(request);
    }

    private void resizeList(int size) {
        if (getView() != null) {
            // The height is one row more than the count: with mDimen at 50 px and 3 questions it
            // becomes 200 px, and an empty list still gets one row.
            getView().findViewById(R.id.questionsRecyclerView).getLayoutParams().height = (int) (mDimen * (size + 1));
        }
    }

    private void openBrowser(String urlStr) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlStr));
        // Querying for a matching activity first avoids the ActivityNotFoundException that
        // startActivity throws when nothing can handle the URL.
        List<ResolveInfo> resolveInfoList = getActivity().getPackageManager().queryIntentActivities(browserIntent, 0);
        if (resolveInfoList.size() > 0) {
            startActivity(browserIntent);
        } else {
            Toast.makeText(getActivity(), "We are unable to found app to open this link", Toast.LENGTH_SHORT).show();
        }
    }

    private void fillSpeakers(View view) {
        RecyclerView speakerRecycleView = (RecyclerView) view.findViewById(R.id.speakerRecycleView);
        Dao<Speaker, Long> sDao;
        QueryBuilder<Speaker, Long> sQb = null;
        List<Speaker> listSpeakers = null;

        try {
            // An SQLException while getting the DAO or running the query is logged and leaves
            // listSpeakers null, so the speaker list is never filled.
            sDao = OpenHelperManager.getHelper(getActivity(), DatabaseHelper.class)
                    .getDao(Speaker.class);

            sQb = sDao.queryBuilder();
        } catch (SQLException e) {
            L.e(e.toString());
        }

        if (sQb != null) {
            try {
                // A speaker must match the event on all four columns: event id, thread, session id
                // and start date.
                listSpeakers = sQb.where().eq("event_id", event.getEventId())
                        .and().eq("thread", event.getThread())
                        .and().eq("session_id", event.getId())
                        .and().eq("start_date", event.getStartDate())
                        .query();
            } catch (SQLException e) {
                L.e(e.toString());
            }
        }

        if (listSpeakers != null) {

            float dimen = getActivity().getResources().getDimension(R.dimen.schedule_speaker_height_size);
            // The height fits every speaker row plus half a row: with 100 px rows, 2 speakers give
            // 250 px and none give 50 px.
            int height = (int) ((listSpeakers.size() * dimen) + dimen / 2);
            ScheduleSpeakerAdapter myItemAdapter = new ScheduleSpeakerAdapter(getContext());
            speakerRecycleView.getLayoutParams().height = height;
            speakerRecycleView.setLayoutManager(new LinearLayoutManager(getActivity()));
            speakerRecycleView.setAdapter(myItemAdapter);
            // Speaker clicks come back to itemClick in this fragment.
            myItemAdapter.setOnItemClickListener(this);
            myItemAdapter.setSpeakerList(listSpeakers);
        }
    }

    /**
     * The event parameter shadows the field, but initFavoriteBtnImageRevers still reads the field;
     * both point to the same object when called from onClick.
     */
    private Response.Listener<JSONObject> getSuccessListener(final ScheduleEvent event, final ImageView imageView) {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The image is flipped from the old state before the state itself is toggled, so
                // these two lines must stay in this order; the new state is then saved off the
                // main thread through a cached thread pool.
                initFavoriteBtnImageRevers(imageView);
                event.setFavorite(event.isFavorite() ? 0 : 1);

                ExecutorServiceUtil
                        .getCachedThreadPoolService()
                        .submit(new ScheduleFavoriteSaveRunnable(getActivity(), event));


            }
        };
    }

    private void initFavoriteBtnColor(ImageView imageView) {

        // Shows the star that matches the current favorite state.
        if (event.isFavorite()) {
            imageView.setImageResource(R.drawable.ic_star_favorite);
        } else {
            imageView.setImageResource(R.drawable.ic_not_favorite_star);
        }
        imageView.setColorFilter(mColor, PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * Shows the star for the opposite state, since it is called before the state flips.
     */
    private void initFavoriteBtnImageRevers(ImageView imageView) {
        if (event.isFavorite()) {
            imageView.setImageResource(R.drawable.ic_not_favorite_star);
        } else {
            imageView.setImageResource(R.drawable.ic_star_favorite);
        }
        imageView.setColorFilter(mColor, PorterDuff.Mode.SRC_ATOP);
    }

    private void openUserProfile(String id) {
        Intent previewMessage = new Intent(getActivity(), ProfileFragmentActivity.class);
        // The profile id is passed as a string under key_profile_id.
        previewMessage.putExtra("key_profile_id", id);
        startActivity(previewMessage);
    }

    @Override
    public void onRefresh() {
        startScheduleLoading(mEventId, mDayId, mSessionId);
    }
}
