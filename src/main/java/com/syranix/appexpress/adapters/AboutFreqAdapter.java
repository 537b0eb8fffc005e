package com.syranix.appexpress.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.syranix.appexpress.R;
import com.syranix.appexpress.interfaces.AboutFreqAdapterListener;
import com.syranix.appexpress.model.notifications.Frequency;

import java.util.List;

/**
 * Notification frequencies, one checked at most. Each label is the string resource named by
 * Frequency.stringResName. Tapping a row checks it, unchecks the others and tells the listener.
 */
public class AboutFreqAdapter extends BaseAdapter {

	private Context mContext;
	private List<Frequency> mFreqs;
	private Frequency mSelected;
	private AboutFreqAdapterListener mListener;

	static class ViewHolder {
		TextView label;
		CompoundButton check;
	}

	public AboutFreqAdapter(Context context, List<Frequency> freqs, Frequency selected) {
		mContext = context;
		mFreqs = freqs;
		mSelected = selected;
	}

	public void setAboutFreqAdapterListener(AboutFreqAdapterListener listener) {
		mListener = listener;
	}

	@Override
	public int getCount() {
		return mFreqs != null ? mFreqs.size() : 0;
	}

	@Override
	public Frequency getItem(int position) {
		return mFreqs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return getItem(position).freqId;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		if (rowView == null) {
			rowView = LayoutInflater.from(mContext).inflate(R.layout.about_freq_item, parent, false);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.label = (TextView) rowView.findViewById(R.id.about_freq_label);
			viewHolder.check = (CompoundButton) rowView.findViewById(R.id.about_freq_check);
			// The row takes the taps, so the button only shows the state.
			viewHolder.check.setClickable(false);
			viewHolder.check.setFocusable(false);
			rowView.setTag(viewHolder);
		}
		ViewHolder holder = (ViewHolder) rowView.getTag();
		Frequency freq = getItem(position);

		int labelId = mContext.getResources().getIdentifier(freq.stringResName, "string", mContext.getPackageName());
		holder.label.setText(labelId);
		holder.check.setChecked(freq == mSelected);

		rowView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Frequency clicked = getItem(position);
				if (clicked != mSelected) {
					mSelected = clicked;
					notifyDataSetChanged();
					if (mListener != null) {
						mListener.onItemAboutFreqClicked(position, true);
					}
				}
			}
		});
		return rowView;
	}
}
