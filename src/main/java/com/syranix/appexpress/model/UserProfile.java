/*
 * Holds a user's id, nick and picture URL as public strings.
 */
package com.syranix.appexpress.model;

public class UserProfile {
	public String id;
	public String nick;
	public String pictureUrl;
}
