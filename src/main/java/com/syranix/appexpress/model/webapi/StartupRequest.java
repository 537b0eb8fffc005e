/*
 * Request carrying the locale, operating system, app and app version. Every value goes through the
 * constructor and is only readable afterwards, so changing one needs a new instance.
 */
package com.syranix.appexpress.model.webapi;

public class StartupRequest {

    private String locale;
    private String os;
    private String app;
    private String appVersion;

    public StartupRequest(String locale, String os, String app, String appVersion) {
        this.locale = locale;
        this.os = os;
        this.app = app;
        this.appVersion = appVersion;
    }

    public String getLocale() {
        return locale;
    }
    public String getOs() {
        return os;
    }
    public String getApp() {
        return app;
    }
    public String getAppVersion() {
        return appVersion;
    }
}
