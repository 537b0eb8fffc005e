package com.syranix.quotes.shared.io;

import android.content.Context;

import java.io.IOException;
import java.io.Reader;

/**
 * Base of the JSON parsers: turns a JSON text or stream into the handler's
 * model object.
 */
public abstract class JSONHandler {
	protected Context mContext;

	public JSONHandler(Context context) {
		mContext = context;
	}

	public abstract Object parse(String json) throws IOException;

	public abstract Object parse(Reader reader) throws IOException;
}
