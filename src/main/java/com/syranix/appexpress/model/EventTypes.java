/*
 * Names the notification event types the app handles. For each type it picks which screen to open
 * and which extras to send. toActivity picks the Activity class and getExtras builds the Bundle
 * from a NotifsListDetails. isContemplated reports whether a string is a known type, and
 * setAsActiveColl returns true for only three types. Each of the twelve constants is handled by
 * toActivity, getExtras and isContemplated alike, so a new type needs all three updated. All
 * methods call equals on the event string, so a null event throws NullPointerException.
 */
package com.syranix.appexpress.model;

import android.app.Activity;
import android.os.Bundle;

import com.syranix.appexpress.model.webapi.NotifsListDetails;
import com.syranix.appexpress.screens.ChangeSuggAppExpress;
import com.syranix.appexpress.screens.CollectionHomeActivity;
import com.syranix.appexpress.screens.ConfigCollAppExpress;
import com.syranix.appexpress.screens.ModerateSuggAppExpress;
import com.syranix.appexpress.screens.PostViewActivity;
import com.syranix.appexpress.screens.UserProfileActivity;

public class EventTypes {

	public static final String SUGGESTION_NEW = "SUGGESTION_NEW";
	public static final String SUGGESTION_ACCEPTED = "SUGGESTION_ACCEPTED";
	public static final String SUGGESTION_REJECTED = "SUGGESTION_REJECTED";
	public static final String SUGGESTION_ACCEPTED_CHANGED = "SUGGESTION_ACCEPTED_CHANGED";
	
	public static final String COLLECTION_PUBLIC = "COLLECTION_PUBLIC";
	public static final String COLLECTION_REJECTED_METADATA = "COLLECTION_REJECTED_METADATA";
	public static final String COLLECTION_REJECTED_BAD_CONTENT = "COLLECTION_REJECTED_BAD_CONTENT";
	public static final String COLLECTION_SUBSCRIBED = "COLLECTION_SUBSCRIBED";
	public static final String COLLECTION_NEW_CONTENT = "COLLECTION_NEW_CONTENT";
	
	public static final String USER_NEW = "USER_NEW";
	
	public static final String POST_FAVORITED = "POST_FAVORITED";
	public static final String COMMENT_NEW = "COMMENT_NEW";
	
	/**
	 * Returns null for any string that is not one of the twelve constants; the comparison is
	 * case-sensitive.
	 */
	public static Class<? extends Activity> toActivity(String anEvent) {
		
		// Several events share a screen: SUGGESTION_REJECTED, COLLECTION_PUBLIC and
		// COLLECTION_NEW_CONTENT all open CollectionHomeActivity, while COLLECTION_SUBSCRIBED
		// opens UserProfileActivity.
		return anEvent.equals(SUGGESTION_NEW) 						? ModerateSuggAppExpress.class
			 : anEvent.equals(SUGGESTION_ACCEPTED)					? PostViewActivity.class
			 : anEvent.equals(SUGGESTION_REJECTED)	 				? CollectionHomeActivity.class
			 : anEvent.equals(SUGGESTION_ACCEPTED_CHANGED) 			? ChangeSuggAppExpress.class
			 : anEvent.equals(COLLECTION_PUBLIC)					? CollectionHomeActivity.class
			 : anEvent.equals(COLLECTION_REJECTED_METADATA) 		? ConfigCollAppExpress.class
			 : anEvent.equals(COLLECTION_REJECTED_BAD_CONTENT) 		? ConfigCollAppExpress.class
			 : anEvent.equals(COLLECTION_SUBSCRIBED)				? UserProfileActivity.class
			 : anEvent.equals(POST_FAVORITED)						? PostViewActivity.class
			 : anEvent.equals(COLLECTION_NEW_CONTENT) 				? CollectionHomeActivity.class
			 : anEvent.equals(USER_NEW)								? UserProfileActivity.class
			 : anEvent.equals(COMMENT_NEW)							? PostViewActivity.class
			 : null;
		
	}
	
	/**
	 * Uses the same key names BrowsableURLsHandler puts on Intents for the same screens, e.g.
	 * appId for CollectionHomeActivity and articleId for PostViewActivity.
	 */
	public static Bundle getExtras(NotifsListDetails aNotif) {
		
		Bundle args = new Bundle();
		// Branch order differs from toActivity's, but each type appears once, so order does not
		// change the result.
		if(aNotif.getEventType().equals(SUGGESTION_NEW)) {
			
			args.putString("appId", aNotif.getAppId());

		} else if(aNotif.getEventType().equals(SUGGESTION_ACCEPTED)) {
			
			args.putString("appId", aNotif.getAppId());
			args.putString("articleId", aNotif.getPostId());
			args.putString("showArticleView", "YES");
			args.putString("shouldAutoupdateCollection", "YES");
			
		} else if(aNotif.getEventType().equals(POST_FAVORITED)) {
			
			args.putString("appId", aNotif.getAppId());
			args.putString("articleId", aNotif.getPostId());
			args.putString("showArticleView", "YES");
			args.putString("shouldAutoupdateCollection", "YES");
			
		} else if(aNotif.getEventType().equals(SUGGESTION_REJECTED)) {
			
			args.putString("appId", aNotif.getAppId());
			
		} else if(aNotif.getEventType().equals(SUGGESTION_ACCEPTED_CHANGED)) {

			// This branch passes postId and suggestionId instead of appId, the keys the
			// postWithChanges URL matcher also sets.
			args.putString("postId", aNotif.getPostId());
			args.putString("suggestionId", aNotif.getSuggId());
			
		} else if(aNotif.getEventType().equals(COLLECTION_PUBLIC)) {
			
			args.putString("appId", aNotif.getAppId());
			args.putString("shouldAutoupdateCollection", "YES");
			
		} else if(aNotif.getEventType().equals(COLLECTION_SUBSCRIBED)) {
			
			// Subscriptions and new users both open a user profile, so only userId is passed.
			args.putString("userId", aNotif.getUserId());
			
		} else if(aNotif.getEventType().equals(COLLECTION_REJECTED_METADATA)) {

			args.putString("appId", aNotif.getAppId());
			
		} else if(aNotif.getEventType().equals(COLLECTION_REJECTED_BAD_CONTENT)) {

			args.putString("appId", aNotif.getAppId());
			
		} else if(aNotif.getEventType().equals(COLLECTION_NEW_CONTENT)) {

			args.putString("appId", aNotif.getAppId());
			args.putString("shouldAutoupdateCollection", "YES");
			
		} else if(aNotif.getEventType().equals(USER_NEW)) {

			args.putString("userId", aNotif.getUserId());
			
		} else if(aNotif.getEventType().equals(COMMENT_NEW)) {

			// No appId here, unlike POST_FAVORITED and SUGGESTION_ACCEPTED, which open the same
			// screen.
			args.putString("articleId", aNotif.getPostId());
			args.putString("showArticleView", "YES");
			args.putString("shouldAutoupdateCollection", "YES");
			
		} else {
			// Unknown types give null rather than an empty Bundle, so callers must check before
			// use.
			args = null;
		}
		return args;
		
	}
	
	/**
	 * True for exactly the twelve constants, the same set for which toActivity is non-null and
	 * getExtras returns a Bundle.
	 */
	public static boolean isContemplated(String anEvent) {
		
		return anEvent.equals(SUGGESTION_NEW) 							||
			   anEvent.equals(SUGGESTION_ACCEPTED) 						||
			   anEvent.equals(SUGGESTION_REJECTED) 						||
			   anEvent.equals(SUGGESTION_ACCEPTED_CHANGED)				||
			   anEvent.equals(COLLECTION_PUBLIC) 						||
			   anEvent.equals(COLLECTION_REJECTED_METADATA) 			||
			   anEvent.equals(COLLECTION_REJECTED_BAD_CONTENT)			||
			   anEvent.equals(POST_FAVORITED) 							||
			   anEvent.equals(COLLECTION_SUBSCRIBED)					||
			   anEvent.equals(COLLECTION_NEW_CONTENT)					||
			   anEvent.equals(USER_NEW)									||
			   anEvent.equals(COMMENT_NEW);
		
	}
	
	/**
	 * True only for SUGGESTION_ACCEPTED, SUGGESTION_REJECTED and COLLECTION_PUBLIC; every other
	 * string, known or not, gives false.
	 */
	public static boolean setAsActiveColl(String anEvent) {
		
		boolean active = false;
		if(anEvent.equals(SUGGESTION_NEW)) {
			
			active = false;

		} else if(anEvent.equals(SUGGESTION_ACCEPTED)) {
			
			active = true;
			
		} else if(anEvent.equals(SUGGESTION_REJECTED)) {
			
			active = true;
			
		} else if(anEvent.equals(SUGGESTION_ACCEPTED_CHANGED)) {
			
			active = false;
			
		} else if(anEvent.equals(COLLECTION_PUBLIC)) {
			
			active = true;
			
		}
		return active;
		
	}
	
}
