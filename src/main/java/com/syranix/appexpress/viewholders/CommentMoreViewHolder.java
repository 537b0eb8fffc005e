/*
 * Sets a tap target on the "more" layout that passes this holder to a ViewHolderTapHandler, if one
 * was given.
 */
package com.syranix.appexpress.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.syranix.appexpress.R;
import com.syranix.appexpress.interfaces.ViewHolderTapHandler;

/**
 * ViewHolder for the "more comments" item.
 */
public class CommentMoreViewHolder
        extends RecyclerView.ViewHolder {
    private LinearLayout mLayoutMore;

    private ViewHolderTapHandler mViewHolderTapHandler;

    public CommentMoreViewHolder(View itemView, ViewHolderTapHandler moreTapHandler) {
        super(itemView);
        mLayoutMore = (LinearLayout) itemView.findViewById(R.id.screen_more);
        mViewHolderTapHandler = moreTapHandler;
    }

    /**
     * No listener exists until setData runs. Each call installs a new one on the layout.
     */
    public void setData() {

        View.OnClickListener moreTapListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mViewHolderTapHandler != null) {
                    mViewHolderTapHandler.onViewHolderTap(getViewHolder());
                }
            }
        };
        mLayoutMore.setOnClickListener(moreTapListener);

    }

    /**
     * Returns the holder itself; inside the anonymous listener, this would mean the listener
     * rather than the holder.
     */
    private RecyclerView.ViewHolder getViewHolder() {
        return this;
    }
}
