/*
 * Holds the values needed to share one post: the app's id and title, the post's id, text and
 * friendly URL name, and an image URL and a video URL. Each field starts null and has one getter
 * and one setter.
 */
package com.syranix.quotes.shared.model;

/**
 * A post to share on Facebook, handed to FacebookActivity through Communicator.
 */
public class FacebookShare {
	private String fcShAppId;
	private String fcShFriendlyUrlName;
	private String fcShQuoteId;
	private String fcShAppTitle;
	private String fcShQuote;
	// image of the post (image-post URL or the article's media URL)
	private String fcShActualBackgUrl;
	/**
	 * Stays null unless setFcShVideoUrl is called.
	 */
	private String fcShVideoUrl;

	public FacebookShare() {
	}

	public String getFcShAppId() {
		return fcShAppId;
	}

	public void setFcShAppId(String appId) {
		fcShAppId = appId;
	}

	public String getFcShFriendlyUrlName() {
		return fcShFriendlyUrlName;
	}

	public void setFcShFriendlyUrlName(String friendlyUrlName) {
		fcShFriendlyUrlName = friendlyUrlName;
	}

	public String getFcShQuoteId() {
		return fcShQuoteId;
	}

	public void setFcShQuoteId(String quoteId) {
		fcShQuoteId = quoteId;
	}

	public String getFcShAppTitle() {
		return fcShAppTitle;
	}

	public void setFcShAppTitle(String appTitle) {
		fcShAppTitle = appTitle;
	}

	public String getFcShQuote() {
		return fcShQuote;
	}

	public void setFcShQuote(String quote) {
		fcShQuote = quote;
	}

	public String getFcShActualBackgUrl() {
		return fcShActualBackgUrl;
	}

	public void setFcShActualBackgUrl(String url) {
		fcShActualBackgUrl = url;
	}

	public String getFcShVideoUrl() {
		return fcShVideoUrl;
	}

	public void setFcShVideoUrl(String url) {
		fcShVideoUrl = url;
	}
}
