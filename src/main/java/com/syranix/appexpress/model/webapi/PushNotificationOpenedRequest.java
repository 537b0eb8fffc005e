/*
 * Request naming the id of an opened push notification; the id is fixed at construction.
 */
package com.syranix.appexpress.model.webapi;

public class PushNotificationOpenedRequest {

    private String notificationId;

    public PushNotificationOpenedRequest(String notificationId) {
        this.notificationId = notificationId;
    }

    public String getNotificationId() {
        return notificationId;
    }
}
