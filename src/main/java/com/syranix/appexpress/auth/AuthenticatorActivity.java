/*
 * Creates the app's single local account when it is launched without a username, then reports the
 * outcome to the account framework and finishes. onCreate reads the username and token type from
 * the launching intent. When the username is missing, createNewAccount adds the account with a
 * fixed name, type and password, and finishWithResult returns either the account name and type or
 * a cancellation. When a username is supplied, nothing further happens and the activity is not
 * finished.
 */
package com.syranix.appexpress.auth;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorActivity;
import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.syranix.appexpress.utils.Utils;

/**
 * Activity that creates the app's local account when none is given and returns the result.
 */
public class AuthenticatorActivity extends AccountAuthenticatorActivity {

	private final String TAG = AuthenticatorActivity.class.getSimpleName();

    private AccountManager mAccountManager;
    private String mAuthtokenType;
    
    /**
     * Holds what addAccountExplicitly returned. finishWithResult reads it, so it must be set
     * before that call.
     */
    private boolean createAccount = false;

    /**
     * Set when no username was passed in, so a new account has to be created.
     */
    protected boolean mRequestNewAccount = false;

    private String mUsername;
    private String mPassword;
    private String mAuthtoken;

    public static final String PARAM_USERNAME  = "username";
    public static final String PARAM_AUTHTOKEN_TYPE  = "authtokenType";
    public static final String PARAM_PASSWORD  = "password";

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        mAccountManager = AccountManager.get(this);

        Log.i(TAG, "loading data from Intent");
        final Intent intent = getIntent();
        mUsername = intent.getStringExtra(AuthenticatorActivity.PARAM_USERNAME);
        mAuthtokenType = intent.getStringExtra(AuthenticatorActivity.PARAM_AUTHTOKEN_TYPE);
        // A missing username extra is the only trigger for creating an account.
        mRequestNewAccount = mUsername == null;
        if (mRequestNewAccount) {
            // Order matters here: createNewAccount sets mPassword, which finishWithResult then
            // copies into mAuthtoken.
            createAccount = createNewAccount();
            finishWithResult();
        }
    }

    
    private boolean createNewAccount() {
        final String account_name = "AppExpress";
		final Account account = new Account(account_name, "com.syranix.appexpress.account");
		
        mPassword = "AppExpress";

        // addAccountExplicitly returns false if the account already exists or cannot be added, and
        // the caller then gets RESULT_CANCELED.
        return mAccountManager.addAccountExplicitly(account, mPassword, null);
    }
    
    
    private void finishWithResult()
    {
    	final Intent intent = new Intent();
        mAuthtoken = mPassword;
        if (createAccount) {
            boolean grabar = Utils.saveAccountFlagInPreferences(this);
            Log.i(TAG, "grabar= "+grabar);
            
            intent.putExtra(AccountManager.KEY_ACCOUNT_NAME, "AppExpress");
            intent.putExtra(AccountManager.KEY_ACCOUNT_TYPE, "com.syranix.appexpress.account");
            // AccountAuthenticatorActivity hands this bundle to the waiting AccountManager
            // response when finish() runs.
            this.setAccountAuthenticatorResult(intent.getExtras());
            this.setResult(RESULT_OK, intent);
        } else {
            // The cancel intent carries no extras.
            this.setResult(RESULT_CANCELED, intent);            
        }
        
        finish();
    }
    

}
