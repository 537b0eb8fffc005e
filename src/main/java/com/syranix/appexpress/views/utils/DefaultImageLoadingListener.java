/*
 * Connects Universal Image Loader callbacks to one ImageView. When loading starts it clears the
 * view to transparent, and on completion it sets the bitmap. It logs each event under the referrer
 * tag and drops its reference to the view once loading ends by completion, failure or
 * cancellation.
 */
package com.syranix.appexpress.views.utils;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class DefaultImageLoadingListener implements ImageLoadingListener {

	private String referrer;
	private ImageView receiverImageView;
	
	/**
	 * referrer is used only as the Log tag. The ImageView passed here is the one updated, not the
	 * view argument the callbacks receive.
	 */
	public DefaultImageLoadingListener(String referrer, ImageView imageView) {
		this.referrer = referrer;
		this.receiverImageView = imageView;
	}
	
	@Override
	public void onLoadingCancelled(String imageUri, View view) {
		Log.i(referrer,"Loading cancelled: " + imageUri);
		releaseReceiver();
	}

	@Override
	public void onLoadingComplete(String imageUri, View view,
			Bitmap loadedImage) {
		if (loadedImage!=null) {
			try {
				// OutOfMemoryError is an Error, not an Exception, so it needs its own catch. Both
				// failures are only logged, and the view keeps whatever it showed before.
				receiverImageView.setImageBitmap(loadedImage);
			} catch (OutOfMemoryError e) {
				Log.i(referrer,"Image loading failed! OutOfMemoryError: " + e.getMessage());
			} catch (Exception e) {
				Log.i(referrer,"Image loading failed! Exception: " + e.getMessage());
			}
		}
		// Runs whether or not a bitmap arrived, so a null image still ends this listener's hold on
		// the view.
		releaseReceiver();
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		Log.i(referrer,"Image loading failed: " + failReason.toString());
		releaseReceiver();
	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {
		Log.i(referrer,"Image loading started: " + imageUri);
		// The null check matters once releaseReceiver has run, for example if a later load reuses
		// this listener.
		if (receiverImageView!=null)
			receiverImageView.setImageResource(android.R.color.transparent);
	}

	private void releaseReceiver() {
		receiverImageView = null;
	}
}
