/*
 * Extends TrainsSearchRequest with a transport object whose four flags all start true. The
 * constructor creates it, so every instance carries it.
 */
package org.brirelia.transport.api;

public class PeoplesTrainsSearchRequest extends TrainsSearchRequest {
    private Transport transport;

    public PeoplesTrainsSearchRequest(){
        transport = new Transport();
    }

    class Transport {
        boolean train = true;
        boolean plane = true;
        boolean bus = true;
        boolean car = true;
    }
}
