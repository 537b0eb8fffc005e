/*
 * Request carrying an app id, a from/limit paging window and a filter tag, all fixed at
 * construction. The id is stored in the field app but read through getAppId.
 */
package com.syranix.appexpress.model.webapi;

public class CollectionInteractionsRequest {

    protected String app;
    protected int from;
    protected int limit;
    protected String filterTag;

    public CollectionInteractionsRequest(String appId, int from, int limit, String filterTag) {

        this.app = appId;
        this.from = from;
        this.limit = limit;
        this.filterTag = filterTag;
    }

    public String getAppId() {
        return app;
    }

    public int getFrom() { return from; }

    public int getLimit() {
        return limit;
    }

    public String getFilterTag() {
        return filterTag;
    }
}
