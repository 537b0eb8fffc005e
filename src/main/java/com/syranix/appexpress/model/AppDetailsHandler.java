package com.syranix.appexpress.model;

import android.content.Context;
import android.util.Log;

import com.syranix.quotes.shared.io.JSONHandler;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.io.Reader;

public class AppDetailsHandler extends JSONHandler {

	private final String TAG = "AppDetailsHandler";

	public AppDetailsHandler(Context c, boolean useCache) {
		super(c);
	}

	@Override
	public Object parse(String serverResponse) throws IOException {
		return null;
	}

	/**
	 * Parses an string with a JSON representation of an App's details and
	 * returns an AppDetails object.
	 * 
	 * @param jsonString
	 *            the JSON data.
	 * @return an instance of AppDetails.
	 * @throws IOException
	 */
	public AppDetails parseAppDetails(String jsonString) throws IOException {

		AppDetails appDetails = null;

		try {
			Gson gson = new Gson();
			AppDetailsCollection appDetailsCol = gson.fromJson(jsonString,
					AppDetailsCollection.class);
			
			if (appDetailsCol != null && appDetailsCol.applications != null && appDetailsCol.applications.length > 0) {
				appDetails =  appDetailsCol.applications[0];
			}

		} catch (JsonSyntaxException jsonSyntaxEx) {
			Log.w(TAG, "Error parsing JSON Object, JsonSyntaxException ",
					jsonSyntaxEx);
		} 

		return appDetails;
	}

	@Override
	public Object parse(Reader reader) throws IOException {
		return null;
	}

}
