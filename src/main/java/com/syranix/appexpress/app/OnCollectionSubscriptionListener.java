/*
 * Callback for subscribing to a collection: the collection on success, or a bare failure.
 */
package com.syranix.appexpress.app;

import com.syranix.quotes.shared.model.Collection;

public abstract class OnCollectionSubscriptionListener {
    public abstract void onSubscription(Collection collection);
    public abstract void onSubscriptionFailed();
}
