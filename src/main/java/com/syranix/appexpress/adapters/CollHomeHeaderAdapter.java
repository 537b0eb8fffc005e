package com.syranix.appexpress.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syranix.appexpress.R;
import com.syranix.quotes.shared.model.Collection;
import com.syranix.quotes.shared.utils.ImageDisplayer;

/**
 * Pages of the collection header: page 0 the details (icon, title, contributors and subscribers
 * counts), page 1 the description when the collection has one. No collection, no pages.
 */
public class CollHomeHeaderAdapter extends PagerAdapter {

	private Context mContext;
	private Collection mCollection;

	public CollHomeHeaderAdapter(Context context, Collection coll) {
		mContext = context;
		mCollection = coll;
	}

	public void setActiveCollection(Collection coll) {
		mCollection = coll;
	}

	private boolean hasDescription() {
		return mCollection.getDescription() != null && !mCollection.getDescription().trim().equals("");
	}

	@Override
	public int getCount() {
		if (mCollection == null) {
			return 0;
		}
		return hasDescription() ? 2 : 1;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View page;
		if (position == 0) {
			page = inflater.inflate(R.layout.coll_home_header_details, container, false);

			ImageView collImg = (ImageView) page.findViewById(R.id.collImg);
			if (mCollection.getIcon512() != null && mCollection.getIcon512().length() != 0) {
				ImageDisplayer.getInstance().displayRemoteImage(mContext, mCollection.getIcon512(), collImg);
			}
			TextView collTitle = (TextView) page.findViewById(R.id.textCollTitle);
			collTitle.setText(mCollection.getTitle() != null ? mCollection.getTitle() : "");
			TextView collContributorsCount = (TextView) page.findViewById(R.id.collContributorsCount);
			collContributorsCount.setText(String.valueOf(mCollection.getCollaboratorsCount()));
			TextView collSubscriptorsCount = (TextView) page.findViewById(R.id.collSubscriptorsCount);
			collSubscriptorsCount.setText(String.valueOf(mCollection.getSubscriptorsCount()));
		} else {
			page = inflater.inflate(R.layout.coll_home_header_description, container, false);

			TextView collDescription = (TextView) page.findViewById(R.id.collDescriptionText);
			collDescription.setText(mCollection.getDescription());
		}
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	// Pages are rebuilt on notifyDataSetChanged, so a refreshed collection shows its new data.
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}
