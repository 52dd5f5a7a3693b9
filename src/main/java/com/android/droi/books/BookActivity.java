/*
 * Shows one book's detail page in a WebView, using the book id from the "bookId" extra. A worker
 * thread first fetches the device IP through Utils.GetNetIp; the page URL is then built from that
 * IP, the stored "user_sex" value and the id, and is loaded on the UI thread. The WebViewClient
 * hides the title bar on pages whose URL contains "readcon" or "catalog", cancels loading on SSL
 * errors, and below API 26 loads links itself.
 */
package com.android.droi.books;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.droi.books.utils.Utils;

public class BookActivity extends Activity implements View.OnClickListener {

    private WebView bookInfo;
    String bookId;

    RelativeLayout titleLayout;
    ImageView backIcon;
    ImageView searchIcon;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.book_activity);
        // The starting intent has to carry extras; getExtras() returns null otherwise, and this
        // line throws.
        bookId = getIntent().getExtras().getString("bookId");

        initView();
    }

    private void initView() {
        titleLayout = findViewById(R.id.title_lay);
        backIcon = findViewById(R.id.book_back);
        searchIcon = findViewById(R.id.book_title_search);

        backIcon.setOnClickListener(this);
        searchIcon.setOnClickListener(this);

        TextView title = findViewById(R.id.book_title);
        // The title text is hidden, so only the back and search icons remain in the bar.
        title.setVisibility(View.GONE);

        bookInfo = findViewById(R.id.book_info);
        bookInfo.setVerticalScrollBarEnabled(false);//禁止垂直滚动条显示

        WebSettings webSettings = bookInfo.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setNeedInitialFocus(true);
        // 设置具有本地存储功能
        webSettings.setDomStorageEnabled(true);
        // 是否显示缩放控件
        webSettings.setBuiltInZoomControls(false);

        // setMixedContentMode exists only from API 21, so older devices skip it.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // 允许加载混合内容
            webSettings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        bookInfo.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //新的api(26)后不做加载处理。
                if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
                    view.loadUrl(url);
                    return true;
                }
                return false;
            }

            //证书错误时取消加载
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // cancel() stops the load on any certificate error.
                handler.cancel();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Runs at each page start, so the title bar hides on reader and catalog pages and
                // comes back on any other page.
                if (url.contains("readcon") || url.contains("catalog")) {
                    titleLayout.setVisibility(View.GONE);
                } else {
                    titleLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        bookInfo.setWebChromeClient(new WebChromeClient());

        // GetNetIp runs on a worker thread. The load is posted back with runOnUiThread because
        // WebView calls have to be made on the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String ip = Utils.GetNetIp(BookActivity.this);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        bookInfo.loadUrl(Utils.BOOKINFO + Utils.CUSTOMURL + "&sex=" + Utils.getUserInfo(BookActivity.this, "user_sex")
                                + "&id=" + bookId + "&ip=" + ip);
                    }
                });
            }
        }).start();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.book_back) {
            finish();
        } else if (id == R.id.book_title_search) {
            Intent searchIntent = new Intent(this, SearchBookActivity.class);
            startActivity(searchIntent);
        }
    }
}
