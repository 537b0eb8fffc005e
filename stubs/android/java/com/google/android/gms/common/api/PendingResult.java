/*
 * Stand-in for Google Play Services' PendingResult (not served here): only the type of calls whose
 * result the app ignores.
 */
package com.google.android.gms.common.api;

public abstract class PendingResult<R> {
}
