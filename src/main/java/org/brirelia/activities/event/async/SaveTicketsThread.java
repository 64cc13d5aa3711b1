/*
 * Stores a list of tickets for one event in the local database on its own thread. Every ticket is
 * stamped with the given event id and inserted only if absent. A failure on one ticket is printed
 * and the loop moves on.
 */
package org.brirelia.activities.event.async;

import android.content.Context;
import android.database.sqlite.SQLiteConstraintException;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.quaderex.db.DatabaseHelper;
import org.brirelia.activities.event.api.EventTicket;

public class SaveTicketsThread extends Thread {

    private Context context;
    private List<EventTicket> eventTicketList;
    private long eventId;

    public SaveTicketsThread(Context context, long eventId, List<EventTicket> eventTickets) {
        this.context = context;
        this.eventId = eventId;
        // Copying the list keeps later changes by the caller out of this thread's loop.
        this.eventTicketList = new ArrayList<EventTicket>(eventTickets);

    }

    @Override
    public void run() {
        super.run();

        try {
            DatabaseHelper databaseHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
            Dao<EventTicket, Integer> eventTicketDao = databaseHelper.getDao(EventTicket.class);


            for (EventTicket eventTicket : eventTicketList) {

                eventTicket.setEventId(eventId);
                try {

                    // The check runs after the assignment above, so with an eventId of 0 no
                    // tickets are written.
                    if (eventTicket.getEventId() != 0) {
                        eventTicketDao.createIfNotExists(eventTicket);
                    }

                }catch (SQLException| SQLiteConstraintException e){
                    e.printStackTrace();
                }
            }


        } catch (SQLException e) {
            e.printStackTrace();
        }

    }
}
