package com.syranix.appexpress.interfaces;

import com.syranix.appexpress.model.webapi.NotisfListDetails;

public interface NotifsDialogFragmentListener
{
	public void onNotificationSelected (NotisfListDetails notif);
}
