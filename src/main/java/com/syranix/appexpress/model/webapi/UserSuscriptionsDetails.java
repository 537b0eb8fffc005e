/*
 * Plain read-only holder for one subscription entry, linking an application's identity and logo to
 * a subscriber and an owner, with every value, including the update time, kept as a String.
 * Nothing in this class assigns the fields and it exposes getters only.
 */
package com.syranix.appexpress.model.webapi;

public class UserSuscriptionsDetails {
    private String applicationId;
    private String applicationTitle;
    private String logo;
    private String updateTime;
    private String subscriptor;
    private String ownerNick;
    private String owner;

    public String getApplicationId() {
        return applicationId;
    }

    public String getApplicationTitle() {
        return applicationTitle;
    }

    public String getLogo() {
        return logo;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public String getSubscriptor() {
        return subscriptor;
    }

    public String getOwnerNick() {
        return ownerNick;
    }

    public String getOwner() {
        return owner;
    }

}
