/*
 * Request registering a device for push messages with its token, locale, app version and device
 * name. Every value is fixed at construction and only readable afterwards.
 */
package com.syranix.appexpress.model.webapi;

public class PushRegistrationRequest {

    /**
     * No constructor argument or setter touches platform, so every instance reports "android".
     */
    private String platform = "android";
    private String token;
    private String locale;
    private String appVersion;
    private String deviceName;

    public PushRegistrationRequest(String token, String locale, String appVersion, String deviceName) {
        this.token = token;
        this.locale = locale;
        this.appVersion = appVersion;
        this.deviceName = deviceName;
    }

    public String getPlatform() {
        return platform;
    }
    public String getToken() {
        return token;
    }
    public String getLocale() {
        return locale;
    }
    public String getAppVersion() {
        return appVersion;
    }
    public String getDeviceName() {
        return deviceName;
    }
}
