/*
 * Shows the configuration web page for an app in the WebView supplied by WebViewActivity, posting
 * the app id, the session token when one is active, and the SDK level as form data. On create, the
 * page is posted only when the user session is both open and active. It is posted again whenever a
 * new intent arrives or a session is restored, and each time the body is rebuilt from the current
 * appId. A custom WebViewClient calls setScreenContent once a page finishes or fails, and it
 * replaces a failed page with a centred error message. The lifecycle callbacks pause and resume
 * the WebView and its timers and report foreground and background changes to the application.
 */
package com.syranix.appexpress.screens;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.syranix.appexpress.R;
import com.syranix.appexpress.app.AppExpressApp;
import com.syranix.appexpress.model.UserProfile;
import com.syranix.quotes.shared.model.analytics.Event;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import org.apache.http.util.EncodingUtils;

public class ConfigCollAppExpress extends WebViewActivity {

    /**
     * Empty until an "appId" intent extra is read; onNewIntent reads it again, so later posts use
     * the newest id.
     */
    private String appId = "";

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!isFinishing()) {

            getSupportActionBar().setTitle(R.string.menu_config_label);

            mWebview.setWebViewClient(new WebViewClient() {

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Link handling is left to the handleShouldOverrideUrlLoading method of the
                    // base class.
                    return handleShouldOverrideUrlLoading(view, url);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    setScreenContent();
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    // Stops the failing load before the inline error page replaces it, then leaves
                    // the loading state just as a finished page would.
                    view.stopLoading();

                    view.loadDataWithBaseURL(null, "<div style='width: 100%;height: 100px;position: absolute;top:0;bottom: 0;left: 0;right: 0;margin: auto;text-align:center;font-size: 1.2em'>" + getResources().getString(R.string.connecting_failed) + "</div>", "text/html", "UTF-8", null);

                    setScreenContent();
                }
            });

            // Get parameters from intent
            getIntentParameters();

            //Si la sesión está iniciada pasamos el token de autenticación en la llamada a la URL de configuración.
            if (AppExpressApp.getUserSession().isOpened() && AppExpressApp.getUserSession().isActive())
                mWebview.postUrl(armadoUrl(), getPostData());

        }

    }

    /**
     * Leaves appId unchanged when the extra is missing, so a new intent without it keeps the
     * previous id.
     */
    private void getIntentParameters() {
        // Get parameters from intent
        Intent startIntent = getIntent();
        if (startIntent != null && startIntent.hasExtra("appId")) {
            appId = startIntent.getStringExtra("appId");
            AppExpressApp.getInstance().setAppIdSelected(appId);
        }
    }

    @Override
    protected String armadoUrl() {
        return "https://webviews.example/webview/configuration.php";
    }

    private byte[] getPostData() {

        // Form body of key=value pairs joined by &. For example, app id abc with no active session
        // on SDK level 23 gives app=abc&versioncode=23, and an active session inserts &token= plus
        // the access token before versioncode.
        String postData = "app=" + Uri.encode(appId);

        // 1. If login is active send token
        if (AppExpressApp.getUserSession().isActive())
            postData += "&token=" + Uri.encode(AppExpressApp.getUserSession().getAccessToken());

        postData += "&versioncode=" + Build.VERSION.SDK_INT;

        return EncodingUtils.getBytes(postData, "UTF-8");
    }

    @Override
    public void onStart() {
        super.onStart();

        AppExpressApp app = AppExpressApp.getInstance();
        Tracker tracker = app.getTrackerHelper().getTracker();

        // [Google Analytics] - Accedemos al Análisis.
        tracker.setScreenName(app.getAnalyticsLabel() + " - Config Collection");
        tracker.send(new HitBuilders.AppViewBuilder().build());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent comes first so that getIntentParameters reads the new intent, not the one that
        // created the activity.
        setIntent(intent);
        if (!isFinishing()) {
            getIntentParameters();
            // Any page still loading is stopped and the WebView is resumed before the new post,
            // undoing a pause from onPause.
            mWebview.stopLoading();
            mWebview.onResume();
            mWebview.resumeTimers();
            mWebview.postUrl(armadoUrl(), getPostData());
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        AppExpressApp app = AppExpressApp.getInstance();
        app.onActivityResumed(this);

        // Undoes the WebView and timer pause applied in onPause.
        if (mWebview != null) {
            mWebview.onResume();
            mWebview.resumeTimers();
        }

        // The application is told about every resume in onActivityResumed and about every stop in
        // onStop; when AppCameFromBackground is true, a default analytics event is sent.
        if (app.AppCameFromBackground()) {
            Event mAnalyticalEvent = new Event(app.getTrackerHelper().getTracker(), app.getAnalyticsLabel());
            mAnalyticalEvent.sendDefaultEvent();
        }

    }

    @Override
    public void onStop() {
        super.onStop();

        AppExpressApp.getInstance().checkIfAppIsGoingToBackground(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        if (mWebview != null) {
            mWebview.onPause();
            mWebview.pauseTimers(); // note that this pauses JS in ALL WebViews,
            // so only do it if you are sure this won't affect
            // other WebViews that are visible to the user
            // (e.g. in a multi-window environment)
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean rc = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                // With no caller in the task, open the parent screen before finishing
                if (isTaskRoot()) {
                    Intent upIntent = NavUtils.getParentActivityIntent(this);
                    // When there is no caller in the task, the parent screen is opened fresh and
                    // is given appId as an extra.
                    upIntent.putExtra("appId", appId);
                    startActivity(upIntent);
                    finish();
                } else
                    finish();

                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;

            default:
                rc = super.onOptionsItemSelected(item);
        }

        return rc;
    }

    @Override
    public void onBackPressed() {
        // The transition is set before the default back handling finishes the activity.
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        super.onBackPressed();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onRestoredSession(UserProfile user) {
        // Posts the page again after a session is restored, so the body includes the restored
        // token even when the post in onCreate was skipped because no session was open.
        super.onRestoredSession(user);
        mWebview.stopLoading();
        mWebview.onResume();
        mWebview.resumeTimers();
        mWebview.postUrl(armadoUrl(), getPostData());
    }


    @Override
    protected void setApplicationClass() {

        if (mQuotesApp == null)
            mQuotesApp = AppExpressApp.getInstance();
    }
}
