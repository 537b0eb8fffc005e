/*
 * Mutable holder for a user's id, nick, avatar, source, state and participation count; nothing is
 * validated, so strings may stay null and both ints default to 0. The copy constructor goes
 * through the getters, so a copy holds the same values.
 */
package com.syranix.quotes.shared.model;

/**
 * A user: collection owner, post contributor, commenter or profile.
 */
public class User {
	private String id;
	private String nick;
	private String avatar;
	// social network the user posted from (e.g. "Twitter")
	private String source;
	private int state;
	private int countParticipating;

	public User() {
	}

	/**
	 * Field-by-field copy; the strings are shared references, which is harmless because String is
	 * immutable. A null argument throws NullPointerException on the first getter call.
	 */
	public User(User another) {
		this.id = another.getId();
		this.nick = another.getNick();
		this.avatar = another.getAvatar();
		this.source = another.getSource();
		this.state = another.getState();
		this.countParticipating = another.getCountParticipating();
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getCountParticipating() {
		return countParticipating;
	}

	public void setCountParticipating(int countParticipating) {
		this.countParticipating = countParticipating;
	}
}
