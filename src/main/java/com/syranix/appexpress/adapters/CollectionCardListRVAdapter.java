/*
 * Feeds a RecyclerView with one card per Collection from a fixed list, inflating
 * item_collection_card views and binding each position's Collection to a CollectionCardViewHolder.
 * The selection listener is handed to each holder when the holder is created, so it should be set
 * before the list is first laid out.
 */
package com.syranix.appexpress.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syranix.appexpress.R;
import com.syranix.appexpress.interfaces.CollectionSelectedListener;
import com.syranix.appexpress.viewholders.CollectionCardViewHolder;
import com.syranix.quotes.shared.model.Collection;

import java.util.Collections;
import java.util.List;

public class CollectionCardListRVAdapter extends RecyclerView.Adapter<CollectionCardViewHolder> {

    /**
     * Never null after construction, because a null argument becomes an empty list and
     * getItemCount then returns 0.
     */
    List<Collection> collections;

    private CollectionSelectedListener collectionSelectedListener;

    public CollectionCardListRVAdapter(List<Collection> collections){
        this.collections = collections == null ?
                Collections.emptyList() : collections;
    }

    @Override
    public CollectionCardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_collection_card, parent, false);

        // Passes the listener current at creation time; holders created before a later
        // setCollectionSelectedListener call keep the old one.
        return new CollectionCardViewHolder(v, this.collectionSelectedListener);
    }

    @Override
    public void onBindViewHolder(CollectionCardViewHolder holder, int position) {
        Collection dataItem = getItem(position);
        holder.setData(dataItem);
    }

    @Override
    public int getItemCount() {
        return collections.size();
    }

    private Collection getItem(int position){
        return collections.get(position);
    }

    public void setCollectionSelectedListener(CollectionSelectedListener listener){
        this.collectionSelectedListener = listener;
    }
}
