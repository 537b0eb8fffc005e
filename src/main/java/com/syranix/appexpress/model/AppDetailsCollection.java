/*
 * Wrapper that Gson fills in AppDetailsHandler from JSON with an applications array.
 */
package com.syranix.appexpress.model;

public class AppDetailsCollection {
	public AppDetails[] applications;
}
