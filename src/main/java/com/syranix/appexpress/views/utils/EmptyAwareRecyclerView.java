package com.syranix.appexpress.views.utils;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * RecyclerView that, once given an empty view, shows it and hides itself while the adapter is
 * null or has no items, and the other way round when items are there. It follows the adapter's
 * changes, and tells the listener each time the empty view's visibility changes.
 */
public class EmptyAwareRecyclerView extends RecyclerView {

	private View mEmptyView;
	private EmptyViewVisibilityListener mEmptyViewVisibilityListener;

	public interface EmptyViewVisibilityListener {
		void onEmptyViewVisibilityChanged(int newVisibility);
	}

	private final AdapterDataObserver mObserver = new AdapterDataObserver() {
		@Override
		public void onChanged() {
			checkIfEmpty();
		}

		@Override
		public void onItemRangeInserted(int positionStart, int itemCount) {
			checkIfEmpty();
		}

		@Override
		public void onItemRangeRemoved(int positionStart, int itemCount) {
			checkIfEmpty();
		}
	};

	public EmptyAwareRecyclerView(Context context) {
		super(context);
	}

	public EmptyAwareRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EmptyAwareRecyclerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setAdapter(Adapter adapter) {
		Adapter oldAdapter = getAdapter();
		if (oldAdapter != null) {
			oldAdapter.unregisterAdapterDataObserver(mObserver);
		}
		super.setAdapter(adapter);
		if (adapter != null) {
			adapter.registerAdapterDataObserver(mObserver);
		}
		checkIfEmpty();
	}

	public void setEmptyView(View emptyView) {
		mEmptyView = emptyView;
		checkIfEmpty();
	}

	public void setEmptyViewVisibilityListener(EmptyViewVisibilityListener listener) {
		mEmptyViewVisibilityListener = listener;
	}

	public void resetEmptyViewVisibilityListener() {
		mEmptyViewVisibilityListener = null;
	}

	private void checkIfEmpty() {
		if (mEmptyView == null) {
			return;
		}
		boolean empty = getAdapter() == null || getAdapter().getItemCount() == 0;
		int newVisibility = empty ? VISIBLE : GONE;
		setVisibility(empty ? GONE : VISIBLE);
		if (mEmptyView.getVisibility() != newVisibility) {
			mEmptyView.setVisibility(newVisibility);
			if (mEmptyViewVisibilityListener != null) {
				mEmptyViewVisibilityListener.onEmptyViewVisibilityChanged(newVisibility);
			}
		}
	}
}
