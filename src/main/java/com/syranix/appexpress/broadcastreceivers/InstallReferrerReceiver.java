/*
 * Handles the Play install-referrer broadcast. An app-invite referral is passed to the application
 * object. Any other referrer string is URL-decoded and split into key/value pairs. The expected
 * keys are saved to the "prefs_randomquotes" preferences, and each app listed in the "download"
 * value becomes an app-config row. The static helpers read and clear that same preferences file,
 * using the same expected-key list, so values stored here are what they return.
 */
package com.syranix.appexpress.broadcastreceivers;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.syranix.appexpress.Constants;
import com.syranix.appexpress.app.AppExpressApp;
import com.syranix.appexpress.provider.QuotesLibContract;
import com.syranix.quotes.shared.model.SyncStates;
import com.google.android.gms.appinvite.AppInviteReferral;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InstallReferrerReceiver extends BroadcastReceiver {
	
	@Override
    public void onReceive(Context context, Intent intent) {
        // Reading the extras once makes a bundle that cannot be unparcelled throw here, where the
        // broadcast is silently dropped.
        try {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                // Forces the extras to be unparcelled so a malformed bundle fails here
                extras.containsKey(null);
            }
        } catch (Exception e) {
            return;
        }
        Map<String, String> referralParams = new HashMap<String, String>();
        // Any other action is ignored, and the map stays empty.
        if (intent.getAction().equals("com.android.vending.INSTALL_REFERRER")) {
            if (AppInviteReferral.hasReferral(intent)) {
            	Log.i("AppInvitesGoogle", "InstallReferrerReceiver, entro por IF de sendInfo");
                AppExpressApp.getInstance().sendGoogleAppInvitesInfo(intent);
            } else {
                String referrer = intent.getStringExtra("referrer");
                if (referrer == null || referrer.length() == 0)
                	return;
                try {
                    // Decoding happens before splitting, so encoded separators split too:
                    // "ref%3Dabc%26app%3Dq" becomes "ref=abc&app=q", which gives {ref=abc, app=q}.
                    referrer = URLDecoder.decode(referrer, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    return;
                }
                // If parsing fails it is only logged, and whatever pairs were already collected
                // are still stored and processed.
                try {
                    String[] params = referrer.split("&");
                    for (String param : params) {
                        String[] pair = param.split("=");
                        // Pieces without a value are dropped: "a=" splits to just [a]. For "a=b=c"
                        // only "b" is kept.
                        if (pair.length > 1) referralParams.put(pair[0], pair[1]);
                    }
                    
                } catch (Exception e) {
                	Crashlytics.log("Fallo en parse de params de instalacion:" + referrer);
                	Crashlytics.logException(e);
				}
                
                storeReferralParams(context, referralParams);
                
                processDownloads(context, referralParams);
                
            }
        }
    }
	
	/**
	 * Only keys in EXPECTED_REFERRER_PARAMETERS are written. Expected keys missing from the map
	 * keep any earlier stored value, because nothing is removed here.
	 */
	public static void storeReferralParams(Context context, Map<String, String> referralParams) {
        SharedPreferences sp = context.getSharedPreferences("prefs_randomquotes", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        for (String param : Constants.EXPECTED_REFERRER_PARAMETERS) {
            String value = referralParams.get(param);
            if (value != null) {
                editor.putString(param, value);
            }
        }
        editor.commit();
    }
	
	 /**
	  * The result contains only keys that have a stored value, so it is empty after
	  * deleteReferralParams.
	  */
	 public static Map<String, String> retrieveReferralParams(Context context) {
	        Map<String, String> referralParams = new HashMap<String, String>();
	        SharedPreferences sp = context.getSharedPreferences("prefs_randomquotes", Context.MODE_PRIVATE);
	        for (String param : Constants.EXPECTED_REFERRER_PARAMETERS) {
	            String value = sp.getString(param, null);
	            if (value != null) {
	                referralParams.put(param, value);
	            }
	        }
	        return referralParams;
	 }
	 
	 
	 public static void deleteReferralParams(Context context) {
	        SharedPreferences sp = context.getSharedPreferences("prefs_randomquotes", Context.MODE_PRIVATE);
	        SharedPreferences.Editor editor = sp.edit();
	        for (String param : Constants.EXPECTED_REFERRER_PARAMETERS) {
	            editor.remove(param);
	        }
	        editor.commit();
	    }
	 
	 
	 /**
	  * Returns "" when no "ref" value has been stored.
	  */
	 public static String getReferredRef(Context context) {
		 SharedPreferences sp = context.getSharedPreferences("prefs_randomquotes", Context.MODE_PRIVATE);
	     return sp.getString("ref", "");
	 }
	 
	 
	 /**
	  * Returns "" when no "app" value has been stored.
	  */
	 public static String getReferredApp(Context context) {
		 SharedPreferences sp = context.getSharedPreferences("prefs_randomquotes", Context.MODE_PRIVATE);
	     return sp.getString("app", "");
	 }
	 
	 	
	 /**
	  * The "download" value is a comma-separated list of "id|title" entries. For example,
	  * "a1|News,b2" inserts {application_id=a1, applicationTitle=News} and {application_id=b2},
	  * both with sync_state incomplete.
	  */
	 private static void processDownloads(Context context, Map<String, String> referralParams) {
		 String paramDownloads = referralParams.get("download");
		 if (paramDownloads != null && !paramDownloads.equals("")) {
			 String[] arregloApps = paramDownloads.split(",");
			 List<String> listaApps = Arrays.asList(arregloApps);
			 ContentResolver cr = context.getContentResolver();
			 for (int i = 0; i < listaApps.size(); i++) {
				 String[] arreglo = listaApps.get(i).split("\\|");//EL \\ es escape de caracter especial para conversion de cadpara --> app1|id_Config1,app2|1id_Config2 --> [app1,id_Config1][app2,id_Config2]
				 List<String> listIdAnName = Arrays.asList(arreglo);
				 // Entries with an empty id, such as "|News", are skipped.
				 if (listIdAnName != null && listIdAnName.size() >= 1 && listIdAnName.get(0) != null && !listIdAnName.get(0).equals("")){
					 ContentValues values = new ContentValues();
					 values.put("application_id", listIdAnName.get(0));
					 // The title column is left unset when the title part is absent or empty.
					 if (listIdAnName.size() > 1 && listIdAnName.get(1) != null && !listIdAnName.get(1).equals("")){
						 values.put("applicationTitle", listIdAnName.get(1));
					 }
					 //Asigno estado SyncStates.incomplete
					 values.put("sync_state", SyncStates.incomplete.toString()); 
					 // One row is inserted per valid entry. Repeated ids are not merged here.
					 cr.insert(QuotesLibContract.AppConfigs.CONTENT_URI, values);
				 } 
				 	
			}
		}
	 }
	 
}
