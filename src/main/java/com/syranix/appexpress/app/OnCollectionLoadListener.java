/*
 * Callback for loading one collection: the loaded collection, or a failure with no detail.
 */
package com.syranix.appexpress.app;

import com.syranix.quotes.shared.model.Collection;

public abstract class OnCollectionLoadListener {
    public abstract void onCollectionLoad(Collection collection);
    public abstract void onCollectionLoadError();
}
