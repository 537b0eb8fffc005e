/*
 * Request carrying a search term and a locale. Both are stored from sTerm and loc and are
 * read-only afterwards.
 */
package com.syranix.appexpress.model.webapi;

public class SearchRequest {

    private String searchTerm;
    private String locale;

    public SearchRequest(String sTerm, String loc) {

        searchTerm = sTerm;
        locale = loc;
    }

    public String getSearchTerm() {
        return searchTerm;
    }
    public String getLocale() {
        return locale;
    }
}
