/*
 * Tap callback that carries the user who was tapped.
 */
package com.syranix.appexpress.interfaces;

import com.syranix.quotes.shared.model.User;

public interface UserTapHandler
{
	public void onUserTap (User user);
}
