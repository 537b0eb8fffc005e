/*
 * Deprecated wrapper whose data array holds DiscoveryDetails items.
 */
package com.syranix.appexpress.model.webapi;

@Deprecated
public class DiscoveryResponse {

    public DiscoveryDetails[] data;
}
