/*
 * Holds one notification-collection entry (app id, icon URL, title and an on/off flag) and stores
 * it in SharedPreferences under keys that end in a slot number chosen by the caller. Save, load
 * and delete build the same four keys from one prefix set plus nro, so the same number must be
 * passed to each call to reach the same stored entry. Equality and hash use only the app id, so
 * two entries with equal ids but different titles count as duplicates in lists and sets.
 */
package com.syranix.appexpress.model.notifications;

import android.content.SharedPreferences;
import android.text.TextUtils;

public class NotifsCollectionItem {

    private String  appId;
    private String  iconUrl;
    private String  title;
    private boolean notifsOn;

    public NotifsCollectionItem() {}

    public NotifsCollectionItem (String aAppId, String aIconUrl, String aTitle, boolean aOn) {

        appId = aAppId;
        iconUrl = aIconUrl;
        title = aTitle;
        notifsOn = aOn;
    }

    public String getAppId() { return appId; }
    public void setAppId(String aAppId) { appId = aAppId; }
    
    public String getIconUrl() { return iconUrl; }
    public void setIconUrl(String aIconUrl) { iconUrl = aIconUrl; }
    
    public String getTitle() {return title; }
    public void setTitle(String aTitle) { title = aTitle; }

    public boolean getInNotifs() { return notifsOn; }
    public void setInNotifs(boolean on) { notifsOn = on; }

    /**
     * Writes all four values under keys ending in nro, replacing whatever that slot held. commit()
     * writes synchronously and blocks until the values are stored.
     */
    public void saveNotifCollItem(SharedPreferences preferences, int nro) {

        SharedPreferences.Editor editPrefs = preferences.edit();

        editPrefs.putString("APPEXPRESS_NOTIFS_COLL_ITEM_APPID_" + nro,appId);
        editPrefs.putString("APPEXPRESS_NOTIFS_COLL_ITEM_ICONURL_" + nro,iconUrl);
        editPrefs.putString("APPEXPRESS_NOTIFS_COLL_ITEM_TITLE_" + nro,title);

        editPrefs.putBoolean("APPEXPRESS_NOTIFS_COLL_ITEM_ON_" + nro,notifsOn);

        editPrefs.commit();
    }

    /**
     * Fills this instance in place and returns it, so new
     * NotifsCollectionItem().loadNotifCollItem(prefs, 3) reads slot 3 in one expression. For a
     * slot that was never saved, the strings come back null and notifsOn comes back false.
     */
    public NotifsCollectionItem loadNotifCollItem(SharedPreferences preferences,int nro) {

        setAppId(preferences.getString("APPEXPRESS_NOTIFS_COLL_ITEM_APPID_" + nro, null));
        setIconUrl(preferences.getString("APPEXPRESS_NOTIFS_COLL_ITEM_ICONURL_" + nro, null));
        setTitle(preferences.getString("APPEXPRESS_NOTIFS_COLL_ITEM_TITLE_" + nro, null));

        setInNotifs(preferences.getBoolean("APPEXPRESS_NOTIFS_COLL_ITEM_ON_" + nro, false));

        return this;
    }

    /**
     * Removes only the four keys of slot nro. Other slots keep their numbers, so deleting slot 2
     * of 0..4 leaves a gap at 2.
     */
    public void deleteNotifCollItem(SharedPreferences preferences, int nro) {

        SharedPreferences.Editor editPrefs = preferences.edit();

        editPrefs.remove("APPEXPRESS_NOTIFS_COLL_ITEM_APPID_" + nro);
        editPrefs.remove("APPEXPRESS_NOTIFS_COLL_ITEM_ICONURL_" + nro);
        editPrefs.remove("APPEXPRESS_NOTIFS_COLL_ITEM_TITLE_" + nro);
        editPrefs.remove("APPEXPRESS_NOTIFS_COLL_ITEM_ON_" + nro);

        editPrefs.commit();
    }

    // dos items son iguales si tienen el mismo appId
    @Override
    public boolean equals(Object aNotifCollItem) {

        if (!(aNotifCollItem instanceof NotifsCollectionItem)) {
            return false;
        }
        NotifsCollectionItem otherNotifCollItem = (NotifsCollectionItem) aNotifCollItem;
        return TextUtils.equals(getAppId(), otherNotifCollItem.getAppId());
    }

    @Override
    public int hashCode() {

        // Kept consistent with equals: a null app id hashes to 0, and TextUtils.equals treats two
        // null ids as equal.
        return getAppId() == null ? 0 : getAppId().hashCode();
    }
}
