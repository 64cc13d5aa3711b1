package org.brirelia.activities.event;

/** Event for calling when events data was loaded
 * */
public class EventLoaded {
}
