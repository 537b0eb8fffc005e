package com.syranix.appexpress.model.webapi;

public class DiscoveryCategoryDetails {

    private String icon;
    private String label;
    private String keyword;
    private String language;
    private String color;
    private SearchDetails[] sampleCollections;

    public String getIcon()                     { return icon;              }
    public String getLabel()                    { return label;             }
    public String getKeyword()                  { return keyword;           }
    public String getLanguage()                 { return language;          }
    public String getColor()                    { return color;             }
    public SearchDetails[] getSampleCollections() { return sampleCollections; }
}
