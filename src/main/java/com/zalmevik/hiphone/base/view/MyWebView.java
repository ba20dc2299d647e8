/*
 * Web view with JavaScript and DOM storage on and one JavascriptFunction bridge object. A link to
 * the current page's host stays in this view, and any other link goes to the system as a view
 * intent. Received titles go to the listener. A file request from the page starts a picker
 * activity for result, and its pending callback is held here until the host reads it through the
 * getters and answers it.
 */
package com.zalmevik.hiphone.base.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalmevik.hiphone.base.util.JavascriptFunction;
import com.zalmevik.hitv.logging.HiLog;

/**
 * Web view of the store's pages. Pages reach the app through JavascriptFunction (as
 * JavascriptFunction.ALIASES); the page title goes to OnTitleChangeListener; a page's file picker
 * is answered by the hosting activity's onActivityResult with request code 100 (old WebView) or
 * 101, through the upload callbacks kept here.
 */
public class MyWebView extends WebView {
    private static final String TAG = "MyWebView";
    public static final int REQUEST_FILE_BELOW_5 = 100;
    public static final int REQUEST_FILE_ABOVE_5 = 101;

    private JavascriptFunction mJavascriptFunction;
    private OnTitleChangeListener mOnTitleChangeListener;
    /**
     * The page's picker keeps waiting until the callback held here receives a value.
     */
    private ValueCallback<Uri> mUploadMessagesBelow5;
    private ValueCallback<Uri[]> mUploadMessagesAbove5;

    public MyWebView(Context context) {
        super(context);
        init(context);
    }

    public MyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MyWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface", "AddJavascriptInterface"})
    private void init(Context context) {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Wide viewport with overview mode lays a page out at its own viewport width and zooms it
        // out to fit the screen.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);

        mJavascriptFunction = new JavascriptFunction(context);
        // setParentType and setParentMsg later forward their values to this same bridge object.
        addJavascriptInterface(mJavascriptFunction, JavascriptFunction.ALIASES);

        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false hands a null url back to the WebView's default loading.
                if (url == null) {
                    return false;
                }
                // Loading the url here and returning true keeps a same-host http or https link
                // inside this view.
                if ((url.startsWith("http://") || url.startsWith("https://")) && isSameSite(view.getUrl(), url)) {
                    view.loadUrl(url);
                    return true;
                }
                // Other sites and other schemes (market:, intent targets of other apps) leave the page.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    // Starting an activity from a context that is not an Activity needs
                    // FLAG_ACTIVITY_NEW_TASK.
                    if (!(getContext() instanceof Activity)) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    getContext().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    HiLog.d(TAG, "no activity for " + url);
                }
                // The method returns true even when no app takes the link, so this view never
                // loads that link itself.
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                HiLog.d(TAG, "onPageStarted " + url);
            }
        });

        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (mOnTitleChangeListener != null) {
                    mOnTitleChangeListener.onTitleChanged(title);
                }
            }

            // Called by WebViews before Android 5.0; not part of the public API.
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                // The callback is stored before the picker starts, for the host's onActivityResult
                // under REQUEST_FILE_BELOW_5.
                mUploadMessagesBelow5 = uploadMsg;
                startPicker(acceptType, REQUEST_FILE_BELOW_5);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                             FileChooserParams fileChooserParams) {
                // A new chooser request first answers the earlier callback with null, so that page
                // request does not wait forever.
                if (mUploadMessagesAbove5 != null) {
                    mUploadMessagesAbove5.onReceiveValue(null);
                }
                mUploadMessagesAbove5 = filePathCallback;
                String[] types = fileChooserParams == null ? null : fileChooserParams.getAcceptTypes();
                // Only the first accept type is used; none at all means any file type.
                String type = types != null && types.length > 0 ? types[0] : null;
                if (!startPicker(type, REQUEST_FILE_ABOVE_5)) {
                    // The callback is cleared and false returned, which tells the WebView that no
                    // chooser was shown.
                    mUploadMessagesAbove5 = null;
                    return false;
                }
                return true;
            }
        });
    }

    /**
     * Same site means equal hosts, ignoring case, with a target scheme that is https or equal to
     * the current one. For example, an http page may move to https on its host, but an https page
     * may not move to http.
     */
    private static boolean isSameSite(String current, String url) {
        if (current == null) {
            // With no current page yet, no link counts as same site.
            return false;
        }
        Uri from = Uri.parse(current);
        Uri to = Uri.parse(url);
        boolean schemeOk = "https".equalsIgnoreCase(to.getScheme())
                || (from.getScheme() != null && from.getScheme().equalsIgnoreCase(to.getScheme()));
        return schemeOk && from.getHost() != null && from.getHost().equalsIgnoreCase(to.getHost());
    }

    /**
     * An Activity context is required because the result returns through that activity's
     * onActivityResult. The method returns false when no picker can start.
     */
    private boolean startPicker(String acceptType, int requestCode) {
        if (!(getContext() instanceof Activity)) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(acceptType == null || acceptType.isEmpty() ? "*/*" : acceptType);
        try {
            ((Activity) getContext()).startActivityForResult(Intent.createChooser(intent, null), requestCode);
            return true;
        } catch (ActivityNotFoundException e) {
            HiLog.d(TAG, "no file picker");
            return false;
        }
    }

    public void setParentType(String parentType) {
        mJavascriptFunction.setParentType(parentType);
    }

    public void setParentMsg(String parentMsg) {
        mJavascriptFunction.setParentMsg(parentMsg);
    }

    public void setOnTitleChangeListener(OnTitleChangeListener listener) {
        mOnTitleChangeListener = listener;
    }

    public ValueCallback<Uri> getmUploadMessagesBelow5() {
        return mUploadMessagesBelow5;
    }

    public void setmUploadMessagesBelow5(ValueCallback<Uri> uploadMessagesBelow5) {
        mUploadMessagesBelow5 = uploadMessagesBelow5;
    }

    public ValueCallback<Uri[]> getmUploadMessagesAbove5() {
        return mUploadMessagesAbove5;
    }

    public void setmUploadMessagesAbove5(ValueCallback<Uri[]> uploadMessagesAbove5) {
        mUploadMessagesAbove5 = uploadMessagesAbove5;
    }

    public interface OnTitleChangeListener {
        void onTitleChanged(String title);
    }
}
