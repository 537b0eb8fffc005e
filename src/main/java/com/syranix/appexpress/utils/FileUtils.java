package com.syranix.appexpress.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

/**
 * Helpers for picked or shared image files.
 */
public class FileUtils {
	private static final String TAG = "FileUtils";

	/**
	 * @return clockwise rotation in degrees (0, 90, 180 or 270) that the image's
	 *         EXIF orientation asks for; 0 if it has none or can't be read
	 */
	public static int getExifRotationFromImageUri(Context context, Uri uri) {
		InputStream in = null;
		try {
			in = context.getContentResolver().openInputStream(uri);
			if (in == null) {
				return 0;
			}
			ExifInterface exif = new ExifInterface(in);
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					return 90;
				case ExifInterface.ORIENTATION_ROTATE_180:
					return 180;
				case ExifInterface.ORIENTATION_ROTATE_270:
					return 270;
				default:
					return 0;
			}
		} catch (IOException e) {
			Log.w(TAG, "getExifRotationFromImageUri, " + uri + ": " + e.getMessage());
			return 0;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					Log.w(TAG, "close: " + e.getMessage());
				}
			}
		}
	}

	/**
	 * @return the bitmap turned clockwise by degrees (the same bitmap for 0)
	 */
	public static Bitmap getRotatedBitmap(Bitmap bitmap, int degrees) {
		if (degrees == 0 || bitmap == null) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}
