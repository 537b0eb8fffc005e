/*
 * Holds one comment on a post together with its author's id, nick and avatar; setters fill it and
 * the copy constructor duplicates it.
 */
package com.syranix.quotes.shared.model;

/**
 * A comment on a post.
 */
public class Comment {
	private String id;
	private String applicationId;
	private String quoteId;
	// id of the user who wrote it
	private String user;
	private String text;
	private String creationTime;
	private String nick;
	private String avatar;

	public Comment() {
	}

	/**
	 * Copies each field one by one; all of them are Strings, which cannot be changed, so the copy
	 * and the original share nothing that can change.
	 */
	public Comment(Comment another) {
		this.id = another.id;
		this.applicationId = another.applicationId;
		this.quoteId = another.quoteId;
		this.user = another.getUser();
		this.text = another.getText();
		this.creationTime = another.creationTime;
		this.nick = another.getNick();
		this.avatar = another.getAvatar();
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setApplicationId(String applicationId) {
		this.applicationId = applicationId;
	}

	public void setQuoteId(String quoteId) {
		this.quoteId = quoteId;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setCreationTime(String creationTime) {
		this.creationTime = creationTime;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	/**
	 * @return true if the nick is not null and not empty
	 */
	public boolean hasNick() {
		// Text made only of spaces also counts as no nick: "  " trims to "" and gives false, and
		// null gives false before trim is reached.
		return (nick != null && !nick.trim().equals(""));
	}
}
