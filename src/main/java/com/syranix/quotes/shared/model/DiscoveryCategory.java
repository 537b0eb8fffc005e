/*
 * Holds one discovery category, filled through setters and read through getters, together with a
 * list of sample Collection objects.
 */
package com.syranix.quotes.shared.model;

import java.util.List;

/**
 * A discovery category: label, colour, search keyword, locale and a few sample
 * collections.
 */
public class DiscoveryCategory {
	private String icon;
	private String label;
	private String keyword;
	private String locale;
	private String color;
	/**
	 * Stored as given: the setter keeps the caller's list and the getter returns that same list,
	 * so a change on either side shows on the other; it is null until set.
	 */
	private List<Collection> sampleCollections;

	public DiscoveryCategory() {
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public String getLocale() {
		return locale;
	}

	public void setLocale(String locale) {
		this.locale = locale;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public List<Collection> getSampleCollections() {
		return sampleCollections;
	}

	public void setSampleCollections(List<Collection> sampleCollections) {
		this.sampleCollections = sampleCollections;
	}
}
