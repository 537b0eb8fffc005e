/*
 * Makes the whole item view one tap target that notifies a DiscoverCollectionsSelectedListener,
 * with no argument. The item carries no data, so the listener is set once in the constructor and
 * never rebound.
 */
package com.syranix.appexpress.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.syranix.appexpress.interfaces.DiscoverCollectionsSelectedListener;

/**
 * ViewHolder for the "discover collections" grid item.
 */
public class DiscoverCollGridViewHolder
        extends RecyclerView.ViewHolder {
    private static final String TAG = "DiscoverCollGridViewHolder";

    private DiscoverCollectionsSelectedListener mDiscoverCollSelectedListener;

    public DiscoverCollGridViewHolder(View itemView, DiscoverCollectionsSelectedListener discoverCollSelectedListener) {
        super(itemView);
        mDiscoverCollSelectedListener = discoverCollSelectedListener;

        itemView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With a null listener, taps do nothing.
                        if (mDiscoverCollSelectedListener != null) {
                            mDiscoverCollSelectedListener.onDiscoverCollectionsSelected();
                        }
                    }
                });
    }

}
