// Stand-in for Crosswalk's org.xwalk.core.XWalkView: a FrameLayout holding an android.webkit.WebView
// that loads the pages, runs the scripts, keeps the history and reports page loads to the XWalkUIClient;
// a page's file input opens the system file picker, whose answer comes back through onActivityResult.
package org.xwalk.core;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

public class XWalkView extends FrameLayout {

    private static final int FILE_CHOOSER_REQUEST = 0x5843;

    private final WebView webView;
    private Activity activity;
    private XWalkUIClient uiClient;
    private boolean loadFailed;
    private ValueCallback<Uri[]> fileChooserCallback;

    public XWalkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        webView = createWebView(context);
    }

    public XWalkView(Context context, Activity activity) {
        super(context);
        this.activity = activity;
        webView = createWebView(context);
    }

    private WebView createWebView(Context context) {
        WebView view = new WebView(context);
        WebSettings settings = view.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        view.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView v, String url, android.graphics.Bitmap favicon) {
                loadFailed = false;
                if (uiClient != null) {
                    uiClient.onPageLoadStarted(XWalkView.this, url);
                }
            }

            @Override
            public void onReceivedError(WebView v, int errorCode, String description, String failingUrl) {
                loadFailed = true;
            }

            @Override
            public void onPageFinished(WebView v, String url) {
                if (uiClient != null) {
                    // Crosswalk also has a CANCELLED load status, which this stub never reports;
                    // every stopped load is given as FINISHED or FAILED.
                    uiClient.onPageLoadStopped(XWalkView.this, url,
                            loadFailed ? XWalkUIClient.LoadStatus.FAILED : XWalkUIClient.LoadStatus.FINISHED);
                }
            }
        });
        view.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView v, ValueCallback<Uri[]> callback, FileChooserParams params) {
                Activity host = getActivity();
                if (host == null) {
                    return false;
                }
                if (fileChooserCallback != null) {
                    fileChooserCallback.onReceiveValue(null);
                }
                fileChooserCallback = callback;
                host.startActivityForResult(params.createIntent(), FILE_CHOOSER_REQUEST);
                return true;
            }
        });
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return view;
    }

    private Activity getActivity() {
        if (activity != null) {
            return activity;
        }
        Context context = getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    protected void setUIClient(XWalkUIClient client) {
        uiClient = client;
    }

    /** Loads url, or shows content (when not null) with url as its base. Called from any thread. */
    public void load(final String url, final String content) {
        // Crosswalk throws when XWalkView is called off the UI thread; this stub instead posts the
        // call to the main looper, so the load starts later rather than before load returns.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    load(url, content);
                }
            });
            return;
        }
        if (content == null) {
            webView.loadUrl(url);
        } else {
            webView.loadDataWithBaseURL(url, content, "text/html", "UTF-8", null);
        }
    }

    public void evaluateJavascript(String script, ValueCallback<String> callback) {
        webView.evaluateJavascript(script, callback);
    }

    public String getUserAgentString() {
        return webView.getSettings().getUserAgentString();
    }

    public void setUserAgentString(String userAgent) {
        webView.getSettings().setUserAgentString(userAgent);
    }

    public boolean canGoBack() {
        return webView.canGoBack();
    }

    public void backHistory() {
        webView.goBack();
    }

    public boolean canGoForward() {
        return webView.canGoForward();
    }

    public void forwardHistory() {
        webView.goForward();
    }

    public void clearHistory() {
        webView.clearHistory();
    }

    public void pauseTimers() {
        webView.pauseTimers();
    }

    public void resumeTimers() {
        webView.resumeTimers();
    }

    public void onHide() {
        webView.onPause();
    }

    public void onShow() {
        webView.onResume();
    }

    /** Crosswalk hands intents to its web notifications; this web host has none. */
    public void onNewIntent(Intent intent) {
    }

    /** Answers the page's pending file input with the file(s) picked (none when cancelled). */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == FILE_CHOOSER_REQUEST && fileChooserCallback != null) {
            fileChooserCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
            fileChooserCallback = null;
        }
    }

    public void onDestroy() {
        removeView(webView);
        webView.destroy();
    }
}
