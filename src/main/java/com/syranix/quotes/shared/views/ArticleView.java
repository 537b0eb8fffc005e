/*
 * Base frame for an article screen: it fills with the theme's container colour, optionally adds a
 * background image picked at random from the article's collection, and optionally adds an
 * ArticleActionsBoxView. Subclasses add their own children after this constructor, so those
 * children stack above the background. onLayout derives the orientation from the frame's own size
 * and calls customLayout, which subclasses extend by calling super first. layoutWithPercents turns
 * theme fractions into pixel bounds. onDestroyView releases the background bitmap, the actions box
 * and the shared references, then requests garbage collection.
 */
package com.syranix.quotes.shared.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.syranix.quotes.shared.model.Article;
import com.syranix.quotes.shared.model.Background;
import com.syranix.quotes.shared.model.Screen;
import com.syranix.quotes.shared.screens.utils.ScreenUtils;
import com.syranix.quotes.shared.themes.ThemeProperties;
import com.syranix.quotes.shared.utils.ImageDisplayer;
import com.syranix.quotes.shared.utils.Utils;

public abstract class ArticleView extends FrameLayout {

	private static final String TAG = "ArticleView";

	protected ThemeProperties properties;
	protected ImageView backgroundBox;
	protected Context context;
	protected Article article;
	protected ArticleActionsBoxView actionsBoxView;
	/**
	 * Pixel height reserved for ads; ImageArticleView subtracts it from its image area.
	 */
	protected int adsHeightPx = 0;

	public ArticleView(Context context, Article article,
			ThemeProperties properties, boolean showActionsBox,
			boolean showBackgroundBox, int adsHeightPx) {
		super(context);
		this.context = context;
		this.article = article;
		this.properties = properties;
		this.adsHeightPx = adsHeightPx;
		setBackgroundColor(Color.parseColor(properties
				.getString("container_backgroundColor")));
		if (showBackgroundBox) {
			Background rndBackground = article.getCollection()
					.getRandomBackground();
			Screen mScreen = ScreenUtils.getScreen(context);
			// A null background still gets an empty BottomRightImageView in the else branch, so
			// layout has a box to place whenever showBackgroundBox is set.
			if (rndBackground != null) {
				// Patterns go into a plain ImageView as a tiled background; other images use
				// BottomRightImageView.
				if (rndBackground.isPattern()) {
					backgroundBox = new ImageView(context);
				} else {
					backgroundBox = new BottomRightImageView(context);
				}
				int backgroundResourceId = context.getResources()
						.getIdentifier(rndBackground.getResourceName(),
								"drawable", article.getCollection().getBundleId());
				// getIdentifier returns 0 when no drawable of that name exists in the bundle
				// package, so the image is handed to ImageDisplayer instead, in a view that fills
				// the frame.
				if (backgroundResourceId == 0) {
					FrameLayout.LayoutParams imageBoxContentsLayoutParams = new FrameLayout.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.MATCH_PARENT);
					backgroundBox.setLayoutParams(imageBoxContentsLayoutParams);
					ImageDisplayer
							.getInstance()
							.displayBackgroundImage(context, rndBackground,
									article, backgroundBox);
				} else if (rndBackground.isPattern()) {
					try {
						// The bitmap repeats in both directions and is set as the view's
						// background, so it tiles over whatever area layout gives the view.
						BitmapDrawable tile = new BitmapDrawable(BitmapFactory
								.decodeResource(context.getResources(), context
										.getResources()
										.getIdentifier(
												rndBackground.getResourceName(),
												"drawable",
												article.getCollection()
														.getBundleId())));
						tile.setTileModeX(Shader.TileMode.REPEAT);
						tile.setTileModeY(Shader.TileMode.REPEAT);
						try {
							backgroundBox.setBackgroundDrawable(tile);
						} catch (OutOfMemoryError ex) {
							Log.i(TAG,
									"backgroundBox.setBackgroundDrawable(tile), OutOfMemoryError: "
											+ ex.getMessage());
						} catch (Exception ex) {
							Log.i(TAG,
									"backgroundBox.setBackgroundDrawable(tile), Throwable: "
											+ ex.getMessage());
						}
					} catch (OutOfMemoryError e) {
						Log.i(TAG, "ArticleView, new BitmapDrawable, OutOfMemoryError, "
								+ e.getMessage());
					} catch (Resources.NotFoundException e) {
						Log.i(TAG, "ArticleView, Resources.NotFoundException, "
								+ e.getMessage());
					}
				} else {
					// Other images are decoded through Utils, with the screen width and height
					// passed as the target size.
					int screenWidth = mScreen.getWidth();
					int screenHeight = mScreen.getHeight();
					Bitmap bmp = Utils
							.decodeSampledBitmapFromResource(
									context.getResources(),
									backgroundResourceId, screenWidth,
									screenHeight);
					
					// Allocation failures here are logged and leave the view without an image
					// instead of ending construction.
					try {
						backgroundBox.setImageBitmap(bmp);
					} catch (OutOfMemoryError ex) {
						Log.i(TAG, "backgroundBox.setImageBitmap(bmp), OutOfMemoryError: "
								+ ex.getMessage());
					} catch (Exception ex) {
						Log.i(TAG, "backgroundBox.setImageBitmap(bmp), Throwable: "
								+ ex.getMessage());
					}
				}
			} else {
				backgroundBox = new BottomRightImageView(context);
			}
			addView(backgroundBox);
		}

		if (showActionsBox) {
			actionsBoxView = new ArticleActionsBoxView(context, article,
					properties);
			addView(actionsBoxView);
		}

	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		int width = right - left;
		int height = bottom - top;

		boolean isPortrait = false;

		// A square frame counts as portrait.
		if (height >= width) {
			isPortrait = true;
		}

		if (isPortrait) {
			customLayout("port", width, height);
		} else {
			customLayout("land", width, height);
		}

		// bring to front so drawables do not overlay
		if (actionsBoxView != null) {
			actionsBoxView.bringToFront();
		}

	}

	protected void customLayout(String orientation, int width, int height) {
		if (backgroundBox != null) {

			// Without an actions box, the background grows by the actions box's height to cover
			// its unused slot: 0.8 plus 0.1 gives 0.9 of the frame height.
			float heightPercent = properties.getPercent(null, "backgroundBox",
					orientation, "height");
			if (!haveActionsBoxView()) {
				heightPercent += getActionsBoxViewHeight(orientation);
			}
			layoutWithPercents(backgroundBox, width, height,
					properties.getPercent(null, "backgroundBox", orientation,
							"left"),
					properties.getPercent(null, "backgroundBox", orientation,
							"top"),
					properties.getPercent(null, "backgroundBox", orientation,
							"width"), heightPercent);

		}
		if (actionsBoxView != null) {
			layoutWithPercents(actionsBoxView, width, height, properties
					.getPercent(null, "actionsBox", orientation, "left"),
					properties.getPercent(null, "actionsBox", orientation,
							"top"), properties.getPercent(null, "actionsBox",
							orientation, "width"), properties.getPercent(null,
							"actionsBox", orientation, "height"));
		}
	}

	/**
	 * Fractions are of the parent size and truncated: in a 1000 x 800 frame, left 0.1, top 0.05,
	 * width 0.8 and height 0.5 give bounds 100, 40, 900, 440.
	 */
	protected void layoutWithPercents(View child, int parentWidth,
			int parentHeight, float percentLeft, float percentTop,
			float percentWidth, float percentHeight) {
		int childLeft = (int) (parentWidth * percentLeft);
		int childTop = (int) (parentHeight * percentTop);
		int childRight = (int) (childLeft + parentWidth * percentWidth);
		int childBottom = (int) (childTop + parentHeight * percentHeight);

		child.layout(childLeft, childTop, childRight, childBottom);
	}

	public ThemeProperties getProperties() {
		return properties;
	}

	public int getAdsHeightPx() {
		return adsHeightPx;
	}

	public void setProperties(ThemeProperties properties) {
		this.properties = properties;
	}

	public boolean haveActionsBoxView() {
		return actionsBoxView != null;
	}

	/**
	 * Theme fraction of the frame height the actions box takes; subclasses add it to their heights
	 * when no actions box is shown.
	 */
	public float getActionsBoxViewHeight(String orientation) {
		return properties.getPercent(null, "actionsBox", orientation, "height");
	}

	public void onDestroyView() {
		Log.i(TAG, "onDestroyView()");
		// Shared references are dropped first, so subclass cleanup that needs them must run before
		// this method, as AnswerView and ImageArticleView do.
		context = null;
		article = null;
		properties = null;

		if (backgroundBox != null) {
			try {
				if (backgroundBox.getDrawable() != null) {
					((BitmapDrawable) backgroundBox.getDrawable()).getBitmap()
							.recycle();
				}
				backgroundBox.setImageDrawable(null);
				backgroundBox.setBackgroundDrawable(null);
			} catch (NullPointerException e) {
				Log.i(TAG, "NullPointerException in recycle of Bitmap.");
			}
			backgroundBox = null;
		}

		if (actionsBoxView != null) {
			actionsBoxView.onDestroyView();
			actionsBoxView = null;
		}

		// Both calls only request a collection after the bitmaps are released.
		System.gc();
		Runtime.getRuntime().gc();
	}

}
