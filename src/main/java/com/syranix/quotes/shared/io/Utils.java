package com.syranix.quotes.shared.io;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.gson.JsonSyntaxException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 
 * Class that performs a download for a json structure and passes it to a json parser
 * 
 */
public class Utils {
	private static final String TAG = "io.Utils";
	
	//User-Agent header sent with every request
	private String mUserAgent;

	/**
	 * @param context
	 *            the application context
	 */
	public Utils(Context context) {
		mUserAgent = buildUserAgent(context);
	}

	/**
	 * Executes a get request attached to the class instance and for a specific
	 * type parser defined to the type in which the JSON will be handled
	 * 
	 * @param url for the resource which will be used for performing the get request
	 * @param jsonHandler the json object handler (specified in its own classes)
	 * @param needsTimeout are we using a fixed timeout?
	 * @return returns an object type with the handled data from the json download
	 * @throws IOException in case of wrong exceptions
	 */
	public Object executeGet(String url, JSONHandler jsonHandler, boolean needsTimeout)
			throws IOException {
		Object handledData = null;
		
		//Building URL
		Log.v(TAG, "Requesting URL: " + url);
		URL dataUrl=new URL(url);
		HttpURLConnection urlConnection = (HttpURLConnection) dataUrl
				.openConnection();
		
		//Setting properties for this connection
		urlConnection.setRequestProperty("User-Agent", this.mUserAgent);
		if (needsTimeout) {
			//Use a pre-defined timeout
			urlConnection.setConnectTimeout(5000);
			urlConnection.setReadTimeout(5000);			
		}
		
		//Connect
		urlConnection.connect();
		
		try {
			//Check for fail response messages
			throwErrors(urlConnection);
			
			// Our handler will use this reader to parse whatever content is read 
			// (i.e.: handlers will be passed different reading mechanisms)
			InputStreamReader r = new InputStreamReader(urlConnection.getInputStream());

			//Parse response
			handledData = jsonHandler.parse(r);
			r.close();
		} finally {
			urlConnection.disconnect();
		}
		
		return handledData;
	}
	
	/**
	 * Find in the given URL, if exists, a 301 redirect and find his location
	 * 
	 * @param aURL: the URL to be checked for redirects
	 * @return new url
	 */
	public String getTheRedirectUrl(String aURL) {
		String theloc = "";
		//Create a client to perform a pre-connection and catch the 301 redirect
		HttpClient client = new DefaultHttpClient();        
        // Don't follow redirects automatically:
        HttpClientParams.setRedirecting(client.getParams(), false); 
        HttpRequestBase request;
        try {
        	//Create the request to the URL
        	request = new HttpGet(aURL);
			HttpResponse response = client.execute(request);
			//Find for the 301 redirect and the new url to work with
			if ((response.getStatusLine() == null ) || (response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_MOVED_PERM)) {
			    Header locationHeader = response.getFirstHeader("Location");
				theloc = locationHeader.getValue();
			} else {
				theloc = "";
			}
        } catch (IllegalArgumentException e) {
			Log.w("io.Utils","IllegalArgumentException: "+e.getMessage());
        } catch (NullPointerException e) {
        	Log.w("io.Utils","NullPointerException: "+e.getMessage());
        } catch (ClientProtocolException e) {
        	Log.w("io.Utils","ClientProtocolException: "+e.getMessage());
        } catch (IOException e) {
        	Log.w("io.Utils","IOException: "+e.getMessage());
        } finally {
        	client.getConnectionManager().shutdown();
        }
        return theloc;
	}

	
	// Checks for error response codes and throw an HandlerException
	private void throwErrors(HttpURLConnection urlConnection) 
		throws IOException {
		
		int code = urlConnection.getResponseCode();		
		if (code<200 || code>299) {
			String body = null;
			if (urlConnection != null && urlConnection.getErrorStream() != null) {
				try {
					body = readInputStream(urlConnection.getErrorStream());
					Log.v(TAG, "Error content: " + body);
				} catch (IOException ex) {
					// ignore
				} catch (JsonSyntaxException ex) {
					// ignore
				}
			}
			String msg = "Error response " + code + " " +
					urlConnection.getResponseMessage() +
					(body == null ? "" : ": " + body) +
					" for " + urlConnection.getURL();
			throw new HandlerException(msg);
		}
	}

	//Reads a InputStream and returns is content as a String object
	private static String readInputStream(InputStream stream)
			throws IOException {
		BufferedReader br = new BufferedReader(new InputStreamReader(stream));
		StringBuilder resp = new StringBuilder();
		String line;
		while ((line=br.readLine()) != null) {
			resp.append(line);
		}
		return resp.toString();
	}

	/**
	 * Builds a user-agent string based on the 
	 * current package version info.
	 * 
	 */
	private static String buildUserAgent( Context context ) {
		String packageVersion = "unknown";
		int versionCode = 0;
		try {
			// Use application's full name as user agent
			PackageInfo pInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			packageVersion = pInfo.versionName;
			versionCode = pInfo.versionCode;
		} catch (PackageManager.NameNotFoundException ex) {
		}

		return context.getPackageName() + "/" + packageVersion +
				" (" + versionCode + ") (gzip)";
	}
	
}
