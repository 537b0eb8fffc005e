/*
 * Opens AuthenticatorActivity for a result behind a splash layout. When that activity reports a
 * created account, this screen marks the account syncable and launches the optional finish intent
 * as a fresh launcher task. The outcome is judged from a flag in preferences together with the
 * result code. The activity always finishes without animation once that result arrives.
 */
package com.syranix.appexpress.screens;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.syranix.appexpress.R;
import com.syranix.appexpress.auth.AuthenticatorActivity;
import com.syranix.appexpress.provider.QuotesLibContract;
import com.syranix.appexpress.utils.Utils;

public class CreateAccountScreen extends Activity {

    private static final String TAG = "CreateAccountScreen";
    /**
     * Optional Intent extra, started only after an account is created successfully.
     */
    public static final String EXTRA_FINISH_INTENT = "com.syranix.appexpress.extra.FINISH_INTENT";
    private static final int REQUEST_NEW_ACCOUNT = 300;
    private Intent mFinishIntent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.splash);

        if (getIntent().hasExtra(EXTRA_FINISH_INTENT)) {
            mFinishIntent = getIntent().getParcelableExtra(EXTRA_FINISH_INTENT);
        }

        tryAddAccountAndroid();

    }

    private void tryAddAccountAndroid() {
        Intent intent = new Intent(this, AuthenticatorActivity.class);
        startActivityForResult(intent, REQUEST_NEW_ACCOUNT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == REQUEST_NEW_ACCOUNT) {

            String result_type = Utils.getAccountFlagFromPreferences(CreateAccountScreen.this);

            // Requires both the stored flag and RESULT_OK; on any other outcome the activity just
            // finishes.
            if (result_type.equals("ACCOUNT_CREATED") && resultCode == RESULT_OK) {
                String account_name = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                String account_type = data.getStringExtra(AccountManager.KEY_ACCOUNT_TYPE);

                Account newAccount = new Account(account_name, account_type);

                // Marks the new account as syncable for the com.syranix.appexpress authority; a
                // value of 1 means syncable.
                ContentResolver.setIsSyncable(newAccount, QuotesLibContract.CONTENT_AUTHORITY, 1);

                if (mFinishIntent != null) {
                    mFinishIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                    mFinishIntent.setAction(Intent.ACTION_MAIN);
                    // NEW_TASK together with CLEAR_TASK clears any existing task for the target,
                    // so it starts as the only screen and acts as a main launcher entry.
                    mFinishIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(mFinishIntent);
                }
                // Saved after the finish intent is started; the returned boolean is only logged.
                boolean grabar = Utils.saveAccountFlagInPreferences(CreateAccountScreen.this);
                Log.i(TAG, "grabar= " + grabar);
            }

            finish();
            overridePendingTransition(0, 0);
        }
    }
}
