/*
 * Helpers for train lists: a static travel-time formatter, comparators that order
 * ITransportSortType items by the value each reports for the current sort type, and a static
 * lookup from class codes to localized names. The sort type is read at each comparison, so
 * setSortedType also changes the order given by comparators already handed out.
 */
package org.brirelia.transport;

import android.content.Context;

import java.util.Comparator;

import org.brirelia.R;
import org.brirelia.transport.fragments.ITransportSortType;
import org.brirelia.utils.L;

public class TransportUtils {
    private ITransportSortType.TransportSortType sortedType;
    private static final String NON_RESERVER_CLASS = "non_reserved";
    private static final String RESERVED_CLASS = "reserved";
    private static final String COMFORTABLE_CLASS = "comfortable";
    private static final String FIRST_CLASS = "first";
    private static final String SECOND_CLASS = "second";
    private static final String THIRD_CLASS = "third";

    /**
     * Both values are seconds; a negative span gives an empty string. Example: 0 to 9000 gives
     * diff 9000, 9000/3600 = 2.5 truncated to 2 hours, then (9000 - 7200)/60 = 30 minutes, so "2h
     * 30m".
     */
    public static String getTimeToRoad(long lFrom, long lTo) {
        long diff = (lTo - lFrom);
        if(diff < 0) return "";
        long resultHour = (int)(diff / 60. / 60.);
        long resultMin = (int)(diff - resultHour * 60 * 60)/60;
        L.e(diff + " : " + resultHour + " : " + resultMin);
        return resultHour + "h " + resultMin + "m";
    }

    public TransportUtils(ITransportSortType.TransportSortType sortedType) {
        this.sortedType = sortedType;
    }

    /**
     * Defaults to sorting by departure.
     */
    public TransportUtils() {
        this.sortedType = ITransportSortType.TransportSortType.DEPART;
    }

    /**
     * Ascending by getSortValue for the current sortedType; equal values compare as 0.
     */
    public Comparator<ITransportSortType> getDepartComparator() {
        return new Comparator<ITransportSortType>() {
            @Override
            public int compare(ITransportSortType transport1, ITransportSortType transport2) {
                return transport1.getSortValue(sortedType) > transport2.getSortValue(sortedType) ? 1 :
                        transport1.getSortValue(sortedType) < transport2.getSortValue(sortedType) ? -1 : 0;
            }
        };
    }

    /**
     * Same ascending comparison as getDepartComparator; the order depends only on sortedType, not
     * on which method made the comparator.
     */
    public Comparator<ITransportSortType> getArriveComparator() {
        return new Comparator<ITransportSortType>() {
            @Override
            public int compare(ITransportSortType transport1, ITransportSortType transport2) {
                return transport1.getSortValue(sortedType) > transport2.getSortValue(sortedType) ? 1 :
                        transport1.getSortValue(sortedType) < transport2.getSortValue(sortedType) ? -1 : 0;
            }
        };
    }

    /**
     * Descending: larger values come first, e.g. 5 before 3.
     */
    public Comparator<ITransportSortType> getTimeToRoadComparator() {
        return new Comparator<ITransportSortType>() {
            @Override
            public int compare(ITransportSortType transport1, ITransportSortType transport2) {
                long diff1 = transport1.getSortValue(sortedType);
                long diff2 = transport2.getSortValue(sortedType);
                return (diff1 < diff2 ? 1 :
                        diff1 > diff2? -1 : 0);
            }
        };
    }

    public ITransportSortType.TransportSortType getSortedType() {
        return sortedType;
    }

    public void setSortedType(ITransportSortType.TransportSortType sortedType) {
        this.sortedType = sortedType;
    }

    /**
     * Maps a code such as "first" or "reserved" to its localized string; any other code gives an
     * empty string. id must be non-null, and all six strings are loaded from resources on every
     * call.
     */
    public static String convertTypeClass(Context context, String id) {
        String result;
        String FIRST_CLASS_S = context.getResources().getString(R.string.train_first);
        String SECOND_CLASS_S = context.getResources().getString(R.string.train_second);
        String THIRD_CLASS_S = context.getResources().getString(R.string.train_third);
        String RESERVER_CLASS_S = context.getResources().getString(R.string.train_reserved);
        String NON_RESERVER_CLASS_S = context.getResources().getString(R.string.train_non_reserved);
        String COMFORTABLE_CLASS_S = context.getResources().getString(R.string.train_comfortable);
        if(id.equals(FIRST_CLASS)) result = FIRST_CLASS_S;
        else if(id.equals(SECOND_CLASS)) result = SECOND_CLASS_S;
        else if (id.equals(THIRD_CLASS)) result = THIRD_CLASS_S;
        else if(id.equals(RESERVED_CLASS)) result = RESERVER_CLASS_S;
        else if(id.equals(NON_RESERVER_CLASS)) result = NON_RESERVER_CLASS_S;
        else if(id.equals(COMFORTABLE_CLASS)) result = COMFORTABLE_CLASS_S;
        else result = "";
        return result;
    }

}
