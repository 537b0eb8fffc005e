/*
 * Callback receiving a further batch of articles, or a failure with no detail.
 */
package com.syranix.appexpress.app;

import com.syranix.quotes.shared.model.Article;

import java.util.List;

public abstract class OnMoreArticlesLoadListener {
    public abstract void onMoreArticlesLoaded(List<Article> articles);
    public abstract void onMoreArticlesLoadError();

}
