package com.syranix.quotes.shared.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.syranix.quotes.shared.model.Article;

/**
 * Static helpers of the shared part: network state, share URLs, navigation
 * pointers and bitmaps.
 */
public class Utils {
	// the id takes the 9 lowest decimal digits of a navigation pointer
	private static final long POINTER_ID_SPAN = 1000000000L;

	/**
	 * @return true if there is a connected network
	 */
	public static boolean isOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = (cm != null) ? cm.getActiveNetworkInfo() : null;
		return netInfo != null && netInfo.isConnected();
	}

	/**
	 * @return URL of the image page of an article; its update time makes an
	 *         edited article give another URL
	 */
	public static String getImagePostUrl(Article article) {
		return String.format("http://quotes.example/q/imagePost.php?quoteId=%1$s&ref=ImagePost1&cache=%2$s",
				article.getId(), article.getUpdateTime());
	}

	/**
	 * Removes a query parameter from a URL, given as "name" or as "name=value",
	 * and keeps the other parameters and the fragment.
	 */
	public static String removeParameter(String url, String param) {
		int queryStart = url.indexOf('?');
		if (queryStart == -1) {
			return url;
		}
		int fragmentStart = url.indexOf('#', queryStart);
		String query = (fragmentStart == -1) ? url.substring(queryStart + 1) : url.substring(queryStart + 1, fragmentStart);
		String fragment = (fragmentStart == -1) ? "" : url.substring(fragmentStart);

		StringBuilder kept = new StringBuilder();
		for (String pair : query.split("&")) {
			if (pair.length() == 0 || pair.equals(param) || pair.split("=", 2)[0].equals(param)) {
				continue;
			}
			kept.append(kept.length() == 0 ? "" : "&").append(pair);
		}
		String base = url.substring(0, queryStart);
		return (kept.length() == 0 ? base : base + "?" + kept) + fragment;
	}

	/**
	 * Navigation pointer of an article: its update time (unix seconds) and its
	 * numeric id in one long, so that pointers order as (update time, id).
	 * A missing or non-numeric part counts as 0.
	 */
	public static long fromTwoStringToALong(String updateTime, String id) {
		return toLong(updateTime) * POINTER_ID_SPAN + (toLong(id) % POINTER_ID_SPAN);
	}

	private static long toLong(String value) {
		if (value == null) {
			return 0;
		}
		try {
			return Long.parseLong(value.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Decodes a drawable resource scaled down (by a power of two) to the
	 * smallest size that still covers reqWidth x reqHeight
	 */
	public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, resId, options);

		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeResource(res, resId, options);
	}

	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;
		if (height > reqHeight || width > reqWidth) {
			final int halfHeight = height / 2;
			final int halfWidth = width / 2;
			while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
				inSampleSize *= 2;
			}
		}
		return inSampleSize;
	}

	/**
	 * @return the bitmap cut to the biggest centred circle
	 * @param unused not read (the caller passes null)
	 */
	public static Bitmap getCircleBitmap(Bitmap bitmap, Object unused) {
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		int left = (bitmap.getWidth() - size) / 2;
		int top = (bitmap.getHeight() - size) / 2;
		canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
		return output;
	}
}
