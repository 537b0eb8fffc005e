/*
 * Read-only reply with a title, a message, yes and no option texts and an exit URL. There is no
 * constructor or setter, so any field not filled by deserialization stays null.
 */
package com.syranix.appexpress.model.webapi;

public class StartupResponse {

    private String message;
    private String title;
    private String yesoption;
    private String nooption;
    private String exiturl;

    public String getMessage() {return message;}
    public String getTitle() {return title;}
    public String getYesoption() {return yesoption;}
    public String getNooption() {return nooption;}
    public String getExiturl() {return exiturl;}
}
