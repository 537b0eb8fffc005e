/*
 * Callback reporting, as a single flag, whether informing the server succeeded.
 */
package com.syranix.appexpress.app;

public abstract class OnInformToServer {
    public abstract void onInformed(boolean success);
}
