/*
 * Shows a loading screen while the active collection for an app id is fetched, then offers three
 * ways to invite people to it: a Facebook app invite dialog, a WhatsApp share intent and a Google
 * app invite. The app id comes from saved state first and the launching intent second. It is saved
 * again in onSaveInstanceState, so a recreated activity reloads the same collection. The load
 * listener kept in mOnCollectionLoadListener fills activeCollection, which the Facebook and
 * WhatsApp handlers read, and onDestroy releases that listener. Google invite results come back
 * through onActivityResult under REQUEST_INVITE.
 */
package com.syranix.appexpress.screens;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.facebook.share.model.AppInviteContent;
import com.facebook.share.widget.AppInviteDialog;
import com.syranix.appexpress.R;
import com.syranix.appexpress.app.AppExpressApp;
import com.syranix.appexpress.app.OnCollectionLoadListener;
import com.syranix.appexpress.utils.Utils;
import com.syranix.quotes.shared.model.Collection;
import com.syranix.quotes.shared.model.analytics.Event;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.appinvite.AppInviteInvitation;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class CollectionInviteActivity extends BaseSherlockFragmentActivity {

    private final String TAG = "CollectionInviteActivity";

    /**
     * Bundle key under which appId survives recreation; it is separate from the "appId" intent
     * extra read at launch.
     */
    private static final String PARAM_APP_ID = "APP_ID";

    /**
     * The three layouts switched by the showScreen methods; setupViews must fill them before any
     * of those methods runs.
     */
    protected LinearLayout mLayoutScreenLoading;
    protected LinearLayout mLayoutScreenLoadingError;
    protected LinearLayout mMainContainer;

    /**
     * Null until onCollectionLoad runs; the Facebook and WhatsApp handlers and trackPageView
     * dereference it.
     */
    private Collection activeCollection;
    private String appId;

    /**
     * Assigned inline in triggerLoadCollection at the moment it is handed to the application, so
     * onDestroy can give the same instance back.
     */
    protected OnCollectionLoadListener mOnCollectionLoadListener;

    /**
     * Request code for the Google invite; onActivityResult ignores results that arrive under any
     * other code.
     */
    private static final int REQUEST_INVITE = 3715;

    public CollectionInviteActivity() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // mQuotesApp must be set before any handler uses it; setApplicationClass fills it only if
        // it is still null.
        setApplicationClass();

        // super.onCreate may already have finished the activity; in that case no layout is set and
        // no load is started.
        if (!isFinishing()) {

            setContentView(R.layout.activity_collection_invite);

            // Disable the sliding menu touch gesture
            getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);

            // Saved state takes priority over the intent, so a recreated activity keeps the app id
            // it started with.
            if (savedInstanceState != null) {
                appId = savedInstanceState.getString(PARAM_APP_ID);
            }

            if (appId == null) {
                // Get parameters from intent
                Intent startIntent = getIntent();
                if (startIntent != null && startIntent.hasExtra("appId")) {
                    appId = startIntent.getStringExtra("appId");
                }
            }

            // Without an app id there is nothing to load, so the activity closes before any view
            // is looked up.
            if (appId == null) {
                // Something gone wrong, we can not continue
                finish();
            } else {
                AppExpressApp.getInstance().setAppIdSelected(appId);
                // setupViews must run before the load starts, because the listener calls
                // showScreenContent, which uses the layout fields.
                setupViews();
                triggerLoadCollection();
            }
        }

    }

    // Requests the collection; the listener shows the content or the error screen
    protected void triggerLoadCollection() {

        // Passes null as the second argument and false as the last one. The listener is stored in
        // the field in the same expression, so onDestroy can release it.
        AppExpressApp.getInstance().loadActiveCollection(
                appId,
                null, mOnCollectionLoadListener = new OnCollectionLoadListener() {
                    @Override
                    public void onCollectionLoad(Collection collection) {

                        // Set before showScreenContent, which reads the title, and before
                        // trackPageView, which builds the screen label from it.
                        activeCollection = collection;

                        showScreenContent();
                        trackPageView();
                    }

                    @Override
                    public void onCollectionLoadError() {
                        showScreenLoadingError();
                    }

                }, false);

    }

    protected void setupViews() {

        //  Screen initialization
        mLayoutScreenLoading = (LinearLayout) findViewById(R.id.screen_loading);
        mLayoutScreenLoadingError = (LinearLayout) findViewById(R.id.screen_loading_error);

        mMainContainer = (LinearLayout) findViewById(R.id.main_container);

        // The views start in the loading state until the listener switches to content or to the
        // error screen.
        showScreenLoading();
    }

    protected void showScreenLoading() {
        mMainContainer.setVisibility(View.INVISIBLE);
        mLayoutScreenLoadingError.setVisibility(View.INVISIBLE);
        mLayoutScreenLoading.setVisibility(View.VISIBLE);
    }

    protected void showScreenContent() {

        // Update actionbar title
        getSupportActionBar().setTitle(String.format(getString(R.string.collection_invites_calltoaction), activeCollection.getTitle()));

        mMainContainer.setVisibility(View.VISIBLE);
        mLayoutScreenLoadingError.setVisibility(View.INVISIBLE);
        mLayoutScreenLoading.setVisibility(View.INVISIBLE);
    }

    protected void showScreenLoadingError() {
        mLayoutScreenLoading.setVisibility(View.INVISIBLE);
        mLayoutScreenLoadingError.setVisibility(View.VISIBLE);
    }

    protected void trackPageView() {
        Tracker tracker = AppExpressApp.getInstance().getTrackerHelper().getTracker();

        // [Google Analytics] - Accedemos al Análisis.
        tracker.setScreenName(Utils.getAnalyticsLabel(activeCollection) + " - CollectionInvite");
        // Sends a screen view hit under the name set just above, which is the collection label
        // followed by " - CollectionInvite".
        tracker.send(new HitBuilders.AppViewBuilder().build());

    }

    public void startFacebookInvite(View view) {
        if (!isFinishing()) {
            String appLinkUrl = "http://collections.example/c/" + activeCollection.getId() + "/";
            String previewImageUrl = activeCollection.getIcon512();

            // canShow is checked first, so the analytics event is sent only when the dialog can
            // actually open; otherwise a toast reports that it is unavailable.
            if (AppInviteDialog.canShow()) {

                Event mAnalyticalEvent = new Event(mQuotesApp.getTrackerHelper().getTracker(), Utils.getAnalyticsLabel(activeCollection));
                mAnalyticalEvent.sendInitCollectionInviteViaFacebookEvent();

                AppInviteContent content = new AppInviteContent.Builder()
                        .setApplinkUrl(appLinkUrl)
                        .setPreviewImageUrl(previewImageUrl)
                        .build();
                AppInviteDialog.show(this, content);

            } else {
                Toast.makeText(this, getString(R.string.collection_invites_invite_via_facebook_not_available), Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void startWhatsappInvite(View view) {
        if (!isFinishing()) {

            // The installed package is checked before the intent is built, because setPackage
            // limits the send to that app and startActivity would find no target without it.
            if (mQuotesApp.appInstalled("com.whatsapp")) {

                Event mAnalyticalEvent = new Event(mQuotesApp.getTrackerHelper().getTracker(), Utils.getAnalyticsLabel(activeCollection));
                mAnalyticalEvent.sendInitCollectionInviteViaWhatsappEvent();

                Intent whatsAppIntent = new Intent(Intent.ACTION_SEND);
                // NO_HISTORY keeps the share screen out of the history stack once the user leaves
                // it, and NEW_TASK starts it in its own task.
                whatsAppIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
                whatsAppIntent.setType("text/plain");

                whatsAppIntent.setPackage("com.whatsapp");
                String link = "http://collections.example/c/" + activeCollection.getId() + "/" + "?ref=Whatsapp";
                String inviteText = String.format(getString(R.string.collection_invites_invite_via_whatsapp_body), activeCollection.getTitle(), link);

                whatsAppIntent.putExtra(Intent.EXTRA_TEXT, inviteText);

                startActivity(whatsAppIntent);
            } else {
                Toast.makeText(this, String.format(getString(R.string.app_not_installed), "Whatsapp"), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Unlike the other two handlers, this one reads only appId and the app title, not
     * activeCollection, so it does not depend on the load having finished.
     */
    public void startGoogleInvite(View view) {

        Intent intent = new AppInviteInvitation.IntentBuilder(String.format(getString(R.string.collection_invites_invite_via_google_title), mQuotesApp.getAppTitle()))
                .setMessage(String.format(getString(R.string.collection_invites_invite_via_google_message), mQuotesApp.getAppTitle()))
                .setDeepLink(Uri.parse(String.format("appexpress://?c=%1$s", appId)))
                .build();

        // Uses the app-wide analytics label rather than a collection label, the same as the result
        // events in onActivityResult.
        Event mAnalyticalEvent = new Event(mQuotesApp.getTrackerHelper().getTracker(), mQuotesApp.getAnalyticsLabel());
        mAnalyticalEvent.sendInitAppInvGoogleEvent();

        // ActivityNotFoundException means no activity handles the invite intent and is reported to
        // the user; any other failure is only logged.
        try {
            startActivityForResult(intent, REQUEST_INVITE);
            // The slide transition is applied only when the launch did not throw.
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(getApplicationContext(), "You need Google Play Services installed for this feature.", Toast.LENGTH_SHORT).show();
            Log.i(TAG, "starActivityForResult: ActivityNotFoundException, ex=" + ex.getMessage());
        } catch (Throwable error) {
            Log.i(TAG, "starActivityForResult: Throwable, error=" + error.getMessage());
        }
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the savedInstanceState read in onCreate, which lets the saved id take
        // priority over the intent.
        outState.putString(PARAM_APP_ID, appId);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean rc = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                // With no caller in the task, open the parent screen before finishing
                if (isTaskRoot()) {
                    Intent upIntent = NavUtils.getParentActivityIntent(this);
                    startActivity(upIntent);
                    finish();
                } else
                    finish();

                // Runs after both branches, so leaving by Up always uses the same slide pair.
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);

                break;

            default:
                rc = super.onOptionsItemSelected(item);
        }

        return rc;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back goes through Salida instead of the default back handling, and is marked
                // as handled here.
                Salida();
                break;
            default:
                return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    /**
     * Shared exit path: finish, then the same slide pair that the Up handler uses.
     */
    protected void Salida() {
        finish();
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i(TAG, "onActivityResult: requestCode=" + requestCode + ", resultCode=" + resultCode);

        if (requestCode == REQUEST_INVITE) {
            if (resultCode == RESULT_OK) {
                // Get the invitation IDs of all sent messages
                String[] ids = AppInviteInvitation.getInvitationIds(resultCode, data);

                // ids holds one entry per invitation that was sent.
                Log.i(TAG, "Sent " + ids.length + " invitations");

                Event mAnalyticalEvent = new Event(mQuotesApp.getTrackerHelper().getTracker(), mQuotesApp.getAnalyticsLabel());
                mAnalyticalEvent.sendOkAppInvGoogle();
            } else {

                // Every result other than RESULT_OK, including the user cancelling, is counted as
                // a failed send and shown to the user as one.
                Event mAnalyticalEvent = new Event(mQuotesApp.getTrackerHelper().getTracker(), mQuotesApp.getAnalyticsLabel());
                mAnalyticalEvent.sendKoAppInvGoogle();

                Toast.makeText(getApplicationContext(), getString(R.string.collection_invites_invite_via_google_send_failed), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The null check covers the case where onCreate finished early and no load was started.
        // Clearing the field stops a second release.
        if (mOnCollectionLoadListener != null) {
            AppExpressApp.getInstance().releaseCollectionLoadListener(mOnCollectionLoadListener);
            mOnCollectionLoadListener = null;
        }
    }

    @Override
    protected void setApplicationClass() {

        // Fills mQuotesApp only when it is still null, so a value that is already set is kept.
        if (mQuotesApp == null)
            mQuotesApp = AppExpressApp.getInstance();
    }

}
