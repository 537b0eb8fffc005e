/*
 * Binds a Collection into a card showing title, description, subscriber and contributor counts and
 * icon, and forwards taps on the whole card to the CollectionSelectedListener. Each child view is
 * null-checked, so a layout without some of these ids still binds.
 */
package com.syranix.appexpress.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syranix.appexpress.R;
import com.syranix.appexpress.interfaces.CollectionSelectedListener;
import com.syranix.appexpress.views.utils.DefaultImageLoadingListener;
import com.syranix.quotes.shared.model.Collection;
import com.syranix.quotes.shared.utils.ImageDisplayer;

public class CollectionCardViewHolder extends DiscoveryViewHolder
{
    private static final String TAG = "CollectionViewHolder";

    private ImageView collectionIcon;
    private TextView collectionTitle;
    private TextView collectionDescription;
    private TextView collectionSubscribersCount;
    private TextView collectionContributorsCount;
    private CollectionSelectedListener collectionSelectedListener;


    public CollectionCardViewHolder(View itemView, CollectionSelectedListener collectionSelectedListener)
    {
        super(itemView);

        collectionIcon = (ImageView)itemView.findViewById(R.id.collection_icon);
        collectionTitle = (TextView)itemView.findViewById(R.id.collection_title);
        collectionDescription = (TextView)itemView.findViewById(R.id.collection_description);
        collectionSubscribersCount = (TextView)itemView.findViewById(R.id.collection_subscribers_count);
        collectionContributorsCount = (TextView)itemView.findViewById(R.id.collection_contributors_count);

        this.collectionSelectedListener = collectionSelectedListener;
    }

    public void setData(final Collection dataItem)
    {
        if(dataItem !=null)
        {
            if(collectionTitle!=null)
                collectionTitle.setText(dataItem.getTitle());

            if(collectionDescription!=null)
                collectionDescription.setText(dataItem.getDescription());

            // Counts go through String.valueOf because setText with a bare int would be read as a
            // string resource id.
            if(collectionSubscribersCount!=null)
                collectionSubscribersCount.setText(String.valueOf(dataItem.getSubscriptorsCount()));

            if(collectionContributorsCount!=null)
                collectionContributorsCount.setText(String.valueOf(dataItem.getCollaboratorsCount()));

            // The icon is fetched by the shared ImageDisplayer loader with its default options;
            // the ImageView is handed to DefaultImageLoadingListener rather than set here.
            if(collectionIcon!=null)
                ImageDisplayer.getInstance().getImageLoader()
                        .loadImage(dataItem.getIcon512(),
                                ImageDisplayer.getInstance().getOptions(),
                                new DefaultImageLoadingListener("CollectionViewHolder", collectionIcon));
        }

        // Installed outside the null check and replaced on every bind, so a recycled card reports
        // the collection it shows now; after binding null, a tap passes null to the listener.
        itemView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(collectionSelectedListener !=null)
                    collectionSelectedListener.onCollectionSelected(dataItem);
            }
        });
    }
}
