package com.syranix.appexpress.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.syranix.appexpress.R;
import com.syranix.appexpress.interfaces.AboutCollsAdapterListener;
import com.syranix.appexpress.model.notifications.NotifsCollectionItem;
import com.syranix.quotes.shared.utils.ImageDisplayer;

import java.util.ArrayList;

/**
 * Collections that can send reminder notifications: icon, title and a check box showing whether
 * the collection is in the notifications. Tapping a row toggles the box and tells the listener.
 */
public class AboutCollsAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<NotifsCollectionItem> mItems;
	private AboutCollsAdapterListener mListener;

	static class ViewHolder {
		ImageView icon;
		TextView title;
		CheckBox check;
	}

	public AboutCollsAdapter(Context context, ArrayList<NotifsCollectionItem> items) {
		mContext = context;
		mItems = items;
	}

	public void setAboutCollsAdapterListener(AboutCollsAdapterListener listener) {
		mListener = listener;
	}

	@Override
	public int getCount() {
		return mItems != null ? mItems.size() : 0;
	}

	@Override
	public NotifsCollectionItem getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		if (rowView == null) {
			rowView = LayoutInflater.from(mContext).inflate(R.layout.about_colls_item, parent, false);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.icon = (ImageView) rowView.findViewById(R.id.about_colls_icon);
			viewHolder.title = (TextView) rowView.findViewById(R.id.about_colls_title);
			viewHolder.check = (CheckBox) rowView.findViewById(R.id.about_colls_check);
			// The row takes the taps, so the box only shows the state.
			viewHolder.check.setClickable(false);
			viewHolder.check.setFocusable(false);
			rowView.setTag(viewHolder);
		}
		final ViewHolder holder = (ViewHolder) rowView.getTag();
		NotifsCollectionItem item = getItem(position);

		if (item.getIconUrl() != null && !item.getIconUrl().equals("")) {
			ImageDisplayer.getInstance().displayRemoteImage(mContext, item.getIconUrl(), holder.icon);
		} else {
			holder.icon.setImageDrawable(null);
		}
		holder.title.setText(item.getTitle() != null ? item.getTitle() : "");
		holder.check.setChecked(item.getInNotifs());

		rowView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				holder.check.toggle();
				if (mListener != null) {
					mListener.onItemAboutCollsClicked(position, holder.check.isChecked());
				}
			}
		});
		return rowView;
	}
}
