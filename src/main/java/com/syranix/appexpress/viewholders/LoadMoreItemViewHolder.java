/*
 * Drives a list footer with a loading spinner and an optional "load more" label. When the label is
 * shown, a tap passes this holder to the ViewHolderTapHandler.
 */
package com.syranix.appexpress.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syranix.appexpress.R;
import com.syranix.appexpress.interfaces.ViewHolderTapHandler;

/**
 * ViewHolder for the "load more" item.
 */
public class LoadMoreItemViewHolder
        extends RecyclerView.ViewHolder {
    private LinearLayout mLayoutMore;
    private ProgressBar mLoadingIndicator;
    private TextView mLoadMoreText;

    private ViewHolderTapHandler mViewHolderTapHandler;

    public LoadMoreItemViewHolder(View itemView, ViewHolderTapHandler moreTapHandler) {
        super(itemView);
        mLayoutMore = (LinearLayout) itemView.findViewById(R.id.screen_more);
        mLoadingIndicator = (ProgressBar) itemView.findViewById(R.id.loading_more);
        mLoadMoreText = (TextView) itemView.findViewById(R.id.load_more);
        mViewHolderTapHandler = moreTapHandler;

    }

    /**
     * The two flags are independent. For example, isLoading true with showLoadingMore false shows
     * the spinner, hides the label and ignores taps.
     */
    public void setData(boolean isLoading, boolean showLoadingMore) {
        if (isLoading) {
            mLoadingIndicator.setVisibility(View.VISIBLE);
        } else {
            mLoadingIndicator.setVisibility(View.GONE);
        }
        if (showLoadingMore) {
            View.OnClickListener moreTapListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mViewHolderTapHandler != null) {
                        mViewHolderTapHandler.onViewHolderTap(getViewHolder());
                    }
                }
            };
            mLayoutMore.setOnClickListener(moreTapListener);
            mLoadMoreText.setVisibility(View.VISIBLE);
        } else {
            // Removing the listener keeps a hidden label from still responding to taps on the
            // layout.
            mLayoutMore.setOnClickListener(null);
            mLoadMoreText.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the holder itself for use inside the anonymous listener, where this would mean the
     * listener.
     */
    private RecyclerView.ViewHolder getViewHolder() {
        return this;
    }
}
