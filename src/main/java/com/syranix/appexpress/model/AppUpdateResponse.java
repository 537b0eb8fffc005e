/*
 * Pairs an applications array with QuoteDetails keyed by string in one response.
 */
package com.syranix.appexpress.model;

import java.util.Map;

public class AppUpdateResponse {
	public AppDetails[] applications;
	public Map<String, QuoteDetails> quotes;
}
