/*
 * The caller sets the three public fields and then calls execute(). The background step writes the
 * JPEG and returns the File, or null when there is no bitmap, no folder or a write error. The
 * main-thread step acts only on a non-null file: it shows the confirmation toast and asks the
 * media scanner to index the file.
 */
package com.syranix.quotes.shared.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.syranix.quotes.shared.R;
import com.syranix.quotes.shared.model.Article;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves the bitmap of an article as a JPEG in the public Pictures folder
 * (QuotesPhotos), off the main thread, then confirms it and adds it to the
 * gallery. mContext, mArticle and mBitmap must be set before execute().
 */
public class RequestBitmapToExtDir {

	private static final String TAG = "RequestBitmapToExtDir";

	/**
	 * Not copied at execute(): the background step reads mBitmap and mArticle, and the main-thread
	 * step reads mContext, so all three must stay set until the task ends.
	 */
	public Context mContext;
	public Article mArticle;
	public Bitmap mBitmap;

	public RequestBitmapToExtDir() {
	}

	public void execute() {
		new UserTask<Void, Void, File>() {
			@Override
			public File doInBackground(Void... params) {
				if (mBitmap == null) {
					Log.w(TAG, "No bitmap to save");
					return null;
				}
				File dir = new File(Environment.getExternalStoragePublicDirectory(
						Environment.DIRECTORY_PICTURES) + "/QuotesPhotos");
				// A failed mkdirs aborts the save only when the folder did not exist beforehand.
				if (!dir.exists() && !dir.mkdirs()) {
					Log.w(TAG, "Could not create " + dir);
					return null;
				}
				// Named after the article id, for example id 17 gives Article_17.jpg, so saving
				// the same article again overwrites the earlier file.
				File file = new File(dir, String.format("Article_%1$s.jpg", mArticle.getId()));
				FileOutputStream out = null;
				try {
					out = new FileOutputStream(file);
					// JPEG at quality 90 on a 0–100 scale.
					mBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
					return file;
				} catch (IOException e) {
					Log.w(TAG, "Could not save " + file + ": " + e.getMessage());
					return null;
				} finally {
					// The stream is closed whether compress returned or threw; a failure to close
					// is only logged and does not change the returned file.
					if (out != null) {
						try {
							out.close();
						} catch (IOException e) {
							Log.w(TAG, "close: " + e.getMessage());
						}
					}
				}
			}

			@Override
			public void onPostExecute(File file) {
				// Null means nothing was saved, so there is no toast and no scan.
				if (file == null) {
					return;
				}
				Toast.makeText(mContext, mContext.getString(R.string.save_img_gallery_confirm),
						Toast.LENGTH_LONG).show();
				// Passes the MIME type explicitly and no completion listener, so nothing runs
				// after the scan.
				MediaScannerConnection.scanFile(mContext, new String[] { file.getAbsolutePath() },
						new String[] { "image/jpeg" }, null);
			}
		}.execute();
	}
}
