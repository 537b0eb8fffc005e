/*
 * Request naming a collection and a subscribe flag held as a string. The flag is stored in the
 * field subscribeOn but passed in and read back under the name subscribeFlag.
 */
package com.syranix.appexpress.model.webapi;

public class ToggleSubscriptionRequest {

    private String collectionId;
    private String subscribeOn;

    public ToggleSubscriptionRequest(String collectionId, String subscribeFlag) {
        this.collectionId = collectionId;
        this.subscribeOn = subscribeFlag;
    }

    public String getCollectionId() {
        return collectionId;
    }
    public String getSubscribeFlag() {
        return subscribeOn;
    }
}
