/*
 * Shows the page named by the "url" extra in an in-app WebView, keeps link taps inside that
 * WebView, and writes each finished page's title into the header. Back steps through the WebView
 * history and closes the screen only once there is nothing to go back to, while close always
 * finishes at once.
 */
package com.m2.motusdk.core.ui;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.m2.motusdk.R;
import com.m2.motusdk.utils.SdkUtil;

public class M2WebViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_motu_web);
        SdkUtil.hideSystemUi(M2WebViewActivity.this);
        WebView webView = findViewById(R.id.m2_webview);
        //返回
        ImageView backBtn = findViewById(R.id.back_btn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With history, back moves one page and leaves the screen open; the screen closes
                // on the first press that finds no page to return to.
                if (webView != null && webView.canGoBack()) {
                    webView.goBack();
                } else {
                    M2WebViewActivity.this.finish();
                }
            }
        });
        //关闭
        ImageView closeBtn = findViewById(R.id.close_btn);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                M2WebViewActivity.this.finish();
            }
        });
        String url = getIntent().getStringExtra("url");
        WebSettings webSettings = webView.getSettings();
        //支持缩放
        webSettings.setSupportZoom(true);
        //将图片调整到适合WebView的大小
        webSettings.setUseWideViewPort(true);
        //自适应屏幕/
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // TEXT_AUTOSIZING exists only from KITKAT on; older versions get built-in zoom
            // controls instead.
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        } else {
            webSettings.setBuiltInZoomControls(true);
        }
        //缩放至屏幕大小
        webSettings.setLoadWithOverviewMode(true);
        webView.loadUrl(url);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //重写此方法表明点击网页里面的链接还是在当前的webView里跳转
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // The header is updated on every finished load, so it follows link navigation
                // inside the WebView rather than keeping the first page's title.
                String title = view.getTitle();
                TextView titleTv = M2WebViewActivity.this.findViewById(R.id.title);
                titleTv.setText(title);

            }

        });
    }
}
