/*
 * Update request for one app with a from value and a limit. The shorter constructors fill in
 * defaults by delegating to the three-argument one.
 */
package com.syranix.appexpress.model.webapi;

public class UpdateRequestWithLimit extends UpdateRequest {

    public final static int DEFAULT_LIMIT = 100;

    protected int from;
    protected int limit;


    public UpdateRequestWithLimit (String appId) {
        // For example, new UpdateRequestWithLimit("x") ends with from 0 and limit 100 through this
        // chain.
        this (appId, 0, DEFAULT_LIMIT);
    }

    public UpdateRequestWithLimit (String appId, int from) {
        this (appId, from, DEFAULT_LIMIT);
    }

    public UpdateRequestWithLimit(String appId, int from, int limit) {

        super(appId);

        this.from = from;
        this.limit = limit;
    }

    public int getFrom() { return from; }

    public int getLimit() { return limit; }
}
