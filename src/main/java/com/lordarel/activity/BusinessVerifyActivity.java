/*
 * Shows a fixed third-party e-commerce verification page in a WebView with JavaScript on, caching
 * off and a progress bar. The start address is kept in verifyUrl so the back handling can tell the
 * first page from pages reached later. Back presses step back through the page history until the
 * start page is reached, then close the screen. Exiting through the back key or the left title
 * button sets the static finishedByUser flag.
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
 * 第三方电商验证
 */
public class BusinessVerifyActivity extends SwipeBackActivity {

    /**
     * Static and shared across instances; set true whenever the back key is pressed, even when the
     * press only steps back a page.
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
    /**
     * Kept as a field because onBackPressed compares the current page address against it.
     */
    String verifyUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business_verify);
        x.view().inject(this);
        initWebView();
        initTitle();
        addClick();
    }

    private void addClick() {
        leftOptionView.setOnClickListener(clickListener);
    }

    private void initTitle() {
        titleView.setText("电商验证");
    }

    private void initWebView() {

        verifyUrl = "https://money.wacai.com/h/netbank_access/ecslist?appid=YOUR_APP_ID&scope=api_login&state=STATE&response_type=token&req_source=PC&hide_wc=1&showHeader=0";
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        WebHelper.prepareForUrl(this, verifyUrl);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false keeps link navigation inside this WebView, which builds the
                // history that onBackPressed walks.
                return false;
            }
        });
        WebProgressBinder.bind(webView, progressBar);
        webView.loadUrl(verifyUrl);
        setStatusBarColor(R.color.blue);
    }

    /**
     * The back key flags the exit, then passes the event to super, which hands it to onBackPressed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishedByUser = true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // For example, after start page, then login page, then result page: back returns to the
        // login page, then the start page, and then closes the screen, because the start page has
        // no earlier entry. If the start address comes up again later in the history, back closes
        // at once.
        if (webView.canGoBack()) {
            if (webView.getUrl().equals(verifyUrl)) {
                super.onBackPressed();
            } else {
                webView.goBack();
            }
        } else {
            super.onBackPressed();
        }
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
