package com.syranix.appexpress.app;

import com.syranix.quotes.shared.model.Collection;

//Cuando se finaliza de borrar una colección local
public abstract class OnLocalCollectionDeletedListener {
    public abstract void onDeleteFinished(Collection collection);
}
