/*
 * Sorts one flat list of events into four category lists (recommended, near, friends and mine),
 * which callers read back through the getters. Each flag is tested on its own, so one event can
 * sit in several lists at once. The getters hand out the live lists, and setEvents clears and
 * refills those same objects. A list installed through a setter is therefore emptied by the next
 * setEvents call.
 */
package org.brirelia.activities.event.async.query;

import java.util.ArrayList;
import java.util.List;

import org.brirelia.activities.event.fragment.entity.Event;

public class EventBuffer {
    private List<Event> recommendedEvents = new ArrayList<>();
    private List<Event> nearEvents = new ArrayList<>();
    private List<Event> friendsEvents = new ArrayList<>();
    private List<Event> myEvents = new ArrayList<>();

    /**
     * Clears all four lists in place, then refills them. An event flagged both recommended and
     * mine goes into recommendedEvents and myEvents, and it goes into nothing else unless its
     * other flags are set too.
     */
    public void setEvents(List<Event> eventList){
        recommendedEvents.clear();
        friendsEvents.clear();
        nearEvents.clear();
        myEvents.clear();
        for(Event event : eventList){
            if(event.isRecommended()){
                recommendedEvents.add(event);
            }
            if(event.isFriend()){
                friendsEvents.add(event);
            }
            // nearEvents is filled from the is_slider flag, not from any location field.
            if(event.is_slider()){
                nearEvents.add(event);
            }
            if(event.isMy()){
                myEvents.add(event);
            }
        }
    }

    public List<Event> getRecommendedEvents() {
        return recommendedEvents;
    }

    /**
     * A null argument is ignored and the current list is kept. A non-null list is adopted by
     * reference, so the next setEvents clears the caller's own list object.
     */
    public void setRecommendedEvents(List<Event> recommendedEvents) {
        if (recommendedEvents != null) {
            this.recommendedEvents = recommendedEvents;
        }
    }

    public List<Event> getNearEvents() {
        return nearEvents;
    }

    public void setNearEvents(List<Event> nearEvents) {
        if (nearEvents != null) {
            this.nearEvents = nearEvents;
        }
    }

    public List<Event> getFriendsEvents() {
        return friendsEvents;
    }

    public void setFriendsEvents(List<Event> friendsEvents) {
        if (friendsEvents != null) {
            this.friendsEvents = friendsEvents;
        }
    }

    public List<Event> getMyEvents() {
        return myEvents;
    }

    public void setMyEvents(List<Event> myEvents) {
        if (myEvents != null) {
            this.myEvents = myEvents;
        }
    }
}
