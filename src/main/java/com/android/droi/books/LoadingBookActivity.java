/*
 * Shows the page at the "URL" intent extra in a WebView under a title bar with back and search
 * buttons, and keeps link taps inside that WebView.
 */
package com.android.droi.books;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

public class LoadingBookActivity extends Activity implements View.OnClickListener{

    private String loadUrl;
    private WebView bookInfo;
    ImageView backIcon;
    ImageView searchIcon;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loading_book_activity);

        // Requires extras holding a "URL" string; the same value is logged and then loaded.
        loadUrl = getIntent().getExtras().getString("URL");
        Log.e("txhlog","URL1111====="+loadUrl);
        backIcon = findViewById(R.id.book_back);
        searchIcon = findViewById(R.id.book_title_search);
        backIcon.setOnClickListener(this);
        searchIcon.setOnClickListener(this);

        bookInfo = findViewById(R.id.book_info);
        bookInfo.loadUrl(loadUrl);
        bookInfo.setVerticalScrollBarEnabled(false);
        WebSettings webSettings = bookInfo.getSettings();
        // JavaScript is enabled in this WebView's settings for the shown page and for any page it
        // navigates to.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setNeedInitialFocus(true);
        //在应用程序内加载新的URL界面
        bookInfo.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                // Returning true tells the WebView the host has handled the link, after it has
                // been loaded into the same view.
                return true;
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.book_back) {
            finish();
        } else if (id == R.id.book_title_search) {
            // Unlike the category screens, search does not finish this one, so leaving search
            // returns to the page.
            startActivity(
                    new Intent(LoadingBookActivity.this, SearchBookActivity.class));
        }
    }


}
