/*
 * Stand-in for the Twitter kit's Result (not served here): the type of a successful callback's argument;
 * the stand-in never signs in, so none is made.
 */
package com.twitter.sdk.android.core;

public class Result<T> {
}
