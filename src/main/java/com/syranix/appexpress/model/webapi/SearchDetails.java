package com.syranix.appexpress.model.webapi;

/**
 * Read-only summary of one application or collection: id, title, locale, description, two icon
 * URLs, and subscriber and collaborator counts. With no constructor or setters, its private fields
 * can only be set through reflection, as a JSON deserializer does. Strings left unset stay null,
 * and the counts stay 0.
 */
public class SearchDetails {

    private String applicationId;
    private String applicationTitle;
    private String locale;
    private String description;
    private String icon;
    private String icon512;
    private int    subscriptorsCount;
    private int    collaboratorsCount;

    public String getApplicationId()    { return applicationId;    }
    public String getApplicationTitle() { return applicationTitle; }
    public String getLocale()           { return locale;           }
    public String getDescription()      { return description;      }
    public String getIcon()             { return icon;             }
    public String getIcon512()          { return icon512;          }
    public int getSubscriptorsCount()   { return subscriptorsCount; }
    public int getCollaboratorsCount()  { return collaboratorsCount; }

}
