/*
 * Lazily created singleton registry mapping proxy names to IProxy objects. Registering a second
 * proxy with the same name replaces the first. getProxy returns null for unknown names, and
 * clearModel empties the map.
 */
package org.brirelia.model;

import java.util.HashMap;
import java.util.Map;

public class Model {

    private static Model instance;
    private Map<String, IProxy> proxyMap;

    private Model() {
        proxyMap = new HashMap<>();
    }

    public static Model instance() {
        if (instance == null) {
            instance = new Model();
        }
        return instance;
    }

    public void registerProxy(IProxy theProxy) {
        proxyMap.put(theProxy.getProxyName(), theProxy);
    }

    public IProxy getProxy(String theName) {
        return proxyMap.get(theName);
    }

    public void clearModel() {
        proxyMap.clear();
    }

}
