/*
 * Observer told when a sync starts and when it ends, with an article count.
 */
package com.syranix.appexpress.app;

public abstract class SyncProcessObserver {
    public abstract void onProcessStarted();
    public abstract void onProcessFinished(int countArticles);
}
