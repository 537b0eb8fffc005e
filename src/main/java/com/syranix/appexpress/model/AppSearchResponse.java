/*
 * Holds the applications array of AppDetails returned by an app search.
 */
package com.syranix.appexpress.model;

public class AppSearchResponse {
	public AppDetails[] applications;
}
