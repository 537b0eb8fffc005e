/*
 * Reply with a user's public profile (id, nick, picture URL, state and external profile URL) plus
 * a subscription count and the subscriptions array. Only the array is public; the other fields are
 * read through getters.
 */
package com.syranix.appexpress.model.webapi;

public class UserPublicSubscriptionsResponse {

    private String id;
    private String nick;
    private String pictureUrl;
    private int state;
    private String externalProfileUrl;
    private int countSubscriptions;

    public UserSuscriptionsDetails[] subscriptions;

    public String getId() {
        return id;
    }
    public String getNick() {
        return nick;
    }
    public String getPictureUrl() {
        return pictureUrl;
    }
    public int getState() {
        return state;
    }
    public String getExternalProfileUrl() {
        return externalProfileUrl;
    }
    /**
     * countSubscriptions is its own field and is not derived from subscriptions.length.
     */
    public int getCountSubscriptions() { return countSubscriptions; }
}
