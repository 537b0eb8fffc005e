/*
 * Adds a thumbnail and a play control on top of ArticleView; tapping either one opens the same
 * YouTube watch URL for the article's video id. The thumbnail is sized and placed from theme
 * percentages keyed by "yt", "imageBox" and orientation, with the same ads and actions-box
 * adjustments in onMeasure and customLayout. The play control is then centred on the thumbnail's
 * final bounds. onDestroyView clears the thumbnail's drawable and drops both references.
 */
package com.syranix.quotes.shared.views;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.syranix.quotes.shared.model.Article;
import com.syranix.quotes.shared.screens.utils.ScreenUtils;
import com.syranix.quotes.shared.themes.ThemeProperties;
import com.syranix.quotes.shared.utils.ImageDisplayer;

/**
 * YouTube article: the post's thumbnail (thumbUrl) with a play control; a tap
 * opens the video.
 */
public class YoutubeVideoArticleView extends ArticleView {

	private static final String TAG = "YoutubeVideoArticleView";

	protected ImageView imageBox;
	protected ImageView playButton;

	public YoutubeVideoArticleView(Context context, Article article,
			ThemeProperties properties, int adsHeightPx) {
		super(context, article, properties, article.hasAnswers(), true,
				adsHeightPx);

		// Read once and captured by the listener, so taps use the id the article had at
		// construction.
		final String videoId = article.getYTVideoId();

		imageBox = new ImageView(context);
		imageBox.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// With no thumbUrl the image box stays blank, but it is still added and still opens the
		// video when tapped.
		if (article.getThumbUrl() != null) {
			ImageDisplayer.getInstance().displayRemoteImage(context,
					article.getThumbUrl(), imageBox);
		}
		addView(imageBox);

		playButton = new ImageView(context);
		playButton.setImageResource(android.R.drawable.ic_media_play);
		// Added after imageBox, so it is drawn above the thumbnail.
		addView(playButton, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		OnClickListener openVideo = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no video id, taps do nothing.
				if (videoId == null) {
					return;
				}
				Intent intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("https://www.youtube.com/watch?v=" + videoId));
				// When no app handles the URL, the failure is only logged.
				try {
					getContext().startActivity(intent);
				} catch (ActivityNotFoundException e) {
					Log.w(TAG, "No activity to play the video: " + e.getMessage());
				}
			}
		};
		imageBox.setOnClickListener(openVideo);
		playButton.setOnClickListener(openVideo);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		String orientation = ScreenUtils.getScreen(context).isPortrait() ? "port" : "land";

		// Measured exactly at the width and height percents that customLayout uses, so the box
		// fills its slot.
		imageBox.measure(MeasureSpec.makeMeasureSpec((int) (width * properties
				.getPercent("yt", "imageBox", orientation, "width")), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec((int) (height * imageBoxHeightPercent(orientation,
						height)), MeasureSpec.EXACTLY));
	}

	@Override
	protected void customLayout(String orientation, int width, int height) {
		super.customLayout(orientation, width, height);

		// imageBox is null after onDestroyView, so a later layout pass skips both views.
		if (imageBox != null) {
			layoutWithPercents(imageBox, width, height,
					properties.getPercent("yt", "imageBox", orientation, "left"),
					properties.getPercent("yt", "imageBox", orientation, "top")
							+ adsPercent(height),
					properties.getPercent("yt", "imageBox", orientation, "width"),
					imageBoxHeightPercent(orientation, height));

			// the play control in the middle of the thumbnail
			int playLeft = (imageBox.getLeft() + imageBox.getRight()
					- playButton.getMeasuredWidth()) / 2;
			// The same centring applies vertically: with a top of 100, a bottom of 500 and a play
			// control 48 px high, playTop is (100 + 500 − 48) / 2 = 276. Horizontally, left 0,
			// right 600 and width 48 give 276 as well.
			int playTop = (imageBox.getTop() + imageBox.getBottom()
					- playButton.getMeasuredHeight()) / 2;
			// Must run after imageBox is laid out, because the position is computed from
			// imageBox's new bounds.
			playButton.layout(playLeft, playTop,
					playLeft + playButton.getMeasuredWidth(),
					playTop + playButton.getMeasuredHeight());
		}
	}

	// the ads space is taken from the top of the thumbnail
	private float adsPercent(int height) {
		// Avoids an integer division by zero, which would throw ArithmeticException.
		if (height == 0) {
			return 0;
		}
		// For example, 80 px of ads on a 1000 px view gives 8000/1000 = 8, so 0.08 + 0.01 = 0.09.
		return getAdsHeightPx() * 100 / height / 100.0f + 0.01f;
	}

	private float imageBoxHeightPercent(String orientation, int height) {
		float heightPercent = properties.getPercent("yt", "imageBox",
				orientation, "height");
		// With no actions box, its height share for this orientation goes to the thumbnail.
		if (!haveActionsBoxView()) {
			heightPercent += getActionsBoxViewHeight(orientation);
		}
		// For example, 0.6 + 0.1 − 0.09 = 0.61 of the view's height.
		return heightPercent - adsPercent(height);
	}

	@Override
	public void onDestroyView() {
		if (imageBox != null) {
			// Clearing the drawable leaves the view holding no reference to the thumbnail.
			imageBox.setImageDrawable(null);
			imageBox = null;
		}
		playButton = null;
		super.onDestroyView();
	}
}
