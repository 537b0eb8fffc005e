/*
 * Request pairing a discovery type with a locale. Both are set once by the constructor and only
 * read afterwards.
 */
package com.syranix.appexpress.model.webapi;

public class DiscoveryRequest {

    private String discoveryType;
    private String locale;

    public DiscoveryRequest(String dType, String loc) {

        discoveryType = dType;
        locale = loc;
    }

    public String getDiscoveryType() {
        return discoveryType;
    }
    public String getLocale() {
        return locale;
    }
}
