/*
 * Request carrying a keyword and a locale. The constructor's loc argument is stored as locale, and
 * neither value can change afterwards.
 */
package com.syranix.appexpress.model.webapi;

public class DiscoveryCategoryContentsRequest {

    private String keyword;
    private String locale;

    public DiscoveryCategoryContentsRequest(String keyword, String loc) {
        this.keyword = keyword;
        this.locale = loc;
    }

    public String getKeyword() {
        return keyword;
    }
    public String getLocale() {
        return locale;
    }
}
