/*
 * Callback with no arguments for a more-comments tap.
 */
package com.syranix.appexpress.interfaces;

public interface MoreCommentsTapHandler
{
	public void onMoreCommentsTap ();
}
