/*
 * Creates, rebuilds and hands out access to the app's single SQLite database through ORMLite's
 * open helper. The platform calls onCreate for a new database file and onUpgrade when the stored
 * version is lower than the requested one. Both paths end in initDataBase, which first runs raw
 * SQL statements supplied by a DBInfo and then creates one ORMLite table per entity class.
 * onUpgrade does no step-by-step migration: dropDB removes every known table first, so all stored
 * rows are lost on each version change. The getters return ORMLite DAOs per entity class, and only
 * the PeopleTickets DAO is kept in a field, which close resets.
 */
package org.quaderex.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

import org.brirelia.activities.chat.entity.Group;
import org.brirelia.activities.chat.entity.NewChatMessage;
import org.brirelia.activities.chat.entity.NewChatUser;
import org.brirelia.activities.event.api.Category;
import org.brirelia.activities.event.api.CheckInPeopleResponse;
import org.brirelia.activities.event.api.EventTicket;
import org.brirelia.activities.event.entity.Poll;
import org.brirelia.activities.event.entity.PollAnswer;
import org.brirelia.activities.event.entity.QrUser;
import org.brirelia.activities.event.entity.Speaker;
import org.brirelia.activities.event.fragment.entity.City;
import org.brirelia.activities.event.fragment.entity.Event;
import org.brirelia.activities.event.fragment.entity.EventLocation;
import org.brirelia.activities.event.fragment.entity.Map;
import org.brirelia.activities.event.fragment.entity.Sponsors;
import org.brirelia.activities.news.model.News;
import org.brirelia.hotels.api.entities.BookingResponse;
import org.brirelia.hotels.api.entities.Traveler;
import org.brirelia.hotels.model.local.HotelHistoryItem;
import org.brirelia.profile.model.Business;
import org.brirelia.profile.model.Country;
import org.brirelia.profile.model.Hobby;
import org.brirelia.schedule.api.ScheduleEvent;
import org.brirelia.schedule.api.ScheduleEvents;
import org.brirelia.taxi.chat.entity.ChatMessage;
import org.brirelia.taxi.chat.entity.ChatUser;
import org.brirelia.taxi.chat.entity.IOChat;
import org.brirelia.taxi.entity.Coordinates;
import org.brirelia.taxi.entity.Passenger;
import org.brirelia.taxi.entity.RideCity;
import org.brirelia.taxi.entity.TaxiRide;
import org.brirelia.taxi.entity.TaxiService;
import org.brirelia.transport.api.entities.AirPlaneCheckin;
import org.brirelia.transport.api.entities.Checkin;
import org.brirelia.transport.api.entities.People;
import org.brirelia.transport.api.entities.Segment;
import org.brirelia.transport.api.entities.Station;
import org.brirelia.transport.api.entities.TicketAirPlane;
import org.brirelia.transport.api.entities.TrainTicket;
import org.brirelia.transport.api.entities.TripOffer;
import org.brirelia.transport.api.entities.TripOfferRequest;
import org.brirelia.transport.db.PeopleTickets;
import org.brirelia.utils.L;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    /**
     * Source of the raw creation SQL. Both constructors set it before any create or upgrade can
     * run, and initDataBase is the only reader.
     */
    private DBInfo dbInfo;

    /**
     * Name and version come from WMFDB, and the DBInfo is built from WMFDB's list of string
     * resource ids with the same name and version, so the helper and its DBInfo agree on both.
     */
    public DatabaseHelper(Context context) {
        super(context, WMFDB.DATABASE_NAME, null, WMFDB.DATABASE_VERSION);
        this.dbInfo = DBInfoFactory.create(context, WMFDB.getQueryIdlist(), WMFDB.DATABASE_VERSION, WMFDB.DATABASE_NAME);
    }

    /**
     * Package-private variant that opens the database under the name and version of a ready
     * DBInfo, so code in this package can supply another schema source without going through
     * WMFDB.
     */
    DatabaseHelper(Context theContext, DBInfo theDbInfo) {
        super(theContext, theDbInfo.getDatabaseName(), null, theDbInfo.getDatabaseVersion());
        dbInfo = theDbInfo;
    }

    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
        // A RuntimeException thrown by initDataBase is not caught here, so it reaches whoever
        // opened the database and the open fails.
        initDataBase(db);
    }

    /**
     * Builds the full schema in two stages: raw statements in the order dbInfo returns them, then
     * ORMLite tables derived from the entity classes. onUpgrade also calls it, right after dropDB,
     * so it must work on an emptied database as well as on a new one.
     */
    private void initDataBase(SQLiteDatabase theDb) {
        // A failing statement throws out of execSQL and ends the loop, which leaves the later raw
        // tables and all ORMLite tables uncreated.
        for (String subQuery : dbInfo.getTableCreationQueries()) {
            L.d(subQuery);
            theDb.execSQL(subQuery);
        }

        // Asks SQLite to enforce foreign key constraints on this connection, since SQLite leaves
        // them off by default.
        theDb.execSQL("PRAGMA foreign_keys=ON;");

        // createTableIfNotExists leaves a table that already exists untouched, with its old
        // columns, so a changed entity class only gets its new shape after dropDB has removed the
        // old table. Any entity added here also needs a matching dropTable call in dropDB, or
        // upgrades keep its stale table.
        try {
            TableUtils.createTableIfNotExists(connectionSource, PeopleTickets.class);
            TableUtils.createTableIfNotExists(connectionSource, TrainTicket.class);
            TableUtils.createTableIfNotExists(connectionSource, EventTicket.class);
            TableUtils.createTableIfNotExists(connectionSource, TicketAirPlane.class);
            TableUtils.createTableIfNotExists(connectionSource, Checkin.class);
            TableUtils.createTableIfNotExists(connectionSource, TripOffer.class);
            TableUtils.createTableIfNotExists(connectionSource, TripOffer.Transport.class);
            TableUtils.createTableIfNotExists(connectionSource, People.class);
            TableUtils.createTableIfNotExists(connectionSource, TripOfferRequest.class);
            TableUtils.createTableIfNotExists(connectionSource, Station.class);
            TableUtils.createTableIfNotExists(connectionSource, Event.class);
            TableUtils.createTableIfNotExists(connectionSource, Poll.class);
            TableUtils.createTableIfNotExists(connectionSource, PollAnswer.class);
            TableUtils.createTableIfNotExists(connectionSource, CheckInPeopleResponse.class);
            TableUtils.createTableIfNotExists(connectionSource, QrUser.class);
            TableUtils.createTableIfNotExists(connectionSource, Sponsors.class);
            TableUtils.createTableIfNotExists(connectionSource, EventLocation.class);
            TableUtils.createTableIfNotExists(connectionSource, Group.class);
            TableUtils.createTableIfNotExists(connectionSource, NewChatUser.class);
            TableUtils.createTableIfNotExists(connectionSource, NewChatMessage.class);
            TableUtils.createTableIfNotExists(connectionSource, City.class);
            TableUtils.createTableIfNotExists(connectionSource, Traveler.class);
            TableUtils.createTableIfNotExists(connectionSource, HotelHistoryItem.class);
            TableUtils.createTableIfNotExists(connectionSource, BookingResponse.class);
            TableUtils.createTableIfNotExists(connectionSource, Segment.class);
            TableUtils.createTableIfNotExists(connectionSource, AirPlaneCheckin.class);
            TableUtils.createTableIfNotExists(connectionSource, Category.class);
            TableUtils.createTableIfNotExists(connectionSource, Map.class);
            // Taxi
            TableUtils.createTableIfNotExists(connectionSource, TaxiRide.class);
            TableUtils.createTableIfNotExists(connectionSource, Passenger.class);
            TableUtils.createTableIfNotExists(connectionSource, Coordinates.class);
            TableUtils.createTableIfNotExists(connectionSource, RideCity.class);
            TableUtils.createTableIfNotExists(connectionSource, TaxiService.class);
            TableUtils.createTableIfNotExists(connectionSource, IOChat.class);
            TableUtils.createTableIfNotExists(connectionSource, ChatMessage.class);
            TableUtils.createTableIfNotExists(connectionSource, ChatUser.class);
            TableUtils.createTableIfNotExists(connectionSource, Business.class);
            TableUtils.createTableIfNotExists(connectionSource, Country.class);
            TableUtils.createTableIfNotExists(connectionSource, Hobby.class);
            TableUtils.createTableIfNotExists(connectionSource, News.class);
            TableUtils.createTableIfNotExists(connectionSource, ScheduleEvent.class);
            TableUtils.createTableIfNotExists(connectionSource, ScheduleEvents.class);
            TableUtils.createTableIfNotExists(connectionSource, Speaker.class);
        } catch (SQLException e) {
            e.printStackTrace();
            Log.e(DatabaseHelper.class.getName(), "Can't create database", e);
            // Rethrown unchecked because onCreate and onUpgrade declare no checked exceptions. The
            // first failing entity also stops the creation of all entities listed after it.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        // Both version numbers are only passed to L.e. Every upgrade, from any old version, takes
        // the same wipe-and-rebuild path: going from 25 to 26, for example, drops all tables with
        // their rows and recreates them empty.
        L.e("oldVersion/newVersion : " + oldVersion + "/" + newVersion);
        // The drop has to come first because initDataBase only creates ORMLite tables that are
        // absent. Without it, the old tables would stay exactly as they were.
        dropDB(db);
        initDataBase(db);
    }

    /**
     * Deletes every row of the table mapped to clazz and keeps the table itself. A SQLException is
     * only printed, not rethrown, so a caller cannot tell a failed clear from a successful one.
     */
    public <T> void clearTable(Class<T> clazz) {
        try {
            TableUtils.clearTable(connectionSource, clazz);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes eleven tables by fixed name with raw SQL, then every ORMLite entity table. IF EXISTS
     * lets the raw drops pass on a database where some of those tables were never created.
     */
    private void dropDB(SQLiteDatabase theDb) {
        theDb.execSQL("DROP TABLE IF EXISTS sessions_speakers");
        theDb.execSQL("DROP TABLE IF EXISTS speakers");
        theDb.execSQL("DROP TABLE IF EXISTS profile");
        theDb.execSQL("DROP TABLE IF EXISTS meeting");
        theDb.execSQL("DROP TABLE IF EXISTS tickets_orders");
        theDb.execSQL("DROP TABLE IF EXISTS checkins");
        theDb.execSQL("DROP TABLE IF EXISTS events");
        theDb.execSQL("DROP TABLE IF EXISTS chains");
        theDb.execSQL("DROP TABLE IF EXISTS tripitem");
        theDb.execSQL("DROP TABLE IF EXISTS search_cities_history");
        theDb.execSQL("DROP TABLE IF EXISTS meeting_message");

        // The third argument true tells ORMLite to ignore errors from the drop statement itself,
        // such as a missing table. A SQLException that still escapes is printed and swallowed: it
        // skips the drops listed after it, and onUpgrade still goes on to initDataBase.
        try {
            TableUtils.dropTable(connectionSource, PeopleTickets.class, true);
            TableUtils.dropTable(connectionSource, TrainTicket.class, true);
            TableUtils.dropTable(connectionSource, EventTicket.class, true);
            TableUtils.dropTable(connectionSource, TicketAirPlane.class, true);
            TableUtils.dropTable(connectionSource, Checkin.class, true);
            TableUtils.dropTable(connectionSource, TripOffer.class, true);
            TableUtils.dropTable(connectionSource, TripOffer.Transport.class, true);
            TableUtils.dropTable(connectionSource, People.class, true);
            TableUtils.dropTable(connectionSource, TripOfferRequest.class, true);
            TableUtils.dropTable(connectionSource, Station.class, true);
            TableUtils.dropTable(connectionSource, Event.class, true);
            TableUtils.dropTable(connectionSource, Poll.class, true);
            TableUtils.dropTable(connectionSource, PollAnswer.class, true);
            TableUtils.dropTable(connectionSource, CheckInPeopleResponse.class, true);
            TableUtils.dropTable(connectionSource, QrUser.class, true);
            TableUtils.dropTable(connectionSource, Sponsors.class, true);
            TableUtils.dropTable(connectionSource, EventLocation.class, true);
            TableUtils.dropTable(connectionSource, City.class, true);
            TableUtils.dropTable(connectionSource, Traveler.class, true);
            TableUtils.dropTable(connectionSource, HotelHistoryItem.class, true);
            TableUtils.dropTable(connectionSource, BookingResponse.class, true);
            TableUtils.dropTable(connectionSource, Segment.class, true);
            TableUtils.dropTable(connectionSource, AirPlaneCheckin.class, true);
            TableUtils.dropTable(connectionSource, Category.class, true);
            TableUtils.dropTable(connectionSource, TaxiRide.class, true);
            TableUtils.dropTable(connectionSource, Passenger.class, true);
            TableUtils.dropTable(connectionSource, Coordinates.class, true);
            TableUtils.dropTable(connectionSource, RideCity.class, true);
            TableUtils.dropTable(connectionSource, TaxiService.class, true);
            TableUtils.dropTable(connectionSource, IOChat.class, true);
            TableUtils.dropTable(connectionSource, ChatMessage.class, true);
            TableUtils.dropTable(connectionSource, ChatUser.class, true);
            TableUtils.dropTable(connectionSource, Map.class, true);
            TableUtils.dropTable(connectionSource, Business.class, true);
            TableUtils.dropTable(connectionSource, Country.class, true);
            TableUtils.dropTable(connectionSource, Hobby.class, true);
            TableUtils.dropTable(connectionSource, News.class, true);
            TableUtils.dropTable(connectionSource, Group.class, true);
            TableUtils.dropTable(connectionSource, NewChatUser.class, true);
            TableUtils.dropTable(connectionSource, NewChatMessage.class, true);
            TableUtils.dropTable(connectionSource, ScheduleEvent.class, true);
            TableUtils.dropTable(connectionSource, ScheduleEvents.class, true);
            TableUtils.dropTable(connectionSource, Speaker.class, true);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Cached PeopleTickets DAO. getPeopleTicketsDao fills it on first use, and close resets it to
     * null so that a reopened helper fetches a new one.
     */
    private Dao<PeopleTickets, Integer> simpleDao = null;

    /**
     * @return The DAO that handles the entity PeopleTickets
     * @throws java.sql.SQLException
     */
    public Dao<PeopleTickets, Integer> getPeopleTicketsDao() throws SQLException {
        // Only the first call after construction or close fetches the DAO; later calls return the
        // stored instance.
        if (simpleDao == null) {
            simpleDao = getDao(PeopleTickets.class);
        }
        return simpleDao;
    }

    /**
     * From here on, each getter asks the base helper for a DAO on every call instead of keeping it
     * in a field. The second type argument, here Long, must match the type of the entity's id
     * field, because getDao's result is cast to the declared type without a check.
     */
    public Dao<Event, Long> getEventDao() throws SQLException {
        return getDao(Event.class);
    }

    /**
     * @return The DAO that handles the entity TrainTicket
     * @throws java.sql.SQLException
     */
    public Dao<TrainTicket, Integer> getTicketsDao() throws SQLException {
        return getDao(TrainTicket.class);
    }

    /**
     * @return The DAO that handles the entity EventTicket
     * @throws java.sql.SQLException
     */
    public Dao<EventTicket, Integer> getEventTicketsDao() throws SQLException {
        return getDao(EventTicket.class);
    }

    /**
     * @return The DAO that handles the entity TicketAirPlane
     * @throws java.sql.SQLException
     */
    public Dao<TicketAirPlane, Integer> getTicketsAirPlaneDao() throws SQLException {
        return getDao(TicketAirPlane.class);
    }

    /**
     * @return The DAO that handles the entity AirPlaneCheckin
     * @throws java.sql.SQLException
     */
    public Dao<AirPlaneCheckin, Integer> getAirPlaneCheckinDao() throws SQLException {
        return getDao(AirPlaneCheckin.class);
    }

    /**
     * @return The DAO that handles the entity Segment
     * @throws java.sql.SQLException
     */
    public Dao<Segment, Integer> getSegmentDao() throws SQLException {
        return getDao(Segment.class);
    }

    /**
     * @return The DAO that handles the entity Checkin
     * @throws java.sql.SQLException
     */
    public Dao<Checkin, Integer> getCheckinDao() throws SQLException {
        return getDao(Checkin.class);
    }

    // Taxi Dao
    public Dao<TaxiRide, Long> getTaxiRideDao() throws SQLException {
        // The taxi DAOs use different key types per entity, Long for rides, coordinates, cities
        // and chat types and Integer for passengers and services, matching each entity's id field.
        return getDao(TaxiRide.class);
    }

    public Dao<Passenger, Integer> getTaxiPassengerDao() throws SQLException {
        return getDao(Passenger.class);
    }

    public Dao<Coordinates, Long> getCoordinatesDao() throws SQLException {
        return getDao(Coordinates.class);
    }

    /**
     * Returns the DAO for RideCity, not for the City class whose table initDataBase also creates.
     * No getter here returns a City DAO.
     */
    public Dao<RideCity, Long> getCityDao() throws SQLException {
        return getDao(RideCity.class);
    }

    public Dao<TaxiService, Integer> getTaxiServiceDao() throws SQLException {
        return getDao(TaxiService.class);
    }

    public Dao<IOChat, Long> getIOChatDao() throws SQLException {
        return getDao(IOChat.class);
    }

    public Dao<ChatMessage, Long> getChatMessageDao() throws SQLException {
        return getDao(ChatMessage.class);
    }

    public Dao<ChatUser, Long> getChatUserDao() throws SQLException {
        return getDao(ChatUser.class);
    }

    /**
     * Business, Country, Hobby, News and both schedule types are all keyed by Long.
     */
    public Dao<Business, Long> getBusinessDao() throws SQLException {
        return getDao(Business.class);
    }

    public Dao<Country, Long> getCountriesDao() throws SQLException {
        return getDao(Country.class);
    }

    public Dao<Hobby, Long> getHobbyDao() throws SQLException {
        return getDao(Hobby.class);
    }

    public Dao<News, Long> getNewsDao() throws SQLException {
        return getDao(News.class);
    }

    public Dao<ScheduleEvent, Long> getScheduleEventDao() throws SQLException {
        return getDao(ScheduleEvent.class);
    }

    public Dao<ScheduleEvents, Long> getScheduleEventsDao() throws SQLException {
        return getDao(ScheduleEvents.class);
    }

    /**
     * Returns the DAO for Speaker entities, even though the name mentions events.
     */
    public Dao<Speaker, Long> getSpeakerEventDao() throws SQLException {
        return getDao(Speaker.class);
    }

    @Override
    public void close() {
        // The base class closes first, and simpleDao is cleared afterwards so getPeopleTicketsDao
        // does not hand out a DAO bound to the closed connection.
        super.close();
        simpleDao = null;
    }

}
