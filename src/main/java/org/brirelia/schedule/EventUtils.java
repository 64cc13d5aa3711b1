/*
 * Groups schedule events into one list per thread and orders those lists by the start date of each
 * list's first event. sortEventsByThreads is the public entry point. splitOverlappedEvents,
 * isEventOverlaps and isDatesOverlaps form a chain that moves events overlapping others in the
 * same list into new lists. The comparator returned by getEventsThreadsComparator supplies the
 * ordering.
 */
package org.brirelia.schedule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brirelia.schedule.api.ScheduleEvent;

public class EventUtils {
    /**
     * Events keep their input order inside each group, and a null thread name forms its own group
     * because HashMap accepts a null key. Example: A(thread X, start 100), B(Y, 50), C(X, 30)
     * gives X=[A, C] and Y=[B]. The lists sort as Y (50) then X (100), because only each list's
     * first element counts and C's 30 is ignored.
     */
    public static List<List<ScheduleEvent>> sortEventsByThreads(List<ScheduleEvent> listScheduleEvent) {
        Map<String, List<ScheduleEvent>> mapEvents = new HashMap<>();//we need this map to prevent duplication threads or venues
        int size = listScheduleEvent.size();
        for (int i = 0; i < size; i++) {
            ScheduleEvent event = listScheduleEvent.get(i);
            String threadName = event.getThread();
            if (mapEvents.containsKey(threadName)) {
                List<ScheduleEvent> listSchedule = mapEvents.get(threadName);
                listSchedule.add(event);
            } else {
                List<ScheduleEvent> listSchedule = new ArrayList<>();
                listSchedule.add(event);
                mapEvents.put(threadName, listSchedule);
            }
        }
        // Collections.sort is stable, so groups whose first events start together keep the
        // HashMap's iteration order.
        List<List<ScheduleEvent>> allEvents = new ArrayList<>(mapEvents.values());

        //sort threads by start date of their first event
        Collections.sort(allEvents, getEventsThreadsComparator());

        return allEvents;
    }

    /**
     * Only the outer list is copied. The inner lists are the caller's own, and events are removed
     * from them in place.
     */
    private static List<List<ScheduleEvent>> splitOverlappedEvents(List<List<ScheduleEvent>> listData) {
        List<List<ScheduleEvent>> result = new ArrayList<>(listData);//we created copy of list to prevent error 'error while iterating' list
        for (int i = 0; i < result.size(); i++) {
            List<ScheduleEvent> listEvents = result.get(i);
            List<ScheduleEvent> listEventsToAdd = new ArrayList<>();
            for (int j = 0; j < listEvents.size(); j++) {
                if (isEventOverlaps(listEvents.get(j), listEvents)) {//we take all overlapped events and create new thread
                    ScheduleEvent removedEvent = listEvents.remove(j);
                    listEventsToAdd.add(removedEvent);
                    i = 0;
                }
            }
            // After any removal the new list goes in at index 0, and i becomes -1 so the next pass
            // starts again at the new list.
            if (listEventsToAdd.size() > 0) {
                result.add(i, listEventsToAdd);
                i = i - 1;
            }
        }
        return result;
    }

    private static boolean isEventOverlaps(ScheduleEvent eventTarget, List<ScheduleEvent> listEvents) {
        int size = listEvents.size();
        for (int i = 0; i < size; i++) {
            ScheduleEvent event = listEvents.get(i);
            // Events sharing an id are skipped, so the target is never matched against itself.
            if (eventTarget.getId() != event.getId() && isDatesOverlaps(eventTarget, event)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Inside this method, event is the one being tested and eventTarget is the other, because
     * isEventOverlaps passes them in that order. Example: tested 10–20, other 5–15; the other's
     * end of 15 lies in (10, 20], so the result is true.
     */
    private static boolean isDatesOverlaps(ScheduleEvent event, ScheduleEvent eventTarget) {
        boolean isStartDateOverlaps = eventTarget.getStartDate() <= event.getStartDate() && eventTarget.getStartDate() > event.getEndDate();
        boolean isEndDateOverlaps = eventTarget.getEndDate() > event.getStartDate() && eventTarget.getEndDate() <= event.getEndDate();
        return isStartDateOverlaps || isEndDateOverlaps;
    }

    private static Comparator<List<ScheduleEvent>> getEventsThreadsComparator() {
        return new Comparator<List<ScheduleEvent>>() {
            @Override
            public int compare(List<ScheduleEvent> lhs, List<ScheduleEvent> rhs) {
                int result = 0;
                // An empty list compares equal to any list, so empty threads stay where the stable
                // sort leaves them.
                if (lhs.size() > 0 && rhs.size() > 0) {
                    result = lhs.get(0).getStartDate() > rhs.get(0).getStartDate() ? 1 : lhs.get(0).getStartDate() == rhs.get(0).getStartDate() ? 0 : -1;
                }
                return result;
            }
        };
    }
}
