/*
 * Base request holding an app id plus a filter tag that stays null until setFilterTag is called.
 * Subclasses add further fields.
 */
package com.syranix.appexpress.model.webapi;

public class UpdateRequest {

    protected String app;
    protected String filterTag;

    public UpdateRequest(String appId) {
        this.app = appId;
    }

    public String getAppId() {
        return app;
    }

    public void setFilterTag(String filterTag) {
        this.filterTag = filterTag;
    }

    public String getFilterTag() {
        return filterTag;
    }
}
