/*
 * Runs a sign-in screen for Facebook, Twitter and Google+. Each provider's callback produces a
 * user id and token, and openSyranixSession passes them to the app-wide UserSession. On success it
 * sends analytics, drops the provider login, requests a manual sync and closes the screen. On
 * failure it shows a toast and hides the progress overlay. Google sign-in uses a GoogleApiClient
 * that is connected in onStart and disconnected in onStop; mSignInClicked, mIntentInProgress and
 * mConnectionResult steer a resolution loop that returns through onActivityResult. Facebook and
 * Twitter only deliver their callbacks when onActivityResult forwards results to them.
 */
package com.syranix.appexpress.screens;

import android.Manifest;
import android.accounts.Account;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.syranix.appexpress.R;
import com.syranix.appexpress.app.AppExpressApp;
import com.syranix.appexpress.app.UserSession;
import com.syranix.appexpress.model.UserProfile;
import com.syranix.appexpress.provider.QuotesLibContract;
import com.syranix.quotes.shared.model.analytics.Event;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

/**
 * The activity is its own click listener for the Google and Twitter buttons and its own
 * GoogleApiClient connection listener, so those events all land in onClick, onConnected,
 * onConnectionSuspended and onConnectionFailed below.
 */
public class LoginAppExpress extends AppCompatActivity implements OnClickListener , GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener{

    private final static String TAG = "LoginAppExpress";
		
	/**
	 * Provider ids are sent as the login type to UserSession.openSession and appended to analytics
	 * labels. disconnectFromProvider compares against them and has branches for Google and
	 * Facebook only.
	 */
	private static final String LOGIN_TYPE_FACEBOOK = "facebook";
	private static final String LOGIN_TYPE_TWITTER = "twitter";
	private static final String LOGIN_TYPE_GOOGLE = "googleplus";
	/**
	 * Read permissions that the Facebook button requests at login.
	 */
	private static final List<String> FB_PERMISSIONS = Arrays.asList("email", "user_friends");

	//Request Codes
	private static final int RC_SIGN_IN = 0;

	// Google Plus vars
	private GoogleApiClient mGoogleApiClient;

	/**
	 * Last failed connection result, stored so resolveSignInError can start its resolution later.
	 * It is null until onConnectionFailed first runs outside a resolution.
	 */
	private ConnectionResult mConnectionResult;

	/**
	 * True while a resolution activity is open. While set, onConnectionFailed ignores new
	 * failures. onActivityResult or a failed send clears it.
	 */
	private boolean mIntentInProgress;

	/**
	 * Set by a tap on the Google button so the next onConnectionFailed resolves at once. It is
	 * cleared on connect or when the resolution returns anything but RESULT_OK.
	 */
	private boolean mSignInClicked;

	// Facebook
	private CallbackManager mCallbackManager;
	private LoginButton fbLoginButton;

	//Twitter
	private TwitterLoginButton twitterLoginButton;

	//Loading
	private RelativeLayout syranixLoginProgress;
	private TextView cancelLogin;


    @Override
	@SuppressLint("InlinedApi")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Skips all setup when the activity is already finishing, so no client or listener is
		// built for a closing screen.
		if(!isFinishing()) {

			// The SDK is initialised before setContentView because the layout inflates a Facebook
			// LoginButton.
			if (!FacebookSdk.isInitialized()) {
				FacebookSdk.sdkInitialize(getApplicationContext());
			}
			// Window features must be requested before setContentView.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				supportRequestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
			}
			setContentView(R.layout.activity_login);
			getSupportActionBar().setElevation(0);

			syranixLoginProgress = (RelativeLayout)findViewById(R.id.frenyslogin_progress);

			// An open and active session means there is nothing to log in, so the screen closes.
			// An open but inactive one is restored, and restoreSession closes the screen on either
			// outcome. Setup below still runs in both cases.
			UserSession userSess = AppExpressApp.getUserSession();
			if(userSess.isOpened()) {
				if(userSess.isActive()) {
					finish();
				} else {
					restoreSession();
				}
			}

			// Build GoogleApiClient with Google Sign-In option and access to basic profile
			mGoogleApiClient = new GoogleApiClient.Builder(this)
					.addConnectionCallbacks(this)
					.addOnConnectionFailedListener(this)
					.addApi(Plus.API, Plus.PlusOptions.builder().build())
					.addScope(Plus.SCOPE_PLUS_LOGIN)
					.addScope(new Scope("https://www.googleapis.com/auth/plus.profile.emails.read"))
					.build();

			// GooglePlus register OnClick to the  Google' Sign in button
			findViewById(R.id.google_sign_in_button).setOnClickListener(this);

			// Facebook
			mCallbackManager = CallbackManager.Factory.create();
			fbLoginButton = (LoginButton)findViewById(R.id.facebookButton);
			fbLoginButton.setReadPermissions(FB_PERMISSIONS);
			// This callback fires only after onActivityResult hands the login result to
			// mCallbackManager.
			fbLoginButton.registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
				@Override
				public void onSuccess(LoginResult loginResult) {
					Log.i(TAG, "Facebook Login onSuccess()");

					// Both a token and a user id are required. Otherwise the failure path runs
					// without recording an exception.
					if(loginResult.getAccessToken()!= null && loginResult.getAccessToken().getUserId() != null){
						if(syranixLoginProgress!=null) syranixLoginProgress.setVisibility(View.VISIBLE);
						//Open session
                        openSyranixSession(loginResult.getAccessToken().getUserId(),loginResult.getAccessToken().getToken(), LOGIN_TYPE_FACEBOOK);
					} else {
						syranixSessionError(LOGIN_TYPE_FACEBOOK,null, false);
					}
				}

				@Override
				public void onCancel() {
					Log.i(TAG, "Facebook Login onCancel()");
				}

				@Override
				public void onError(FacebookException e) {
					Log.i(TAG, "Facebook Login onError()");
					// Only Facebook errors are passed with recordException true, so only they
					// reach Crashlytics as exceptions.
					syranixSessionError(LOGIN_TYPE_FACEBOOK,e, true);
				}
			});

            fbLoginButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The init-login event is sent only when no Facebook token exists yet, so taps
                    // by an already logged-in user are not counted as login starts.
                    if(AccessToken.getCurrentAccessToken() == null) {
                        //Facebook send event
                        AppExpressApp app =AppExpressApp.getInstance();
                        // The event label is the app analytics label plus " - facebook", for
                        // example "X - facebook" for label "X".
                        Event mAnalyticalEvent = new Event(app.getTrackerHelper().getTracker(),app.getAppExpressAnalyticsLabel()
                                + " - " + LOGIN_TYPE_FACEBOOK);
                        mAnalyticalEvent.sendInitLogin();
                    }
                }
            });
            
            // Twitter register OnClick to the  Twitter' Sign in button
            twitterLoginButton = (TwitterLoginButton) findViewById(R.id.twitter_login_button);
            // Twitter clicks go through onClick below, which sends the init-login event.
            twitterLoginButton.setOnClickListener(this);
            
			// Twitter
			twitterLoginButton.setCallback(new Callback<TwitterSession>() {
                @Override
                public void success(Result<TwitterSession> result) {
                	if(syranixLoginProgress!=null) syranixLoginProgress.setVisibility(View.VISIBLE);
                    // Do something with result, which provides a TwitterSession for making API calls
                    TwitterSession twitterSession  = Twitter.getSessionManager().getActiveSession();
                    // The server gets a single token string, so token and secret are joined. For
                    // example, token "abc" and secret "xyz" become "abc#.#xyz".
                    TwitterAuthToken authToken = twitterSession.getAuthToken();
                    String token = authToken.token;
                    String tokenAndSecret = token + "#.#" + authToken.secret; // Mandamos el token y el secret separados con #.#
                    // The numeric Twitter user id is sent as its decimal string, the same form the
                    // other providers pass.
                    String userId = String.valueOf(twitterSession.getUserId());
                    String name = twitterSession.getUserName();
                    Log.i(TAG, "Twitter User ID " + userId);
                    Log.i(TAG, "Twitter Username " +name);
                    
                    //Open session
                  	openSyranixSession(userId,tokenAndSecret, LOGIN_TYPE_TWITTER);
                    
                }

                @Override
                public void failure(TwitterException exception) {
                }
            });
			
			//Cancel Account Manager creation
			cancelLogin = (TextView)findViewById(R.id.text_cancel);
			// Cancel leaves with the same slide animation used elsewhere. Because finish is
			// overridden, the caller still receives RESULT_OK.
			cancelLogin.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
	                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right); 
				}
			});
		}
	}

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
	        // The Up arrow behaves like Cancel.
	        case android.R.id.home:
	        	finish();
	    		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right); 
	    		result = true;
	    		break;
	        default:
	        	result = super.onOptionsItemSelected(item);
	        	break;
        }
        return result;
    }
    
	@Override
	protected void onStart() {
		super.onStart();
		// Connecting on every start and disconnecting in onStop ties the Google client to the
		// screen being visible.
		mGoogleApiClient.connect();
		
		//Google Analytics v4
		AppExpressApp quotesApp = AppExpressApp.getInstance();
		// A "Login" screen view hit is sent on each start.
		Tracker myTracker = quotesApp.getTrackerHelper().getTracker();
		myTracker.setScreenName("Login");
		myTracker.send(new HitBuilders.AppViewBuilder().build());
	}
	
	public void onResume() {
        super.onResume();

	}
	
	 @Override
	public void onActivityResult(int requestCode, int responseCode, Intent intent) {
		super.onActivityResult(requestCode, responseCode, intent);
		// Every result is offered to Facebook, Google handling and Twitter in turn. Each reacts
		// only to the request codes it owns.
		mCallbackManager.onActivityResult(requestCode, responseCode, intent);

		
		// A Google resolution has returned. A non-OK result (the user backed out) clears
		// mSignInClicked, so the reconnect below stores the next failure without launching the
		// resolution again. An OK result lets the reconnect reach onConnected.
		if (requestCode == RC_SIGN_IN) {
			if (responseCode != RESULT_OK) {
				mSignInClicked = false;
			}
			mIntentInProgress = false;
			if (!mGoogleApiClient.isConnecting()) {
                mGoogleApiClient.connect();
            }
		}
		
		twitterLoginButton.onActivityResult(requestCode, responseCode, intent);
	}
	
	public void onPause() {
        super.onPause();
	}
    
    @Override
	public void onDestroy() {
        super.onDestroy();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		if (mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
	}
	
	@Override
	public void finish() {
		// Every exit through finish reports RESULT_OK with no data. This covers success, cancel
		// and restore failure alike.
		setResult(RESULT_OK, null);
		super.finish();
	}
    
	//#RegionQuotesSession
	
	protected void restoreSession() {
		// The overlay and toast show while UserSession restores the session. Success and failure
		// both close the screen; failure also logs to Crashlytics and shows a failure toast.
		if(syranixLoginProgress!=null) syranixLoginProgress.setVisibility(View.VISIBLE);
		Toast.makeText(LoginAppExpress.this, R.string.connecting_to_syranix, Toast.LENGTH_LONG).show();
		final Activity activity = LoginAppExpress.this;

		AppExpressApp.getUserSession().restoreSession(new UserSession.UserSessionOpenCallback() {

			@Override
			public void success(UserProfile user) {
				finish();

			}

			@Override
			public void failure(RuntimeException error) {
				Crashlytics.log("Restore session failed (LoginAppExpress)");
				Toast.makeText(activity, R.string.connecting_failed, Toast.LENGTH_LONG).show();
				finish();
			}
		});
	}
	
	 //#RegionGooglePlusLogin
	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.google_sign_in_button) {
           mSignInClicked = true;

           // Google sign-in needs the GET_ACCOUNTS runtime permission. Request code 6 is matched
           // in onRequestPermissionsResult, which continues the sign-in if the permission is
           // granted.
           if (ContextCompat.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
               ActivityCompat.requestPermissions(this,
                       new String[]{Manifest.permission.GET_ACCOUNTS},
                       6);
           } else {
               onClickGooglePlus();
           }
        } else {
        	// Any other view registered with this listener is the Twitter button. Its init-login
        	// event is sent only when no Twitter session is active.
        	TwitterSession session = Twitter.getSessionManager().getActiveSession();
        	if(view == twitterLoginButton && session == null) {
        		//Twitter send event
            	AppExpressApp app =AppExpressApp.getInstance();
        		Event mAnalyticalEvent = new Event(app.getTrackerHelper().getTracker(),app.getAppExpressAnalyticsLabel() 
        				+ " - " + LOGIN_TYPE_TWITTER);
        		mAnalyticalEvent.sendInitLogin();
        	}
        }
	}

	//El usuario hizo clic en el botón de Google. Esto normalmente
	//inicia la sesión, a menos que ya hay un intento de iniciar sesión
	//nivel.
 	private void onClickGooglePlus(){
        // We only process button clicks when GoogleApiClient is not transitioning
        // between connected and not connected.
        if (!mGoogleApiClient.isConnecting()) {
            // We're onPause in a resolvable error state - begin signin intent.
        	//Google Plus send event
        	AppExpressApp app =AppExpressApp.getInstance();
    		Event mAnalyticalEvent = new Event(app.getTrackerHelper().getTracker(),app.getAppExpressAnalyticsLabel()
                    + " - " + LOGIN_TYPE_GOOGLE);
    		mAnalyticalEvent.sendInitLogin();
            // This acts only if a resolvable failure is already stored. If none is, mSignInClicked
            // (set in onClick) makes onConnectionFailed resolve when the failure arrives.
            resolveSignInError();
          }
    }

    /**
     * Runs on every successful connect, not only after a tap on the Google button, and starts
     * fetching the token straight away.
     */
    @Override
    public void onConnected(Bundle connectionHint) {    	
        // The user is signed in
    	mSignInClicked = false;
    	// Get the accessToken and userId for the server 
    	if(syranixLoginProgress!=null) syranixLoginProgress.setVisibility(View.VISIBLE);
    	getGoogleAuthCode();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode){
            case 6:
                // An empty grantResults array counts as a denial and shows the explanatory dialog.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    onClickGooglePlus(); //Se conectara a google

                } else {
                    AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                    alertDialog.setTitle(getString(R.string.title_accounts_no_granted));

                    alertDialog.setMessage(getString(R.string.text_permission_get_accounts));

                    // OK only dismisses the dialog; the user has to tap the Google button again.
                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });

					alertDialog.show();
                }
                break;
            default:
                break;
        }
    }

	@Override
	public void onConnectionSuspended(int cause) {
		// After a suspension the client simply reconnects.
		mGoogleApiClient.connect();
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		  // While a resolution activity is showing, new failures are dropped. Otherwise the latest
		  // one replaces the stored result.
		  if (!mIntentInProgress) {
            // Store the ConnectionResult so that we can use it later when the user clicks
            // 'sign-in'.
            mConnectionResult = result;

            if (mSignInClicked) {
                // The user has already clicked 'sign-in' so we attempt to resolve all
                // errors until the user is signed in, or they cancel.
                resolveSignInError();
            }
        }
	}

    /* A helper method to resolve the current ConnectionResult error. */
    private void resolveSignInError() {
        // With no stored result, or one that has no resolution, nothing happens and no message is
        // shown.
        if (mConnectionResult != null && mConnectionResult.hasResolution()) {
            try {
                mIntentInProgress = true;
                // The outcome returns to onActivityResult under RC_SIGN_IN.
                startIntentSenderForResult(mConnectionResult.getResolution().getIntentSender(),
                		RC_SIGN_IN, null, 0, 0, 0);
            } catch (IntentSender.SendIntentException e) {
                // The intent was canceled before it was sent.  Return to the default
                // state and attempt to connect to get an updated ConnectionResult.
                mIntentInProgress = false;
                // Reconnecting produces a fresh ConnectionResult through onConnectionFailed.
                mGoogleApiClient.connect();
            }
        }
    }
    
    /* Gets a Google token for the signed-in user and opens the session with it. */
    private void getGoogleAuthCode() {
    	
    	// GoogleAuthUtil expects the "oauth2:" prefix followed by space-separated scopes.
    	final String mScopes = "oauth2:https://www.googleapis.com/auth/plus.profile.emails.read" +
    			" https://www.googleapis.com/auth/plus.login";
    	final Activity activity = this;
        
    	// GoogleAuthUtil.getToken blocks, so the profile lookup and token fetch run in
    	// doInBackground, and only the error check runs in onPostExecute.
    	AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
    		@Override
    		protected String doInBackground(Void... params) {
    			String token = null;
    			try {
    				Person profile = Plus.PeopleApi.getCurrentPerson(mGoogleApiClient);
    				// A null profile returns a null token, which onPostExecute reports as a
    				// session error.
    				if (profile == null) return null;
        			String userId =  profile.getId().toString();
        			Log.i(TAG,"UserId " + userId);
    		        String accountName = Plus.AccountApi.getAccountName(mGoogleApiClient);
    		        token = GoogleAuthUtil.getToken(activity, accountName, mScopes);
    		        
    		        //Open session
    	        	openSyranixSession(userId,token, LOGIN_TYPE_GOOGLE);

	            } catch (IOException transientEx) {
	            	// Every caught failure leaves the token null, so onPostExecute runs
	            	// syranixSessionError. None of these exceptions is recorded in Crashlytics.
	            	token = null;
	            } catch (UserRecoverableAuthException e2) {
	            	Log.i(TAG,e2.getMessage());
	            	token = null;
		        } catch (GoogleAuthException authEx) {
	                // Failure. The call is not expected to ever succeed so it should not be
	                // retried.
	            	Log.i(TAG,authEx.getMessage());
	            	token = null;
	            } catch (Exception e) {
	                 token = null;
	            }
    			return token;
    	    }

    	    @Override
    	    protected void onPostExecute(String token) {
    	        Log.i(TAG, "Access token retrieved:" + (token != null));
    	        // Only a null token is handled here. The success path continues in the callbacks
    	        // that openSyranixSession registers.
    	        if (token == null) syranixSessionError(LOGIN_TYPE_GOOGLE, null, false);
    	    }
    	    
    	};
        task.execute();
    }
    
    private void openSyranixSession(String userId, String token, final String loginType) {
    	
    	final Activity activity = LoginAppExpress.this;
    	// UserSession opens the app session for this provider's id and token and reports through
    	// the callback below.
    	AppExpressApp.getUserSession().openSession(loginType, userId, token, new UserSession.UserSessionOpenCallback() {

			@Override
			public void success(UserProfile user) {
				//Send login event
				AppExpressApp app = AppExpressApp.getInstance();
				// The success label has the same form as the init-login one, for example "X -
				// twitter", so start and success events pair up per provider.
				Event mAnalyticalEvent = new Event(app.getTrackerHelper().getTracker(), app.getAppExpressAnalyticsLabel()
						+ " - " + loginType);
				mAnalyticalEvent.sendSuccessLogin();

				// A Facebook app event "LOGIN" is also sent, with the login type as its parameter.
				app.sendFacebookAppEvent(activity, "LOGIN", new String[]{loginType});

				syranixSessionOpenSuccess(loginType);

			}

			@Override
			public void failure(RuntimeException error) {
				// Session failures are not recorded as exceptions.
				syranixSessionError(loginType, error, false);
			}
		});
	}

	private void disconnectFromProvider(String providerId, String from) {

		// For Google, the default account is cleared and access revoked, so the next Google tap
		// asks for an account again. Facebook logs out. A Twitter id matches no branch, so nothing
		// is done for it.
		if (LOGIN_TYPE_GOOGLE.equals(providerId)) {
			try {
				Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
				Plus.AccountApi.revokeAccessAndDisconnect(mGoogleApiClient);
			} catch(IllegalStateException e) { //GPlayServices in bad state?
				Crashlytics.log("disconnectFromProvider failed on " + from);
				Crashlytics.logException(e);
			}
		} else if (LOGIN_TYPE_FACEBOOK.equals(providerId)) {
			LoginManager.getInstance().logOut();
		}
	}

	private void syranixSessionError(String providerId, Exception error, boolean recordException) {
		Crashlytics.log("Open session failed (LoginAppExpress)");

		// The exception is recorded only when the flag is set and an error exists, which only the
		// Facebook onError path provides.
		if(recordException && error != null) {
			Crashlytics.logException(error);
		}

		// The provider login is dropped after a failure so the next attempt starts from a
		// signed-out provider.
		disconnectFromProvider(providerId, "syranixSessionError");

		Toast.makeText(this, R.string.connecting_failed, Toast.LENGTH_LONG).show();

		if(syranixLoginProgress != null) syranixLoginProgress.setVisibility(View.GONE);
	}

	private void syranixSessionOpenSuccess(String providerId) {

		// The provider login is undone even on success; from here on, the screen relies on the
		// session held by UserSession.
		disconnectFromProvider(providerId, "syranixSessionOpenSuccess");

		Bundle extras = new Bundle();
		extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);

		// A sync is requested for this account and the content authority, marked manual so the
		// sync framework treats it as user-initiated.
		ContentResolver.requestSync(new android.accounts.Account("AppExpress", "com.syranix.appexpress.account"),
				QuotesLibContract.CONTENT_AUTHORITY, extras);

		// Push registration data is sent again after the session is opened.
		AppExpressApp.getInstance().resendPushRegistrationData();
		//Volvemos hacia atras
		finish();
		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	    // Back uses the same slide-out animation as Cancel and Up.
	    overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right); 
	}
}
