/*
 * Shows a suggestions form in a WebView and, when the screen is opened by a share intent, sends
 * along the shared text or image. The user must be logged in: without an open session it starts
 * the login screen and waits for its result. Shared content is packed into AdditionalData on a
 * background task. The image is downsampled, rotated to match its EXIF data, saved as JPEG and
 * encoded in Base64. The form is then posted with the app id, access token and SDK level. The form
 * is posted again after login, a restored session or a new intent, and the
 * processingAdditionalData flag holds back the restore reload while a task is running.
 */
package com.syranix.appexpress.screens;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.syranix.appexpress.R;
import com.syranix.appexpress.app.AppExpressApp;
import com.syranix.appexpress.model.UserProfile;
import com.syranix.appexpress.utils.FileUtils;
import com.syranix.quotes.shared.model.analytics.Event;
import com.syranix.quotes.shared.utils.UserTask;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

import org.apache.http.util.EncodingUtils;

public class SuggestionsFormAppExpress extends WebViewActivity {

	private static final String TAG = "SuggestionsFormAppExpress";
	
	//Codigo arbitrario (se podr√° usar el que sea)
	int LOGIN_REQUEST_CODE = 25;
	
	private String appId = null;
	private String sendText = null;
	private Uri sendImageUri = null;
	private AdditionalData additionalData = null;

	/**
	 * Set true when the background task starts and cleared in additionalDataProcessed, so
	 * onRestoredSession does not reload the form while shared data is still being prepared.
	 */
	private boolean processingAdditionalData = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The base onCreate may already have finished the activity, in which case no setup is
		// done.
		if (!isFinishing()) {
			getSupportActionBar().setTitle(R.string.suggestions_form_title);
			
			//Analizo si necesito datos adicionales
			getIntentParameters();
			
			// Every finished load, and every load error, calls setScreenContent, so the screen
			// content is updated in both cases.
			mWebview.setWebViewClient(new WebViewClient() {
	            @Override
	            public boolean shouldOverrideUrlLoading(WebView view, String url) {
	            	return handleShouldOverrideUrlLoading(view, url);
	            }
	        	
	            @Override 
	            public void onPageFinished(WebView view, String url) {
	                super.onPageFinished(view, url);
	                
	                setScreenContent();
	            }				
				
	            @Override
	            public void onReceivedError( final WebView view, final int errorCode, final String description, final String failingUrl ){
					view.stopLoading();
					// The failed page is replaced by a centred message that uses the
					// connecting_failed string.
					view.loadDataWithBaseURL(null, "<div style='width: 100%;height: 100px;position: absolute;top:0;bottom: 0;left: 0;right: 0;margin: auto;text-align:center;font-size: 1.2em'>" + getResources().getString(R.string.connecting_failed) + "</div>", "text/html", "UTF-8", null );
					setScreenContent();
	            }
	        });
		
			// There are three paths: with no open session, go to login; with shared content, run
			// the task, which posts when it is done; otherwise post straight away, but only if the
			// session is active.
			if (!AppExpressApp.getUserSession().isOpened()) {
				gotoLogin();
			} else {
				if (sendImageUri != null || sendText != null) {
					//Hay foto y/o texto, hay que procesarlo
					new ProcessAdditionalDataFromIntentTask().execute(this);
				} else {
					if (AppExpressApp.getUserSession().isActive()) {
						mWebview.postUrl(armadoUrl(), getPostData());
					}
				}
			}
		}
	}
	
	private void gotoLogin() {
		Intent intent = new Intent(this,LoginAppExpress.class);
		startActivityForResult(intent, LOGIN_REQUEST_CODE);
				
		Toast.makeText(getApplicationContext(), getString(R.string.toast_msg_login_suggestion), Toast.LENGTH_SHORT).show();
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	private void getIntentParameters() {
		if (getIntent() != null) {
			Intent intent = getIntent();
	        String action = intent.getAction();
	        String type = intent.getType();
	        
	        if (Intent.ACTION_SEND.equals(action) && type != null) {
		        if ("text/plain".equals(type)) {
		            sendText = intent.getStringExtra(Intent.EXTRA_TEXT);
		        } else if (type.startsWith("image/")) {
		            sendImageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
		        }
	        }

			if (intent.hasExtra("appId")) {
				appId = getIntent().getStringExtra("appId");
			}
		}
	}
	
	@Override
	protected String armadoUrl() {
		return "https://webviews.suggestions.example/webview/add.php";
	}
	
	/**
	 * Builds the form-encoded POST body and returns it as UTF-8 bytes, for example appId "abc"
	 * with token "t" gives "app=abc&token=t&versioncode=" followed by the SDK level.
	 */
	private byte[] getPostData() {
		String postdata = null;
		
		if (appId != null) {
			postdata = "app=" + Uri.encode(appId);
		}
		
		if (AppExpressApp.getUserSession().isActive()) {
			if (postdata != null) {
				postdata += "&token=" + Uri.encode(AppExpressApp.getUserSession().getAccessToken());
			} else {
				postdata = "token=" + Uri.encode(AppExpressApp.getUserSession().getAccessToken());
			}
		}
		
		postdata += "&versioncode=" + Build.VERSION.SDK_INT;
		
		return EncodingUtils.getBytes(postdata, "UTF-8");
	}

	@Override
	protected String sendAdditionalDataToWeb() {
		return new Gson().toJson(additionalData);
	}
	
	/**
	 * Runs after the background task. A false result only shows a toast, and the form is still
	 * posted so the shared text can still reach the web.
	 */
	protected void additionalDataProcessed(Boolean result) {
		processingAdditionalData = false;
		
		if (!result) {
			Toast.makeText(getApplicationContext(), "There was a problem processing the image you selected", Toast.LENGTH_SHORT).show();
		}
		
		if (AppExpressApp.getUserSession().isOpened() && AppExpressApp.getUserSession().isActive()) {
			mWebview.stopLoading();
			mWebview.postUrl(armadoUrl(), getPostData());
		}
	}
	
	
	private class ProcessAdditionalDataFromIntentTask extends UserTask<Context, Void, Boolean> {

		@Override
		public Boolean doInBackground(Context... params) {
			processingAdditionalData = true;
			
			Context context = params[0];
			boolean processOk = true;
			// A new object is made on each run, and the text is stored before the image is
			// decoded, so it survives an image failure.
			additionalData = new AdditionalData();
			additionalData.postText = sendText;
			
			if (sendImageUri != null) {
				try {
					InputStream input = getContentResolver().openInputStream(sendImageUri);
					
					BitmapFactory.Options op = new BitmapFactory.Options();
					// A sample size of 2 halves the width and height, so a 4000x3000 photo decodes
					// to 2000x1500, a quarter of the pixels, which lowers the memory needed.
					op.inSampleSize = 2;
					
					Bitmap bit = BitmapFactory.decodeStream(input, null, op); 
					input.close();
					// The EXIF rotation is read again from the same URI, because the stream has
					// already been consumed and closed.
					bit = FileUtils.getRotatedBitmap(bit, FileUtils.getExifRotationFromImageUri(context, sendImageUri));
	
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					// Quality 100 keeps the JPEG as large as possible, and the Base64 text that
					// follows grows by about a third on top of that.
					bit.compress(Bitmap.CompressFormat.JPEG, 100, baos);
	
					byte[] b = baos.toByteArray();
					System.gc();
	
					additionalData.photoData = Base64.encodeToString(b, Base64.DEFAULT);
				} catch (FileNotFoundException ex) {
					ex.printStackTrace();
					Log.i(TAG, "FileNotFoundException: " + ex.getMessage());
					processOk = false;
				} catch (OutOfMemoryError ex) {
					ex.printStackTrace();
					Log.i(TAG, "OutOfMemoryError: " + ex.getMessage());
					processOk = false;
				} catch (Exception ex) {
					ex.printStackTrace();
					Log.i(TAG, "Throwable: " + ex.getMessage());
					processOk = false;
				}
			}
			
			return (processOk);
		}
		
		@Override
		public void onPostExecute(Boolean result) {
			additionalDataProcessed(result);
		}
	}



	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		
		// An active session after login means the user signed in. Anything else means the login
		// screen was left, so this screen closes too.
		if (requestCode == LOGIN_REQUEST_CODE) {
			if (AppExpressApp.getUserSession().isActive()) {
				if (sendImageUri != null || sendText != null) {
					//Hay foto y/o texto, hay que procesarlo
					new ProcessAdditionalDataFromIntentTask().execute(this);
				} else {
					//Ya viene con el login, termino pidiendo el contenido
					mWebview.stopLoading();
					mWebview.postUrl(armadoUrl(), getPostData());
				}
			} else {
				//Cerro el login, entonces cierro la activity
				finish();
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	protected void onRestoredSession(UserProfile user) {
		super.onRestoredSession(user);
		// Skipped while shared data is being processed, so the post that carries that data is not
		// replaced, and skipped when there is no WebView yet.
		if (!processingAdditionalData && mWebview != null) {
			//Hay que recargar la web
			mWebview.stopLoading();
			mWebview.postUrl(armadoUrl(), getPostData());
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		setIntent(intent);
		getIntentParameters();
		
		// Unlike onCreate, this path posts without checking the session state.
		if (sendImageUri != null || sendText != null) {
			//Hay foto y/o texto, hay que procesarlo
			new ProcessAdditionalDataFromIntentTask().execute(this);
		} else {
			mWebview.postUrl(armadoUrl(), getPostData());
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		AppExpressApp app = AppExpressApp.getInstance();
		Tracker t = app.getTrackerHelper().getTracker();
		// The screen name is the app's analytics label followed by a fixed suffix, sent as a
		// screen view each time the activity starts.
		t.setScreenName(app.getAnalyticsLabel() + " - Suggestion Form");
		t.send(new HitBuilders.AppViewBuilder().build());
	}

	@Override
    public void onResume() {
        super.onResume();
        AppExpressApp app = AppExpressApp.getInstance();
        app.onActivityResumed(this);

		// The default analytics event is sent only when the resume brings the app back from the
		// background.
		if (app.AppCameFromBackground()) {
			Event mAnalyticalEvent = new Event(app.getTrackerHelper().getTracker(), app.getAnalyticsLabel());
			mAnalyticalEvent.sendDefaultEvent();
		}
    }

	@Override
	public void onStop() {
		super.onStop();
		// Tells the application object that the app may be going to the background, which is the
		// other half of the check made in onResume.
		AppExpressApp.getInstance().checkIfAppIsGoingToBackground(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	@Override
	protected void setApplicationClass() {
		// The shared application field is set only once, if the base class has not already set it.
		if (mQuotesApp == null) {
			mQuotesApp = AppExpressApp.getInstance();
		}
	}
	
	/**
	 * Gson serialises these two fields under their own names, photoData and postText. A field is
	 * left out of the JSON when it is null.
	 */
	class AdditionalData {
		public String photoData;
		public String postText;
	}
}
