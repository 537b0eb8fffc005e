/*
 * Response with one success flag, false unless the reply sets it.
 */
package com.syranix.appexpress.model.webapi;

public class ToggleSubscriptionResponse {

    private boolean success;
    public boolean getSuccess() {
        return success;
    }
}
