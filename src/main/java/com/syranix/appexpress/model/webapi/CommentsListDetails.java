/*
 * Read-only record of one comment, with all values kept as strings. It holds the comment id, its
 * application id, a quote id, the user, the text, the creation time, the nick and the avatar.
 * There are no setters, so values come from a constructor or from reflection-based
 * deserialization.
 */
package com.syranix.appexpress.model.webapi;

public class CommentsListDetails {

    private String id;
    private String applicationId;
    private String quoteId;
    private String user;
    private String text;
    private String creationTime;
    private String nick;
    private String avatar;

    /**
     * Leaves all eight fields null until something else fills them, for example a deserializer
     * writing the fields through reflection.
     */
    public CommentsListDetails () {
    }

    /**
     * Stores the arguments unchanged, in field order, without validating any of them.
     */
    public CommentsListDetails(String id,
                               String applicationId,
                               String quoteId,
                               String user,
                               String text,
                               String creationTime,
                               String nick,
                               String avatar) {
        this.id = id;
        this.applicationId = applicationId;
        this.quoteId = quoteId;
        this.user = user;
        this.text = text;
        this.creationTime = creationTime;
        this.nick = nick;
        this.avatar = avatar;
    }

    public String getId() {return id;}
    public String getApplicationId() {return applicationId;}
    public String getQuoteId() {return quoteId;}
    public String getUser() {return user;}
    public String getText() {return text;}
    public String getCreationTime() {return creationTime;}
    public String getNick() {return nick;}
    public String getAvatar() {return avatar;}
}
