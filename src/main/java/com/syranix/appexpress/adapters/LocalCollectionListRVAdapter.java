/*
 * Shows local collections as grid cells followed by one trailing discover-collections item, which
 * appears only when at least one collection exists. getItemViewType splits positions by the list
 * size. onCreateViewHolder hands the select, long-tap and discover listeners to holders as they
 * are made, so those listeners should be set first.
 */
package com.syranix.appexpress.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syranix.appexpress.R;
import com.syranix.appexpress.interfaces.CollectionLongTapListener;
import com.syranix.appexpress.interfaces.CollectionSelectedListener;
import com.syranix.appexpress.interfaces.DiscoverCollectionsSelectedListener;
import com.syranix.appexpress.viewholders.CollectionGridViewHolder;
import com.syranix.appexpress.viewholders.DiscoverCollGridViewHolder;
import com.syranix.quotes.shared.model.Collection;

import java.util.Collections;
import java.util.List;

public class LocalCollectionListRVAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_ITEM_COLL_GRID = 0;
    private static final int TYPE_DISCOVER_COLL_GRID = 1;

    /**
     * Never null, because null input is replaced by an empty list both here and in
     * updateCollections.
     */
    List<Collection> collections;

    private CollectionSelectedListener collectionSelectedListener;
    private CollectionLongTapListener collectionLongTapListener;

    private DiscoverCollectionsSelectedListener discoverCollSelectedListener;

    public LocalCollectionListRVAdapter(List<Collection> collections){
        this.collections = collections == null ?
                Collections.emptyList() : collections;
    }

    /**
     * Swaps the backing list; getItemCount and getItemViewType use its new size from their next
     * call on.
     */
    public void updateCollections(List<Collection> collections) {
        this.collections = collections == null ?
                Collections.emptyList() : collections;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        View v;
        if(viewType == TYPE_ITEM_COLL_GRID){

            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_collection_grid, parent, false);
            // Collection cells take the select and long-tap listeners that are current at creation
            // time.
            vh = new CollectionGridViewHolder(v, this.collectionSelectedListener, this.collectionLongTapListener);

        }else if(viewType == TYPE_DISCOVER_COLL_GRID){

            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_discover_collections_grid, parent, false);
            vh = new DiscoverCollGridViewHolder(v, this.discoverCollSelectedListener);

        }else{
            throw new RuntimeException("there is no type that matches the type " + viewType + " + make sure your using types correctly");
        }


        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Only collection cells read from the list, since the discover item's position lies past
        // the last collection.
        if(holder instanceof CollectionGridViewHolder){

            Collection dataItem = getItem(position);
            CollectionGridViewHolder collViewHolder = (CollectionGridViewHolder) holder;
            collViewHolder.setData(dataItem);

        }else if(holder instanceof DiscoverCollGridViewHolder){

        }

    }

    @Override
    public int getItemCount() {
        // collections plus a trailing "discover collections" item, none when empty
        return collections.size() == 0 ? 0 : (collections.size() + 1);
    }

    private Collection getItem(int position){
        return collections.get(position);
    }

    public void setCollectionSelectedListener(CollectionSelectedListener listener){
        this.collectionSelectedListener = listener;
    }

    public void setCollectionLongTapListener(CollectionLongTapListener listener){
        this.collectionLongTapListener = listener;
    }

    public void setDiscoverCollectionsSelectedListener(DiscoverCollectionsSelectedListener listener){
        this.discoverCollSelectedListener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with 4 collections there are 5 items, where positions 0 to 3 are collection
        // cells and position 4 is the discover item. With no collections, no positions are
        // requested.
        return position < collections.size() ? TYPE_ITEM_COLL_GRID
                : TYPE_DISCOVER_COLL_GRID;
    }
}
