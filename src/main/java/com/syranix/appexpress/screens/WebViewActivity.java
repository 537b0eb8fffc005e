/*
 * Base screen that hosts a WebView, lets the page pick images and opens some links in other
 * activities. onCreate calls setViews, which inflates the layout, binds mWebview and
 * mWebViewLoading and shows the loading state, and then turns on JavaScript, the JS bridge and the
 * chrome client. Image picks take one of two paths that meet in onActivityResult. A standard file
 * input stores a ValueCallback and later gets a Uri. The JS bridge instead gets a Base64 JPEG
 * pushed back through a page function. Subclasses supply the page through armadoUrl.
 */
package com.syranix.appexpress.screens;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.syranix.appexpress.R;
import com.syranix.appexpress.model.BrowsableURLsHandler;
import com.syranix.appexpress.utils.FileUtils;
import com.syranix.quotes.shared.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;

public abstract class WebViewActivity extends BaseSherlockFragmentActivity {
    private static final String TAG = "WebViewActivity";

    protected WebView mWebview;
    protected LinearLayout mWebViewLoading;

    /**
     * These two codes keep the chrome-client chooser apart from the JS-bridge picker when results
     * come back in onActivityResult.
     */
    protected final static int FILECHOOSER_REQUESTCODE = 5623;
    protected final static int FILECHOOSER_JSINTERFACE_RCODE = 45645;

    //Info for image back
    public class EncodedImage {
        /**
         * Gson uses this field name as the JSON key, so the page gets objects of the form
         * {"Base64": "..."}.
         */
        public String Base64;

        public EncodedImage() {
        }

        public EncodedImage(String Base64) {
            this.Base64 = Base64;
        }
    }

    /**
     * Each callback is held from the moment a chooser is launched until onActivityResult delivers
     * a result to it and sets it to null. Only one of the two is set at a time, depending on which
     * chrome-client method started the pick.
     */
    protected ValueCallback<Uri> mUploadMessage;
    protected ValueCallback<Uri[]> mUploadMessageLollipop;

    /* setScreenContent / setScreenLoading - Concrete WebViewActivities *****************************************/

    protected void setScreenLoading() {
        // setViews starts the screen in this state, and concrete subclasses switch between it and
        // setScreenContent.
        mWebview.setVisibility(View.INVISIBLE);
        mWebViewLoading.setVisibility(View.VISIBLE);
    }

    protected void setScreenContent() {
        mWebViewLoading.setVisibility(View.GONE);
        mWebview.setVisibility(View.VISIBLE);
    }

    /* onCreate ************************************************************************************/

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    @JavascriptInterface
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If super.onCreate has already chosen to finish the activity, no views are built and no
        // WebView is configured.
        if (!isFinishing()) {
            setViews();

            getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);

            mWebview.getSettings().setJavaScriptEnabled(true);

            mWebview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

            // The page reaches this object through the JavaScript name "AppExpressJSInterface".
            // Its picker always uses FILECHOOSER_JSINTERFACE_RCODE.
            mWebview.addJavascriptInterface(new AppExpressJSInterface(FILECHOOSER_JSINTERFACE_RCODE), "AppExpressJSInterface");

            /* Config WebView */
            mWebview.setWebChromeClient(new MyWebChromeClient());
        }
    }

    /* Armado WebViewController */

    public boolean handleShouldOverrideUrlLoading(WebView view, String url) {
        // Returns true only when it has launched another activity, and false leaves the URL to the
        // WebView. Both conditions must hold: the page name differs from that of armadoUrl(), and
        // the URL contains "blank=true". A link to the screen's own page therefore always stays
        // inline.
        boolean handledOrder = false;

        String thisPage = getPageName(url);

        //Se abre el link en el activity correspondiente
        if (thisPage != null && !thisPage.equals(getPageName(armadoUrl()))) {
            if (url.contains("blank=true")) {

                // A registered in-app redirect is tried first. Otherwise a generic VIEW intent
                // opens the URL with the "blank=true" parameter removed.
                Intent mLoadIntent = BrowsableURLsHandler.getInstance().getRedirectIntentForURL(Uri.parse(url));
                if (mLoadIntent == null) {
                    mLoadIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Utils.removeParameter(url, "blank=true")));
                }

                startActivity(mLoadIntent);

                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);

                // Subclasses can override shouldFinishOnUrlLoading to keep this screen on the back
                // stack. By default it closes after handing off.
                if (shouldFinishOnUrlLoading()) {
                    finish();
                }
                handledOrder = true;
            }
        }

        return handledOrder;
    }

    protected boolean shouldFinishOnUrlLoading() { // can be overriden for doing / not doing a finish()
        return true;
    }

    protected String getPageName(String url) {
        String thisPage = null;

        // Takes the last segment of the encoded path, stopping at the first "?" if there is one.
        // For example, the path "/a/b/page.html" gives "page.html", and a path with no slash
        // starts from index 0. A null path yields null.
        try {
            Uri mCurrURI = Uri.parse(url);
            String mURIpath = mCurrURI.getEncodedPath();
            if (mURIpath != null) {
                int mLastSeparator = mURIpath.lastIndexOf("/");
                int mBeginArgsSeparator = mURIpath.indexOf("?");
                mBeginArgsSeparator = (mBeginArgsSeparator == -1) ? mURIpath.length() : mBeginArgsSeparator;
                thisPage = mURIpath.substring(mLastSeparator + 1, mBeginArgsSeparator);
            }
        } catch (NullPointerException e) {
            // invalid URI
        }

        return thisPage;

    }

    // onActivityResult
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // The chooser was started by MyWebChromeClient for a page file input.
        if (requestCode == FILECHOOSER_REQUESTCODE) {

            // If no callback is waiting, the result goes to the superclass and nothing is
            // delivered. A cancelled chooser answers the waiting callback with null.
            if (mUploadMessage == null && mUploadMessageLollipop == null) {
                super.onActivityResult(requestCode, resultCode, intent);
                return;
            }


            // The single-Uri callback wins if both are set. The array form wraps the one picked
            // Uri in a one-element array. Clearing the field means the next chooser needs a fresh
            // callback.
            if (mUploadMessage != null) {
                Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
                mUploadMessage.onReceiveValue(result);
                mUploadMessage = null;
            } else {
                Uri[] results = intent == null || resultCode != RESULT_OK ? null : new Uri[]{intent.getData()};
                mUploadMessageLollipop.onReceiveValue(results);
                mUploadMessageLollipop = null;
            }


        } else if (requestCode == FILECHOOSER_JSINTERFACE_RCODE) {

            if (resultCode == RESULT_OK) {
                // With inSampleSize 2 the image decodes at half its width and height, a quarter of
                // the pixels, to keep memory down before encoding.
                BitmapFactory.Options op = new BitmapFactory.Options();
                op.inSampleSize = 2;

                Uri selectedImageURI = intent.getData();

                ArrayList<EncodedImage> lstEncoded = new ArrayList<EncodedImage>()    ;

                try {
                    // The decoded bitmap is turned upright using the rotation read from the
                    // image's EXIF data before it is compressed.
                    InputStream input = getContentResolver().openInputStream(selectedImageURI);
                    Bitmap bit = BitmapFactory.decodeStream(input, null, op);
                    input.close();
                    bit = FileUtils.getRotatedBitmap(bit, FileUtils.getExifRotationFromImageUri(this, selectedImageURI));

                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // Quality 100 keeps the full JPEG quality of the downsampled bitmap. The bytes
                    // are then Base64-encoded for transfer as text.
                    bit.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                    byte[] b = baos.toByteArray();
                    System.gc();

                    EncodedImage eImage = new EncodedImage(Base64.encodeToString(b, Base64.DEFAULT));
                    lstEncoded.add(eImage);

                    // The TypeToken keeps the generic list type for Gson, so the page receives a
                    // JSON array with a single EncodedImage.
                    Type typeEncodedImage = new TypeToken<ArrayList<EncodedImage>>() {
                    }.getType();
                    String sJSON = new Gson().toJson(lstEncoded, typeEncodedImage);
                    // The array is passed as a literal argument to the page function
                    // ChooseImgResult, which is how the JS-bridge pick returns its result
                    // asynchronously.
                    mWebview.loadUrl("javascript:ChooseImgResult(" + sJSON + ")");

                } catch (FileNotFoundException ex) {
                    ex.printStackTrace();
                    Log.i(TAG, "FileNotFoundException: " + ex.getMessage());
                    Toast.makeText(getApplicationContext(), "Sorry there was a problem, try again later.", Toast.LENGTH_SHORT).show();
                } catch (OutOfMemoryError ex) {
                    ex.printStackTrace();
                    Log.i(TAG, "OutOfMemoryError: " + ex.getMessage());
                    Toast.makeText(getApplicationContext(), "Sorry there was a problem, try again later.", Toast.LENGTH_SHORT).show();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Log.i(TAG, "Throwable: " + ex.getMessage());
                    Toast.makeText(getApplicationContext(), "Sorry there was a problem, try again later.", Toast.LENGTH_SHORT).show();
                }

            }


        }

        super.onActivityResult(requestCode, resultCode, intent);
    }

    private String getRealPathFromURI(Uri contentURI) {
        Cursor cursor = getContentResolver().query(contentURI, null, null, null, null);
        if (cursor == null) {
            return contentURI.getPath();
        } else {
            cursor.moveToFirst();
            int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            return cursor.getString(idx);
        }
    }

    /*************************************************************************
     * Callback for <input type="file"> start of activity from webview
     **************************************************************************/

    private void startChooseImg(int requestCode) {
        // Used for page file inputs: a system chooser over openable content limited to image MIME
        // types.
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        startActivityForResult(Intent.createChooser(i, "File Chooser"), requestCode);
    }

    private void startChooseImgJSInterface(int requestCode) {
        // Used for the JS bridge: picks straight from the external image collection.
        Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(i, requestCode);
    }


    protected String sendAdditionalDataToWeb() {
        return null;
    }

    // Interface exposed to the page's JavaScript: image picking and additional data.
    public class AppExpressJSInterface {

        private int requestCode;

        public AppExpressJSInterface(int requestCode) {
            this.requestCode = requestCode;
        }

        @JavascriptInterface
        public void openFileChooser() {
            // Only starts the picker. The image arrives later through ChooseImgResult, not as a
            // return value.
            startChooseImgJSInterface(this.requestCode);
        }

        @JavascriptInterface
        public String getAdditionalData() {
            // Returns whatever the subclass supplies through sendAdditionalDataToWeb, which is
            // null by default.
            return sendAdditionalDataToWeb();
        }


    }

    class MyWebChromeClient extends WebChromeClient {
        /**
         * All three openFileChooser overloads end here and ignore the accept type and capture
         * hints. The picker is always limited to images.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            mUploadMessage = uploadMsg;
            startChooseImg(FILECHOOSER_REQUESTCODE);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            openFileChooser(uploadMsg);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            openFileChooser(uploadMsg);

        }


        /**
         * Returning true tells the WebView that this client will call filePathCallback itself,
         * which happens in onActivityResult. fileChooserParams is not used.
         */
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            mUploadMessageLollipop = filePathCallback;
            startChooseImg(FILECHOOSER_REQUESTCODE);
            return true;


        }
    }

    /* onDestroy ***********************************************************************************/

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The WebView is blanked, stopped and detached from its clients and its parent before
        // destroy(). Setting the field to null makes any later call skip this block.
        if (mWebview != null) {
            mWebview.loadUrl("about:blank");
            mWebview.stopLoading();
            mWebview.setWebChromeClient(null);
            mWebview.setWebViewClient(null);
            ViewGroup viewGroup = (ViewGroup) mWebview.getParent();
            if (viewGroup != null) viewGroup.removeView(mWebview);
            mWebview.removeAllViews();
            mWebview.destroy();
            mWebview = null;
        }
    }

    /* / OptionsMenu ** */

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean actionConsumed = false;

        switch (item.getItemId()) {
            case android.R.id.home:
                // The Up button behaves like back, with the same slide-out animation as
                // onBackPressed.
                finish();
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                actionConsumed = true;
                break;
            default:
                actionConsumed = super.onOptionsItemSelected(item);
                break;
        }

        return actionConsumed;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    /* Views ***************************************************************************************/

    protected void setViews() {

        // onCreate depends on this method to assign mWebview and mWebViewLoading before it
        // configures them, so an override must set both.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        setContentView(R.layout.webview);

        this.mWebview = (WebView) findViewById(R.id.mWebView);
        this.mWebViewLoading = (LinearLayout) findViewById(R.id.mWebView_loading);

        setScreenLoading();
    }


    /**
     * Supplies the screen's own page URL. handleShouldOverrideUrlLoading compares link targets
     * against its page name.
     */
    protected abstract String armadoUrl();

}
