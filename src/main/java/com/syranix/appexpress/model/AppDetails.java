/*
 * Mutable record of one application's details, filled from JSON by Gson in AppDetailsHandler. It
 * covers identity, owner, counts, icons, display settings and sync counters.
 */
package com.syranix.appexpress.model;

import com.syranix.quotes.shared.model.SyncStates;

public class AppDetails {
	public String applicationId;
	public String applicationType;
	public String applicationTitle;
	public String description;
	public String logo;
	public String bundleId;
	public int updateTime;
	public String owner;
	public String ownerNick;
	public String ownerAvatar;
	public String hashtag;
	public int collaboratorsCount;
	public int subscriptorsCount;
	public String icon72;
	public String icon512;
	public String readQuoteMessage;
	public String suggestionGuide;
	public String iconSet;
	public String backgroundSet;
	public String article;
	public String locale;
	public String theme;
	public String imageLayout;
	/**
	 * Approval and locality are held as strings, not booleans, and keep whatever text the JSON
	 * carries.
	 */
	public String isApproved;
	public String isLocal;
	public String friendlyUrlName;
	public SyncStates syncState;
	public int syncNewItems;
	public int syncUpdated;
	public int syncLastRead;
	public int syncTries;
	public String item;
	
}
