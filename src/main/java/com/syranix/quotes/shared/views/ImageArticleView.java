/*
 * Shows an article as an image with an optional caption over its lower part, placed above the base
 * background and, when the article has answers, the actions box. onMeasure must run before layout:
 * it sizes the image exactly, sets the caption's padding and measures the caption at its natural
 * height. customLayout turns that height into a fraction of the frame and anchors the caption's
 * bottom at the theme's bottom fraction. A tap anywhere on the view hides or shows the caption,
 * and the ads band shifts the image down.
 */
package com.syranix.quotes.shared.views;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.syranix.quotes.shared.model.Article;
import com.syranix.quotes.shared.screens.utils.ScreenUtils;
import com.syranix.quotes.shared.themes.ThemeProperties;
import com.syranix.quotes.shared.utils.ImageDisplayer;
import com.syranix.quotes.shared.views.utils.ViewsUtils;

public class ImageArticleView extends ArticleView {

	private static final String TAG = "ImageArticleView";

	protected ImageView imageBox;
	protected TextView textBox;
	protected boolean imageBoxLocal = false;
	/**
	 * Extra fraction of the frame height added to the caption box below its text.
	 */
	protected float bottomTextPercent = 0.02f;

	public ImageArticleView(Context context, Article article,
			ThemeProperties properties, int adsHeightPx) {

		super(context, article, properties, article.hasAnswers(), true,
				adsHeightPx);

		imageBox = new ImageView(context);
		FrameLayout.LayoutParams imageBoxContentsLayoutParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		imageBox.setLayoutParams(imageBoxContentsLayoutParams);
		imageBoxLocal = ImageDisplayer.getInstance().displayArticleImage(
				context, article, imageBox);
		addView(imageBox);
		restoreTextViews();

		// a tap (down and up within the tolerance) toggles the text box
		setOnTouchListener(new OnTouchListener() {
			private float pointX;
			private float pointY;
			// Pixels a finger may drift between down and up and still count as a tap; the test is
			// strict, so a drift of exactly 50 fails.
			private int tolerance = 50;

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					pointX = event.getX();
					pointY = event.getY();
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					// Returning false for moves and other actions leaves those events unconsumed.
					return false;
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					boolean sameX = pointX + tolerance > event.getX()
							&& pointX - tolerance < event.getX();
					boolean sameY = pointY + tolerance > event.getY()
							&& pointY - tolerance < event.getY();
					if (sameX && sameY) {
						toggleTextBoxVisibility();
					}
				} else {
					return false;
				}
				return true;
			}
		});
	}

	@Override
	protected void customLayout(String orientation, int width, int height) {
		super.customLayout(orientation, width, height);

		float adsPercent = 0;
		if (height != 0) {
			// The ads share is taken as a whole percent of the frame plus one point: 50 px of 800
			// gives 5000 / 800 = 6, so 0.06 + 0.01 = 0.07.
			adsPercent = getAdsHeightPx() * 100 / height / 100.0f + 0.01f;
		}

		if (imageBox != null) {

			float heightPercent = properties.getPercent("img", "imageBox",
					orientation, "height");
			if (!haveActionsBoxView()) {
				heightPercent += getActionsBoxViewHeight(orientation);
			}
			// The image top moves down by adsPercent and its height shrinks by the same amount, so
			// its bottom stays where the theme puts it.
			layoutWithPercents(imageBox, width, height, properties.getPercent(
					"img", "imageBox", orientation, "left"), properties
					.getPercent("img", "imageBox", orientation, "top")
					+ adsPercent, properties.getPercent("img", "imageBox",
					orientation, "width"), heightPercent - adsPercent);
		}

		if (textBox != null) {

			float bottom = properties.getPercent("img", "textBox", orientation,
					"bottom");
			int textBoxHeight = textBox.getMeasuredHeight();
			float textPercent = 0;
			if (height != 0) {
				// Measured caption height as a truncated fraction: 120 px of 800 gives 12000 / 800
				// = 15, so 0.15.
				textPercent = (textBoxHeight * 100 / height) / 100.0f;
			}

			float heightPercent = textPercent + bottomTextPercent;

			// With no actions box, the caption's bottom and height both extend by that box's
			// height fraction.
			if (!haveActionsBoxView()) {
				heightPercent += getActionsBoxViewHeight(orientation);
				bottom += getActionsBoxViewHeight(orientation);
			}

			textBox.setGravity(properties.getGravity("img",
					"textBox", orientation, "textAlign"));
			
			// Top is bottom minus the text fraction, so the text ends at the bottom fraction while
			// bottomTextPercent and any added height extend the box below it.
			layoutWithPercents(
					textBox,
					width,
					height,
					properties.getPercent("img", "textBox", orientation, "left"),
					bottom - textPercent,
					properties.getPercent("img", "textBox", orientation,
							"width"), heightPercent);

		}

	}

	protected void restoreTextViews() {

		if (textBox != null) {
			removeView(textBox);
			textBox = null;
		}

		// An article without text gets no caption, and the other methods skip it while textBox is
		// null.
		if (article.hasText()) {
			textBox = new TextView(context);
			FrameLayout.LayoutParams textBoxContentsLayoutParams = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			textBox.setLayoutParams(textBoxContentsLayoutParams);
			Typeface face = Typeface.create(properties.getString("fontName"),
					Typeface.NORMAL);

			textBox.setTypeface(face);
			textBox.setTextColor(properties.getColor("img__textBox_fontColor"));
			textBox.setTextSize(ViewsUtils.getTextSize(25));
			textBox.setBackgroundResource(context.getResources().getIdentifier(
					properties.getString("img__textBox_background"),
					"drawable", article.getCollection().getBundleId()));
			textBox.setText(article.getFormattedText());
			addView(textBox);
		}

	}

	private void setTextPadding(String orientation, int width, int height) {

		// Horizontal padding is a fraction of the width and vertical padding a fraction of the
		// height.
		textBox.setPadding(
				(int) (width * properties.getPercent("img", "textBox",
						orientation, "paddleft")),
				(int) (height * properties.getPercent("img", "textBox",
						orientation, "paddtop")),
				(int) (width * properties.getPercent("img", "textBox",
						orientation, "paddright")),
				(int) (height * properties.getPercent("img", "textBox",
						orientation, "paddbottom")));
	}

	private void toggleTextBoxVisibility() {
		if (textBox != null) {
			if (textBox.getVisibility() == View.VISIBLE) {
				textBox.setVisibility(View.INVISIBLE);
			} else {
				textBox.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);

		// Orientation here comes from ScreenUtils, not from the frame size as in the base
		// onLayout.
		boolean isPortrait = ScreenUtils.getScreen(context).isPortrait();
		String orientation = isPortrait ? "port" : "land";

		if (imageBox != null) {
			float heightPercent = properties.getPercent("img", "imageBox",
					orientation, "height");
			if (!haveActionsBoxView()) {
				heightPercent += getActionsBoxViewHeight(orientation);
			}
			// Exact size: the width fraction of the width, and the height fraction (grown by the
			// actions box height when none is shown) times the height, minus the ads pixels,
			// matching customLayout's shift.
			measureChildWithMargins(
					imageBox,
					MeasureSpec.makeMeasureSpec(
							(int) (width * properties.getPercent("img",
									"imageBox", orientation, "width")),
							MeasureSpec.EXACTLY),
					0,
					MeasureSpec
							.makeMeasureSpec(
									(int) (height * heightPercent)
											- getAdsHeightPx(),
									MeasureSpec.EXACTLY), 0);
		}

		if (textBox != null) {
			// Padding must be set before measuring because it enters the caption's measured
			// height.
			setTextPadding(orientation, width, height);
			// UNSPECIFIED height gives the caption's natural text height, which customLayout
			// reads.
			measureChildWithMargins(
					textBox,
					MeasureSpec.makeMeasureSpec(
							(int) (width * properties.getPercent("img",
									"textBox", orientation, "width")),
							MeasureSpec.EXACTLY),
					0,
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0);
		}

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public void onDestroyView() {
		if (imageBox != null) {
			// Only a bitmap whose display call returned true is recycled here.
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
			imageBox.setImageDrawable(null);
			imageBox = null;
		}
		textBox = null;
		super.onDestroyView();
	}
}
