/*
 * Abstract base for an about screen: the subclass supplies the app object via setApplicationClass,
 * fills a name/version label and sets up a WebView of links to other apps. urlWebView holds a URL
 * template whose placeholders armarWebView fills with a width and a language code, and onResume
 * then (re)loads it into webViewLinksApps. Subclasses must assign webViewLinksApps and urlWebView
 * and call armarWebView before the first onResume. The filled URL is saved in the instance state
 * and read back in onCreate.
 */
package com.syranix.quotes.shared.screens;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.syranix.quotes.shared.R;
import com.syranix.quotes.shared.app.QuotesApp;

public abstract class About extends AppCompatActivity {

    private static final String TAG = "About";
    protected QuotesApp mQuotesApp;
    /**
     * URL template: the first "%" is replaced by a width and every other "%" by the language code.
     */
    protected String urlWebView = "";
    protected WebView webViewLinksApps;
    /**
     * Width in pixels sent in the URL on SDK 4 and below for screens denser than mdpi.
     */
    private static final int MDPI_WIDTH_WEBVIEW = 320;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must set mQuotesApp, because onResume calls it without a null check.
        setApplicationClass();

        getSupportActionBar().setHomeButtonEnabled(true);

        if (savedInstanceState != null) {
            // Gets the already filled URL back after the activity is recreated.
            urlWebView = savedInstanceState.getString("urlWebView");
        }
    }

    protected abstract void setApplicationClass();

    /**
     * Formats the about_version_number_text resource with the given name and then the package
     * versionName. If the package lookup throws, the label keeps its previous text and the error
     * is only logged.
     */
    protected void setAppNameAndVersion(TextView argTextView, String argAppName) {
        String version = "";
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = pInfo.versionName;

            argTextView
                    .setText(String
                            .format(getResources()
                                            .getString(
                                                      R.string.about_version_number_text),
                                    argAppName, version));
        }
        catch (PackageManager.NameNotFoundException e) {
            Log.i(TAG, "setAppNameAndVersion, NameNotFoundException "+e.getMessage());
        }
    }

    /*
     * Method to set the appeareance of the webview with interactive links to
     * other apps
     */
    @SuppressLint("SetJavaScriptEnabled")
    protected void armarWebView() {

        // get display width and adjust
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int widthScreen = dm.widthPixels;

        // get display density
        float densityScreen = this.getResources().getDisplayMetrics().density;

        // calculate height
        int heightWebView;
        // Height in pixels, e.g. density 0.75 gives 68, 1.0 gives 90, 1.5 gives 105 and 2.0 gives
        // 140.
        if (densityScreen < 1.0f) {
            heightWebView = 68;
        }
        else if (densityScreen == 1.0f) {
            heightWebView = 90;
        }
        else {
            heightWebView = (int) (70f * densityScreen);
        }

        int widthUrl;
        // Above SDK 4 the real screen width is always used; at SDK 4 and below a density above 1
        // sends 320 instead.
        if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.DONUT) {
            widthUrl = widthScreen;
        }
        else {
            // older SDKs: high density screens use the mdpi width
            if (densityScreen > 1.0f) {
                widthUrl = MDPI_WIDTH_WEBVIEW;
            }
            else {
                widthUrl = widthScreen;
            }
        }
        String locale = this.getResources().getConfiguration().locale
                .getLanguage();

        // to know which width is neeeded
        urlWebView = urlWebView.replaceFirst("%", Integer.toString(widthUrl));
        // to know which language is needed
        urlWebView = urlWebView.replace("%", locale);

        Log.i(TAG, "Loading webView: " + urlWebView);

        // set correct dimensions
        webViewLinksApps.getLayoutParams().width = widthScreen;
        webViewLinksApps.getLayoutParams().height = heightWebView;
        webViewLinksApps.setVerticalScrollBarEnabled(false);
        webViewLinksApps.setHorizontalScrollBarEnabled(false);

        webViewLinksApps.setBackgroundColor(Color.BLACK);
        // scale the content on high density screens
        if (densityScreen > 1.0f) {
            // Initial scale in percent, the same number as the height: density 1.5 gives 105 and
            // 2.0 gives 140.
            int initialScale = (int) (70f * densityScreen);
            webViewLinksApps.setInitialScale(initialScale);
        }

        webViewLinksApps.getSettings().setJavaScriptEnabled(true);
        webViewLinksApps.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // True tells the WebView not to load the URL itself.
                boolean overrideUrl = true;
                if (url != null) {
                    // case 1 : market links and external links open in another app
                    if (url.startsWith("market://") || !url.contains("webViewany")) {
                        try {
                            view.getContext().startActivity(
                                    new Intent(Intent.ACTION_VIEW, Uri
                                            .parse(url)));
                        }
                        catch (android.content.ActivityNotFoundException anfe) {
                            overrideUrl = false;
                        }
                    }
                    // case 2 : cross promotion to other app
                    else if (url.startsWith("AppExpress://")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        try {
                            view.getContext().startActivity(intent);
                        }
                        catch (ActivityNotFoundException e) {
                            overrideUrl = false;
                        }
                    }
                    else {
                        // Other "webViewany" URLs load inside the WebView.
                        overrideUrl = false;
                    }
                }
                else {
                    overrideUrl = false;
                }
                return overrideUrl;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Ignores errors once the activity is finishing.
                if (About.this.getActivity() != null && !About.this.getActivity().isFinishing()) {
                    view.clearView();
                    // retry with the links page url
                    if (!failingUrl.equals(urlWebView)) {
                        view.loadUrl(urlWebView);
                    }
                    else {
                        // the links page itself failed, hide links view
                        view.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action-bar home button closes the screen; the item is still passed to super,
            // whose result is returned.
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        mQuotesApp.onActivityResumed(this);

        // Reloads the page on every resume; this is skipped when the subclass never set the view.
        if (webViewLinksApps != null) {
            webViewLinksApps.clearView();
            webViewLinksApps.loadUrl(urlWebView);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        savedInstanceState.putString("urlWebView", urlWebView);
    }

    /**
     * Lets the anonymous WebViewClient reach the activity through a fragment-style getActivity
     * call.
     */
    public FragmentActivity getActivity() {
        return this;
    }

}
