package com.syranix.quotes.shared.interfaces;

import com.syranix.quotes.shared.model.Article;

public interface ArticleBaseActivity {
	/**
	 * Event trigger: show the B side of the given article
	 */
	public void showBSide(Article article);
	public void triggerShare(Article article);
}
