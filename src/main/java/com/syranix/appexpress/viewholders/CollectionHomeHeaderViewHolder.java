/*
 * Binds a Collection to the header of a collection's home list. setData fills the details area
 * through setCollHeaderDetails, then picks which bottom strip to show: the not-approved warning
 * for an owner of an unapproved collection, the invite strip for a subscriber, or neither. Taps go
 * to three handler interfaces given to the constructor, each null-checked when tapped. The
 * subscribe button and the mSubscribeOn flag are shared state. setData must run before
 * onSubscriptionEnd or onUnsubscriptionEnd, because mSubscribeButton is only looked up inside
 * setCollHeaderDetails. A tap disables the button, and the end callbacks enable it again.
 */
package com.syranix.appexpress.viewholders;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.syranix.appexpress.R;
import com.syranix.appexpress.app.AppExpressApp;
import com.syranix.appexpress.interfaces.CollectionConfigTapHandler;
import com.syranix.appexpress.interfaces.CollectionInvitesTapHandler;
import com.syranix.appexpress.interfaces.CollectionSubscribeTapHandler;
import com.syranix.quotes.shared.model.Collection;

/**
 * ViewHolder for the header of a collection's home screen.
 */
public class CollectionHomeHeaderViewHolder
        extends RecyclerView.ViewHolder {
    private static final String TAG = "CollectionHomeHeaderViewHolder";

    /**
     * Any of these handlers may be null; each click listener checks its handler before calling it.
     */
    private CollectionConfigTapHandler   configTapListener;
    private CollectionInvitesTapHandler  invitesTapListener;
    private CollectionSubscribeTapHandler subscribeTapListener;

    // Coll header
    private View mCollHeaderBottom_notApprovedWarning;
    private View mCollHeaderBottom_inviteFriends;
    private View mCollHeaderDetails;

    private TextView mSubscribeButton;
    /**
     * Holds the state the button was last drawn in. It is always set together with setSubscribeOn
     * or setSubscribeOff, and it is the value a tap reports.
     */
    private boolean  mSubscribeOn;


    public CollectionHomeHeaderViewHolder(View itemView,
                                          CollectionConfigTapHandler configTapListener,
                                          CollectionInvitesTapHandler invitesTapListener,
                                          CollectionSubscribeTapHandler subscribeTapListener) {
        super(itemView);

        this.configTapListener    = configTapListener;
        this.invitesTapListener   = invitesTapListener;
        this.subscribeTapListener = subscribeTapListener;

        // These three views are looked up once here. The subscribe button is not; it is looked up
        // inside the details view on every bind.
        mCollHeaderBottom_notApprovedWarning = itemView.findViewById(R.id.coll_header_bottom_not_approved_warning);
        mCollHeaderBottom_inviteFriends = itemView.findViewById(R.id.coll_header_bottom_invite_friends);
        mCollHeaderDetails = itemView.findViewById(R.id.coll_header_details);
    }

    /**
     * A null dataItem changes nothing, so a recycled holder keeps its earlier content. Both
     * listeners are replaced on every call and capture the final dataItem, so taps report the
     * collection bound most recently.
     */
    public void setData(final Collection dataItem) {
        if (dataItem != null) {

            // Collection Header Details
            setCollHeaderDetails(dataItem);

            // "NOT APPROVED - Config. Collection"
            mCollHeaderBottom_notApprovedWarning.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (configTapListener != null) {
                        configTapListener.onConfigTap(dataItem);
                    }
                }
            });

            // "Invite Friends"
            mCollHeaderBottom_inviteFriends.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (invitesTapListener != null) {
                        invitesTapListener.onInvitesTap(dataItem);
                    }
                }
            });

            // Branch order matters: an owner of an unapproved collection sees the warning even if
            // also subscribed. Each branch sets both visibilities, because a recycled holder may
            // carry them from another collection.
            if (AppExpressApp.getUserSession().userIsOwner(dataItem) && !dataItem.isApproved()) {
                // Show "NOT APPROVED - Config. collection"
                mCollHeaderBottom_notApprovedWarning.setVisibility(View.VISIBLE);
                mCollHeaderBottom_inviteFriends.setVisibility(View.GONE);
            } else if (AppExpressApp.getUserSession().userIsSubscribed(dataItem)) {
                // Show "invite friends" button and calltoaction
                mCollHeaderBottom_notApprovedWarning.setVisibility(View.GONE);
                TextView inviteCallToAction = (TextView) mCollHeaderBottom_inviteFriends.findViewById(R.id.callToActionTextInvite);
                // Fills the call-to-action format string with the collection title.
                inviteCallToAction.setText(
                        String.format(itemView.getContext().getString(R.string.collection_invites_calltoaction), dataItem.getTitle()));
                mCollHeaderBottom_inviteFriends.setVisibility(View.VISIBLE);
            } else {
                // Hide config collection and invites
                mCollHeaderBottom_notApprovedWarning.setVisibility(View.GONE);
                mCollHeaderBottom_inviteFriends.setVisibility(View.GONE);
            }
        }
    }

    /**
     * On success the button is redrawn as subscribed and the flag set to true. On failure the look
     * and the flag stay as they were. Either way the button disabled by the tap is enabled again.
     */
    public void onSubscriptionEnd(boolean resultOk) {
        if (resultOk) {
            setSubscribeOn();
            setSubscribeState(true);
        }
        mSubscribeButton.setEnabled(true);
    }


    /**
     * Mirror of onSubscriptionEnd: a successful result redraws the button as not subscribed and
     * clears the flag, then the button is enabled in every case.
     */
    public void onUnsubscriptionEnd(boolean resultOk) {
        if (resultOk) {
            setSubscribeOff();
            setSubscribeState(false);
        }
        mSubscribeButton.setEnabled(true);
    }

    /**
     * Fills the details area; called only from setData with a non-null collection.
     */
    private void setCollHeaderDetails(final Collection dataItem) {
        mSubscribeButton = (TextView) mCollHeaderDetails.findViewById(R.id.subscribeButton);
        // Subscribing is offered only when the collection has at least one article. For a null or
        // empty list the button is made unclickable and disabled.
        if (dataItem.getArticles() != null && dataItem.getArticles().size() > 0) {
            mSubscribeButton.setClickable(true);
            mSubscribeButton.setEnabled(true);
            if (AppExpressApp.getUserSession().userIsSubscribed(dataItem)) {
                setSubscribeOn();
                setSubscribeState(true);
                // A subscribed user can tap the button only for a local collection they do not
                // own. For an owner, or for a non-local collection, it stays disabled.
                if (dataItem.isLocal() && !AppExpressApp.getUserSession().userIsOwner(dataItem)) {
                    mSubscribeButton.setEnabled(true);
                } else {
                    mSubscribeButton.setEnabled(false);
                }
            } else {
                setSubscribeOff();
                setSubscribeState(false);
            }
            mSubscribeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Disabling first blocks repeated taps until an end callback re-enables the
                    // button. With no handler, the button stays disabled. The current flag is
                    // passed, where true means the button shows as subscribed.
                    mSubscribeButton.setEnabled(false);
                    if (subscribeTapListener != null) {
                        subscribeTapListener.onSubscribeTap(isSubscribed());
                    }
                }
            });
        } else {
            mSubscribeButton.setClickable(false);
            mSubscribeButton.setEnabled(false);
        }

        // The icon loads only for a non-empty URL string; otherwise the image from an earlier bind
        // stays.
        if (dataItem.getIcon512() != null && dataItem.getIcon512().length() != 0) {
            SimpleDraweeView collImg =
                    (SimpleDraweeView) mCollHeaderDetails.findViewById(R.id.collImg);

            collImg.setImageURI(Uri.parse(dataItem.getIcon512()));
        }

        // Set collection title
        if (dataItem.getTitle()!= null && ! dataItem.getTitle().equals("")) {
            // Only a non-empty title is written; null or "" leaves the previous text.
            TextView collTitle = (TextView) mCollHeaderDetails.findViewById(R.id.textCollTitle);
            collTitle.setText(dataItem.getTitle());
        }

        TextView collContributorsCount = (TextView) mCollHeaderDetails.findViewById(R.id.collContributorsCount);
        // A positive count is shown with a trailing space, for example 12 gives "12 ". Zero or a
        // negative count gives two spaces.
        if (dataItem.getCollaboratorsCount() > 0) {
            collContributorsCount.setText(dataItem.getCollaboratorsCount() + " ");
        } else {
            collContributorsCount.setText("  ");
        }

        TextView collSubscriptorsCount = (TextView) mCollHeaderDetails.findViewById(R.id.collSubscriptorsCount);
        // Same rule as the contributors count, applied to subscribers.
        if (dataItem.getSubscriptorsCount() > 0) {
            collSubscriptorsCount.setText(dataItem.getSubscriptorsCount() + " ");
        } else {
            collSubscriptorsCount.setText("  ");
        }

        // If description exists assign to layout
        if (dataItem.getSuggestionGuide() != null && !dataItem.getSuggestionGuide().equals("")) {
            // As with the title, a null or empty suggestion guide leaves the previous text in
            // place.
            TextView collDescription = (TextView) mCollHeaderDetails.findViewById(R.id.collSugGuideText);
            collDescription.setText(dataItem.getSuggestionGuide());
        }
    }

    private boolean isSubscribed() {
        return mSubscribeOn;
    }

    private void setSubscribeState(boolean newState) {
        mSubscribeOn = newState;
    }

    /**
     * Subscribed look: icon only, with empty text and no padding between icon and text.
     */
    private void setSubscribeOn() {
        mSubscribeButton.setBackgroundResource(R.drawable.btn_subscribed_backg);
        mSubscribeButton.setText("");
        mSubscribeButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_subscribed, 0, 0, 0);
        mSubscribeButton.setCompoundDrawablePadding(0);
    }

    /**
     * Not-subscribed look: the "Participa" label after the icon, with 10 pixels of padding between
     * them.
     */
    private void setSubscribeOff() {
        mSubscribeButton.setBackgroundResource(R.drawable.btn_subscribe_backg);
        mSubscribeButton.setText("Participa");
        mSubscribeButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_subscribe, 0, 0, 0);
        mSubscribeButton.setCompoundDrawablePadding(10);
    }

}
