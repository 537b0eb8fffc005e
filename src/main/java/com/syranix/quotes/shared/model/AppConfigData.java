/*
 * Plain container for app configuration values: app type, title, style type, photo set, checkout
 * text and hashtag, all held as strings. Each field has one setter and one getter that store and
 * return the value unchanged.
 */
package com.syranix.quotes.shared.model;

/**
 * The app config data structure container
 * 
 */
public class AppConfigData {

	/**
	 * No defaults are assigned, so any field never set reads null and callers must handle that.
	 */
	private String app_cf_appType;
	private String app_cf_appTitle;
	private String app_cf_styleType;
	private String app_cf_photoSet;
	private String app_cf_checkoutText;
	private String app_cf_hashtag;

	public void setAppCfAppType(String appCfAppType) {
		app_cf_appType = appCfAppType;
	}

	public void setAppCfAppTitle(String appCfAppTitle) {
		app_cf_appTitle = appCfAppTitle;
	}

	public void setAppCfStyleType(String appCfStyleType) {
		app_cf_styleType = appCfStyleType;
	}

	public void setAppCfPhotoSet(String appCfPhotoSet) {
		app_cf_photoSet = appCfPhotoSet;
	}

	public void setAppCfCheckoutText(String appCfCheckoutText) {
		app_cf_checkoutText = appCfCheckoutText;
	}

	public void setAppCfHashtag(String appCfHashtag) {
		app_cf_hashtag = appCfHashtag;
	}

	public String getAppCfAppType() {
		return app_cf_appType;
	}

	public String getAppCfAppTitle() {
		return app_cf_appTitle;
	}

	public String getAppCfStyleType() {
		return app_cf_styleType;
	}

	public String getAppCfPhotoSet() {
		return app_cf_photoSet;
	}

	public String getAppCfCheckoutText() {
		return app_cf_checkoutText;
	}

	public String getAppCfHashtag() {
		return app_cf_hashtag;
	}

}
