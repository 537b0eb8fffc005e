package com.syranix.quotes.shared.io;

import java.io.IOException;

/**
 * Error of a request or of parsing its response.
 */
public class HandlerException extends IOException {
	private static final long serialVersionUID = 1L;

	public HandlerException(String message) {
		super(message);
	}
}
