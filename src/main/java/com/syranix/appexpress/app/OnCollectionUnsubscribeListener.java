package com.syranix.appexpress.app;

import com.syranix.quotes.shared.model.Collection;

// Cuando se finaliza de señalar al servidor que no quiere seguir más una colección.
public abstract class OnCollectionUnsubscribeListener {
    public abstract void onUnsubscribeSucessful(Collection collection);
    public abstract void onUnsubscribePending(Collection collection);
}
