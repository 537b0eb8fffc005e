/*
 * Mutable record of one quote or post. It holds the id and type, owning application, update time,
 * image and thumbnail URLs with width, height and animation flag, text, tags, source, author and
 * contributor details.
 */
package com.syranix.appexpress.model;

public class QuoteDetails {
	public String id;
	public String type;
	public String applicationId;
	public int updateTime;
	public String thumbUrl;
	public String imageUrl;
	public String text;
	public String[] tags;
	public String contributor;
	public int contributorState;
	public String contributorSource;
	public String contributorNick;
	public String contributorAvatar;
	public String imagePostUrl;
	public boolean isAnimated;
	public String source;
	public String author;
	public int width;
	public int height;
	public String canonicalPostUrl;
}
