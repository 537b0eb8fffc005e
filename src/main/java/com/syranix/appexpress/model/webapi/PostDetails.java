/*
 * Read-only record of a single post: ids, text, media URLs, contributor data, size and counters.
 * With no constructor or setters, its private fields can only be filled through reflection, as a
 * JSON deserializer does. Unset strings stay null, and unset numbers and flags stay 0 or false.
 */
package com.syranix.appexpress.model.webapi;

public class PostDetails {

    private String id;
    private String applicationId;
    private String applicationTitle;
    private String text;
    private String author;
    private String source;
    private String imageUrl;
    private String updateTime;
    private String type;
    private String notes;
    private String imagePostUrl;
    private String category;
    /**
     * order is a string, so sorting by it compares text, and "10" sorts before "9".
     */
    private String order;
    private String contributor;
    private String contributorAvatar;
    private String contributorNick;
    private String contributorState;
    private String shortPostUrl;
    private String canonicalPostUrl;
    private String thumbUrl;
    private boolean isAnimated;
    /**
     * Height and width are strings, so callers must parse them before doing arithmetic. A
     * non-numeric value fails at that parse, not here.
     */
    private String height;
    private String width;
    /**
     * These counters default to 0, so a missing count reads the same as a real zero.
     */
    private int    commentsCount;
    private int    favsCount;
    /**
     * userFav is an int rather than a boolean; this class assigns no meaning to its values.
     */
    private int    userFav;

    public String getText() {
        return text;
    }
    public String getImageUrl() {
        return  imageUrl;
    }

    public String getId() {return id; }
    public String getApplicationId() { return applicationId; }
    public String getApplicationTitle() {return applicationTitle; }
    public String getAuthor() { return author; }
    public String getSource() { return source; }
    public String getUpdateTime() { return updateTime; }
    public String getType() { return type; }
    public String getNotes() { return notes; }
    public String getImagePostUrl() { return imagePostUrl; }
    public String getCategory() { return category; }
    public String getOrder() { return order; }
    public String getContributor() { return contributor; }
    public String getContributorAvatar() { return contributorAvatar; }
    public String getContributorNick() {return contributorNick; }
    public String getContributorState() { return contributorState; }
    public String getShortPostUrl() { return shortPostUrl; }
    public String getCanonicalPostUrl() { return canonicalPostUrl; }
    public String getThumbUrl() { return thumbUrl; }
    public boolean getIsAnimated() { return isAnimated; }
    public String getHeight() { return height; }
    public String getWidth() { return width; }
    public int getCommentsCount() { return commentsCount; }
    public int getFavsCount() { return favsCount; }
    public int getUserFav() { return userFav; }
}
