/*
 * Abstract base activity that shares a quote article through several channels: Twitter (an in-app
 * screen or the installed app), Facebook, WhatsApp, Instagram, email, a generic share sheet and
 * SMS. A subclass supplies the QuotesApp instance through setApplicationClass and the Facebook
 * screen through getFacebookImplementClass. Most share paths put a payload object into
 * Communicator and then start the next activity. The single dialog field holds whichever progress
 * dialog was shown last. onResume or a background task's callbacks dismiss it. Ad unit ids are
 * read from manifest metadata once mQuotesApp is set in onCreate.
 */
package com.syranix.quotes.shared.screens;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Toast;

import com.syranix.quotes.shared.R;
import com.syranix.quotes.shared.app.QuotesApp;
import com.syranix.quotes.shared.io.Communicator;
import com.syranix.quotes.shared.model.Article;
import com.syranix.quotes.shared.model.EmailIntentData;
import com.syranix.quotes.shared.model.FacebookShare;
import com.syranix.quotes.shared.model.TwitterShare;
import com.syranix.quotes.shared.sharing.SendEmailActivity;
import com.syranix.quotes.shared.sharing.SendGenericShare;
import com.syranix.quotes.shared.sharing.TwitterActivity;
import com.syranix.quotes.shared.utils.ImageDisplayer;
import com.syranix.quotes.shared.utils.UserTask;
import com.syranix.quotes.shared.utils.Utils;

import java.io.File;
import java.util.List;

public abstract class BaseSherlockFragmentActivity extends AppCompatActivity {


    /**
     * Tag used for the warnings logged when a progress dialog cannot be shown or dismissed.
     */
    private final String TAG = "BaseSherlockFragmentActivity";

    /**
     * True between onResume and onPause, so callers can tell whether this activity is in the
     * foreground.
     */
    protected boolean isInFront;

    /**
     * One dialog reference shared by every share action and both inner tasks; each
     * ProgressDialog.show call replaces the previous reference, and it is cleared to null after a
     * dismiss.
     */
    private ProgressDialog dialog;

    /**
     * Both are null until setAdsIds runs in onCreate, so getAdUnitId and getAdUnitIdTablet return
     * null if called before then.
     */
    protected String adUnitID, adUnitIDTablet;

    /**
     * Assigned by the subclass's setApplicationClass; the getters below call that method again
     * whenever this is still null.
     */
    protected QuotesApp mQuotesApp;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Must come before setAdsIds, because setAdsIds dereferences mQuotesApp without a null
        // check.
        setApplicationClass();
        setAdsIds();
    }

    /**
     * Implementations are expected to assign mQuotesApp; onCreate and the lazy getters rely on it
     * being non-null right after this call.
     */
    protected abstract void setApplicationClass();

    private void setAdsIds() {

        // Values come from the application's manifest metadata under these two keys; a missing key
        // yields whatever getManifestMetadata returns for it.
        adUnitID = mQuotesApp.getManifestMetadata("com.mopub.mobileads.AD_UNIT_ID");
        adUnitIDTablet = mQuotesApp.getManifestMetadata("com.mopub.mobileads.AD_UNIT_ID_TABLET");
    }

    public String getAppId() {

        // Lazily fills mQuotesApp so this getter also works if it runs before onCreate has set the
        // field.
        if (mQuotesApp == null) {
            setApplicationClass();
        }
        return mQuotesApp.getAppIdSelected();
    }

    /**
     * getAppType, getStyleType and getPhotoSet return fixed codes here; subclasses can override
     * them because they are public and not final.
     */
    public String getAppType() {

        return "Q";
    }

    public String getStyleType() {


        return "F";
    }

    public String getPhotoSet() {

        return "books";

    }

    public String getAppTitle() {

        if (mQuotesApp == null) {
            setApplicationClass();
        }
        return mQuotesApp.getAppTitle();
    }

    public String getHashTag() {

        if (mQuotesApp == null) {
            setApplicationClass();
        }
        return mQuotesApp.getHashtag();
    }

    public String getBundleDisplay() {

        if (mQuotesApp == null) {
            setApplicationClass();
        }
        return mQuotesApp.getBundleDisplay();
    }

    public String getFriendlyUrlName() {

        if (mQuotesApp == null) {
            setApplicationClass();
        }
        return mQuotesApp.getFriendlyUrlName();
    }

    public String getAdUnitId() {

        return this.adUnitID;

    }

    public String getAdUnitIdTablet() {

        return this.adUnitIDTablet;

    }


    // Menu actions


    protected void onConnectTwitter(String argQuoteText, String appId, String argQuoteId) {
        // Shows a progress dialog, packs the quote into a TwitterShare, stores it in Communicator
        // and starts TwitterActivity; the dialog stays up until onResume runs on return to this
        // screen.
        if (!isFinishing()) {
            try {
                // BadTokenException means the window cannot host a dialog right now; it is caught
                // so the share still goes ahead without the spinner.
                dialog = ProgressDialog.show(this, "",
                        getString(R.string.message_in_loading_dialog), true);
            } catch (WindowManager.BadTokenException e) {

                Log.w(TAG,
                        "onConnectTwitter, BadTokenException showing ProgressDialog: " + e.getMessage());
            }

            String hashtag = getHashTag();
            // An empty or null hashtag falls back to the bundle display name, e.g. hashtag "" with
            // bundle display "Wisdom" gives the tag "#Wisdom".
            if(hashtag == null || hashtag.equals("")){
                hashtag = getBundleDisplay();
            }

            TwitterShare twShare = new TwitterShare();

            twShare.setTwShQuote(argQuoteText);
            twShare.setTwShAppId(appId);
            twShare.setTwShFriendlyUrlName(getFriendlyUrlName());
            twShare.setTwShQuoteId(argQuoteId);
            twShare.setTwShHashtag("#" + hashtag);
            twShare.setTwShTipoAlerta(1);

            Communicator.setObjeto(twShare);

            Intent intent = new Intent(this, TwitterActivity.class);
            startActivity(intent);

        }

    }

    /**
     * Looks for an installed Twitter composer among the targets of a text/plain ACTION_SEND and,
     * if one is found, hands the work to PrepareMessageForTwitterAppTask. It returns true only
     * when a matching activity was found and the task was started, not when the tweet was actually
     * posted.
     */
    protected boolean onSendToTwitterApp(String argQuoteText, String appId, String argQuoteId) {
        Intent share = new Intent(Intent.ACTION_SEND);
        boolean didSend = false;
        try {

            if (!isFinishing()) {


                share.putExtra(Intent.EXTRA_TEXT, argQuoteText);

                share.setType("text/plain");
                // Lists every activity that can receive this text share; the list is then matched
                // by exact class name against four known composer activities.
                List<ResolveInfo> activityList = getPackageManager()
                        .queryIntentActivities(share, 0);
                for (final ResolveInfo app : activityList) {
                    Log.i("ActivityName", app.activityInfo.name);
                    // The first activity in list order whose name matches wins; the loop breaks
                    // after it, so at most one task is started.
                    if ("com.twitter.android.PostActivity".equals(app.activityInfo.name)
                            || "com.twitter.applib.PostActivity".equals(app.activityInfo.name)
                            || "com.twitter.applib.composer.TextFirstComposerActivity".equals(app.activityInfo.name)
                            || "com.twitter.android.composer.TextFirstComposerActivity".equals(app.activityInfo.name)) {

                        PrepareMessageForTwitterAppTask sendToTwitterAppTask = new PrepareMessageForTwitterAppTask();
                        sendToTwitterAppTask.activity = app.activityInfo;
                        sendToTwitterAppTask.quoteId = argQuoteId;
                        sendToTwitterAppTask.quoteText = argQuoteText;
                        // The task runs asynchronously; its onPostExecute builds the final intent
                        // aimed directly at the matched activity.
                        sendToTwitterAppTask.execute();

                        didSend = true;
                        break;
                    }
                }


            }
        } catch (ActivityNotFoundException e) {
            Log.i("mufumbo", "no twitter native", e);
        }

        return didSend;
    }

    /**
     * Passes the article to SendToFacebookAppTask, which resolves an image URL in the background
     * and then opens the subclass's Facebook screen.
     */
    protected void onConnectFacebook(Article article) {

        if (!isFinishing()) {

            SendToFacebookAppTask sendToFacebookAppTask = new SendToFacebookAppTask();
            sendToFacebookAppTask.execute(article);

        }
    }

    /**
     * Sends the article to WhatsApp as an image plus text when a picture URI exists, otherwise as
     * text only; a toast is shown when WhatsApp is not installed.
     */
    protected void onConnectWhatsApp(Article article) {

        boolean whatsappInstalled = mQuotesApp
                .appInstalled("com.whatsapp");

        if (whatsappInstalled) {

            // May be null when the article has no bundled drawable and no cached image; that case
            // falls through to a plain-text share.
            Uri uri = getSharePictureUri(article);

            String provider = "com.whatsapp";
            Intent whatsAppIntent = new Intent(Intent.ACTION_SEND);
            whatsAppIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);

            // The MIME type and the EXTRA_STREAM below use the same condition, so an image type is
            // declared only when a stream is attached.
            if (article.isImage() && uri != null) {
                whatsAppIntent.setType("image/*");
            } else {
                whatsAppIntent.setType("text/plain");
            }

            // Restricting the intent to the WhatsApp package skips the chooser and opens that app
            // directly.
            whatsAppIntent.setPackage(provider);

            if (article.isImage() && uri != null) {
                whatsAppIntent.putExtra(Intent.EXTRA_STREAM, uri);
            }
            String shareText = "http://share.example/p/%@/";
            shareText = shareText.replaceFirst("%@", article.getId());
            String ref = "?ref=Whatsapp";
            shareText += ref;
            whatsAppIntent.putExtra(Intent.EXTRA_SUBJECT, "");
            // The body is the quote, a blank line, the app title, then the link on its own line.
            whatsAppIntent.putExtra(Intent.EXTRA_TEXT, article.getText() + "\n\n" + getAppTitle() + "\n" + shareText);

            startActivity(whatsAppIntent);

        } else {
            Toast toast = Toast.makeText(this, "WhatsApp not Installed.", Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    /**
     * Instagram needs an image, so the URI is checked before the install check; a missing photo
     * shows its toast even when Instagram is absent.
     */
    protected void onConnectInstagram(Article article) {

        Uri uri = getSharePictureUri(article);

        if (uri == null) {
            Toast.makeText(this, "Sorry, there is no photo to share on Instagram!", Toast.LENGTH_SHORT).show();

        } else {
            boolean instagramInstalled = mQuotesApp.appInstalled("com.instagram.android");

            if (instagramInstalled) {

                String provider = "com.instagram.android";
                Intent instagramIntent = new Intent(Intent.ACTION_SEND);
                instagramIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);

                instagramIntent.setType("image/*");
                instagramIntent.setPackage(provider);

                // Same link format as the WhatsApp share but without the ref query parameter.
                String shareText = "http://share.example/p/%@/";
                shareText = shareText.replaceFirst("%@", article.getId());
                instagramIntent.putExtra(Intent.EXTRA_TEXT, article.getText() + "\n\n" + getAppTitle() + "\n" + shareText);

                instagramIntent.putExtra(Intent.EXTRA_STREAM, uri);

                startActivity(instagramIntent);

            } else {
                Toast toast = Toast.makeText(this, "Instagram not Installed.", Toast.LENGTH_SHORT);
                toast.show();
            }
        }
    }


    /**
     * Finds a shareable image in one of two places. First it tries a drawable named by the
     * article's media resource name inside the collection's bundle package. Otherwise it falls
     * back to the image-loader disk cache entry for the media URL. It returns null when the
     * resource name or bundle id is null.
     */
    protected Uri getSharePictureUri(Article article) {

        Uri uri = null;

        if (article.getMediaResourceName() != null && article.getCollection().getBundleId() != null) {

            // getIdentifier returns 0 when no drawable with that name exists in the given package.
            int imageResource = getResources().getIdentifier(article.getMediaResourceName(), "drawable", article.getCollection().getBundleId());

            if(imageResource != 0) { // Check if drawable resource is valid
               uri = Uri.parse(getSharePictureUrl(article));
            }else { // The drawable resource isn't valid: Get the image saved in disk cache
                // When no File is returned here, Uri.fromFile throws NullPointerException, which
                // the catch below swallows and leaves uri null.
                File cachedFile = ImageDisplayer.getInstance().getImageLoader().getDiskCache().get(article.getMediaUrl());

                try{
                    uri = Uri.fromFile(cachedFile);
                }catch (NullPointerException e){ }
            }
        }

        return uri;
    }

    protected String getSharePictureUrl(Article article){

        return "android.resource://" + getApplicationContext().getPackageName() + "/drawable/" + article.getMediaResourceName();

    }

    /**
     * Like onGenericShare, but the chooser title is the email string and the type is
     * application/octet-stream; the payload goes through Communicator to SendEmailActivity.
     */
    protected void onSendEmail(String argQuote, String argAppId,
                               String argQuoteId, String argImageUrl) {
        String[] mailto = null;

        if (!isFinishing()) {
            try {
                dialog = ProgressDialog.show(this, "",
                        getString(R.string.message_in_loading_dialog), true);
            } catch (WindowManager.BadTokenException e) {

                Log.w(TAG,
                        "onSendEmailr, BadTokenException showing ProgressDialog: " + e.getMessage());
            }

            EmailIntentData emailIntentData = new EmailIntentData();

            emailIntentData.setEDataActionTitle(getString(R.string.send_email));
            emailIntentData.setEDataActionType("application/octet-stream");
            // No recipients are preset, so the user fills in the address in the mail app.
            emailIntentData.setEDataExtraEmail(mailto);
            emailIntentData.setEDataExtraSubject(getAppTitle());
            String link =  "http://share.example/p/%@/";
            link = link.replaceFirst("%@", argQuoteId);
            emailIntentData.setEDataExtraText(argQuote + "\n\n" + getAppTitle() + "\n" + link);
            // No attachment is set; only the text body and subject carry the quote.
            emailIntentData.setEDataExtraStream(null);

            Communicator.setObjeto(emailIntentData);

            Intent intent = new Intent(this, SendEmailActivity.class);
            startActivity(intent);

        }
    }

    /**
     * Builds the same kind of EmailIntentData as onSendEmail, but with a text/plain type and the
     * share title, and starts SendGenericShare instead.
     */
    protected void onGenericShare(Article article) {
        String[] mailto = null;

        if (!isFinishing()) {
            try {
                dialog = ProgressDialog.show(this, "",
                        getString(R.string.message_in_loading_dialog), true);
            } catch (WindowManager.BadTokenException e) {

                Log.w(TAG,
                        "onGenericShare, BadTokenException showing ProgressDialog: " + e.getMessage());
            }

            EmailIntentData emailIntentData = new EmailIntentData();

            emailIntentData.setEDataActionTitle(getString(R.string.share_title));
            emailIntentData.setEDataActionType("text/plain");
            emailIntentData.setEDataExtraEmail(mailto);
            emailIntentData.setEDataExtraSubject(getAppTitle());

            String shareText = "http://share.example/p/%@/";
            shareText = shareText.replaceFirst("%@", article.getId());
            emailIntentData.setEDataExtraText(article.getText() + "\n\n" + getAppTitle() + "\n" + shareText);
            emailIntentData.setEDataExtraStream(null);

            Communicator.setObjeto(emailIntentData);

            Intent intent = new Intent(this, SendGenericShare.class);
            startActivity(intent);

        }
    }

    /**
     * Opens the SMS composer with the quote and its link; unlike the other shares it shows no
     * progress dialog and omits the app title from the body.
     */
    protected void onSendSms(String argQuote, String argAppId,
                             String argQuoteId) {

        String linkApp = "http://share.example/p/%@/";
        linkApp = linkApp.replaceFirst("%@", argQuoteId);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The bare "sms:" URI leaves the recipient empty; "sms_body" is the extra key messaging
        // apps read for prefilled text.
        intent.setData(Uri.parse("sms:"));

        intent.putExtra("sms_body", argQuote
                + "\n\n" + linkApp);


        try {
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            Toast toast = Toast.makeText(this,
                    getResources().getString(R.string.sms_sending_error),
                    Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }


   //Classes / Inner Classes

    private class PrepareMessageForTwitterAppTask extends UserTask<Void, Void, Integer> {

        /**
         * The caller sets quoteText, quoteId and activity before execute(); shortUrl is filled
         * during doInBackground and read in onPostExecute.
         */
        public String shortUrl;
        public String quoteText;
        public String quoteId;
        public ActivityInfo activity;

        @Override
        public void onPreExecute() {

            // getActivity returns the enclosing activity itself, so the dialog is shown on this
            // screen and stored in the shared dialog field.
            if (getActivity() != null) {

                dialog = ProgressDialog.show(getActivity(), "",
                        getString(R.string.message_in_loading_dialog), true);
            }
        }

        @Override
        public Integer doInBackground(Void... arg0) {
            // The link is only built from a template, with no network call; the returned 0 is
            // passed to onPostExecute.
            getShortUrl();
            return 0;
        }

        private void getShortUrl() {
            String shareText = "http://share.example/p/%@/";
            shareText = shareText.replaceFirst("%@", quoteId);
            shortUrl = shareText;
        }


        @Override
        public void onCancelled() {
            // dismiss can throw IllegalArgumentException if the dialog's window is no longer
            // attached; the exception is logged and the reference is kept.
            if (dialog != null && dialog.isShowing()) {
                try {
                    dialog.dismiss();
                    dialog = null;
                } catch (IllegalArgumentException e) {

                    Log.w(TAG,
                            "onCancelled, IllegalArgumentException dismiss progressBarOnCreateActivity: " + e.getMessage());
                }
            }
        }

        @Override
        public void onPostExecute(Integer result) {
            if (dialog != null && dialog.isShowing()) {
                try {
                    dialog.dismiss();
                    dialog = null;
                } catch (IllegalArgumentException e) {
                    Log.w(TAG,
                            "onPostExecute, IllegalArgumentException dismiss progressBarOnCreateActivity: " + e.getMessage());
                }
            }


            final String twitterMessage = quoteText + " " + shortUrl;
            // An explicit component built from the matched activity's package and class sends the
            // intent straight to that composer, with no chooser.
            final ComponentName componentName = new ComponentName(
                    activity.applicationInfo.packageName, activity.name);

            Intent shareFinal = new Intent(Intent.ACTION_SEND);
            shareFinal.addCategory(Intent.CATEGORY_LAUNCHER);
            shareFinal.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            shareFinal.setComponent(componentName);
            shareFinal.putExtra(Intent.EXTRA_TEXT, twitterMessage);
            startActivity(shareFinal);
        }
    }

    /**
     * Resolves the image link for the article off the main thread, then builds a FacebookShare and
     * opens the subclass's Facebook screen with it.
     */
    private class SendToFacebookAppTask extends UserTask<Article, Void, FacebookShare> {

        @Override
        public void onPreExecute() {
            FragmentActivity activity = getActivity();

            if (activity != null) {

                dialog = ProgressDialog.show(getActivity(), "",
                        getString(R.string.message_in_loading_dialog), true);
            }
        }

        @Override
        public FacebookShare doInBackground(Article... article) {

            String imagePostUrl = "";

            FragmentActivity activity = getActivity();

            // Offline, imagePostUrl stays "" and getFaceShareObj falls back to the article's media
            // URL.
            if(Utils.isOnline(activity)){
                com.syranix.quotes.shared.io.Utils mUtils = new com.syranix.quotes.shared.io.Utils(activity);
                // Follows the redirect of the article's image post URL and uses the address it
                // resolves to.
                imagePostUrl = mUtils.getTheRedirectUrl(Utils.getImagePostUrl(article[0]));
            }

            // Only the first article passed to execute is used.
            return getFaceShareObj(article[0], imagePostUrl);
        }

        /**
         * Picks the background URL in priority order: the resolved post URL, then the article's
         * media URL; if both are null or empty no background is set.
         */
        private FacebookShare getFaceShareObj(Article article, String imgPostUrl) {

            FacebookShare fcShare = new FacebookShare();
            fcShare.setFcShAppId(getAppId());
            fcShare.setFcShFriendlyUrlName(getFriendlyUrlName());
            fcShare.setFcShQuoteId(article.getId());
            fcShare.setFcShAppTitle(getAppTitle());
            fcShare.setFcShQuote(article.getText());

            // E.g. an empty resolved URL with media URL "img.jpg" sets "img.jpg" as the
            // background.
            if(imgPostUrl != null && !imgPostUrl.equals("")){
                fcShare.setFcShActualBackgUrl(imgPostUrl);

            }else if(article.getMediaUrl() != null && !article.getMediaUrl().equals("")){
                fcShare.setFcShActualBackgUrl(article.getMediaUrl());
            }

            if(article.getYTVideoId() != null && !article.getYTVideoId().equals("")){
                // The video link is added only when the article has a non-empty video id,
                // independent of the image choice.
                fcShare.setFcShVideoUrl("http://www.youtube.com/v/" + article.getYTVideoId());
            }

            return fcShare;

        }

        @Override
        public void onCancelled() {
            if (dialog != null && dialog.isShowing()) {
                try {
                    dialog.dismiss();
                    dialog = null;
                } catch (IllegalArgumentException e) {

                    Log.w(TAG,
                            "onCancelled, IllegalArgumentException dismiss progressBarOnCreateActivity: " + e.getMessage());
                }
            }
        }

        @Override
        public void onPostExecute(FacebookShare fcShare) {
            if (dialog != null && dialog.isShowing()) {
                try {
                    dialog.dismiss();
                    dialog = null;
                } catch (IllegalArgumentException e) {
                    Log.w(TAG,
                            "onPostExecute, IllegalArgumentException dismiss progressBarOnCreateActivity: " + e.getMessage());
                }
            }

            // The payload is stored before the activity starts, matching how the other share paths
            // hand data to the next screen.
            Communicator.setObjeto(fcShare);

            Intent intent = new Intent(getActivity(), getFacebookImplementClass());
            startActivity(intent);

        }
    }

    /**
     * Subclasses return the activity class that receives the FacebookShare from Communicator.
     */
    protected abstract Class<? extends Activity> getFacebookImplementClass();

    // Gets and Sets
    public QuotesApp getApplicationClass() {

        // Same lazy fill as the other getters, so this never depends on onCreate having run first.
        if(mQuotesApp == null) {

            setApplicationClass();
        }

        return mQuotesApp;
    }

    @Override
    public void onResume() {
        super.onResume();
        isInFront = true;

        // A share screen opened on top leaves its progress dialog showing; returning here
        // dismisses it.
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
                dialog = null;
            } catch (IllegalArgumentException e) {


                Log.w(TAG, "onResume, IllegalArgumentException dismiss dialog: " + e.getMessage());
            }
        }
    }

    @Override
    public void onPause() {

        super.onPause();
        isInFront = false;
    }

    public boolean isInFront() {

        return isInFront;
    }

    /**
     * Returns this activity, used by the inner tasks as their context.
     */
    public FragmentActivity getActivity() {
        return this;
    }

}
