package com.syranix.quotes.shared.model;

/**
 * Background image of the article views: a drawable of the collection's bundle
 * (resourceName) or a remote image (externalPath); a pattern is tiled.
 */
public class Background {
	private String resourceName;
	private String externalPath;
	private boolean pattern;

	public String getResourceName() {
		return resourceName;
	}

	public String getExternalPath() {
		return externalPath;
	}

	public boolean isPattern() {
		return pattern;
	}
}
