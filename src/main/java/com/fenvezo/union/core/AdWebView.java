package com.fenvezo.union.core;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenvezo.union.AdView;
import com.fenvezo.union.util.Logger;

/**
 * The WebView an HTML banner shows its snippets in. A link the ad opens is reported as a click
 * and opened in the browser.
 */
public class AdWebView extends WebView {
    AdSnippet snippet;

    public AdWebView(final AdView adView) {
        super(adView.getMyContext());
        getSettings().setJavaScriptEnabled(true);
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        loadDataWithBaseURL("https://ads.example/", "<html><body style=\"margin:0\"></body></html>", "text/html", "UTF-8", null);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                adView.getListener().onAdClick(url);
                try {
                    getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                } catch (Exception e) {
                    Logger.error(e);
                }
                return true;
            }
        });
    }

    /** Puts the snippet's HTML into the page body. */
    public void showSnippet(AdSnippet snippet) {
        loadUrl("javascript:document.body.innerHTML=\"" + snippet.html + "\";");
    }
}
