package com.syranix.quotes.shared.utils;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Background task like AsyncTask, with public hooks: doInBackground runs on a
 * worker thread; onPreExecute, onPostExecute and onCancelled run on the main
 * thread, whichever thread calls execute(). If doInBackground fails, the
 * failure is logged and onCancelled is called instead of onPostExecute.
 */
public abstract class UserTask<Params, Progress, Result> {
	private static final String TAG = "UserTask";

	private static final AtomicInteger sCount = new AtomicInteger(1);

	private static final Executor sExecutor = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "UserTask #" + sCount.getAndIncrement());
			// does not keep the process alive on its own
			t.setDaemon(true);
			return t;
		}
	});

	public UserTask() {
	}

	public void onPreExecute() {
	}

	public abstract Result doInBackground(Params... params);

	public void onPostExecute(Result result) {
	}

	public void onCancelled() {
	}

	/**
	 * Runs onPreExecute on the main thread, then doInBackground on a worker
	 * thread, then onPostExecute with its result on the main thread.
	 */
	@SafeVarargs
	public final UserTask<Params, Progress, Result> execute(final Params... params) {
		runOnMain(new Runnable() {
			@Override
			public void run() {
				onPreExecute();
				sExecutor.execute(new Runnable() {
					@Override
					public void run() {
						final Result result;
						try {
							result = doInBackground(params);
						} catch (RuntimeException e) {
							Log.w(TAG, UserTask.this.getClass().getName() + " failed: " + e.getMessage(), e);
							mainHandler().post(new Runnable() {
								@Override
								public void run() {
									onCancelled();
								}
							});
							return;
						}
						mainHandler().post(new Runnable() {
							@Override
							public void run() {
								onPostExecute(result);
							}
						});
					}
				});
			}
		});
		return this;
	}

	private static void runOnMain(Runnable r) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			mainHandler().post(r);
		}
	}

	private static Handler mainHandler() {
		return new Handler(Looper.getMainLooper());
	}
}
