/*
 * Shows a web page in an in-app WebView, or hands the URL to a browser when no WebView can be
 * created. openUrl packs the URL and fixed extras into a launch intent, and onCreate reads them
 * back, configures the WebView and starts the first load. The WebViewClient switches off
 * JavaScript for file URLs, turns http links into https, and reloads the first page with a
 * fragment once. Lifecycle methods share the webView and webSettings fields: onStop saves and
 * disables JavaScript and onStart restores it, onPause and onResume pause timers, and onDestroy
 * wipes browsing data in incognito mode before destroying the view.
 */
package com.obvania.buttonmaster.ui;

import app.action.BaseActivity;
import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import app.notice.ButtonMasterUtils;
import androidx.browser.customtabs.CustomTabsIntent;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.webkit.WebViewDatabase;
import android.widget.RelativeLayout;

import com.obvania.buttonmaster.R;

import java.util.Locale;

public class ActivityCustomWebPage extends BaseActivity {
    public WebView webView;
    public WebSettings webSettings;
    public String pageName;
    /**
     * Set once the first finished URL containing '#' has been reloaded, so onPageFinished triggers
     * at most one reload per activity instance.
     */
    public boolean anchorReloaded;
    public boolean incognitoMode;
    /**
     * Stays null until the first onStop, so an onStart that comes before any stop leaves the
     * JavaScript setting alone.
     */
    private Boolean jsEnabledBeforeStop;

    /**
     * Starts from the application context, so FLAG_ACTIVITY_NEW_TASK is needed; the title is empty
     * and incognito mode is off.
     */
    public static void openUrl(String url) {
        // Returns without launching when the URL is null or empty.
        if (TextUtils.isEmpty("UnDefined") || TextUtils.isEmpty(url))
            return;
        Intent viewIntent = new Intent(ButtonMasterUtils.appContext, ActivityCustomWebPage.class);
        viewIntent.putExtra("title", "");
        viewIntent.putExtra("url", url);
        viewIntent.putExtra("pageName", "UnDefined");
        viewIntent.putExtra("incognitoMode", false);
        viewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ButtonMasterUtils.appContext.startActivity(viewIntent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.web_view);
        ActionBar actionBar = getSupportActionBar();
        if (null != actionBar) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
        Intent i = getIntent();
        incognitoMode = i.getBooleanExtra("incognitoMode", false);
        String title = i.getStringExtra("title");
        if (!TextUtils.isEmpty(title))
            setTitle(title);
        if (incognitoMode)
            setTitle(String.format(Locale.getDefault(), "%1$s (incognito mode)", title));
        pageName = i.getStringExtra("pageName");

        String url = i.getStringExtra("url");
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        try {
            // Creating a WebView can throw, for example when the system has no usable WebView
            // provider, and that is the only trigger for the browser fallback below.
            webView = new WebView(getApplicationContext());
        } catch (Exception ex) {
            // No usable WebView: open the page in a browser tab instead
            try {
                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();

                CustomTabsIntent customTabsIntent = builder.build();
                boolean chromeInstalled = ButtonMasterUtils.isChromeInstalled();
                Intent intent = customTabsIntent.intent;
                if (chromeInstalled) {
                    // Pins the tab to Chrome when it is installed; otherwise the system picks the
                    // handler for the custom-tab intent.
                    intent.setPackage("com.android.chrome");
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setData(Uri.parse(url));

                ContextCompat.startActivity(this, intent, null);

            } catch (Exception e) {
                // Runs when building or starting the custom tab throws, and falls back to a plain
                // ACTION_VIEW for the same URL.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
            // The activity has nothing to show without a WebView, so it closes after handing off
            // the URL.
            finish();
            return;
        }
        webView.setLayoutParams(params);

        ViewGroup webViewLayout = (ViewGroup) findViewById(R.id.webview);
        webViewLayout.addView(webView);
        webSettings = webView.getSettings();
        // JavaScript is off only for URLs starting with "file"; a null or empty URL and every
        // other scheme get it on.
        boolean jsEnabled = false;
        if (!TextUtils.isEmpty(url) && url.startsWith("file"))
            jsEnabled = false;
        else
            jsEnabled = true;
        webSettings.setJavaScriptEnabled(jsEnabled);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);

        webSettings.setDisplayZoomControls(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);

        webView.setWebChromeClient(new WebChromeClient());

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Called with true when each load starts and with false when it finishes, so the
                // two calls bracket every page load.
                showNoNetworkDialog(null, true);
                if (!TextUtils.isEmpty(url) && url.startsWith("file"))
                    webSettings.setJavaScriptEnabled(false);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                showNoNetworkDialog(null, false);

                if (null != webView && !TextUtils.isEmpty(url)) {
                    if (url.contains("#") && !anchorReloaded) {
                        anchorReloaded = true;
                        int position = url.indexOf("?");
                        if (position > 0)
                            url = url.substring(0, position);
                        webView.loadUrl(url);
                    }
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only a link that starts with "http:" is rewritten, with its first "http:"
                // becoming "https:". Returning true stops the WebView from loading the original
                // link; other schemes get the default handling.
                if (!TextUtils.isEmpty(url) && url.startsWith("http:")) {
                    url = url.replaceFirst("http:", "https:");
                    webView.loadUrl(url);
                    return true;
                } else
                    return super.shouldOverrideUrlLoading(view, url);
            }
        });
        webView.loadUrl(url);
    }

    @Override
    public void onDestroy() {
        // WebStorage and CookieManager are shared by every WebView in the app process, so
        // incognito cleanup also clears them for any other WebView.
        if (incognitoMode) {
            WebStorage.getInstance().deleteAllData();
            CookieManager.getInstance().removeSessionCookie();
            CookieManager.getInstance().removeAllCookie();
            CookieManager.getInstance().flush();
        }

        if (null != webView) {
            // Loads an empty document before destroying, so the current page stops running before
            // the view is torn down.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();
            if (incognitoMode) {
                if (null != webSettings)
                    webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
                webView.clearCache(true);
                webView.clearFormData();

                webView.clearSslPreferences();
                webView.getSettings().setSaveFormData(false);

                WebViewDatabase.getInstance(this).clearFormData();
                WebViewDatabase.getInstance(this).clearHttpAuthUsernamePassword();
            }

            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back moves through the WebView's history first, and reaches the activity's default
        // handling only when there is no earlier page.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if (null != webView) {
                if (webView.canGoBack()) {
                    webView.goBack();
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (null != webView) {
            webView.onPause();
            // pauseTimers pauses JavaScript timers for all WebViews in the process, not just this
            // one; onResume resumes them.
            webView.pauseTimers();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (null != webView) {
            webView.onResume();
            webView.resumeTimers();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (null != webSettings && null != jsEnabledBeforeStop)
            webSettings.setJavaScriptEnabled(jsEnabledBeforeStop);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (null != webSettings) {
            // Saves the current value before disabling it, so that scripts don't run while the
            // activity is stopped and onStart can put back whatever the page had, including the
            // file-URL override.
            jsEnabledBeforeStop = webSettings.getJavaScriptEnabled();
            webSettings.setJavaScriptEnabled(false);
        }

    }

    @Override
    public String getScreenName() {
        // Reports the pageName extra; openUrl always passes "UnDefined".
        return pageName;
    }
}
