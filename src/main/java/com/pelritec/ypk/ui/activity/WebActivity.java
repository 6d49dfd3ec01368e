/*
 * Shows a web page: the toolbar title comes from the "title" extra, and the WebView loads the
 * "url" extra, which defaults to an empty string. The back button closes the screen.
 */
package com.pelritec.ypk.ui.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.androidquery.AQuery;
import com.pelritec.ypk.R;
import com.pelritec.ypk.ui.base.BaseActivity;

/**
 * 网页: 标题栏显示 "title", 下面的 WebView 打开 "url"
 */
public class WebActivity extends BaseActivity {
    AQuery aQuery;
    private WebView mWebView;

    @Override
    protected void setLayoutView() {
        setContentView(R.layout.activity_web);
    }

    @Override
    protected void findViews() {
        aQuery = new AQuery(this);
        mWebView = (WebView) aQuery.id(R.id.wv_content).getView();
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        aQuery.id(R.id.tv_toolbar_title).text(mBundle.getString("title"));
        aQuery.id(R.id.ib_left).visible().image(R.mipmap.ic_arrow_back);
        // WebView runs no JavaScript by default, so script-driven pages need this setting.
        mWebView.getSettings().setJavaScriptEnabled(true);
        // 页面里的链接也在这里打开, 不跳到浏览器
        mWebView.setWebViewClient(new WebViewClient());
    }

    @Override
    protected void setListener() {
        aQuery.id(R.id.ib_left).clicked(this, "onBackPressed");
    }

    @Override
    protected void fetchData() {
        mWebView.loadUrl(mBundle.getString("url", ""));
    }
}
