/*
 * Plain holder of one tag string attached to a quote within an app; every field starts null until
 * a setter or the copy constructor fills it.
 */
package com.syranix.quotes.shared.model;

/**
 * Tag of an article (table tags).
 */
public class Tag {
	private String appId;
	private String quoteId;
	private String tag;

	public Tag() {
	}

	/**
	 * Copies all three fields; appId is read straight from the field because the class has no
	 * getter for it.
	 */
	public Tag(Tag another) {
		this.appId = another.appId;
		this.quoteId = another.getQuoteId();
		this.tag = another.getTag();
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getQuoteId() {
		return quoteId;
	}

	public void setQuoteId(String quoteId) {
		this.quoteId = quoteId;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}
}
