package com.syranix.quotes.shared.listeners;

public interface OnEndOfCollectionListener {
	/** Raised every time that the end of a collection has been reached. */
	public void onEndOfCollection();
}
