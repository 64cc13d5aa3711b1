/*
 * Minimal IProxy that just returns the name given to its constructor.
 */
package org.brirelia.model;

public class Proxy implements IProxy {

    private String proxyName;

    public Proxy(String theProxyName) {
        proxyName = theProxyName;
    }

    @Override
    public String getProxyName() {
        return proxyName;
    }
}
