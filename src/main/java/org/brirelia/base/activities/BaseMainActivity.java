/*
 * Runs the app's main screen: a navigation drawer whose entries, built by MenuManager and shown
 * through MainMenuAdapter, send each tap either to a fragment swapped into the fragments_content
 * container or to a separate activity. initDrawerWidget must run before the drawer is used,
 * because items, mDrawerLayout, mainMenuAdapter and mDrawerToggle are set only there, and
 * onMenuItemClick, onBackPressed and onOptionsItemSelected use some of them without null checks.
 * Flavor values read through AppContract decide three things: whether startup jumps to event
 * details, whether the drawer closes itself on resume, and whether the event share menu appears. A
 * back press passes through a chain of steps: the back stack, the drawer, the dashboard selection,
 * then a two-second double-press exit that keeps its timestamp in mBackPressed. Logout clears
 * stored credentials, the profile and cached chat messages, then returns to the login screen.
 */
package org.brirelia.base.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.facebook.Session;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.quaderex.db.DatabaseHelper;
import org.brirelia.PermissionRequestFragment;
import org.brirelia.R;
import org.brirelia.UserPreferences;
import org.brirelia.Utils;
import org.brirelia.activities.AboutActivity;
import org.brirelia.activities.camera.CameraActivity;
import org.brirelia.activities.chat.ChatGroupActivity;
import org.brirelia.activities.chat.CompanyChatActivity;
import org.brirelia.activities.chat.entity.NewChatMessage;
import org.brirelia.activities.event.fragment.EventDetailsActivity;
import org.brirelia.activities.event.fragment.EventDetailsDescriptionActivity;
import org.brirelia.activities.event.fragment.entity.Event;
import org.brirelia.activities.event.search.map.tabs.BaseEventFragment;
import org.brirelia.activities.logic.LoginFragmentActivity;
import org.brirelia.activities.meeting.MyMeetingActivity;
import org.brirelia.activities.members.MembersActivity;
import org.brirelia.activities.news.NewsActivity;
import org.brirelia.activities.people.friends.MyFriendsListFragment;
import org.brirelia.activities.profile.fragment.ProfileFragmentActivity;
import org.brirelia.activities.report.ReportActivity;
import org.brirelia.activities.useful.UsefulActivity;
import org.brirelia.event.user_location.EventUserLocationActivity;
import org.brirelia.hotels.fragments.HotelsFragment;
import org.brirelia.listeners.INavigationFragments;
import org.brirelia.model.Model;
import org.brirelia.profile.model.Profile;
import org.brirelia.profile.model.ProfileProxy;
import org.brirelia.rules.RulesFragment;
import org.brirelia.taxi.activity.MainTaxiActivity;
import org.brirelia.transport.fragments.TransportFragment;
import org.brirelia.useractivity.MyActivitiesFragment;
import org.brirelia.utils.AppContract;
import org.brirelia.utils.L;
import org.brirelia.utils.Launcher;
import org.brirelia.utils.OneEventAppUtil;
import org.brirelia.utils.WMFDialog;
import org.brirelia.vkontakte.Account;

/**
 * Implements the fragment navigation, permission result and drawer item click callbacks, so
 * fragments, the permission request fragment and MainMenuAdapter all call back into this activity.
 */
public abstract class BaseMainActivity extends AppCompatActivity implements INavigationFragments,
        PermissionRequestFragment.OnRequestPermissionsListener,
        MainMenuAdapter.OnDrawItemClickListener {
    private ExpandableListView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * Time in milliseconds of the last back press that showed the exit toast. It starts at 0, so
     * the first press is never taken as the second press of a pair.
     */
    private long mBackPressed;
    /**
     * Drawer entries from MenuManager. onMenuItemClick indexes this list by adapter position,
     * which works because the same list is handed to mainMenuAdapter.
     */
    private List<DrawerItem> items;

    /**
     * Def interval for double back pressing
     */
    private static final int TIME_INTERVAL = 2000;
    private MainMenuAdapter mainMenuAdapter;
    private RecyclerView recyclerView;


    /**
     * Null until initDrawerWidget runs, which is why onCreate, onResume and part of onBackPressed
     * check it before use.
     */
    DrawerLayout mDrawerLayout;
    /**
     * Kept so that removePermissionFragment can take the request fragment away once a permission
     * result arrives.
     */
    private PermissionRequestFragment mPermissionFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passing null instead of savedInstanceState means no saved fragment state is restored, so
        // the content starts fresh each time the activity is recreated.
        super.onCreate(null);
        setContentView(R.layout.activity_main_drawer);
        switch ("AIESEC") {
            case "taxi": {
                openTaxi();
                break;
            }
            case "transports": {
                openTransport();
                break;
            }//case for other flavours
            case "pokemon_go": {
                openTaxi();
                break;
            }
        }
// for AIEsEC
        if ("AIESEC".equals(getString(R.string.app_flavor))
                && 2 == AppContract.getOneAppFlavorType(this)) {
            OneEventAppUtil.loadFullEventInfo(OneEventAppUtil.getEventId(this), this);
        }
        // Keeps the soft keyboard hidden whenever this window gains focus.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
        );
        //one event code
        if (2 == AppContract.getOneAppFlavorType(this) && "AIESEC".equals(AppContract.getOneAppFlavorName(this))) {
            // Starts event details on top of this activity. The action bar setup below still
            // applies to this activity for when the user returns to it.
            openOneEventAppEvent();

            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);
                getSupportActionBar().setTitle(getString(R.string.event_title));
            }
            // Null here unless initDrawerWidget has already run, so the drawer is closed only when
            // it exists.
            if (mDrawerLayout != null) {
                mDrawerLayout.closeDrawers();
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(BaseMainActivity.class.getSimpleName(), "BuildConfig.FLAVOR : AIESEC");
        // For flavor type 4, waits one second on the main thread and then closes the drawer. The
        // null checks skip the close while initDrawerWidget has not yet built the drawer and menu
        // list.
        if (4 == AppContract.getOneAppFlavorType(this)) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (null != mDrawerLayout && null != recyclerView) {
                        mDrawerLayout.closeDrawers();
                    }
                }
            }, TimeUnit.SECONDS.toMillis(1));
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Any exception thrown while delivering the touch is caught and the event is reported as
        // not consumed, so the exception does not propagate out of this method.
        try {
            return super.dispatchTouchEvent(ev);
        } catch (Exception e) {
            return false;
        }
    }

    private int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform's status_bar_height dimension by name. An id of 0 means it was not
        // found and the result stays 0; otherwise the size is returned in pixels.
        final int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Initialize the navigation drawer widget
     */
    void initDrawerWidget() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
        // Built first because the adapter below and later onMenuItemClick both read this same
        // list.
        items = new MenuManager().getDrawerItems(this);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // From here on getSupportActionBar returns this toolbar.
        setSupportActionBar(toolbar);
        new android.support.v7.app.ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.com_facebook_logo_content_description, R.string.drawer_feed);
        new DrawerAdapter(getApplicationContext(), R.layout.drawer_item, items);

        // The header profile comes from the launching intent and is null when no profile extra was
        // passed.
        mainMenuAdapter = new MainMenuAdapter(getApplicationContext(), items, getProfile());
        // Item taps come back to onMenuItemClick and header taps come back to onHeadItemClick.
        mainMenuAdapter.setOnDrawItemClickListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_main_menu);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(mainMenuAdapter);

        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
        // ActionBarDrawerToggle ties together the the proper interactions
        // between the sliding drawer and the action bar app icon
        mDrawerToggle = new ActionBarDrawerToggle(
                this,                    /* host Activity */
                mDrawerLayout,           /* DrawerLayout object */
                R.drawable.ic_drawer,    /* nav drawer image to replace 'Up' caret */
                R.string.app_name,       /* "open drawer" description for accessibility */
                R.string.app_name        /* "close drawer" description for accessibility */
        ) {


            @Override
            public void onDrawerClosed(View view) {
                // Invalidating the options menu on both open and close makes onCreateOptionsMenu
                // run again.
                invalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                invalidateOptionsMenu();
            }
        };
        mDrawerToggle.setDrawerIndicatorEnabled(true);
        // syncState sets the indicator to match the drawer's current open or closed state.
        // onPostCreate repeats this after state restore.
        mDrawerToggle.syncState();
        // Registering the toggle as the listener lets it move the indicator and fire the
        // overridden open and close callbacks.
        mDrawerLayout.setDrawerListener(mDrawerToggle);
    }

    @Override
    public void onMenuItemClick(int position) {
        // Pops the whole back stack first so each selection starts from the root content. For
        // example, an item whose action is Const.HOTELS (6) sets the Hotels title and swaps in
        // HotelsFragment with no back stack entry. Actions with no case, such as Const.FEED, only
        // close the drawer.
        clearBackStack();
        L.e("position: " + position);
        switch (items.get(position).action) {
            case Const.BASHBOARD:
                Fragment fragment = BaseEventFragment.newInstance();
                replaceFragment(fragment, false);
                setTitle(getResources().getString(R.string.app_name));
                break;
            case Const.CHAT:
                Intent intent = new Intent(this, ChatGroupActivity.class);
                startActivity(intent);
                break;
            case Const.QR_CODE_SCAN:
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    // Without camera permission, the request fragment is shown and the scanner is
                    // not opened. permissionGranted only removes that fragment, so the scanner
                    // opens on a later tap.
                    startPermissionFragment(Manifest.permission.CAMERA);
                    break;
                } else
                    openQrScan();
                break;
            case Const.TRANSPORT:
                openTransport();
                break;
            case Const.MY_ACTIVITY:
                openMyActivity();
                break;
            case Const.MY_MEETING:
                openMyMeeting();
                break;
            case Const.HOTELS:
                openHotels();
                break;
            case Const.FRIENDS:
                openMyFriends();
                break;
            case Const.LOGOUT:
                logout();
                break;
            case Const.ABOUT_US:
                onAboutUs();
                break;
            case Const.SHARE:
                Utils.showShareDialog(this,
                        getString(R.string.share_title),
                        getString(R.string.share_msg),
                        null);
                break;
            case Const.SEND_FEEDBACK:
                showSendFeedBack();
                break;
            case Const.CREATE_NEW_EVENT:
                createNewEvent();
                break;
            case Const.TAXI:
                openTaxi();
                break;
            case Const.GEOLOCATION:
                openGeolocation();
                break;
            case Const.MEMBERS_CLUB:
                openMembers();
                break;
            case Const.NEWS:
                openNews();
                break;
            case Const.REPORT:
                openReport();
                break;
            case Const.USEFUL:
                openUseful();
                break;
            case Const.CLUB_RULES:
                setTitle(getResources().getString(R.string.club_rules));
                RulesFragment rulesFragment = RulesFragment.getInstance();
                replaceFragment(rulesFragment, false);
                break;
            case Const.CLUB_CHAT:
                Intent chatIntent = new Intent(this, CompanyChatActivity.class);
                startActivity(chatIntent);
                break;
        }
        // Runs after every action, including those that start another activity.
        mDrawerLayout.closeDrawers();
    }

    private void openUseful() {
        startActivity(new Intent(this, UsefulActivity.class));
    }

    private void openMembers() {
        startActivity(new Intent(this, MembersActivity.class));
    }

    private void openReport() {
        startActivity(new Intent(this, ReportActivity.class));
    }

    @Override
    public void onHeadItemClick() {
        openMyProfile();
        mDrawerLayout.closeDrawers();
    }

    /**
     * Hides soft keyboard
     *
     * @param view which work with input method service
     */
    private void hideKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE
        );
        // Uses the window token of the view that currently has focus.
        inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
    }

    /**
     * Retrieves the profile passed with the intent
     *
     * @return profile, or null if none was passed
     */
    private Profile getProfile() {
        Profile profile = null;
        Bundle bndl = getIntent().getExtras();
        //refresh profile
        if (bndl != null && bndl.containsKey("PROFILE_TAG")) {
            profile = bndl.getParcelable("PROFILE_TAG");
            if (profile == null) {
                ProfileProxy proxy = (ProfileProxy) Model.instance().getProxy("profile.proxy");
                profile = proxy.getProfile();
            }
        }
        return profile;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Sync the toggle state after onRestoreInstanceState has occurred.
        if (mDrawerToggle != null) {
            mDrawerToggle.syncState();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggles
        if (mDrawerToggle != null) {
            mDrawerToggle.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void replaceFragment(Fragment fragment, boolean isAddToBackStack) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Tagging with the class name lets the fragment be found again by that tag.
        transaction.replace(R.id.fragments_content, fragment, fragment.getClass().getName());
        if (isAddToBackStack) {
            transaction.addToBackStack(null);
        }
        // commitAllowingStateLoss lets this run even after onSaveInstanceState without an
        // IllegalStateException, at the cost that the change can be lost if the activity is later
        // restored.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void addFragment(Fragment fragment, boolean isAddToBackStack) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Unlike replaceFragment, this stacks the fragment over the current one in the same
        // container.
        transaction.add(R.id.fragments_content, fragment, fragment.getClass().getName());
        if (isAddToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void removeFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.remove(fragment);
        transaction.commitAllowingStateLoss();
    }


    private void clearBackStack() {
        // Reads the count once and requests that many pops. popBackStack is asynchronous, so
        // entries are removed when the queued pops run. A pop refused with IllegalStateException,
        // as happens after state is saved, is logged and the loop goes on.
        int size = getSupportFragmentManager().getBackStackEntryCount();
        for (int i = 0; i < size; i++) {
            try {
                getSupportFragmentManager().popBackStack();
            } catch (IllegalStateException ex) {
                Log.d(getClass().getSimpleName(), ex.toString());
            }
        }
    }

    @Override
    public void permissionGranted() {
        removePermissionFragment();
    }

    @Override
    public void permissionDenied() {
        removePermissionFragment();
    }

    private void removePermissionFragment() {
        if (mPermissionFragment != null) {
            try {
                // Uses commit, not commitAllowingStateLoss, so after state is saved the removal
                // throws IllegalStateException. That exception is logged and the fragment stays in
                // place.
                getSupportFragmentManager().beginTransaction().remove(mPermissionFragment).commit();
            } catch (IllegalStateException ex) {
                L.e(ex.toString());
            }
        }
    }

    private void startPermissionFragment(String permissionName) {
        // Passes the permission under the "PERMISSION NAME" argument key. The fragment goes into
        // its own fragment_permission container, leaving the content fragment untouched, and its
        // result comes back through permissionGranted or permissionDenied.
        mPermissionFragment = new PermissionRequestFragment();
        Bundle bundle = new Bundle();
        bundle.putString("PERMISSION NAME", permissionName);
        mPermissionFragment.setArguments(bundle);
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.fragment_permission, mPermissionFragment, PermissionRequestFragment.FRAGMENT_TAG)
                .commit();

    }


    private void openGeolocation() {
        Intent intent = new Intent(this, EventUserLocationActivity.class);
        startActivity(intent);
    }

    private void openMyFriends() {
        setTitle(getResources().getString(R.string.friends));
        Fragment fragment = MyFriendsListFragment.newInstance();
        replaceFragment(fragment, false);
    }

    private void openNews() {
        startActivity(new Intent(this, NewsActivity.class));
    }

    private void openHotels() {
        setTitle(getResources().getString(R.string.hotels));
        Fragment fragment = HotelsFragment.newInstance();
        replaceFragment(fragment, false);
    }

    private void createNewEvent() {
        String url = "http://portal.example/admin/events/create";
        // Hands the page to whatever app handles ACTION_VIEW for that address.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(browserIntent);
    }

    private void showSendFeedBack() {
        // A Handler built without a Looper binds to the calling thread's looper. This method is
        // reached from a drawer tap on the UI thread, so messages are handled there.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                // Only a message whose what equals 1 opens the email client, with a fixed address
                // and subject and a body from Launcher.getFeedBackEmail. Any other message, or
                // null, is ignored.
                if (message != null && message.what == 1) {
                    Launcher launcher = new Launcher(BaseMainActivity.this);
                    Launcher.launchEmailClient(
                            BaseMainActivity.this,
                            "feedback@mail.example",
                            "Inquiry from Android App",
                            launcher.getFeedBackEmail()
                    );
                }
            }
        };
        new WMFDialog(this, handler, getString(R.string.feedback),
                getString(R.string.would_you_like_send_feedback_),
                11);
    }

    private void onAboutUs() {
        Intent intent = new Intent(BaseMainActivity.this, AboutActivity.class);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // Tries each step in order: pop a back stack entry; else close the drawer if it is open
        // and no press is pending within TIME_INTERVAL; else move the menu selection to the
        // dashboard; else run the double-press exit. Trace with the dashboard chosen and the
        // drawer closed: a press at 10000 ms records 10000 and opens the drawer. A press at 11500
        // ms skips the drawer branch because 10000 + 2000 > 11500, and onExit then performs the
        // default back.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            super.onBackPressed();
        } else if (mDrawerLayout!=null && mDrawerLayout.isDrawerOpen(GravityCompat.START)
                && mBackPressed + TIME_INTERVAL <= System.currentTimeMillis()) {
            mDrawerLayout.closeDrawers();
        } else {
            // mainMenuAdapter is used without a null check, so this branch needs initDrawerWidget
            // to have run.
            if (mainMenuAdapter.getChoiceAction() != Const.BASHBOARD) {
                mainMenuAdapter.setChoiceAction(Const.BASHBOARD);
            } else {
                onExit();
                // The drawer opened after the first press does not catch the second press inside
                // the interval, which reaches onExit again.
                mDrawerLayout.openDrawer(GravityCompat.START);
            }
        }
    }

    void onExit() {
        // Within TIME_INTERVAL of the recorded press, performs the default back action, which
        // finishes the activity because the back stack is empty by now. Otherwise it shows the
        // toast and records the time.
        if (mBackPressed + TIME_INTERVAL > System.currentTimeMillis()) {
            super.onBackPressed();
        } else {
            Toast.makeText(getBaseContext(), "Press again to exit",
                    Toast.LENGTH_SHORT).show();
            mBackPressed = System.currentTimeMillis();
        }
    }

    void openMyMeeting() {
        Intent previewMessage = new Intent(BaseMainActivity.this, MyMeetingActivity.class);
        startActivity(previewMessage);
    }

    private void openMyActivity() {
        Fragment fragment = MyActivitiesFragment.newInstance();
        replaceFragment(fragment, false);
    }

    private void openMyProfile() {
        // Assumes the profile proxy holds a profile, since a null profile would throw on getId.
        // The id reaches the profile screen under key_profile_id.
        ProfileProxy profileProxy = (ProfileProxy) Model.instance().getProxy("profile.proxy");
        Intent previewMessage = new Intent(BaseMainActivity.this, ProfileFragmentActivity.class);
        previewMessage.putExtra("key_profile_id", profileProxy.getProfile().getId());
        startActivity(previewMessage);
    }

    private void logout() {
        // The profile is cleared on a background thread, so it may still be running while the UI
        // thread resets preferences, ends the Facebook session, starts the login screen and calls
        // finish. The chat message table is cleared last, after finish has only scheduled this
        // activity's end.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ProfileProxy profileProxy = (ProfileProxy) Model.instance().getProxy("profile.proxy");
                profileProxy.clearProfile();
                profileProxy.getProfile();
            }
        }).start();
        resetPreference();
        callFacebookLogout(this);
        Intent intent = new Intent(BaseMainActivity.this, LoginFragmentActivity.class);
        startActivity(intent);
        finish();
        clearMessageTable();
    }

    private void clearMessageTable() {
        DatabaseHelper databaseHelper = OpenHelperManager.getHelper(this, DatabaseHelper.class);
        databaseHelper.clearTable(NewChatMessage.class);
    }

    /**
     * Being static, it needs no activity instance. With no active session nothing happens.
     */
    public static void callFacebookLogout(Context context) {
        Session session = Session.getActiveSession();
        if (session != null) {
            if (!session.isClosed() || session.isOpened()) {
                // For a session that is open or not yet closed, closeAndClearTokenInformation also
                // drops the cached token before close is called.
                session.closeAndClearTokenInformation();
                session.close();
            }
        }
    }

    private void resetPreference() {
        // Blanks the API token, the Facebook token fields (their times set to 0) and the user
        // names, then resets the Account kept for this context.
        UserPreferences.setToken(null);
        UserPreferences.setFacebookAccessExpires(0);
        UserPreferences.setFacebookAccessToken(null);
        UserPreferences.setFacebookLastAccessUpdate(0);
        UserPreferences.setUserFirstName(null);
        UserPreferences.setUserLastName(null);
        Account account = new Account();
        account.reset(BaseMainActivity.this);
    }

    private void openTransport() {
        setTitle(getResources().getString(R.string.transport));
        Fragment fragment = TransportFragment.newInstance();
        replaceFragment(fragment, false);
    }

    private void openOneEventAppEvent() {
        startActivity(new Intent(this, EventDetailsActivity.class));
    }

    /**
     * This private String overload is chosen over Activity.setTitle(CharSequence) for String
     * arguments. As a result, callers here set the support action bar title, and nothing happens
     * when there is no action bar.
     */
    private void setTitle(String title) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }

    private void openQrScan() {
        Intent intent = new Intent(this, CameraActivity.class);
        startActivity(intent);
    }

    private void openTaxi() {
        Intent intent = new Intent(this, MainTaxiActivity.class);
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only flavor type 2 with the flavor name "AIESEC" gets the event details menu, which
        // holds the share item; other builds get an empty menu. Returning true still shows the
        // menu.
        if (2 == AppContract.getOneAppFlavorType(this) && "AIESEC".equals(AppContract.getOneAppFlavorName(this))) {
            getMenuInflater().inflate(R.menu.event_details_menu, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Pass the event to ActionBarDrawerToggle, if it returns
        // true, then it has handled the app icon touch event
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        // Handle action buttons
        switch (item.getItemId()) {
            case R.id.share_event: {
                try {
                    // A database failure while building the share text is printed, and the item
                    // still falls through to super.
                    onEventShareButton();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                break;
            }
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    // offers event share
    private void onEventShareButton() throws SQLException {
        // Looks up the first Event row whose event_id column equals the configured event id. If
        // there is no match, nothing is shared.
        DatabaseHelper databaseHelper = OpenHelperManager.getHelper(this, DatabaseHelper.class);
        Dao<Event, Integer> dao = databaseHelper.getDao(Event.class);
        QueryBuilder<Event, Integer> builder = dao.queryBuilder();
        Where<Event, Integer> where = builder.where();
        where.eq("event_id", OneEventAppUtil.getEventId(this));
        Event event = builder.queryForFirst();
        if (event != null) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");

            Time eventDate = new Time();
            // The start date is in seconds. The L suffix makes the product long, so 3,000,000 s
            // becomes 3,000,000,000 ms rather than overflowing int.
            eventDate.set(event.getStartDate() * 1000L);
            // Fills the share_event_msg template with the name, the start as day.month.year
            // hour:minute, the place and the city.
            String eventShareMsg = String.format(
                    getResources().getString(R.string.share_event_msg),
                    event.getName(),
                    eventDate.format("%d.%m.%Y %H:%M"),
                    event.getWhere(),
                    event.getCity()
            );
            String url = event.getPageUrl();
            // A null or empty page URL becomes an empty string, so the text never ends in "null".
            // The message and the URL are joined by two spaces.
            if (TextUtils.isEmpty(url)) {
                url = "";
            }
            intent.putExtra(Intent.EXTRA_TEXT, String.format("%s  %s", eventShareMsg, url));
            startActivity(Intent.createChooser(intent, "Share link"));
        }
    }

    public void openEventDetailsDescription() {
        Intent intent = new Intent(this, EventDetailsDescriptionActivity.class);
        startActivity(intent);
    }
}
