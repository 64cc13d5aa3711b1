/*
 * Holds the database file name and schema version used by DatabaseHelper's public constructor, and
 * lists the string resource ids that the constructor passes to DBInfoFactory.create.
 */
package org.quaderex.db;

import java.util.ArrayList;
import java.util.List;

import org.brirelia.R;

public class WMFDB {


    public static final String DATABASE_NAME = "wmf.db";
    /**
     * Raising this value makes the next open run DatabaseHelper.onUpgrade, which drops and
     * recreates every table, so all stored rows are lost.
     */
    public static final int DATABASE_VERSION = 26;

    /**
     * Each call builds a new list, so changes a caller makes to it do not affect later calls.
     */
    public static List<Integer> getQueryIdlist() {
        List<Integer> queryIdList = new ArrayList<Integer>();
        queryIdList.add(R.string.create_sessions_speakers_table);
        queryIdList.add(R.string.create_meeting_table);
        queryIdList.add(R.string.create_tickets_orders_table);
        queryIdList.add(R.string.create_train_checkins_table);
        queryIdList.add(R.string.create_profile_screen);
        queryIdList.add(R.string.create_event_table);
        queryIdList.add(R.string.create_tripitem_table);
        queryIdList.add(R.string.create_chains_table);
        queryIdList.add(R.string.create_table_serach_cities_history);
        queryIdList.add(R.string.create_table_meeting_message);
        queryIdList.add(R.string.create_table_meeting_message_vo);
        return queryIdList;
    }
}
