/*
 * Tap callback that carries the RecyclerView view holder that was tapped.
 */
package com.syranix.appexpress.interfaces;

import android.support.v7.widget.RecyclerView;

public interface ViewHolderTapHandler
{
	public void onViewHolderTap (RecyclerView.ViewHolder viewHolder);
}
