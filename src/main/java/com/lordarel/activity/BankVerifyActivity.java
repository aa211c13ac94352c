/*
 * Shows a fixed third-party bank verification page in a WebView with JavaScript on, caching off
 * and a progress bar tied to page loading. Leaving through the back key or the left title button
 * sets the static finishedByUser flag before finishing, which other code can read after this
 * screen closes.
 */
package com.lordarel.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lordarel.R;
import com.lordarel.base.SwipeBackActivity;
import com.lordarel.util.ClickUtil;
import com.lordarel.util.WebHelper;
import com.lordarel.util.WebProgressBinder;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 第三方网银验证
 */
public class BankVerifyActivity extends SwipeBackActivity {

    /**
     * Static, so the value is shared by every instance and outlives this activity; this class only
     * ever sets it to true.
     */
    public static boolean finishedByUser = false;
    @ViewInject(R.id.webview_more_activity_center)
    private WebView webView;
    @ViewInject(R.id.tv_home_page_ceter_option)
    private TextView titleView;
    @ViewInject(R.id.tv_home_page_left_option)
    private TextView leftOptionView;
    @ViewInject(R.id.myProgressBar)
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_verify);
        x.view().inject(this);
        initWebView();
        initTitle();
        addClick();
    }

    private void addClick() {
        leftOptionView.setOnClickListener(clickListener);
    }

    private void initTitle() {
        titleView.setText("网银验证");
    }

    private void initWebView() {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // WebHelper gets the same address that loadUrl uses below, and runs before the WebView
        // client is set and the page loads.
        WebHelper.prepareForUrl(this, "https://money.wacai.com/h/netbank_access/accountlist?appid=YOUR_APP_ID&scope=api_login&state=STATE&response_type=token&req_source=PC&hide_wc=1&showHeader=0");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load every followed link itself instead of
                // passing it to another app.
                return false;
            }
        });
        WebProgressBinder.bind(webView, progressBar);
        webView.loadUrl("https://money.wacai.com/h/netbank_access/accountlist?appid=YOUR_APP_ID&scope=api_login&state=STATE&response_type=token&req_source=PC&hide_wc=1&showHeader=0");
        setStatusBarColor(R.color.blue);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key always ends this screen, even when the page has its own history; the event
        // is still passed to super afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishedByUser = true;
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!ClickUtil.isFastClick()) {
                switch (v.getId()) {
                    case R.id.tv_home_page_left_option:
                        finishedByUser = true;
                        finish();
                        break;
                }
            }
        }
    };
}
