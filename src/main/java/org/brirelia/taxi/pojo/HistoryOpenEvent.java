package org.brirelia.taxi.pojo;

/**
 * use as event, when need open history
 */
public class HistoryOpenEvent {
}
