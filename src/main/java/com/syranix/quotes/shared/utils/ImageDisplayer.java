package com.syranix.quotes.shared.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.syranix.quotes.shared.R;
import com.syranix.quotes.shared.model.Answer;
import com.syranix.quotes.shared.model.Article;
import com.syranix.quotes.shared.model.Background;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class ImageDisplayer {
	private static final String TAG = "ImageDisplayer";
	protected ImageLoader imageLoader;
	protected DisplayImageOptions options;
	private static ImageDisplayer instance;

	/**
	 * Use singleton pattern to avoid redundant instantiation
	 */
	public static ImageDisplayer getInstance() {
		if (instance == null) {
			instance = new ImageDisplayer();
		}

		return ImageDisplayer.instance;
	}

	/**
	 * Initialize ImageLoader instance & DisplayImageOptions
	 */
	public ImageDisplayer() {
		this.imageLoader = ImageLoader.getInstance();
		this.options = new DisplayImageOptions.Builder()
			.resetViewBeforeLoading(true)
			.cacheOnDisc(true)
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.displayer(new FadeInBitmapDisplayer(300))
			.build();
	}

	/**
	 * @return the imageLoader
	 */
	public ImageLoader getImageLoader() {
		return imageLoader;
	}

	/**
	 * @return the options
	 */
	public DisplayImageOptions getOptions() {
		return options;
	}

	/**
	 * Display an article image loaded from a drawable locally or from the web
	 * 
	 * @param context
	 * @param article
	 * @param imageView
	 * 
	 * @return if the image was displayed from a local drawable
	 */
	public boolean displayArticleImage(final Context context, final Article article, final ImageView imageView) {
		boolean isLocalDisplay = false;

		if (article.getMediaUrl() != null) {
			int resourceId = context.getResources().getIdentifier(article.getMediaResourceName(), "drawable", article.getCollection().getBundleId());

			if (resourceId != 0) {
				try {
					// just pass the resource id here and the system will handle the rest
					imageView.setImageResource(resourceId);
				} catch (OutOfMemoryError err) {
					Log.i(TAG, "displayArticleImage(), OutOfMemoryError: " + err.getMessage());
				} catch (Exception e) {
					Log.i(TAG, "displayArticleImage(), Throwable: " + e.getMessage());
				}

				isLocalDisplay = true;
			} else {
				imageLoader.displayImage(article.getMediaUrl(), imageView, options, new ImageLoadingListener() {
					public void onLoadingStarted(String imageURI, View view) {
					}

					public void onLoadingFailed(String imageURI, View view, FailReason failReason) {
						Log.i("info", "error loading: " + failReason.getType().toString());

						try {
							// default image
							imageView.setImageResource(R.drawable.app_img_loading);
						} catch (OutOfMemoryError err) {
							Log.i(TAG, "displayArticleImage(), OutOfMemoryError: " + err.getMessage());
						} catch (Exception e) {
							Log.i(TAG, "displayArticleImage(), Throwable: " + e.getMessage());
						}
					}

					public void onLoadingComplete(String imageURI, View view, Bitmap loadedImage) {
						Log.i("info", "image width: " + String.valueOf(view.getWidth()));
						Log.i("info", "image height: " + String.valueOf(view.getHeight()));
					}

					public void onLoadingCancelled(String imageURI, View view) {
					}
				});
			}
		}

		return isLocalDisplay;
	}

	/**
	 * Display an answer image loaded from a drawable locally or from the web
	 * 
	 * @param context
	 * @param answer
	 * @param imageView
	 * 
	 * @return if it was loaded locally or remotely
	 */
	public boolean displayAnswerImage(final Context context, final Answer answer, final ImageView imageView) {
		boolean isLocalDisplay = false;

		if (answer.getMediaUrl() != null) {
			int resourceId = context.getResources().getIdentifier(answer.getMediaResourceName(), "drawable", answer.getArticle()
				.getCollection()
				.getBundleId());

			if (resourceId != 0) {
				try {
					// just pass the resource id here and the system will handle the rest
					imageView.setImageResource(resourceId);
				} catch (OutOfMemoryError err) {
					Log.i(TAG, "displayAnswerImage(), OutOfMemoryError: " + err.getMessage());
				} catch (Exception e) {
					Log.i(TAG, "displayAnswerImage(), Throwable: " + e.getMessage());
				}

				isLocalDisplay = true;
			} else {
				displayRemoteImage(context, answer.getMediaUrl(), imageView);
			}
		}

		return isLocalDisplay;
	}

	/**
	 * Display the background image, from a local drawable or from the web
	 * (tiled when it is a pattern)
	 * 
	 * @param context
	 * @param background
	 * @param article the article this background belongs to
	 * @param imageView
	 * @return if the image was displayed from a local drawable
	 */
	public boolean displayBackgroundImage(final Context context, final Background background, final Article article, ImageView imageView) {
		boolean isLocalDisplay = false;

		if (background.getExternalPath() != null) {
			int resourceId = context.getResources().getIdentifier(background.getResourceName(), "drawable", article.getCollection()
				.getBundleId());

			if (resourceId != 0) {
				try {
					// just pass the resource id here and the system will handle the rest
					imageView.setImageResource(resourceId);
				} catch (OutOfMemoryError err) {
					Log.i(TAG, "displayAnswerImage(), OutOfMemoryError: " + err.getMessage());
				} catch (Exception e) {
					Log.i(TAG, "displayAnswerImage(), Throwable: " + e.getMessage());
				}

				isLocalDisplay = true;
			} else if (background.isPattern()) {
				loadRemoteImage(context, background.getExternalPath(), imageView);
			} else {
				displayRemoteImage(context, background.getExternalPath(), imageView);
			}
		}

		return isLocalDisplay;
	}

	/**
	 * Display an image located remotely with caching
	 * 
	 * @param context
	 * @param imgUrl
	 * @param imageView
	 */
	public void displayRemoteImage(final Context context, String imgUrl, final ImageView imageView) {
		imageLoader.displayImage(imgUrl, imageView, options, new ImageLoadingListener() {
			public void onLoadingStarted(String imageURI, View view) {
			}

			public void onLoadingFailed(String imageURI, View view, FailReason failReason) {
				Log.i("info", "error loading: " + failReason.getType().toString());
			}

			public void onLoadingComplete(String imageURI, View view, Bitmap loadedImage) {
				Log.i("info", "image width: " + String.valueOf(view.getWidth()));
				Log.i("info", "image height: " + String.valueOf(view.getHeight()));
			}

			public void onLoadingCancelled(String imageURI, View view) {
			}
		});
	}

	/**
	 * Load a remote image and set it as the repeated (tiled) background of the
	 * supplied <b>imageView</b>
	 * 
	 * @param context
	 * @param imgUrl
	 * @param imageView
	 */
	public void loadRemoteImage(final Context context, String imgUrl, final ImageView imageView) {
		imageLoader.loadImage(imgUrl, new ImageLoadingListener() {
			public void onLoadingStarted(String imageURI, View view) {
			}

			public void onLoadingFailed(String imageURI, View view, FailReason failReason) {
			}

			public void onLoadingComplete(String imageURI, View view, Bitmap loadedImage) {
				// tile the loaded image as the view's background
				@SuppressWarnings("deprecation")
				BitmapDrawable d = new BitmapDrawable(loadedImage);
				d.setTileModeX(Shader.TileMode.REPEAT);
				d.setTileModeY(Shader.TileMode.REPEAT);

				imageView.setBackgroundDrawable(d);
			}

			public void onLoadingCancelled(String imageURI, View view) {
			}
		});
	}
}
