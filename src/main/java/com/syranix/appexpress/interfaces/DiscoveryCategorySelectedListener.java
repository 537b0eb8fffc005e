/*
 * Callback that carries the discovery category that was selected.
 */
package com.syranix.appexpress.interfaces;

import com.syranix.quotes.shared.model.DiscoveryCategory;

public interface DiscoveryCategorySelectedListener
{
	public void onDiscoveryCategorySelected (DiscoveryCategory category);
}
