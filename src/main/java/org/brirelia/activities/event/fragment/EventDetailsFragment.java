/*
 * Shows one event. It first renders the open event held by the shared event proxy, then requests
 * the full event from the server and renders again when it arrives, storing that copy back in the
 * proxy. A check-in checkbox drives the check-in and check-out requests, and a dialog collects the
 * check-in message first. The handleCheckin flag lets checkbox changes made from code pass without
 * sending requests. After each server response, a nested tab fragment that was added by tag is
 * refreshed, and a share button builds a text message from the open event.
 */
package org.brirelia.activities.event.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.brirelia.R;
import org.brirelia.Utils;
import org.brirelia.activities.event.api.CheckinJSONRequest;
import org.brirelia.activities.event.api.EventFullJSONRequest;
import org.brirelia.activities.event.api.RemoveEventCheckinJSONRequest;
import org.brirelia.activities.event.checkin.dialog.CheckinDialogListener;
import org.brirelia.activities.event.checkin.dialog.CheckinFragmentDialog;
import org.brirelia.activities.event.fragment.entity.Event;
import org.brirelia.activities.event.fragment.interfaces.EventBuyTicketListener;
import org.brirelia.core.VolleySuccessListener;
import org.brirelia.event.EventProxy;
import org.brirelia.model.Model;
import org.brirelia.utils.EWLoader;

public class EventDetailsFragment extends BaseFragment implements CheckinDialogListener, EventBuyTicketListener {

    /**
     * Resolved id of the open event, set in initView before any request is sent; the check-in and
     * check-out requests send it narrowed to int.
     */
    private long eventId;
    // when false, the next check-in checkbox change is skipped once (set from code, not by the user)
    private boolean handleCheckin = true;

    /**
     * Shared by the check-in and check-out requests. On success it only refreshes the first tab
     * page, because the local people count and check-in state were already updated when the
     * request was sent.
     */
    private Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            Log.e(getTag(), "response : " + response);
            EventDetailsFragment.this.refreshTabFragment(0);
        }
    };

    /**
     * Receives the full event. The activity and view checks skip the update when the fragment was
     * detached or its view destroyed before the response arrived.
     */
    private VolleySuccessListener<Event, JSONObject> eventListener = new VolleySuccessListener<Event, JSONObject>() {
        @Override
        public void onResult(Event response) {
            Log.e(getTag(), "Event response : " + response);
            if (EventDetailsFragment.this.getActivity() != null && getView() != null) {
                // Cleared so that setChecked calls driven by the loaded event are not taken as
                // user taps. It is set back at the end because setChecked fires no callback when
                // the state is unchanged, which would leave the flag false and swallow the next
                // real tap.
                handleCheckin = false;
                initView(response);
                ((CheckBox) getView().findViewById(R.id.event_checkin_button)).setChecked(response.isMy());

                EventProxy eventProxy = (EventProxy) Model.instance().getProxy("event.proxy");
                // The server copy gets the id already resolved here before it replaces the proxy's
                // open event, so later readers of the proxy see the same id.
                response.setEventId(eventId);
                eventProxy.setOpenEvent(response);

                loadEventLogo(eventProxy.getOpenEvent());
                ((TextView) getView().findViewById(R.id.event_name)).setText(response.getName());
                refreshTabFragment(0);
                handleCheckin = true;
            }
        }
    };

    public static EventDetailsFragment newInstance() {
        EventDetailsFragment f = new EventDetailsFragment();
        return f;
    }

    public static EventDetailsFragment newInstance(Bundle bundle) {
        EventDetailsFragment f = new EventDetailsFragment();
        f.setArguments(bundle);
        return f;
    }

    @Override
    protected int getContentView() {
        return R.layout.event_details_fragment;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // Renders the cached event at once and fetches the full one in the background, and
        // eventListener renders again when it arrives. With no open event the hosting activity is
        // finished. The tab fragment is added in either case.
        EventProxy eventprotoxy = (EventProxy) Model.instance().getProxy("event.proxy");
        Event event = eventprotoxy.getOpenEvent();
        if (event != null) {
            // Falls back to getId when eventId is 0. The request below sends the resolved id.
            eventId = event.getEventId() == 0 ? event.getId() : event.getEventId();
            Log.e(getTag(), "initView getEventId : " + event.getEventId());
            EventFullJSONRequest eventJSObjRequest = new EventFullJSONRequest(eventId,
                    eventListener, getErrorListener());
            RequestQueue queue = Volley.newRequestQueue(getActivity());
            queue.add(eventJSObjRequest);
            initView(event);
        } else if (getActivity() != null) getActivity().finish();
        initEventTabs();
    }

    /**
     * Runs once with the cached event and once with the server copy. Each run installs a fresh
     * checkbox listener bound to that event, so count updates go to the event rendered last.
     */
    private void initView(Event event) {
        ((TextView) getView().findViewById(R.id.event_name)).setText(event.getName());
        ((CheckBox) getView().findViewById(R.id.event_checkin_button)).setChecked(event.isMy());

        ((CheckBox) getView().findViewById(R.id.event_checkin_button))
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        Log.e(getTag(), "onCheckedChanged isChecked : " + isChecked);
                        // A change made from code is consumed here: the flag is reset and no
                        // request is sent. A user check only opens the status dialog, and the
                        // check-in request goes out when the dialog finishes. A user uncheck sends
                        // the removal at once and lowers the local people count by one, for
                        // example from 12 to 11, without waiting for the server.
                        if (!handleCheckin) handleCheckin = true;
                        else if (isChecked) showStatusDialog();
                        else {
                            RemoveEventCheckinJSONRequest jsObjRequest = new RemoveEventCheckinJSONRequest((int) eventId,
                                    successListener, getErrorListener());
                            RequestQueue queue = Volley.newRequestQueue(getActivity());
                            queue.add(jsObjRequest);
                            buttonView.setChecked(false);
                            event.setTotalPeople(event.getTotalPeople() - 1);
                            event.setMy(false);
                        }
                    }
                });

        getView().findViewById(R.id.event_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onEventShareButton();
            }
        });

        loadEventLogo(event);
    }

    private void loadEventLogo(Event event) {
        if (getView() != null) {
            String eventLogoURL = event.getLogoSmallUrl();
            if (eventLogoURL != null && eventLogoURL.length() > 0)
                EWLoader.load(getActivity(), R.drawable.default_event_big, eventLogoURL, (ImageView) getView().findViewById(R.id.event_logo));
            else
                getView().findViewById(R.id.event_logo).setBackgroundResource(R.drawable.default_event_big);
        }
    }

    private void showStatusDialog() {
        CheckinFragmentDialog newFragment = CheckinFragmentDialog.newInstance(this);
        newFragment.show(getFragmentManager(), "dialog");
        // Cancelling the dialog unticks the box the user just ticked. handleCheckin is cleared
        // first so the listener consumes this change and sends no check-out for a check-in that
        // never happened.
        newFragment.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (getView() != null) {
                    CheckBox checkBox = (CheckBox) getView().findViewById(R.id.event_checkin_button);
                    if (checkBox.isChecked()) {
                        handleCheckin = false;
                        checkBox.setChecked(false);
                    }
                }
            }
        });
    }

    /**
     * Uses add, so each initView call attaches another tab fragment. refreshTabFragment finds it
     * by the class-name tag used here.
     */
    private void initEventTabs() {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(R.id.event_tab_content, EventTabDetailsFragment.newInstance(), EventTabDetailsFragment.class.getName());
        ft.commit();
    }

    @Override
    public void onFinishEditDialog(String message, String about, String interests) {
        checkinUser(message, about, interests);
    }

    /**
     * Parses the app id string resource as an integer, so a non-numeric value throws
     * NumberFormatException. The people count rises by one, for example from 11 to 12, before the
     * server replies. The user already ticked the checkbox, so setting it checked again triggers
     * no listener call.
     */
    private void checkinUser(String message, String about, String interests) {
        EventProxy eventProxy = (EventProxy) Model.instance().getProxy("event.proxy");
        Event event = eventProxy.getOpenEvent();

        CheckinJSONRequest jsObjRequest = new CheckinJSONRequest((int) eventId,
                Integer.parseInt(getResources().getString(R.string.app_id)), message,
                successListener, getErrorListener());
        RequestQueue queue = Volley.newRequestQueue(getActivity());
        queue.add(jsObjRequest);
        event.setTotalPeople(event.getTotalPeople() + 1);
        event.setMy(true);
        ((CheckBox) getView().findViewById(R.id.event_checkin_button)).setChecked(true);
    }

    @Override
    public void ticketId(int ticketID) {
    }

    /**
     * The start date is stored in seconds and multiplied by 1000 for Time, so 1,000,000 s becomes
     * 1,000,000,000 ms. It is then formatted as day.month.year hour:minute. A null or empty page
     * URL is passed on as an empty string.
     */
    public void onEventShareButton() {
        EventProxy eventProxy = (EventProxy) Model.instance().getProxy("event.proxy");
        Event event = eventProxy.getOpenEvent();
        Time eventDate = new Time();
        eventDate.set(event.getStartDate()*1000L);
        String title = getResources().getString(R.string.share_event_title);
        String msg = String.format(getResources().getString(R.string.share_event_msg),
                event.getName(), eventDate.format("%d.%m.%Y %H:%M"), event.getWhere(), event.getCity());
        String link = event.getPageUrl();
        if (TextUtils.isEmpty(link))
            link = "";
        Utils.showShareDialog(getActivity(), title, msg, link);
    }

    public static void showShareDialog(Context context, String title, String msg)
    {
        List<Intent> targetedShareIntents = new ArrayList<>();
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/*");
        List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(intent, 0);
        if (!resInfo.isEmpty()){
            for (ResolveInfo resolveInfo : resInfo) {
                String packageName = resolveInfo.activityInfo.packageName;
                Intent targetedShareIntent = new Intent(android.content.Intent.ACTION_SEND);
                targetedShareIntent.setType("text/*");
                // This one package gets the message as both subject and text. Every other target
                // gets the message as text and the title as title and subject. Html.fromHtml turns
                // the message's HTML markup into styled text.
                if ("com.vkontakte.android".equals(packageName))
                {
                    targetedShareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, Html.fromHtml(msg));
                    targetedShareIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(msg));
                }
                else
                {
                    targetedShareIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(msg));
                    targetedShareIntent.putExtra(android.content.Intent.EXTRA_TITLE, title);
                    targetedShareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, title);
                }
                targetedShareIntent.setPackage(packageName);
                targetedShareIntents.add(targetedShareIntent);
            }
            Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), "Share via");
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[targetedShareIntents.size()]));
            context.startActivity(chooserIntent);
        }
    }


    /**
     * Null-checked because server callbacks can arrive after the fragment has left its manager.
     * The instanceof test also covers a tab fragment that was never found.
     */
    private void refreshTabFragment(int i) {
        if (getFragmentManager() != null) {
            Fragment fr = getFragmentManager().findFragmentByTag(EventTabDetailsFragment.class.getName());
            if (fr instanceof EventTabDetailsFragment)
                ((EventTabDetailsFragment) fr).refreshFragment(i);
        }
    }
}
