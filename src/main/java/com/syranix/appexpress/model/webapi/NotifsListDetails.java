/*
 * Holds one notification entry as ten String values, all set through the constructor and read back
 * through getters; there are no setters, so an instance keeps the values it was built with.
 */
package com.syranix.appexpress.model.webapi;

public class NotifsListDetails {

    private String id;
    private String receiver;
    private String userId;
    private String eventType;
    private String applicationId;
    private String postId;
    private String suggestionId;
    private String iconUrl;
    private String title;
    private String description;

    /**
     * Leaves every field null; with no setters, each getter on such an instance returns null.
     */
    public NotifsListDetails () {
    }
    
    /**
     * All ten parameters are String, so arguments passed in the wrong order still compile; the
     * order must match the field assignments below exactly.
     */
    public NotifsListDetails (String id,
                             String receiver,
                             String userId,
                             String eventType,
                             String applicationId,
                             String postId,
                             String suggestionId,
                             String iconUrl,
                             String title,
                             String description) {
        
        this.id = id;
        this.receiver = receiver;
        this.userId = userId;
        this.eventType = eventType;
        this.applicationId = applicationId;
        this.postId = postId;
        this.suggestionId = suggestionId;
        this.iconUrl = iconUrl;
        this.title = title;
        this.description = description;
    }

    public String getId() {
        return id;
    }

    public String getReceiver() {
        return receiver;
    }

    public String getUserId() { return userId; }

    public String getEventType() {
        return eventType;
    }
    
    /**
     * Returns the applicationId field; the getter name differs from the field name.
     */
    public String getAppId() {
        return applicationId;
    }

    public String getPostId() {
        return postId;
    }

    /**
     * Returns the suggestionId field under a shorter getter name.
     */
    public String getSuggId() {
        return suggestionId;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
