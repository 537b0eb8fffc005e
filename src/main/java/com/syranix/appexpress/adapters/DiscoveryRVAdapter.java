/*
 * Lays out a discovery screen as one RecyclerView list, with the highlighted collections first as
 * cards and then the discovery categories as category rows. Position alone decides which list and
 * which holder a row uses, and both holder types share the DiscoveryViewHolder base. Both
 * listeners are read when holders are created, so they should be set before the first layout.
 */
package com.syranix.appexpress.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syranix.appexpress.R;
import com.syranix.appexpress.interfaces.CollectionSelectedListener;
import com.syranix.appexpress.interfaces.DiscoveryCategorySelectedListener;
import com.syranix.appexpress.viewholders.CollectionCardViewHolder;
import com.syranix.appexpress.viewholders.CollectionsCategoryViewHolder;
import com.syranix.appexpress.viewholders.DiscoveryViewHolder;
import com.syranix.quotes.shared.model.Collection;
import com.syranix.quotes.shared.model.DiscoveryCategory;

import java.util.Collections;
import java.util.List;

public class DiscoveryRVAdapter extends RecyclerView.Adapter<DiscoveryViewHolder> {

    private static final int TYPE_HIGHLIGHTED_COLL = 0;
    private static final int TYPE_DISCOVERY_CATEGORY = 1;

    /**
     * Never null after construction; null arguments become empty lists, so either section may be
     * absent.
     */
    List<Collection> highlightedCollections;
    List<DiscoveryCategory> discoveryCategories;

    private CollectionSelectedListener collectionSelectedListener;
    private DiscoveryCategorySelectedListener discoveryCategorySelectedListener;

    public DiscoveryRVAdapter(List<Collection> highlightedCollections, List<DiscoveryCategory> discoveryCategories){
        this.highlightedCollections = highlightedCollections == null ?
                Collections.emptyList() : highlightedCollections;

        this.discoveryCategories = discoveryCategories == null ?
                Collections.emptyList() : discoveryCategories;
    }

    @Override
    public DiscoveryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        DiscoveryViewHolder vh;
        View v;
        if(viewType == TYPE_HIGHLIGHTED_COLL){

            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_collection_card, parent, false);
            vh = new CollectionCardViewHolder(v, collectionSelectedListener);

        }else if(viewType == TYPE_DISCOVERY_CATEGORY){

            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_discovery_category, parent, false);
            // Category rows receive the collection listener as well as the category one.
            vh = new CollectionsCategoryViewHolder(v, this.discoveryCategorySelectedListener, this.collectionSelectedListener);

        }else{
            // Only the two type ids above are valid; any other value fails fast.
            throw new RuntimeException("there is no type that matches the type " + viewType + " + make sure your using types correctly");
        }

        return vh;
    }

    @Override
    public void onBindViewHolder(DiscoveryViewHolder holder, int position) {

        // The holder class matches the type that getItemViewType picked for this position, so each
        // position reads from the right list.
        if(holder instanceof CollectionCardViewHolder){
            Collection dataItem = getHighlightedCollectionItem(position);
            ((CollectionCardViewHolder)holder).setData(dataItem);
        }else if(holder instanceof CollectionsCategoryViewHolder){
            DiscoveryCategory dataItem = getDiscoveryCategoryItem(position);
            ((CollectionsCategoryViewHolder) holder).setData(dataItem);
        }

    }

    @Override
    public int getItemViewType(int position) {

        // Example: 2 highlighted collections and 3 categories give 5 items, where positions 0 and
        // 1 are cards and 2 to 4 are categories.
        if(position < highlightedCollections.size()){
            return TYPE_HIGHLIGHTED_COLL;
        }

        return TYPE_DISCOVERY_CATEGORY;
    }

    @Override
    public int getItemCount() {
        return highlightedCollections.size() + discoveryCategories.size();
    }

    private Collection getHighlightedCollectionItem(int position){
        return highlightedCollections.get(position);
    }

    private DiscoveryCategory getDiscoveryCategoryItem(int position){
        // Subtracts the card count so category rows start at index 0; with 2 highlighted
        // collections, position 3 reads category index 1.
        final int index = position - highlightedCollections.size();
        return discoveryCategories.get(index);
    }

    public void setCollectionSelectedListener(CollectionSelectedListener listener){
        this.collectionSelectedListener = listener;
    }

    public void setDiscoveryCategorySelectedListener(DiscoveryCategorySelectedListener listener){
        this.discoveryCategorySelectedListener = listener;
    }
}
