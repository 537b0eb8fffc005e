/*
 * Binds a DiscoveryCategory to a card with a label, a view-more button and three fixed sample
 * slots. setData picks a colour and tints the button and each filled slot with it. Slot n is
 * filled from the n-th sample collection, or reset by setEmptyData when the list is shorter.
 * Button taps send the category to the category listener, and taps on a filled slot send that
 * slot's collection to the collection listener. Empty slots have their click listener removed.
 */
package com.syranix.appexpress.viewholders;

import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syranix.appexpress.R;
import com.syranix.appexpress.interfaces.CollectionSelectedListener;
import com.syranix.appexpress.interfaces.DiscoveryCategorySelectedListener;
import com.syranix.appexpress.views.utils.DefaultImageLoadingListener;
import com.syranix.quotes.shared.model.Collection;
import com.syranix.quotes.shared.model.DiscoveryCategory;
import com.syranix.quotes.shared.utils.ImageDisplayer;

/**
 * ViewHolder for a discovery category with up to three sample collections.
 */
public class CollectionsCategoryViewHolder
        extends DiscoveryViewHolder {
    private static final String TAG = "CollectionsCategoryViewHolder";

    /**
     * The label, button and slot children are null-checked before use. The three slot containers
     * themselves are not checked in setEmptyData.
     */
    private TextView categoryLabel;

    private Button viewMoreButton;
    private RelativeLayout collContainerOne;
    private RelativeLayout collContainerTwo;
    private RelativeLayout collContainerThree;

    /**
     * Either listener may be null; taps are then ignored.
     */
    private DiscoveryCategorySelectedListener discoveryCategorySelectedListener;
    private CollectionSelectedListener collectionSelectedListener;


    public CollectionsCategoryViewHolder(View itemView,
                                         DiscoveryCategorySelectedListener discoveryCategorySelectedListener,
                                         CollectionSelectedListener collectionSelectedListener) {
        super(itemView);

        categoryLabel = (TextView) itemView.findViewById(R.id.category_label);

        viewMoreButton = (Button) itemView.findViewById(R.id.view_more_button);

        collContainerOne = (RelativeLayout) itemView.findViewById(R.id.sample_coll_1);
        collContainerTwo = (RelativeLayout) itemView.findViewById(R.id.sample_coll_2);
        collContainerThree = (RelativeLayout) itemView.findViewById(R.id.sample_coll_3);

        this.discoveryCategorySelectedListener = discoveryCategorySelectedListener;
        this.collectionSelectedListener = collectionSelectedListener;
    }

    public void setData(final DiscoveryCategory dataItem) {
        if (dataItem != null) {
            // Calculate color
            int categoryColor;
            // A non-null color must be a string Color.parseColor accepts, such as "#RRGGBB"; a
            // malformed value throws IllegalArgumentException. A null color falls back to a fixed
            // colour.
            if (dataItem.getColor() != null) {
                categoryColor = Color.parseColor(dataItem.getColor());
            } else {
                categoryColor = Color.parseColor("#ff33ac");
            }

            // The label is optional in the layout; a missing view simply skips the text.
            if (categoryLabel != null) {
                categoryLabel.setText(dataItem.getLabel());
            }

            if (viewMoreButton != null) {
                viewMoreButton.setBackgroundColor(categoryColor);

                viewMoreButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (discoveryCategorySelectedListener != null) {
                            discoveryCategorySelectedListener.onDiscoveryCategorySelected(dataItem);
                        }
                    }
                });
            }

            // Each slot is checked against the list size on its own. For example, two samples fill
            // slots one and two and empty slot three. More than three samples leaves the extras
            // unshown, and a null list empties all three slots.
            if (dataItem.getSampleCollections() != null && dataItem.getSampleCollections().size() >= 1) {
                collContainerOne.setBackgroundColor(categoryColor);
                final Collection col = dataItem.getSampleCollections().get(0);
                setCollectionData(collContainerOne, col);
            } else {
                setEmptyData(collContainerOne);
            }
            if (dataItem.getSampleCollections() != null && dataItem.getSampleCollections().size() >= 2) {
                collContainerTwo.setBackgroundColor(categoryColor);
                final Collection col = dataItem.getSampleCollections().get(1);
                setCollectionData(collContainerTwo, col);
            } else {
                setEmptyData(collContainerTwo);
            }
            if (dataItem.getSampleCollections() != null && dataItem.getSampleCollections().size() >= 3) {
                collContainerThree.setBackgroundColor(categoryColor);
                final Collection col = dataItem.getSampleCollections().get(2);
                setCollectionData(collContainerThree, col);
            } else {
                setEmptyData(collContainerThree);
            }
        }
    }

    /**
     * Fills one slot with a collection and makes the whole slot a tap target for it. A null
     * container is ignored, and each child view is optional. Counts are shown as plain numbers,
     * including 0. The icon is requested from the shared ImageDisplayer loader with that loader's
     * options, and the icon view is handed to the loading listener.
     */
    private void setCollectionData(RelativeLayout collContainer, final Collection dataItem) {
        if (collContainer != null) {
            collContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (collectionSelectedListener != null) {
                        collectionSelectedListener.onCollectionSelected(dataItem);
                    }
                }
            });

            ImageView collectionIcon = (ImageView) collContainer.findViewById(R.id.collection_icon);
            TextView collectionTitle = (TextView) collContainer.findViewById(R.id.collection_title);
            TextView collectionSubscribersCount = (TextView) collContainer.findViewById(R.id.collection_subscribers_count);
            TextView collectionContributorsCount = (TextView) collContainer.findViewById(R.id.collection_contributors_count);

            if (collectionTitle != null) {
                collectionTitle.setText(dataItem.getTitle());
            }
            if (collectionSubscribersCount != null) {
                collectionSubscribersCount.setText(String.valueOf(dataItem.getSubscriptorsCount()));
            }
            if (collectionContributorsCount != null) {
                collectionContributorsCount.setText(String.valueOf(dataItem.getCollaboratorsCount()));
            }
            if (collectionIcon != null) {
                ImageDisplayer.getInstance().getImageLoader().loadImage(dataItem.getIcon(),
                        ImageDisplayer.getInstance().getOptions(),
                        new DefaultImageLoadingListener("CollectionsCategoryViewHolder", collectionIcon));
            }
        }
    }

    /**
     * Resets a slot so a recycled card shows no stale collection: grey background, no tap target,
     * blank title and "-" for both counts. The container must not be null, because it is used
     * without a check.
     */
    private void setEmptyData(RelativeLayout collContainer) {
        ImageView collectionIcon = (ImageView) collContainer.findViewById(R.id.collection_icon);
        TextView collectionTitle = (TextView) collContainer.findViewById(R.id.collection_title);
        TextView collectionSubscribersCount = (TextView) collContainer.findViewById(R.id.collection_subscribers_count);
        TextView collectionContributorsCount = (TextView) collContainer.findViewById(R.id.collection_contributors_count);

        collContainer.setBackgroundColor(Color.parseColor("#dcdcdc"));
        collContainer.setOnClickListener(null);

        if (collectionTitle != null) {
            collectionTitle.setText("");
        }
        if (collectionSubscribersCount != null) {
            collectionSubscribersCount.setText("-");
        }
        if (collectionContributorsCount != null) {
            collectionContributorsCount.setText("-");
        }

        // Load the default image by passing no URI
        ImageDisplayer.getInstance().getImageLoader()
                .loadImage(null,
                        ImageDisplayer.getInstance().getOptions(),
                        new DefaultImageLoadingListener("CollectionsCategoryViewHolder", collectionIcon));
    }

}
