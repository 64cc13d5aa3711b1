/*
 * A ticket with an integer id and a transport type.
 */
package org.brirelia.transport.fragments;

public interface IMyTicketType extends ITransportType {

    int getTicketId();

}
