/*
 * Builds share chooser rows from the platform select_dialog_item layout and puts the icon at the
 * same position of a parallel array beside each row's text.
 */
package com.syranix.quotes.shared.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * List rows of a share chooser: the item's text with its icon on the left.
 */
public class ArrayAdapterWithIcon extends ArrayAdapter<String> {

	/**
	 * Parallel to the items: row i shows mIconResIds[i], so the array needs at least as many
	 * entries as there are items.
	 */
	private Integer[] mIconResIds;

	public ArrayAdapterWithIcon(Context context, String[] items, Integer[] iconResIds) {
		super(context, android.R.layout.select_dialog_item, items);
		mIconResIds = iconResIds;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		TextView textView = (TextView) view.findViewById(android.R.id.text1);
		textView.setCompoundDrawablesWithIntrinsicBounds(mIconResIds[position], 0, 0, 0);
		// Keeps 12 dp between icon and text, converted to pixels; for example, density 2.0 gives
		// 24 px.
		textView.setCompoundDrawablePadding((int) (12 * getContext().getResources()
				.getDisplayMetrics().density));
		return view;
	}
}
