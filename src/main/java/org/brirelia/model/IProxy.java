/*
 * Anything registered in Model, which keys it by getProxyName().
 */
package org.brirelia.model;

public interface IProxy {
    String getProxyName();
}
