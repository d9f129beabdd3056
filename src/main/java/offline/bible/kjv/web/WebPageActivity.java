/*
 * Shows a remote page in a WebView, chosen by the whoUrl extra, with a custom action-bar title, a
 * load progress bar and handling for non-web links. onCreate wires everything. It picks a title
 * string from the extra and configures the WebView settings. It can install a WebChromeClient that
 * tracks progress, cancels JavaScript dialogs and passes pop-up window links to settings.openUrl.
 * It also installs a WebViewClient that switches progress and visibility around each load and
 * intercepts mailto, tel, sms, map and whatsapp links. The loadFailed flag is shared by those
 * callbacks, and the lifecycle methods pause, resume and destroy the WebView.
 */
package offline.bible.kjv.web;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import offline.bible.kjv.BaseActivity;
import offline.bible.kjv.BibleApp;
import offline.bible.kjv.R;

public class WebPageActivity extends BaseActivity {

    private WebView webView;
    private TextView statusText;
    /**
     * The whoUrl extra serves as the title key, the analytics screen name and the path segment
     * appended to the base URL.
     */
    private String pageUrl;
    /**
     * Set by onReceivedError and cleared at each onPageStarted; onPageFinished reads it to decide
     * whether the page is shown.
     */
    private boolean loadFailed;

    @Override
    public void onBackPressed() {
        // Back walks the WebView history first and leaves the activity only when no earlier page
        // exists.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_web_page);

        // Progress bar for page loading
        final ProgressBar progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        // Hidden until onPageStarted shows it for a load.
        progressBar.setVisibility(View.GONE);
        progressBar.setProgress(0);
        // define Web View
        this.webView = (WebView) findViewById(R.id.web_view);

        settings.applyWindowStyle(activeContext,getWindow());

        //action bar customizations
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowHomeEnabled(true);
            // The built-in title is hidden because the custom view below carries the title in
            // statusText.
            ab.setDisplayShowTitleEnabled(false);

            @SuppressLint("InflateParams") View mCustomView = LayoutInflater.from(this).inflate(R.layout.pisset_crystal, null);
            statusText = mCustomView.findViewById(R.id.qcaptaiNothin);

            ab.setCustomView(mCustomView);
            ab.setDisplayShowCustomEnabled(true);
        }
        BibleApp.counterY = 0;
        Bundle params = getIntent().getExtras();
        if(params != null){
            pageUrl = params.getString("whoUrl");
            if (pageUrl != null) {
                int screenID;
                // Example: whoUrl "str" selects title_str; any value other than vid or str falls
                // back to title_default.
                switch (pageUrl){
                    case "vid":
                        screenID = R.string.title_vid;
                        break;
                    case "str":
                        screenID = R.string.title_str;
                        break;
                    default:
                        screenID = R.string.title_default;
                        break;
                }
                // Screen logging is skipped when analytics is null.
                if (analytics != null) {
                    analytics.logScreen(this,pageUrl);
                }
                statusText.setText(getResources().getString(screenID));
            }
        }


        if (webView != null) {

            //RENDERING WEBVIEW
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            final WebSettings webSettings = webView.getSettings();
            //allow third-party cookies
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
            }

            // Without this client there are no progress updates, JS dialog suppression or pop-up
            // window handling, so the bar stays at 0 while shown.
            if (settings.useWebChromeClient(activeContext)) {
                webView.setWebChromeClient(new WebChromeClient() {
                    // Loading progress bar
                    @Override
                    public void onProgressChanged(WebView view, int progress) {
                        super.onProgressChanged(view, progress);
                        progressBar.setProgress(progress);
                    }

                    // Suppress JS dialogs
                    @Override
                    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                        // Cancelling and returning true marks the dialog as handled, so nothing is
                        // shown and the page's alert call returns.
                        result.cancel();
                        return true;
                    }

                    @Override
                    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                        // The page's confirm call sees false.
                        result.cancel();
                        return true;
                    }

                    @Override
                    public boolean onJsPrompt(WebView view, String url, String message, String default_value, JsPromptResult result) {
                        // The page's prompt call gets null.
                        result.cancel();
                        return true;
                    }

                    // new windows hand their links to openUrl
                    @Override
                    public boolean onCreateWindow(final WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                        // A detached WebView receives the new window, and its client passes the
                        // first URL it navigates to to settings.openUrl.
                        WebView newWebView = new WebView(view.getContext());
                        WebViewClient client = new WebViewClient() {
                            @SuppressLint("NewApi")
                            @Override
                            public boolean shouldOverrideUrlLoading(final WebView view, final WebResourceRequest request) {
                                final String newUrl = request.getUrl().toString();
                                // This request overload exists from API 24 and delegates to the
                                // string overload, so both paths behave the same.
                                return shouldOverrideUrlLoading(view, newUrl);
                            }

                            @Override
                            public boolean shouldOverrideUrlLoading(WebView view, String newUrl) {
                                // Null or empty URLs are skipped; returning false lets the
                                // detached view continue loading the URL.
                                if(newUrl!= null && !newUrl.isEmpty()){
                                    settings.openUrl(activeContext,newUrl);
                                }
                                return false;
                            }
                        };
                        newWebView.setWebViewClient(client);

                        // Handing the new view to the transport and sending the message completes
                        // window creation; returning true tells WebView that a window was created.
                        WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                        transport.setWebView(newWebView);
                        resultMsg.sendToTarget();
                        return true;
                    }
                });
            }

            //JS
            webSettings.setJavaScriptEnabled(true);
            // This and setSupportMultipleWindows let window.open and target links reach
            // onCreateWindow; without multiple-window support those links load in the current
            // view.
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setPluginState(WebSettings.PluginState.ON);
            webSettings.setDomStorageEnabled(true);
            webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
            webSettings.setSupportMultipleWindows(true);

            webView.setWebViewClient(new WebViewClient() {

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    progressBar.setVisibility(View.GONE);
                    // After a failed load the WebView is made invisible but keeps its place in the
                    // layout, so the area stays blank.
                    if (loadFailed) {
                        webView.setVisibility(View.INVISIBLE);
                    } else {
                        webView.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    // Clearing the flag here means each navigation starts unfailed, so an error on
                    // an earlier page does not hide the next one.
                    loadFailed = false;
                    webView.requestFocus();
                    progressBar.setProgress(0);
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    // Only flags the failure; visibility changes wait for onPageFinished.
                    loadFailed = true;
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // The checks are separate ifs rather than else-ifs, so ret is true if any
                    // scheme matches. True stops the WebView loading the URL itself, while http
                    // and https links return false and load in place.
                    boolean ret = false;
                    //EMAIL
                    if (MailTo.isMailTo(url)) {
                        ret = true;
                        // Each missing mailto part becomes an empty string; a mailto with only a
                        // recipient gives an empty subject and body.
                        MailTo mailTo = MailTo.parse(url);
                        // Get mail info
                        String email = "";
                        String item;
                        if (mailTo.getTo() != null){
                            item = mailTo.getTo();
                            email =  item;
                        }
                        String sub = "";
                        if (mailTo.getSubject() != null){
                            item = mailTo.getSubject();
                            sub =  item;
                        }
                        String body = "";
                        if (mailTo.getBody() != null){
                            item = mailTo.getBody();
                            body =  item;
                        }
                        //init email client
                        Intent emailIntent = new Intent(Intent.ACTION_SEND);
                        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { email});
                        emailIntent.putExtra(Intent.EXTRA_SUBJECT, sub);
                        emailIntent.putExtra(Intent.EXTRA_TEXT, body);
                        // The message/rfc822 type limits the chooser to apps that handle email.
                        emailIntent.setType("message/rfc822");
                        try {
                            // A missing handler is caught and logged, and the link is still
                            // consumed, so the page stays as it was.
                            startActivity(Intent.createChooser(emailIntent, "Send email using:"));
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                    //PHONE CALL
                    if (url.startsWith("tel:")) {
                        ret = true;
                        // ACTION_DIAL opens the dialer with the number filled in, without placing
                        // the call.
                        Intent call = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                        try {
                            startActivity(call);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                    //TEXT SMS
                    if (url.startsWith("sms:") || url.startsWith("smsto:")) {
                        ret = true;
                        Intent sms = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        try {
                            startActivity(sms);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                    //Whatsapp
                    if (url.startsWith("whatsapp:")){
                        // whatsapp links are consumed without starting any activity.
                        ret = true;
                    }
                    //MAPS
                    if (url.startsWith("map:")) {
                        ret = true;
                        // substring(4) drops the map: prefix, so map:Paris becomes the maps URL
                        // with q=Paris.
                        url = "http://maps.google.com/maps?q=" + url.substring(4);
                        Intent map = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
                        try {
                            startActivity(map);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                    return ret;
                }
            });

            // With no connection or no extra, nothing loads and a long no-connection message is
            // shown; otherwise pageUrl "vid", for example, loads the base string + vid/.
            if (settings.isOnline(activeContext) && pageUrl != null) {
                webView.loadUrl(activeContext.getResources().getString(R.string.wstandinJephtha) + pageUrl + "/");
            } else {
                settings.showMessage(activeContext,findViewById(android.R.id.content),
                        String.valueOf(getResources().getText(R.string.no_connection)),
                        "LONG", 0);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            // Called after super.onDestroy and releases the WebView once the activity is being
            // torn down.
            webView.destroy();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The up arrow closes the screen, and the item still passes to the superclass.
        if (itemId == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The WebView is paused only when settings reports a connection, while onResume resumes it
        // whenever it exists.
        if (settings.isOnline(activeContext)) {
            if (webView != null) {
                webView.onPause();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }
}
