/*
 * Application subclass that sets up process-wide state each time the process starts and holds it
 * for other code. onCreate runs a fixed sequence: crash reporting, the static context and poster,
 * Smack, signing-key logging, preferences, the three bundled asset databases, the DatabaseManager,
 * push-token registration on a worker thread, the Model proxies with local database registration,
 * and the friend observable. The static fields context and poster stay null until onCreate assigns
 * them, and later steps such as asset database setup and token registration read them. The
 * remaining state is instance state reached through getters and setters on the application object:
 * the chat init flag, the events filter, the observable and the database manager.
 */
package org.brirelia;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.acra.ACRA;
import org.acra.ReportField;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;
import org.acra.sender.HttpSender;
import org.jivesoftware.smack.SmackAndroid;
import org.quaderex.db.DBInfo;
import org.quaderex.db.DBInfoFactory;
import org.quaderex.db.LAPIDBRegister;
import org.quaderex.db.WMFDB;
import org.brirelia.activities.event.fragment.FilterFragment;
import org.brirelia.activities.meeting.MeetingProxy;
import org.brirelia.activities.people.UsersProxy;
import org.brirelia.db.DatabaseManager;
import org.brirelia.domain.TrainInfo;
import org.brirelia.event.EventProxy;
import org.brirelia.event.trip.TripProxy;
import org.brirelia.model.Model;
import org.brirelia.profile.model.ProfileProxy;
import org.brirelia.taxi.entity.AssetDBHelper;
import org.brirelia.useractivity.citysearch.CitySearchHistoryProxy;
import org.brirelia.utils.OneEventAppUtil;
import org.brirelia.web.Poster;
import org.brirelia.web.Requestable;

/**
 * ACRA reads this annotation when ACRA.init runs: reports go as JSON by POST to formUri, carry
 * only the listed fields, and the user sees a toast with crash_toast_text.
 */
@ReportsCrashes(
        formUri = "https://collector.tracepot.com/YOUR_TRACEPOT_ID",
        reportType = HttpSender.Type.JSON,
        httpMethod = HttpSender.Method.POST,
        customReportContent =
                { ReportField.APP_VERSION_CODE, ReportField.APP_VERSION_NAME, ReportField.ANDROID_VERSION,
                        ReportField.PACKAGE_NAME, ReportField.PHONE_MODEL, ReportField.CUSTOM_DATA, ReportField.STACK_TRACE,
                        ReportField.LOGCAT, ReportField.USER_APP_START_DATE, ReportField.USER_CRASH_DATE,
                        ReportField.REPORT_ID, ReportField.DEVICE_ID
                }
        , mode = ReportingInteractionMode.TOAST, resToastText = R.string.crash_toast_text)
public class BaseApplication extends MultiDexApplication {

    // Most values use a key_ prefix, but KEY_USER_NAME, KEY_PHONE and the four id keys below do
    // not, so don't infer a value from its constant's name.
    public static final String KEY_FREE_TICKETS = "key_free_tickets";
    public static final String KEY_FRIENDS_COUNT = "key_friends_count";
    public static final String KEY_TIME_START = "key_timeStart";
    public static final String KEY_TOTAL_PEOPLES = "key_total_peoples";
    public static final String KEY_TITLE = "key_title";
    public static final String KEY_TRAIN_NUMBER = "key_train_number";
    public static final String KEY_TRAIN_NAME = "key_train_name";
    public static final String KEY_CITY_FROM = "key_city_from";
    public static final String KEY_CITY_TO = "key_city_to";
    public static final String KEY_DEPART_TIME = "key_depart_time";
    public static final String KEY_ARRIVE_TIME = "key_arrive_time";
    public static final String KEY_DEPART_STATION = "key_depart_station";
    public static final String KEY_ARRIVE_STATION = "key_arrive_station";
    public static final String KEY_COMPANY = "key_company";

    public static final String KEY_CHAT_PRIVATE_DATE = "key_chat_private_date";
    public static final String KEY_CHAT_PRIVATE_WITH = "key_chat_private_with";
    public static final String KEY_CHAT_PRIVATE_MSG = "key_chat_private_msg";
    public static final String KEY_CHAT_PRIVATE_AVATAR = "key_chat_private_avatar";
    public static final String KEY_CHAT_PRIVATE_NAME = "key_chat_private_name";
    public static final String KEY_CHAT_PRIVATE_JID = "key_chat_private_jid";
    public static final String KEY_TICKETS_SESSION_ID = "key_tickets_session_id";
    public static final String KEY_POSITION = "key_position";

    public static final String KEY_EVENT_ID = "event_id";
    public static final String KEY_REQUEST_ID = "request_id";
    public static final String KEY_ORDER_ID = "order_id";
    public static final String KEY_COMPANY_ID = "company_id";

    public static final String KEY_MEETINS_STATUS = "key_meeting_status";

    public static final String KEY_TICKETS_SEAT_1 = "key_tickets_seat_1";
    public static final String KEY_TICKETS_SEAT_2 = "key_tickets_seat_2";
    public static final String KEY_TICKETS_SEAT_3 = "key_tickets_seat_3";
    public static final String KEY_TICKETS_SEAT_4 = "key_tickets_seat_4";
    public static final String KEY_PROFILE_ID = "key_profile_id";
    public static final String KEY_MSG = "key_msg";
    public static final String KEY_USER_ID = "key_user_id";
    public static final String KEY_USER_NAME = "username";
    public static final String KEY_AVATAR_URL = "key_avatar_url";
    public static final String KEY_PHONE = "phone";
    public static final String KEY_FB_USER_ID = "key_facebook_user_id";
    public static final String KEY_FIRST_NAME = "key_first_name";
    public static final String KEY_LAST_NAME = "key_last_name";
    public static final String KEY_WHERE = "key_where";
    public static final String KEY_DATE_KEY = "key_date_key";
    public static final String KEY_VEHICLE_TICKET_COAST = "key_vehicle_ticket_coast";
    public static final String KEY_VEHICLE_NUMBER = "key_vehicle_number";
    public static final String KEY_VEHICLE_ID = "key_vehicle_id";
    public static final String KEY_SEARCH_PEOPLE = "key_search_people";

    public static final String NOTIFICATION_MEETING = "notification_meeting";

    public static List<TrainInfo> trains = new ArrayList<>();
    public static TrainInfo screen = null;
    public static Requestable poster;
    // Set to the application context in onCreate and null before that, so code that runs earlier
    // must not read it.
    public static Context context;
    // Reset to false on every onCreate; only setChatAndCheckinsInitState changes it afterwards.
    private boolean mChatAndCheckInsInitState;
    private DatabaseManager mDatabaseManager;
    // Null until setEventsFilterStore is called; it is held on the application object, so it lasts
    // as long as the process.
    private FilterFragment.EventsFilter eventsFilterStore;
    private WithMyFriendObservable observable;

    @Override
    public void onCreate() {
        super.onCreate();

        // Runs first so crash reporting is active before the remaining startup steps.
        initAcraCrashReportTool();
        // Assigned before UserPreferences.init and initAssetDataBase, which both take this static
        // field.
        context = getApplicationContext();
        poster = Poster.getInstance();
        SmackAndroid.init(context);
        getHashKey();

        UserPreferences.init(context);

        initAssetDataBase();

        mDatabaseManager = new DatabaseManager(context);
        mDatabaseManager.init();
        mChatAndCheckInsInitState = false;

        // getToken blocks on network I/O, so registration runs on a plain worker thread; poster is
        // already assigned above when the thread starts.
        new Thread(){
            @Override
            public void run() {
                registerGSM();
            }
        }.start();

        initModel();
        initObservable();

        // Full event details load only when app_flavor equals the literal flavor string and
        // app_type is neither "3" nor "4"; for example, app_type "1" loads and "3" skips.
        if ("AIESEC".equals(getString(R.string.app_flavor)) && !getResources().getString(R.string.app_type).equals("4") && !getResources().getString(R.string.app_type).equals("3")
                ) {
            OneEventAppUtil.loadFullEventInfo(OneEventAppUtil.getEventId(this), this);
        }
    }

    // Runs before onCreate; MultiDex.install must happen here so classes in secondary dex files
    // can be loaded during onCreate.
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(base);
    }

    // Any exception from ACRA.init is logged and swallowed, so the app still starts without crash
    // reporting.
    private void initAcraCrashReportTool() {
        try {
            Log.e("ACRA.init", "");
            ACRA.init(this);
            Log.e("ACRA.init", "");
        } catch (Exception e) {
            Log.e("ACRA.init", e.toString());
        }
    }

    // Each database name is handled in turn; an IOException for one name is logged and the loop
    // moves on, so the remaining names are still attempted.
    private void initAssetDataBase() {
        List<String> dbNames = Arrays.asList(
                AssetDbContract.PHONES_DB_NAME,
                AssetDbContract.TAXI_CARRIERS_CITY_DB_NAME,
                AssetDbContract.TAXI_SERVICES_DB_NAME
        );
        for (String name : dbNames) {
            try {
                AssetDBHelper.setDbName(context, name).createDataBase();
                Log.e(BaseApplication.class.getSimpleName(), "DataBase " + name + " create : ok");
            } catch (IOException e) {
                Log.e(BaseApplication.class.getSimpleName(), "createDataBase() " + name + e);
            }
        }
    }

    // Fetches a push token for the gcm_project_id sender. When it is non-empty, it is stored in
    // UserPreferences and sent with app_id through poster. A null InstanceID or an empty token
    // leaves preferences untouched. IOException and SecurityException are logged and not retried.
    private void registerGSM() {
        String regId = null;
        String app = getString(R.string.app_id);

        try {
            InstanceID instanceID = InstanceID.getInstance(this);
            if (instanceID != null) {
                regId = instanceID.getToken(getString(R.string.gcm_project_id), GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
                if (!TextUtils.isEmpty(regId)) {
                    UserPreferences.setGcmId(regId);
                    poster.sendPushRegistrationId(regId, app);
                }
            }
        } catch (IOException | SecurityException e) {
            Log.e(BaseApplication.class.getSimpleName(), "registerGSM() " + e);
            e.printStackTrace();
        }
    }

    private void initObservable() {
        observable = new WithMyFriendObservable();
    }

    // Returns the observable created in onCreate; it is null if called before initObservable.
    public WithMyFriendObservable getObservable() {
        return observable;
    }

    // Calls Model.instance() once on its own, then registers six proxies on that same instance,
    // then builds and registers a database description from the query id list, 26 and wmf.db.
    private void initModel() {
        Model.instance();
        Model.instance().registerProxy(new ProfileProxy());
        Model.instance().registerProxy(new UsersProxy());
        Model.instance().registerProxy(new EventProxy());
        Model.instance().registerProxy(new MeetingProxy());
        Model.instance().registerProxy(new TripProxy());
        Model.instance().registerProxy(new CitySearchHistoryProxy());
        DBInfo dbInfo = DBInfoFactory.create(getApplicationContext(), WMFDB.getQueryIdlist(), 26, "wmf.db");
        LAPIDBRegister.getInstance().register(getApplicationContext(), dbInfo);
    }

    public void setChatAndCheckinsInitState(boolean chatAndCheckInsInitState) {
        mChatAndCheckInsInitState = chatAndCheckInsInitState;
    }

    public boolean getChatAndCheckinsInitState() {
        return mChatAndCheckInsInitState;
    }

    public DatabaseManager getDatabaseManager() {
        return mDatabaseManager;
    }

    public FilterFragment.EventsFilter getEventsFilterStore() {
        return eventsFilterStore;
    }

    public void setEventsFilterStore(FilterFragment.EventsFilter eventsFilterStore) {
        this.eventsFilterStore = eventsFilterStore;
    }

    // Tests the FLAG_DEBUGGABLE bit (0x2) of the installed app's flags. For example, flags 0x3 &
    // 0x2 = 0x2, which is non-zero, so the result is true; flags without that bit give 0 and
    // false.
    public boolean isDebug() {
        return (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
    }

    public enum TabType{HOME, CHAT, PEOPLE, TAXI, TICKETS}

    // Logs a Base64 SHA digest of each signing certificate of the named package at debug level;
    // Base64.DEFAULT adds a trailing newline. A missing package or algorithm is ignored and
    // nothing is logged.
    private void getHashKey(){
        try {
            PackageInfo info = getPackageManager().getPackageInfo("org.brirelia.aiesec", PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                String sign = Base64.encodeToString(md.digest(), Base64.DEFAULT);
                Log.d("KeyHash:", sign);
            }
        } catch (PackageManager.NameNotFoundException e) {

        } catch (NoSuchAlgorithmException e) {

        }
    }
}
