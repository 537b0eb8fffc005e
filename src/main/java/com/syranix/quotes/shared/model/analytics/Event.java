/*
 * Reports user actions to Google Analytics as event hits through a Tracker. Each send method
 * builds a hit with HitBuilders.EventBuilder, sets a category from EventCategory, an action name
 * from EventAction and the label held by the instance, then passes the hit to Tracker.send. The
 * tracker and label are stored once by the constructor and reused for every hit, so one instance
 * reports all its events under the same label. The pairing of a category with an action is fixed
 * here, one method per pairing, rather than in the enums.
 */
package com.syranix.quotes.shared.model.analytics;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class Event {

    /**
     * Destination of every hit; if it is null, any send method throws NullPointerException at the
     * send call rather than at construction.
     */
    protected Tracker mTracker;
    /**
     * Label attached to every hit from this instance; to report the same action under another
     * label, build a second Event.
     */
    protected String mLabel;

    /**
     * Stores both arguments as given with no checks, so a problem with either shows up only when a
     * send method runs.
     */
    public Event(Tracker argTracker, String argLabel)
    {
        this.mTracker = argTracker;
        this.mLabel = argLabel;
    }

    /**
     * Sends category "Social" with action "Error Facebook"; the Ok and Cancel variants below
     * differ only in the action, so the three together record how a Facebook attempt ended.
     */
    public void sendKoFacebookEvent()
    {
        this.mTracker.send(new HitBuilders.EventBuilder()
                .setCategory(EventCategory.social.getEventCategName())
                .setAction(EventAction.koFacebook.getEventActionName())
                .setLabel(this.mLabel)
                .build());
    }

    /**
     * Success is reported as action "Success Facebook", with the same category and label as the
     * error and cancel hits so the three can be counted side by side.
     */
    public void sendOkFacebookEvent()
    {
        this.mTracker.send(new HitBuilders.EventBuilder()
                .setCategory(EventCategory.social.getEventCategName())
                .setAction(EventAction.okFacebook.getEventActionName())
                .setLabel(this.mLabel)
                .build());
    }

    public void sendCancelFacebookEvent()
    {
        this.mTracker.send(new HitBuilders.EventBuilder()
                .setCategory(EventCategory.social.getEventCategName())
                .setAction(EventAction.cancelFacebook.getEventActionName())
                .setLabel(this.mLabel)
                .build());
    }

    /**
     * Uses the Navigation category rather than Social, giving category "Navigation", action
     * "Default" and the stored label.
     */
    public void sendDefaultEvent()
    {
        this.mTracker.send(new HitBuilders.EventBuilder()
                .setCategory(EventCategory.navigation.getEventCategName())
                .setAction(EventAction.defaulT.getEventActionName())
                .setLabel(this.mLabel)
                .build());
    }

    /**
     * The init methods from here through sendInitInstagramEvent all use Social and differ only in
     * the action; for example initTwitter sends "Inicio Tweet" and initGeneric sends "Intent".
     */
    public void sendInitTwitterEvent()
    {
        this.mTracker.send(new HitBuilders.EventBuilder()
                .setCategory(EventCategory.social.getEventCategName())
                .setAction(EventAction.initTwitter.getEventActionName())
                .setLabel(this.mLabel)
                .build());
    }

    public void sendInitFacebookEvent()
    {
        this.mTracker.send(new HitBuilders.EventBuilder()
                .setCategory(EventCategory.social.getEventCategName())
                .setAction(EventAction.initFacebook.getEventActionName())
                .setLabel(this.mLabel)
                .build());
    }

    public void sendInitEmailEvent()
    {
        this.mTracker.send(new HitBuilders.EventBuilder()
                .setCategory(EventCategory.social.getEventCategName())
                .setAction(EventAction.initEmail.getEventActionName())
                .setLabel(this.mLabel)
                .build());
    }

    public void sendInitGenericEvent()
    {
        this.mTracker.send(new HitBuilders.EventBuilder()
                .setCategory(EventCategory.social.getEventCategName())
                .setAction(EventAction.initGeneric.getEventActionName())
                .setLabel(this.mLabel)
                .build());
    }

    public void sendInitSmsEvent()
    {
        this.mTracker.send(new HitBuilders.EventBuilder()
                .setCategory(EventCategory.social.getEventCategName())
                .setAction(EventAction.initSms.getEventActionName())
                .setLabel(this.mLabel)
                .build());
    }

    public void sendInitWhatsAppEvent()
    {
        this.mTracker.send(new HitBuilders.EventBuilder()
                .setCategory(EventCategory.social.getEventCategName())
                .setAction(EventAction.initWhatsApp.getEventActionName())
                .setLabel(this.mLabel)
                .build());
    }

    public void sendInitInstagramEvent()
    {
        this.mTracker.send(new HitBuilders.EventBuilder()
                .setCategory(EventCategory.social.getEventCategName())
                .setAction(EventAction.initInstagram.getEventActionName())
                .setLabel(this.mLabel)
                .build());
    }

    /**
     * Connected and offline gallery saves are told apart only by which of these two methods the
     * caller picks; neither method checks connectivity itself.
     */
    public void sendInitSaveToImageGalleryConnectedEvent()
    {
        this.mTracker.send(new HitBuilders.EventBuilder()
                .setCategory(EventCategory.social.getEventCategName())
                .setAction(EventAction.initSaveToGalleryWithInternetConn.getEventActionName())
                .setLabel(this.mLabel)
                .build());
    }

    public void sendInitSaveToImageGalleryOfflineEvent()
    {
        this.mTracker.send(new HitBuilders.EventBuilder()
                .setCategory(EventCategory.social.getEventCategName())
                .setAction(EventAction.initSaveToGalleryOffline.getEventActionName())
                .setLabel(this.mLabel)
                .build());
    }

    /**
     * The three collection invite methods share the Social category and differ only in the channel
     * named by the action.
     */
    public void sendInitCollectionInviteViaFacebookEvent()
    {
        this.mTracker.send(new HitBuilders.EventBuilder()
                .setCategory(EventCategory.social.getEventCategName())
                .setAction(EventAction.initCollectionInviteViaFacebook.getEventActionName())
                .setLabel(this.mLabel)
                .build());
    }

    public void sendInitCollectionInviteViaWhatsappEvent()
    {
        this.mTracker.send(new HitBuilders.EventBuilder()
                .setCategory(EventCategory.social.getEventCategName())
                .setAction(EventAction.initCollectionInviteViaWhatsapp.getEventActionName())
                .setLabel(this.mLabel)
                .build());
    }

    public void sendInitCollectionInviteViaEmailEvent()
    {
        this.mTracker.send(new HitBuilders.EventBuilder()
                .setCategory(EventCategory.social.getEventCategName())
                .setAction(EventAction.initCollectionInviteViaEmail.getEventActionName())
                .setLabel(this.mLabel)
                .build());
    }

    /**
     * Filed under "Other Actions" with action "Local Notification".
     */
    public void sendLocalNotifEvent()
    {
        this.mTracker.send(new HitBuilders.EventBuilder()
                .setCategory(EventCategory.other.getEventCategName())
                .setAction(EventAction.localNotif.getEventActionName())
                .setLabel(this.mLabel)
                .build());
    }


    /**
     * Next and previous both go under Navigation, so their counts can be compared within one
     * category.
     */
    public void sendNextEvent()
    {
        this.mTracker.send(new HitBuilders.EventBuilder()
                .setCategory(EventCategory.navigation.getEventCategName())
                .setAction(EventAction.next.getEventActionName())
                .setLabel(this.mLabel)
                .build());
    }

    public void sendPreviousEvent()
    {
        this.mTracker.send(new HitBuilders.EventBuilder()
                .setCategory(EventCategory.navigation.getEventCategName())
                .setAction(EventAction.previous.getEventActionName())
                .setLabel(this.mLabel)
                .build());
    }

    /**
     * The action string sent is "UpdateContents", not the constant name upateBBDD.
     */
    public void sendUpdateBBDD()
    {
        this.mTracker.send(new HitBuilders.EventBuilder()
                .setCategory(EventCategory.other.getEventCategName())
                .setAction(EventAction.upateBBDD.getEventActionName())
                .setLabel(this.mLabel)
                .build());
    }

    /**
     * Sends action "Subscribe" under "Other Actions"; sendDeleteApp below sends the matching
     * "Unsubscribe".
     */
    public void sendDownloadApp()
    {
        this.mTracker.send(new HitBuilders.EventBuilder()
                .setCategory(EventCategory.other.getEventCategName())
                .setAction(EventAction.downloadApp.getEventActionName())
                .setLabel(this.mLabel)
                .build());
    }

    public void sendDeleteApp()
    {
        this.mTracker.send(new HitBuilders.EventBuilder()
                .setCategory(EventCategory.other.getEventCategName())
                .setAction(EventAction.deleteApp.getEventActionName())
                .setLabel(this.mLabel)
                .build());
    }

    /**
     * Engage category with action "Suggest"; the login and comment methods below also use Engage.
     */
    public void sendSuggestPost()
    {
        this.mTracker.send(new HitBuilders.EventBuilder()
                .setCategory(EventCategory.engage.getEventCategName())
                .setAction(EventAction.suggest.getEventActionName())
                .setLabel(this.mLabel)
                .build());
    }

    /**
     * Paired with sendSuccessLogin: one hit when login starts and another, "Success Login", when
     * it succeeds.
     */
    public void sendInitLogin()
    {
        this.mTracker.send(new HitBuilders.EventBuilder()
                .setCategory(EventCategory.engage.getEventCategName())
                .setAction(EventAction.initLogin.getEventActionName())
                .setLabel(this.mLabel)
                .build());
    }

    public void sendSuccessLogin()
    {
        this.mTracker.send(new HitBuilders.EventBuilder()
                .setCategory(EventCategory.engage.getEventCategName())
                .setAction(EventAction.successLogin.getEventActionName())
                .setLabel(this.mLabel)
                .build());
    }

    /**
     * Start of a Google app invite under Social; sendOkAppInvGoogle and sendKoAppInvGoogle report
     * its outcome as "Success AppInvGoogle" or "Error AppInvGoogle".
     */
    public void sendInitAppInvGoogleEvent()
    {
        this.mTracker.send(new HitBuilders.EventBuilder()
                .setCategory(EventCategory.social.getEventCategName())
                .setAction(EventAction.initAppInvGoogle.getEventActionName())
                .setLabel(this.mLabel)
                .build());
    }

    /**
     * Only the action differs from sendInitAppInvGoogleEvent; the category is still Social and the
     * label is the stored one.
     */
    public void sendOkAppInvGoogle()
    {
        this.mTracker.send(new HitBuilders.EventBuilder()
                .setCategory(EventCategory.social.getEventCategName())
                .setAction(EventAction.okAppInvGoogle.getEventActionName())
                .setLabel(this.mLabel)
                .build());
    }

    public void sendKoAppInvGoogle()
    {
        this.mTracker.send(new HitBuilders.EventBuilder()
                .setCategory(EventCategory.social.getEventCategName())
                .setAction(EventAction.koAppInvGoogle.getEventActionName())
                .setLabel(this.mLabel)
                .build());
    }

    /**
     * Sends action "Inicio Share"; the strings in EventLabel, such as "Inicio Share Image", are
     * plain Strings that can be passed as an instance's label to tell share kinds apart.
     */
    public void sendInitShareEvent()
    {
        this.mTracker.send(new HitBuilders.EventBuilder()
                .setCategory(EventCategory.social.getEventCategName())
                .setAction(EventAction.initShare.getEventActionName())
                .setLabel(this.mLabel)
                .build());
    }

    /**
     * Action "Comentar" under Engage; sendSeeCommentsEvent sends "Ver Comentarios" in the same
     * category.
     */
    public void sendCommentateEvent()
    {
        this.mTracker.send(new HitBuilders.EventBuilder()
                .setCategory(EventCategory.engage.getEventCategName())
                .setAction(EventAction.commentate.getEventActionName())
                .setLabel(this.mLabel)
                .build());
    }

    public void sendSeeCommentsEvent()
    {
        this.mTracker.send(new HitBuilders.EventBuilder()
                .setCategory(EventCategory.engage.getEventCategName())
                .setAction(EventAction.seeComments.getEventActionName())
                .setLabel(this.mLabel)
                .build());
    }

}
