/*
 * Draws one dot for each page of a ViewPager, with the selected page filled and the rest drawn as
 * rings. setViewPager makes the view the pager's page change listener and observes the pager's
 * adapter, so a page change redraws the dots and a data change remeasures them. Page events are
 * passed on to an optional listener. onMeasure and onDraw both read the page count from the
 * pager's adapter and place dot centres three radii apart.
 */
package com.syranix.appexpress.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.syranix.appexpress.R;

/**
 * Draws one dot per page of a ViewPager, the current page filled and the others as rings.
 */
public class CirclePageIndicator extends View implements PageIndicator {

	private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float mRadius;
	private ViewPager mViewPager;
	/**
	 * The adapter is kept so its observer can be unregistered when another pager is set, even if
	 * the pager's adapter has changed.
	 */
	private PagerAdapter mObservedAdapter;
	private ViewPager.OnPageChangeListener mListener;
	private int mCurrentPage;

	// The page count may change when the adapter gets its data, so the dots are re-measured then.
	private final DataSetObserver mAdapterObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			notifyDataSetChanged();
		}
	};

	public CirclePageIndicator(Context context) {
		this(context, null);
	}

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		int color = getResources().getColor(R.color.appexpress_primary);
		// For example, density 2 gives a radius of 8 px and a stroke of 2 px.
		mRadius = 4 * density;
		mPaintFill.setStyle(Paint.Style.FILL);
		mPaintFill.setColor(color);
		mPaintStroke.setStyle(Paint.Style.STROKE);
		mPaintStroke.setStrokeWidth(density);
		mPaintStroke.setColor(color);
	}

	@Override
	public void setViewPager(ViewPager view) {
		// Setting the same pager again returns early, so the listener and observer are not added
		// twice.
		if (mViewPager == view) {
			return;
		}
		if (mViewPager != null) {
			mViewPager.removeOnPageChangeListener(this);
		}
		if (mObservedAdapter != null) {
			mObservedAdapter.unregisterDataSetObserver(mAdapterObserver);
			mObservedAdapter = null;
		}
		mViewPager = view;
		mViewPager.addOnPageChangeListener(this);
		mObservedAdapter = view.getAdapter();
		if (mObservedAdapter != null) {
			mObservedAdapter.registerDataSetObserver(mAdapterObserver);
		}
		// The indicator starts at the pager's current page.
		mCurrentPage = view.getCurrentItem();
		notifyDataSetChanged();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	@Override
	public void notifyDataSetChanged() {
		// requestLayout lets the width follow a new page count, and invalidate redraws the dots.
		requestLayout();
		invalidate();
	}

	@Override
	public void setCurrentItem(int item) {
		if (mViewPager != null) {
			mViewPager.setCurrentItem(item);
		}
		// Set here as well, so the dot moves even when no pager is attached.
		mCurrentPage = item;
		invalidate();
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		mCurrentPage = position;
		invalidate();
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}

	private int getPageCount() {
		// With no pager or no adapter there are no dots, and the width is only the padding.
		if (mViewPager == null || mViewPager.getAdapter() == null) {
			return 0;
		}
		return mViewPager.getAdapter().getCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// For example, 3 pages with radius 8 need 3*16 + 2*8 + 1 = 65 px plus padding.
		int count = getPageCount();
		// Dots are 2 radius wide with 1 radius between them, plus the stroke width.
		int wanted = getPaddingLeft() + getPaddingRight() + (int) Math.ceil(
				count > 0 ? (count * 2 * mRadius + (count - 1) * mRadius + 1) : 0);
		// One dot high, plus 1 px for the stroke: radius 8 gives 17 px.
		int wantedHeight = getPaddingTop() + getPaddingBottom() + (int) Math.ceil(2 * mRadius + 1);
		setMeasuredDimension(resolveSize(wanted, widthMeasureSpec), resolveSize(wantedHeight, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getPageCount();
		if (count == 0) {
			return;
		}
		// Clamped for when the page count has shrunk below the selected page.
		if (mCurrentPage >= count) {
			mCurrentPage = count - 1;
		}
		float dotsWidth = count * 2 * mRadius + (count - 1) * mRadius;
		int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		// The centre of the first dot, with the row centred in the content width: content 100 and
		// row 64 give padding + 18 + 8.
		float left = getPaddingLeft() + (contentWidth - dotsWidth) / 2f + mRadius;
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		for (int i = 0; i < count; i++) {
			float cx = left + i * 3 * mRadius;
			if (i == mCurrentPage) {
				canvas.drawCircle(cx, cy, mRadius, mPaintFill);
			} else {
				// The ring's radius is reduced by half the stroke, so its outer edge lines up with
				// a filled dot.
				canvas.drawCircle(cx, cy, mRadius - mPaintStroke.getStrokeWidth() / 2f, mPaintStroke);
			}
		}
	}
}
