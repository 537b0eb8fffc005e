/*
 * Callback that carries the details of the notification the user selected.
 */
package com.syranix.appexpress.interfaces;

import com.syranix.appexpress.model.webapi.NotifsListDetails;

public interface NotifsDialogFragmentListener
{
	public void onNotificationSelected (NotifsListDetails notif);
}
