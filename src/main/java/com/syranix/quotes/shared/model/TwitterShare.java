/*
 * Mutable holder for the text, hashtag and ids of a post to tweet, with no validation: strings
 * start null and the alert type starts at 0 until set. TwitterActivity uses only the quote and the
 * hashtag, appending the hashtag after a space when it is not null.
 */
package com.syranix.quotes.shared.model;

/**
 * A post to tweet, handed to TwitterActivity through Communicator.
 */
public class TwitterShare {
	private String twShQuote;
	private String twShAppId;
	private String twShFriendlyUrlName;
	private String twShQuoteId;
	// "#" + hashtag
	private String twShHashtag;
	// tipo de alerta (the callers pass 1)
	private int twShTipoAlerta;

	public TwitterShare() {
	}

	public String getTwShQuote() {
		return twShQuote;
	}

	public void setTwShQuote(String quote) {
		twShQuote = quote;
	}

	public String getTwShAppId() {
		return twShAppId;
	}

	public void setTwShAppId(String appId) {
		twShAppId = appId;
	}

	public String getTwShFriendlyUrlName() {
		return twShFriendlyUrlName;
	}

	public void setTwShFriendlyUrlName(String friendlyUrlName) {
		twShFriendlyUrlName = friendlyUrlName;
	}

	public String getTwShQuoteId() {
		return twShQuoteId;
	}

	public void setTwShQuoteId(String quoteId) {
		twShQuoteId = quoteId;
	}

	public String getTwShHashtag() {
		return twShHashtag;
	}

	/**
	 * Stored exactly as given, and TwitterActivity appends it verbatim, so the caller adds the
	 * leading "#".
	 */
	public void setTwShHashtag(String hashtag) {
		twShHashtag = hashtag;
	}

	public int getTwShTipoAlerta() {
		return twShTipoAlerta;
	}

	public void setTwShTipoAlerta(int tipoAlerta) {
		twShTipoAlerta = tipoAlerta;
	}
}
