/*
 * Sums up a multi-leg trip for a timeline view, as a three-slot array indexed by the constants.
 */
package org.brirelia.utils;

import java.util.List;

import org.brirelia.transport.api.entities.Segment;

public class SegmentsUtils {

    public static final int DEPART_TIME = 0;
    public static final int ARRIVE_TIME = 1;
    public static final int SEGMENT_STATION = 2;

    /**
     * A null or empty trip returns all three slots null, and a single segment leaves the station
     * slot null. For legs A→B, B→C and C→D, departure comes from the first leg, arrival from the
     * last, and stations are the arrival cities of every leg but the last, giving "B, C".
     */
    public static String[] getAirPlaneTimeLine(List<Segment> trip) {
        String[] timeLineResult = new String[3];
        if (trip != null && !trip.isEmpty()) {
            if (trip.size() == 1) {
                Segment segment = trip.get(0);
                timeLineResult[DEPART_TIME] = segment.getDeparture_time();
                timeLineResult[ARRIVE_TIME] = segment.getArrival_time();
            } else {
                Segment segmentFirstItem = trip.get(0);
                timeLineResult[DEPART_TIME] = segmentFirstItem.getDeparture_time();
                Segment segmentLastItem = trip.get(trip.size() - 1);
                timeLineResult[ARRIVE_TIME] = segmentLastItem.getArrival_time();
                StringBuilder sb = new StringBuilder();
                sb.append(segmentFirstItem.getArrival_city_name());
                for (int i = 1; i < trip.size() - 1; i++) {
                    sb.append(", ");
                    sb.append(trip.get(i).getArrival_city_name());
                }
                timeLineResult[SEGMENT_STATION] = sb.toString();
            }
        }
        return timeLineResult;
    }
}
