/*
 * Update request for one app that adds an updatesSince string, stored unparsed beside the base app
 * id.
 */
package com.syranix.appexpress.model.webapi;

public class UpdateRequestSince extends UpdateRequest {

    protected String updatesSince;

    public UpdateRequestSince(String appId, String updatesSince) {

        super(appId);
        this.updatesSince = updatesSince;
    }

    public String getUpdatesSince() {
        return updatesSince;
    }
}
