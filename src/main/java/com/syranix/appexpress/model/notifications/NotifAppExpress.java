/*
 * Holds one notification's content (source app id, icon resource id, article id, title, text,
 * thumbnail URL and type) and persists it in SharedPreferences. Each field lives under its own
 * key, made of a fixed prefix plus a slot number nro, so saveNotif, loadNotif and deleteNotif
 * called with the same number address the same seven entries. The type picks the Activity the
 * notification opens and whether that Activity needs extras.
 */
package com.syranix.appexpress.model.notifications;

import android.app.Activity;
import android.content.SharedPreferences;

import com.syranix.appexpress.app.AppExpressApp;
import com.syranix.appexpress.screens.CollectionHomeActivityDeprecated;
import com.syranix.appexpress.screens.SplashScreenAppExpress;
import com.syranix.quotes.shared.model.Article;

public class NotifAppExpress {

    private String appId;
    private int resIconId;
    private String articleId;
    private String title;
    private String text;
    private String thumbUrl;
    private NotifType type;

    public NotifAppExpress() { }

    public NotifAppExpress(String anAppId, int aResIconId, String anArticleId, String aTitle, String aText, String aThumbUrl, NotifType aType) {
        appId = anAppId;
        resIconId = aResIconId;
        articleId = anArticleId;
        title = aTitle;
        text = aText;
        thumbUrl = aThumbUrl;
        type = aType;
    }

    /**
     * Builds a collection notification from an article: the app id and title come from the
     * article's collection, and the rest from the article itself.
     */
    public NotifAppExpress(Article anArticle, int aResIconId) {
        appId = anArticle.getCollection().getId();
        resIconId = aResIconId;
        articleId = anArticle.getId();
        title = anArticle.getCollection().getTitle();
        text = anArticle.getText().replaceAll("\\r", ""); //Strip carriage returns from the text
        thumbUrl = anArticle.getThumbUrl();
        type = NotifType.collection;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String anAppId) {
        this.appId = anAppId;
    }

    public int getResIconId() {
        return resIconId;
    }

    public void setResIconId(int anIconId) {
        resIconId = anIconId;
    }

    public String getArticleId() {
        return articleId;
    }

    public void setArticleId(String anArticleId) {
        this.articleId = anArticleId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String aTitle) {
        this.title = aTitle;
    }

    public String getText() {
        return text;
    }

    public void setText(String aText) {
        this.text = aText;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String aThumbUrl) {
        thumbUrl = aThumbUrl;
    }

    public NotifType getType() {
        return type;
    }

    public void setType(NotifType aType) {
        type = aType;
    }

    /**
     * Collection notifications open CollectionHomeActivityDeprecated; generic ones, and a null
     * type, open SplashScreenAppExpress.
     */
    public Class<? extends Activity> getToActivity(){
        return (getType() == NotifType.collection) ? CollectionHomeActivityDeprecated.class : SplashScreenAppExpress.class;
    }

    /**
     * True exactly when getToActivity returns the collection screen.
     */
    public boolean toActivityNeedsExtras(){
        return (getType() == NotifType.collection);
    }

    /**
     * Valid means title and text are both non-null and non-empty and the icon id is positive; a
     * null aNotif throws NullPointerException.
     */
    public static boolean isANotifValid(NotifAppExpress aNotif){
        return !(aNotif.getTitle() == null || aNotif.getTitle().equals("") || aNotif.getText() == null || aNotif.getText().equals("") || aNotif.getResIconId() <= 0);
    }

    /**
     * Absent strings become null, an absent icon falls back to the app's default notification
     * icon, and an absent type falls back to generic. A stored type string that names no constant
     * leaves type null. Returns this, so a fresh instance can be loaded inline.
     */
    public NotifAppExpress loadNotif(SharedPreferences preferences, int nro){
        setAppId(preferences.getString("APPEXPRESS_NOTIF_APPID_" + nro, null));
        setResIconId(preferences.getInt("APPEXPRESS_NOTIF_ICON_ID_" + nro, AppExpressApp.getInstance().getNotifResIconId()));
        setArticleId(preferences.getString("APPEXPRESS_NOTIF_ARTICLEID_" + nro, null));
        setTitle(preferences.getString("APPEXPRESS_NOTIF_TITLE_" + nro, null));
        setText(preferences.getString("APPEXPRESS_NOTIF_TEXT_" + nro, null));
        setThumbUrl(preferences.getString("APPEXPRESS_NOTIF_THUMBURL_" + nro, null));
        setType(NotifType.getTypeByString(preferences.getString("APPEXPRESS_NOTIF_TYPE_" + nro, NotifType.generic.toString())));
        return this;
    }

    /**
     * Removes all seven keys of slot nro through one editor; commit writes them synchronously
     * before returning.
     */
    public void deleteNotif(SharedPreferences preferences, int nro){
        SharedPreferences.Editor editPrefs = preferences.edit();
        editPrefs.remove("APPEXPRESS_NOTIF_APPID_" + nro);
        editPrefs.remove("APPEXPRESS_NOTIF_ICON_ID_" + nro);
        editPrefs.remove("APPEXPRESS_NOTIF_ARTICLEID_" + nro);
        editPrefs.remove("APPEXPRESS_NOTIF_TITLE_" + nro);
        editPrefs.remove("APPEXPRESS_NOTIF_TEXT_" + nro);
        editPrefs.remove("APPEXPRESS_NOTIF_THUMBURL_" + nro);
        editPrefs.remove("APPEXPRESS_NOTIF_TYPE_" + nro);
        editPrefs.commit();
    }

    /**
     * Overwrites any earlier notification in slot nro; type must be non-null because its name is
     * stored.
     */
    public void saveNotif(SharedPreferences preferences, int nro){
        SharedPreferences.Editor editPrefs = preferences.edit();
        editPrefs.putString("APPEXPRESS_NOTIF_APPID_" + nro, getAppId());
        editPrefs.putInt("APPEXPRESS_NOTIF_ICON_ID_" + nro, getResIconId());
        editPrefs.putString("APPEXPRESS_NOTIF_ARTICLEID_" + nro, getArticleId());
        editPrefs.putString("APPEXPRESS_NOTIF_TITLE_" + nro, getTitle());
        editPrefs.putString("APPEXPRESS_NOTIF_TEXT_" + nro, getText());
        editPrefs.putString("APPEXPRESS_NOTIF_THUMBURL_" + nro, getThumbUrl());
        editPrefs.putString("APPEXPRESS_NOTIF_TYPE_" + nro, getType().toString());
        editPrefs.commit();
    }

    /*****************************************************************************
     ******************************** ENUMERATIONS *******************************
     *****************************************************************************/

    public enum NotifType {
        collection, generic;

        /**
         * Matches s against each constant's name; unknown text returns null, and a null s throws
         * NullPointerException.
         */
        public static NotifType getTypeByString(String s){
            return  (s.equals(collection.toString())) ?
                        collection :
                        (s.equals(generic.toString())) ?
                            generic :
                            null;
        }

        /**
         * Keeps the plain constant name, which is the exact text saveNotif stores and
         * getTypeByString expects back.
         */
        @Override
        public String toString() {
            return super.toString();
        }
    }
}
