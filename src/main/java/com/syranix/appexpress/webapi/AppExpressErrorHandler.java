/*
 * Records the details of each failed Retrofit request in Crashlytics, then hands the same error
 * back. It sets the error kind and URL as custom keys and adds kind-specific keys: the cause class
 * for network errors, status and headers for HTTP and conversion errors, and the message for
 * unexpected and conversion errors. It then writes one error-level log line and reports the
 * exception.
 */
package com.syranix.appexpress.webapi;

import android.util.Log;

import com.crashlytics.android.Crashlytics;

import retrofit.ErrorHandler;
import retrofit.RetrofitError;
import retrofit.client.Header;

public class AppExpressErrorHandler implements ErrorHandler { 
	
	/**
	 * These are the key names under which the values appear in Crashlytics reports. HTTP and
	 * CONVERSION errors share the status and headers keys, so both kinds report in the same
	 * fields.
	 */
	private static final String KEY_KIND = "Error_Kind";
	private static final String KEY_URL = "Error_Url";
	private static final String KEY_THROWABLE_CLASSNAME = "Error_Throwable_ClassName";
	private static final String KEY_STATUS_CODE = "Error_Status_Code";
	private static final String KEY_RESPONSE_HEADERS = "Error_Response_Headers";
	private static final String KEY_UNEX_EXCEPTION_MSSG = "Error_UnexException_Message";
	private static final String KEY_CONV_EXCEPTION_MSSG = "Error_ConvException_Message";
	/**
	 * Compared with the network cause's class name to tell a failed host lookup apart from other
	 * network errors.
	 */
	private static final String RETROFIT_ERROR_NO_CONNECTION="java.net.UnknownHostException";

    @Override 
    public Throwable handleError(RetrofitError rError) { 
    
    	sendCrashlyticsStringKey(KEY_KIND, rError.getKind().toString());
    	sendCrashlyticsStringKey(KEY_URL, rError.getUrl());
    	
    	// Set only in the NETWORK case, so the no-connection log line can appear only for network
    	// errors.
    	String causeClassName = null;
    	switch (rError.getKind()) {
        case NETWORK:
            if(rError.getCause()!=null && rError.getCause().getClass()!=null) {
                causeClassName = rError.getCause().getClass().getName( );
                sendCrashlyticsStringKey(KEY_THROWABLE_CLASSNAME, causeClassName);
            }
            break;
        case HTTP:
        	if (rError.getResponse()!=null) {
        		sendCrashlyticsIntKey(KEY_STATUS_CODE, rError.getResponse().getStatus());
            	String headers = "";
            	// Each header's toString is followed by " / ", so the joined string always ends
            	// with a trailing separator.
            	for (Header header : rError.getResponse().getHeaders()) {
            		headers += header.toString() + " / ";
            	}
            	sendCrashlyticsStringKey(KEY_RESPONSE_HEADERS, headers);
        	}
        	break;
        case UNEXPECTED:
            sendCrashlyticsStringKey(KEY_UNEX_EXCEPTION_MSSG, rError.getMessage());
            break;
        case CONVERSION:
        	if (rError.getResponse()!=null) {
        		sendCrashlyticsIntKey(KEY_STATUS_CODE, rError.getResponse().getStatus());
            	String headers = "";
            	for (Header header : rError.getResponse().getHeaders()) {
            		headers += header.toString() + " / ";
            	}
            	sendCrashlyticsStringKey(KEY_RESPONSE_HEADERS, headers);
        	}
        	sendCrashlyticsStringKey(KEY_CONV_EXCEPTION_MSSG, rError.getMessage());
        	break;
    	}

    	// copy to log cat the crash...
        if(causeClassName != null && causeClassName.equals( RETROFIT_ERROR_NO_CONNECTION ) ) {
        	sendCrashlyticsLog(Log.ERROR, "AppExpressErrorHandler", "No Internet Connection.");
        } else {
        	sendCrashlyticsLog(Log.ERROR, "AppExpressErrorHandler", rError.getUrl());
        }
        
    	Crashlytics.logException(rError); // this sends also logged messages to the log
        // The original error object is returned, so callers receive it rather than a different
        // throwable.
        return rError; 
    }

    private void sendCrashlyticsLog(int priority, String tag, String msg) {
		Crashlytics.log(priority, tag, msg);
	}

	private void sendCrashlyticsStringKey(String key, String value) {
		Crashlytics.setString(key, value);
    }
    
    private void sendCrashlyticsIntKey(String key, int value) {
		Crashlytics.setInt(key, value);
    }
}
