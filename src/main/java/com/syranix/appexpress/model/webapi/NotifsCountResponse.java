/*
 * Response whose count arrives as a string, not a number.
 */
package com.syranix.appexpress.model.webapi;

public class NotifsCountResponse {

    private String count;

    public String getCount() {
        return count;
    }
}
