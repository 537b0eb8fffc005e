/*
 * Bar shown under an article that, when the article has answers, carries a centred flip label
 * whose click asks the hosting activity to show the answer side through showBSide. Its background
 * drawable is looked up by a name from the theme in the collection's bundle package. onMeasure
 * sizes the label without constraints, and onLayout centres it in the box while setting side
 * padding from theme fractions of the width.
 */
package com.syranix.quotes.shared.views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.syranix.quotes.shared.R;
import com.syranix.quotes.shared.interfaces.ArticleBaseActivity;
import com.syranix.quotes.shared.model.Article;
import com.syranix.quotes.shared.screens.utils.ScreenUtils;
import com.syranix.quotes.shared.themes.ThemeProperties;
import com.syranix.quotes.shared.views.utils.ViewsUtils;

public class ArticleActionsBoxView extends FrameLayout {

	protected ThemeProperties properties;
	protected TextView flipText;
	protected Context context;

	public ArticleActionsBoxView(Context context, final Article article,
			ThemeProperties properties) {
		super(context);

		this.context = context;
		this.properties = properties;
		setBackgroundResource(context.getResources().getIdentifier(
				properties.getString("actionsBox_land_background"), "drawable",
				article.getCollection().getBundleId()));

		// The hosting context must be an ArticleBaseActivity, or this cast throws.
		final ArticleBaseActivity baseActivity = (ArticleBaseActivity) context;

		if (article.hasAnswers()) {

			restoreTextViews();

			flipText.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					baseActivity.showBSide(article);
				}
			});

		}
	}

	protected void restoreTextViews() {

		// Removes any earlier label, so each call leaves exactly one.
		if (flipText != null) {
			removeView(flipText);
			flipText = null;
		}

		flipText = new TextView(context);
		FrameLayout.LayoutParams textBoxContentsLayoutParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		flipText.setLayoutParams(textBoxContentsLayoutParams);
		flipText.setTextColor(getResources().getColor(R.color.flip_text));

		flipText.setTextSize(ViewsUtils.getTextSize(30));
		flipText.setText(R.string.flip);
		addView(flipText);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {

		int width = right - left;
		int height = bottom - top;

		boolean isPortrait = ScreenUtils.getScreen(context).isPortrait();
		String orientation = isPortrait ? "port" : "land";

		int left_padding = (int) (width * properties
				.getPercent("actionsBox_" + orientation + "_paddingleft"));
		int right_padding = (int) (width * properties
				.getPercent("actionsBox_" + orientation + "_paddingright"));

		setPadding(left_padding, 0, right_padding, 0);

		if (flipText != null) {
			// Centres the label: for a 400 x 100 box and an 80 x 40 label, top is 50 - 20 = 30 and
			// left is 200 - 40 = 160.
			int top_flip = (height / 2) - (flipText.getMeasuredHeight() / 2);
			int left_flip = (width / 2) - (flipText.getMeasuredWidth() / 2);
			flipText.layout(left_flip, top_flip, left_flip
					+ flipText.getMeasuredWidth(),
					top_flip + flipText.getMeasuredHeight());
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (flipText != null) {
			// UNSPECIFIED lets the label take its natural text size, which onLayout then centres.
			measureChildWithMargins(flipText, MeasureSpec.makeMeasureSpec(
					0,
					MeasureSpec.UNSPECIFIED), 0, MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED), 0);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * Called by ArticleView.onDestroyView; it only drops references.
	 */
	public void onDestroyView() {
		context = null;
		properties = null;
		flipText = null;
	}
}
