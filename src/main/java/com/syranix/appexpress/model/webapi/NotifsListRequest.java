/*
 * Carries from and limit as Strings, fixed at construction and read through getters only.
 */
package com.syranix.appexpress.model.webapi;

public class NotifsListRequest {

    private String from;
    private String limit;

    /**
     * Both values are stored as given, with no parsing or range check.
     */
    public NotifsListRequest(String from, String limit) {
        this.from = from;
        this.limit = limit;
    }

    public String getFrom() {
        return from;
    }
    public String getLimit() { return limit; }

}
