/*
 * Sends HTTP requests through one lazily built, shared Apache HttpClient and returns the response
 * body as text. executeGet builds the request, makes sure the client exists, checks for a 200
 * status and a body, and then hands the body stream to convertStreamToString. Every failure is
 * logged and ends as a null result instead of an exception, so callers must treat null as "no
 * usable response".
 */
package com.syranix.appexpress.utils;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Libreria de utilidades para Loaders.
 *
 */
public class LoaderUtils {

    private static final String TAG = "LoaderUtils";

    /**
     * One 30000 ms limit is used for the connect, the socket read and the wait for a pooled
     * connection, so one slow step can take up to 30 seconds.
     */
    public static final int HTTP_TIMEOUT = 30 * 1000; // ms
    /**
     * Created on first use by maybeCreateHttpClient and then reused by every later request for the
     * life of the process.
     */
    private static HttpClient mHttpClient;

    /**
     * Executes a POST at the URL and returns the response
     * from the server as a String.
     *
     * @param argUrl URL of the web service to connect to.
     * @return Response text from the server, or null on error.
     */
    public static String executeGet(String argUrl) {
        // Stays null on every early return, so a bad URL, a non-200 status, an empty body or a
        // read failure all give the caller null.
        String result = null;
        HttpPost post = null;

        try {
            // HttpPost throws IllegalArgumentException for a string it cannot parse as a URI,
            // which is caught right below and ends the call with null.
            post = new HttpPost(argUrl);
        } catch (IllegalArgumentException iae) {
            Log.w(TAG, "executeGet, IllegalArgumentException on new HttpPost: " + iae.getMessage());
            return result;
        }

        // The client has to exist before execute is called, and this lazy creation means the first
        // request also pays the setup cost.
        maybeCreateHttpClient();

        if (post != null) {
            try {
                if (mHttpClient != null) {
                    HttpResponse resp = mHttpClient.execute(post);

                    // Any status other than 200, including redirects or 204, is treated as an
                    // error and gives null.
                    if (resp.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                        Log.w(TAG, "Error executeGet" + resp.getStatusLine());
                        if (resp.getEntity() != null) resp.getEntity().consumeContent();
                        return result;
                    }

                    HttpEntity entity = resp.getEntity();
                    if (entity == null) {
                        Log.w(TAG, "Error executeGet, entity is null");
                        return result;
                    }

                    InputStream instream = entity.getContent();
                    try {

                        // convertStreamToString closes the stream itself, so it is not closed
                        // here.
                        result = convertStreamToString(instream);
                    } catch (IOException ioe) {
                        // Se devuelve null si falla la lectura
                    }
                }
            } catch (ClientProtocolException cpe) {
                Log.w(TAG, "ClientProtocolException when executeGet", cpe);
            } catch (IOException ioe) {
                Log.w(TAG, "IOException when executeGet", ioe);
            } finally {
                Log.i(TAG, "executeGet completing");
            }
        }

        return result;
    }

    /**
     * Creates Http Client and sets up the parameters/
     */
    private static synchronized void maybeCreateHttpClient() {
        // The client is built only once, with a connection manager that threads can share; the
        // timeouts are set only at that time, so changing HTTP_TIMEOUT later has no effect
        // on an existing client.
        if (mHttpClient == null) {
            final DefaultHttpClient client = new DefaultHttpClient();
            final HttpParams params = client.getParams();
            HttpConnectionParams.setConnectionTimeout(params, HTTP_TIMEOUT);
            HttpConnectionParams.setSoTimeout(params, HTTP_TIMEOUT);
            ConnManagerParams.setTimeout(params, HTTP_TIMEOUT);
            mHttpClient = new DefaultHttpClient(new ThreadSafeClientConnManager(params, client.getConnectionManager().getSchemeRegistry()), params);
        }
    }

    /**
     * Convierte un InputStream en un String
     */
    private static String convertStreamToString(InputStream is) throws IOException {
        // Stays null when the stream is null or the read fails, while an empty stream gives an
        // empty string.
        String result = null;

        if (is != null) {
            StringBuilder sb = new StringBuilder();
            BufferedReader reader;

            try {
                reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                String line = null;
                while ((line = reader.readLine()) != null) {
                    // readLine drops each line break and a newline is always appended, so "a\r\nb"
                    // becomes "a\nb\n": line endings become "\n" and a final newline is always
                    // present.
                    sb.append(line).append("\n");
                }
                result = sb.toString();
            } catch (UnsupportedEncodingException uee) {
                Log.w(TAG, "UnsupportedEncodingException when convertStreamToString", uee);
            } catch (IOException ioe) {
                Log.w(TAG, "IOException when convertStreamToString", ioe);
            } catch (NullPointerException npe) {
                Log.w(TAG, "NullPointerException when convertStreamToString", npe);
            } finally {
                // The stream is always closed here, even after a read error, and an IOException
                // from close is thrown to the caller.
                is.close();
            }
        }

        return result;
    }
}
