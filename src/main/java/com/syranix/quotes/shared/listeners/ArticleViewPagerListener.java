package com.syranix.quotes.shared.listeners;

public interface ArticleViewPagerListener {
	/** Event trigger: shared ad state has changed */
	public void onAdStateChanged(int adHeight);
}
