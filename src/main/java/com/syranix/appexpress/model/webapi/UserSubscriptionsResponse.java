/*
 * Response whose only content is the public subscriptions array.
 */
package com.syranix.appexpress.model.webapi;

public class UserSubscriptionsResponse {

    public UserSuscriptionsDetails[] subscriptions;
}
