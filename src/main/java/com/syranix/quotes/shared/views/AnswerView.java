/*
 * Shows an article's answer: a base background from ArticleView with no actions box, an image
 * filled by ImageDisplayer, and a text view holding one answer picked at random when the view is
 * built. The base onLayout picks port or land from the view's own size and calls customLayout,
 * which places both children by theme fractions under the "ans" keys. onDestroyView releases the
 * image and text views first and calls the base cleanup last, since that cleanup drops the shared
 * context and properties.
 */
package com.syranix.quotes.shared.views;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.syranix.quotes.shared.model.Answer;
import com.syranix.quotes.shared.model.Article;
import com.syranix.quotes.shared.themes.ThemeProperties;
import com.syranix.quotes.shared.utils.ImageDisplayer;
import com.syranix.quotes.shared.views.utils.ViewsUtils;

public class AnswerView extends ArticleView {

	private static final String TAG = "AnswerView";

	protected ImageView imageBox;
	protected TextView textBox;
	/**
	 * True when displayAnswerImage returned true; only then does onDestroyView recycle the image's
	 * bitmap.
	 */
	protected boolean imageBoxLocal = false;

	protected Answer answer;

	public AnswerView(Context context, Article article,
			ThemeProperties properties, int adsHeightPx) {
		super(context, article, properties, false, true, adsHeightPx);

		// Chosen once per view, so rebuilding the text views keeps the same answer;
		// restoreTextViews reads it, so it must be set before that call.
		answer = article.getRandomAnswer();

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		imageBox = new ImageView(context);
		imageBox.setLayoutParams(params);

		imageBoxLocal = ImageDisplayer.getInstance().displayAnswerImage(
				context, answer, imageBox);
		addView(imageBox);
		restoreTextViews();
	}

	@Override
	protected void customLayout(String orientation, int width, int height) {
		super.customLayout(orientation, width, height);

		if (imageBox != null) {
			imageBox.setBackgroundColor(properties.getColor("ans", "imageBox",
					orientation, "backgroundColor"));

			layoutWithPercents(
					imageBox,
					width,
					height,
					properties.getPercent("ans", "imageBox", orientation, "left"),
					properties.getPercent("ans", "imageBox", orientation, "top"),
					properties.getPercent("ans", "imageBox", orientation,
							"width"),
					properties.getPercent("ans", "imageBox", orientation,
							"height"));
		}

		// textBox is not null-checked here because the constructor creates it through
		// restoreTextViews.
		textBox.setBackgroundColor(properties.getColor("ans", "textBox",
				orientation, "backgroundColor"));
		textBox.setGravity(properties.getGravity("ans", "textBox", orientation,
				"textAlign"));

		layoutWithPercents(
				textBox,
				width,
				height,
				properties.getPercent("ans", "textBox", orientation, "left"),
				properties.getPercent("ans", "textBox", orientation, "top"),
				properties.getPercent("ans", "textBox", orientation, "width"),
				properties.getPercent("ans", "textBox", orientation, "height"));

	}

	protected void restoreTextViews() {

		// Removing the old label first keeps repeated calls from stacking several text views in
		// the frame.
		if (textBox != null) {
			removeView(textBox);
			textBox = null;
		}

		textBox = new TextView(context);
		FrameLayout.LayoutParams textBoxContentsLayoutParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		textBox.setLayoutParams(textBoxContentsLayoutParams);
		Typeface face = Typeface.create(properties.getString("fontName"),
				Typeface.NORMAL);

		textBox.setTypeface(face);
		textBox.setTextColor(properties.getColor("ans__textBox_fontColor"));

		textBox.setTextSize(ViewsUtils.getTextSize(25));
		textBox.setText(answer.getText());
		addView(textBox);
	}

	@Override
	public void onDestroyView() {
		if (imageBox != null) {
			if (imageBoxLocal) {
				try {
					if (imageBox.getDrawable() != null) {
						((BitmapDrawable) imageBox.getDrawable()).getBitmap()
								.recycle();
					}
				} catch (NullPointerException e) {
					Log.i(TAG, "NullPointerException in recycle of Bitmap.");
				}
			}
			// The drawable is cleared whether or not the bitmap was recycled, so the view no
			// longer refers to it.
			imageBox.setImageDrawable(null);
			imageBox = null;
		}
		textBox = null;
		super.onDestroyView();
	}

}
