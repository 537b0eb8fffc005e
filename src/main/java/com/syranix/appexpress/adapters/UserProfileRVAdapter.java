/*
 * Shows a user profile as a header row at position 0 followed by one grid row per subscribed
 * collection. getItemCount always counts the header plus the subscriptions, getItemViewType gives
 * the header type only to position 0, and getItem shifts positions back by one. The selection and
 * long-tap listeners are handed to each collection holder when it is created, so they must be set
 * before the list lays out. updateUser rebinds only the header, while updateSubscriptions replaces
 * the whole list and scrolls back toward the first collection using the RecyclerView stored on
 * attach.
 */
package com.syranix.appexpress.adapters;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syranix.appexpress.R;
import com.syranix.appexpress.interfaces.CollectionLongTapListener;
import com.syranix.appexpress.interfaces.CollectionSelectedListener;
import com.syranix.appexpress.viewholders.CollectionGridViewHolder;
import com.syranix.appexpress.viewholders.UserProfileHeaderViewHolder;
import com.syranix.quotes.shared.model.Collection;
import com.syranix.quotes.shared.model.User;

import java.util.Collections;
import java.util.List;

public class UserProfileRVAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * View type ids returned by getItemViewType and matched in onCreateViewHolder.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_SUBSCRIPTION_ITEM = 1;


    private User user;
    private List<Collection> subscriptions;

    private CollectionSelectedListener collectionSelectedListener;
    private CollectionLongTapListener collectionLongTapListener;

    private RecyclerView recycler;

    public UserProfileRVAdapter(User user, List<Collection> subscriptions) {
        this.user = user;
        // Null becomes Collections.emptyList(), which is immutable; that holds because the adapter
        // only reads or replaces the list, never edits it. The header row still shows with no
        // subscriptions.
        this.subscriptions = subscriptions == null ? Collections.emptyList() : subscriptions;
    }

    public CollectionSelectedListener getCollectionSelectedListener() {
        return collectionSelectedListener;
    }

    public void setCollectionSelectedListener(CollectionSelectedListener collectionSelectedListener) {
        this.collectionSelectedListener = collectionSelectedListener;
    }

    public CollectionLongTapListener getCollectionLongTapListener() {
        return collectionLongTapListener;
    }

    public void setCollectionLongTapListener(CollectionLongTapListener collectionLongTapListener) {
        this.collectionLongTapListener = collectionLongTapListener;
    }

    public void updateUser(User user) {
        this.user = user;
        // The header is always at position 0, so only that row is rebound.
        notifyItemChanged(0);
    }

    public void updateSubscriptions(List<Collection> subscriptions) {
        // Replaces the list reference outright, unlike appending; null again becomes an empty
        // list.
        this.subscriptions = subscriptions == null ? Collections.emptyList() : subscriptions;
        notifyDataSetChanged();


        // Example: if the first visible row, even partly visible, is 4, the list jumps to 1, the
        // first collection; at 0 or 1 it stays put, and with no subscriptions no scroll is tried.
        if(this.subscriptions.size() > 0) {
            // Needs the adapter attached and a LinearLayoutManager or subclass such as
            // GridLayoutManager.
            LinearLayoutManager llm = (LinearLayoutManager)recycler.getLayoutManager();
            int firstVisibleItem =llm.findFirstVisibleItemPosition();
            if(firstVisibleItem > 1){
                recycler.scrollToPosition(1);
            }

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup vg, int type) {
        RecyclerView.ViewHolder holder;

        if (type == TYPE_HEADER) {
            View v = LayoutInflater.from(vg.getContext()).inflate(R.layout.item_user_profile_header, vg, false);
            holder = new UserProfileHeaderViewHolder(v);

        } else if (type == TYPE_SUBSCRIPTION_ITEM) {
            View v = LayoutInflater.from(vg.getContext()).inflate(R.layout.item_collection_grid, vg, false);
            // Listener fields are read at creation, so later setter calls do not reach existing
            // holders.
            holder = new CollectionGridViewHolder(v, collectionSelectedListener, collectionLongTapListener);

        } else {
            throw new RuntimeException("there is no type that matches the type " + type + " + make sure your using types correctly");
        }

        return holder;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatches on holder class; collection rows go through getItem, the header gets the
        // current user, which may be null.
        if (holder instanceof CollectionGridViewHolder) {
            CollectionGridViewHolder collectionHolder = (CollectionGridViewHolder) holder;
            Collection dataItem = getItem(position);
            collectionHolder.setData(dataItem);
        }
        else if (holder instanceof UserProfileHeaderViewHolder) {
            UserProfileHeaderViewHolder userProfileHeaderHolder = (UserProfileHeaderViewHolder) holder;
            userProfileHeaderHolder.setData(user);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recycler) {
        // Kept only for the scroll in updateSubscriptions; cleared on detach.
        this.recycler = recycler;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recycler) {
        this.recycler = null;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is always the header, whether or not a user is set.
        if (position == 0) return TYPE_HEADER;
        else return TYPE_SUBSCRIPTION_ITEM;
    }

    @Override
    public int getItemCount() {
        // Example: 3 subscriptions give 4 rows, the header plus three collections.
        return subscriptions.size() + 1;
    }

    private Collection getItem(int position) {
        // Position 1 maps to index 0; it is only called for non-header rows.
        return subscriptions.get(position - 1);
    }


}
