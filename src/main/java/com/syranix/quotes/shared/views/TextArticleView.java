/*
 * Adds a vertical container holding the text and an optional author line on top of ArticleView's
 * content. onMeasure and customLayout size and place that container from theme percentages keyed
 * by "txt", "textBox" and the "port"/"land" orientation. Both use the same height formula, so the
 * measured size matches the placed box. The box takes the actions box's share when there is no
 * actions box. It is pushed down by the ads share and shortened by the same amount, which keeps
 * its bottom edge where the theme puts it. onDestroyView drops the child references, and
 * customLayout checks for that.
 */
package com.syranix.quotes.shared.views;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syranix.quotes.shared.model.Article;
import com.syranix.quotes.shared.screens.utils.ScreenUtils;
import com.syranix.quotes.shared.themes.ThemeProperties;
import com.syranix.quotes.shared.views.utils.ViewsUtils;

/**
 * Text article: the text (and its source, see Article.getFormattedText) centred
 * over the background, the author under it.
 */
public class TextArticleView extends ArticleView {

	protected LinearLayout textContainer;
	protected TextView textBox;
	protected TextView authorBox;

	public TextArticleView(Context context, Article article,
			ThemeProperties properties, int adsHeightPx) {
		super(context, article, properties, article.hasAnswers(), true,
				adsHeightPx);

		textContainer = new LinearLayout(context);
		textContainer.setOrientation(LinearLayout.VERTICAL);
		textContainer.setGravity(Gravity.CENTER_VERTICAL);

		Typeface face = Typeface.create(properties.getString("fontName"),
				Typeface.NORMAL);
		int fontColor = properties.getColor("txt__textBox_fontColor");

		textBox = new TextView(context);
		textBox.setTypeface(face);
		textBox.setTextColor(fontColor);
		textBox.setTextSize(ViewsUtils.getTextSize(30));
		// Without text the box stays empty but is still added, so authorBox, when present, is
		// always the second child.
		if (article.hasText()) {
			textBox.setText(article.getFormattedText());
		}
		textContainer.addView(textBox, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		// The author line shows the article's category value.
		String author = article.getCategory();
		// A null, empty or whitespace-only value creates no author view, and authorBox stays null.
		if (author != null && !author.trim().equals("")) {
			authorBox = new TextView(context);
			authorBox.setTypeface(face, Typeface.ITALIC);
			authorBox.setTextColor(fontColor);
			authorBox.setTextSize(ViewsUtils.getTextSize(20));
			authorBox.setGravity(Gravity.RIGHT);
			authorBox.setText(author);
			textContainer.addView(authorBox, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}

		addView(textContainer);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		// "port" or "land" selects which set of theme percentages applies.
		String orientation = ScreenUtils.getScreen(context).isPortrait() ? "port" : "land";

		// measure the text box at the size it gets in customLayout
		textContainer.measure(MeasureSpec.makeMeasureSpec((int) (width * properties
				.getPercent("txt", "textBox", orientation, "width")), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec((int) (height * textBoxHeightPercent(orientation,
						height)), MeasureSpec.EXACTLY));
	}

	@Override
	protected void customLayout(String orientation, int width, int height) {
		super.customLayout(orientation, width, height);

		// textContainer is null after onDestroyView, so a layout pass that arrives later does
		// nothing.
		if (textContainer != null) {
			// Alignment is re-read on every layout, so a rotation picks up the other orientation's
			// textAlign.
			textBox.setGravity(properties.getGravity("txt", "textBox",
					orientation, "textAlign"));
			layoutWithPercents(textContainer, width, height,
					properties.getPercent("txt", "textBox", orientation, "left"),
					properties.getPercent("txt", "textBox", orientation, "top")
							+ adsPercent(height),
					properties.getPercent("txt", "textBox", orientation, "width"),
					textBoxHeightPercent(orientation, height));
		}
	}

	// the ads space is taken from the top of the text box
	private float adsPercent(int height) {
		// Guards the integer division below, which would throw ArithmeticException for a zero
		// height.
		if (height == 0) {
			return 0;
		}
		// Integer division truncates before the float step: 100 px of ads on a 1000 px view gives
		// 10000/1000 = 10, so 0.10 + 0.01 = 0.11; 55 px gives 5500/1000 = 5, so 0.06.
		return getAdsHeightPx() * 100 / height / 100.0f + 0.01f;
	}

	private float textBoxHeightPercent(String orientation, int height) {
		float heightPercent = properties.getPercent("txt", "textBox",
				orientation, "height");
		// With no actions box, its height share for this orientation is added to the text box's
		// percent.
		if (!haveActionsBoxView()) {
			heightPercent += getActionsBoxViewHeight(orientation);
		}
		// For example, a theme height of 0.5, a missing actions box of 0.1 and an ads share of
		// 0.11 give 0.5 + 0.1 − 0.11 = 0.49.
		return heightPercent - adsPercent(height);
	}

	@Override
	public void onDestroyView() {
		// Cleared before super so the null check in customLayout skips any later layout.
		textContainer = null;
		textBox = null;
		authorBox = null;
		super.onDestroyView();
	}
}
