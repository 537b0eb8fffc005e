/*
 * Deprecated read-only record of one discovery item, held in DiscoveryResponse.data. It covers the
 * application id and title, the item id, type, text, author and source, image, thumbnail and post
 * URLs, an update time, a logo, tags, and owner and contributor ids and nicks. With no constructor
 * or setters, its private fields can only be set through reflection, as a JSON deserializer does.
 * Any field never set stays null.
 */
package com.syranix.appexpress.model.webapi;

/**
 * The whole class is deprecated, and so is DiscoveryResponse, its only container here.
 */
@Deprecated
public class DiscoveryDetails {

    private String   applicationId;
    private String   applicationTitle;
    private String   id;
    private String   type;
    private String   text;
    private String   author;
    private String   source;
    private String   imageUrl;         // url
    /**
     * Kept as a raw string; no date parsing happens in this class.
     */
    private String   updateTime;
    private String   logo;
    private String   canonicalPostUrl; // url
    /**
     * getTags hands back this array itself, not a copy, so a caller changing its elements changes
     * this object too.
     */
    private String[] tags;
    private String   thumbUrl;         // url
    private String   contributor;
    private String   owner;
    private String   ownerNick;
    private String   contributorNick;

    public String   getApplicationId()    { return applicationId;    }
    public String   getId()               { return id;               }
    public String   getType()             { return type;             }
    public String   getText()             { return text;             }
    public String   getAuthor()           { return author;           }
    public String   getSource()           { return source;           }
    public String   getImageUrl()         { return imageUrl;         }
    public String   getUpdateTime()       { return updateTime;       }
    public String   getApplicationTitle() { return applicationTitle; }
    public String   getLogo()             { return logo;             }
    public String   getCanonicalPostUrl() { return canonicalPostUrl; }
    public String[] getTags()             { return tags;             }
    public String   getThumbUrl()         { return thumbUrl;         }
    public String   getContributor()      { return contributor;      }
    public String   getOwner()            { return owner;            }
    public String   getOwnerNick()        { return ownerNick;        }
    public String   getContributorNick()  { return contributorNick;  }
}
