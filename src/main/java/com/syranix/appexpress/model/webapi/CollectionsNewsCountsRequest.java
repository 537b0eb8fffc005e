/*
 * Request wrapping a string-to-string apps map. The constructor keeps the caller's map reference
 * rather than a copy.
 */
package com.syranix.appexpress.model.webapi;

import java.util.Map;

public class CollectionsNewsCountsRequest {

    private Map<String, String> apps;

    public CollectionsNewsCountsRequest(Map<String, String> apps) {
        this.apps = apps;
    }

    public Map<String, String> getApps() {
        return apps;
    }
}
