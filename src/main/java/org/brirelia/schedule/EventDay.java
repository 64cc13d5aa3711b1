/*
 * Plain holder for one schedule day: a day label defaulting to an empty string, a list of event
 * groups starting empty, and a single event list that stays null until set.
 */
package org.brirelia.schedule;

import java.util.ArrayList;
import java.util.List;

import org.brirelia.schedule.api.ScheduleEvent;

public class EventDay {

    private String day = "";
    private List<List<ScheduleEvent>> listEvents = new ArrayList<>();
    private List<ScheduleEvent> listEvent;

    public EventDay() {
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public List<List<ScheduleEvent>> getListEvents() {
        return listEvents;
    }

    /**
     * The setters store the given list reference as it is, so later changes by the caller show
     * through here.
     */
    public void setListEvents(List<List<ScheduleEvent>> listEvents) {
        this.listEvents = listEvents;
    }

    public List<ScheduleEvent> getListEvent() {
        return listEvent;
    }

    public void setListEvent(List<ScheduleEvent> listEvent) {
        this.listEvent = listEvent;
    }
}
