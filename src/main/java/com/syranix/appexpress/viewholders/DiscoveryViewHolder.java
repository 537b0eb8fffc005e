package com.syranix.appexpress.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Base ViewHolder for discovery list items.
 */
public class DiscoveryViewHolder
        extends RecyclerView.ViewHolder {

    public DiscoveryViewHolder(View itemView) {
        super(itemView);
    }

}
