/*
 * Links one tag to an application id and quote id; init resets all three fields to empty strings.
 */
package com.syranix.appexpress.model;

public class TagDetails {

	public String application_id;
	public String quote_id;
	public String tag;
	
	public void init() {
		
		this.application_id = "";
		this.quote_id = "";
		this.tag = "";
		
	}
}
