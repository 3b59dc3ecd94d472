/*
 * Shows a web page in a WebView with close, back, forward and reload controls. onCreate picks the
 * start URL in four steps, each able to replace the choice before it, loads it, and installs a
 * WebViewClient. While a page loads the client shows the progress view. After each load it swaps
 * each navigation button with its disabled twin according to the history. It also checks clicked
 * URLs for three markers: two set flags through EventLogger and keep the page in the view, and one
 * opens the URL in an outside app.
 */
package com.elneria.endanxiety.fragments;

import util.EventLogger;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

public class ShopActivity extends Activity {

    // A Webview to show the website
    private WebView webView;

    private void onCloseClicked(View view) {
        EventLogger.logEvent(this,"shop_close_btn_click");
        this.finish();
        this.overridePendingTransition(AttrIds.enterAnimation, AttrIds.exitAnimation);
    }

    private void onBackClicked(View view) {
        // goBack and goForward do nothing when there is no history in that direction; in that case
        // onPageFinished has already shown the disabled image instead.
        this.webView.goBack();
    }

    private void onForwardClicked(View view) {
        this.webView.goForward();
    }

    private void onReloadClicked(View view) {
        this.webView.reload();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(LayoutIds.activityShop);
        EventLogger.setupWindow(this);
        View topBar = this.findViewById(ViewIds.shopTopBar);
        if (topBar != null) {
            EventLogger.adjustForStatusBar(topBar);
        }

        // The shop settings are kept in the "HomeActivity" file, where HomeActivity stores them.
        SharedPreferences preferences = this.getSharedPreferences("HomeActivity", Context.MODE_PRIVATE);

        this.webView = this.findViewById(ViewIds.shopWebView);

        // Enable JavaScript
        this.webView.getSettings().setJavaScriptEnabled(true);
        ((TextView) this.findViewById(ViewIds.shopTitleText)).setText(AppStrings.shopLabel);

        ((ImageButton) this.findViewById(ViewIds.shopCloseButton)).setOnClickListener(view -> ShopActivity.this.onCloseClicked(view));

        ((ImageButton) this.findViewById(ViewIds.shopBackButton)).setOnClickListener(view -> ShopActivity.this.onBackClicked(view));

        ((ImageButton) this.findViewById(ViewIds.shopForwardButton)).setOnClickListener(view -> ShopActivity.this.onForwardClicked(view));

        ((ImageButton) this.findViewById(ViewIds.shopReloadButton)).setOnClickListener(view -> ShopActivity.this.onReloadClicked(view));
        // Later steps win. The offline check comes last, so without a connection the bundled asset
        // page for AppStrings.languageCode loads whatever the flags say. Online, the override flag
        // beats the alternate-URL check. For example, online with the alternate check true and the
        // override false, AppStrings.emptyTextAlt is loaded.
        String shopUrl = AppStrings.emptyText;
        shopUrl = EventLogger.useAlternateShopUrl(this.getApplicationContext()) ? AppStrings.emptyTextAlt : shopUrl;
        shopUrl = preferences.getBoolean(SettingsConstants.shopUrlOverrideKey, false) ?
                AppStrings.shopUrl : shopUrl;
        shopUrl = !EventLogger.isOnline(this.getApplicationContext())  ?
                "file:///android_asset/default_" + AppStrings.languageCode + ".html" : shopUrl;
        this.webView.loadUrl(shopUrl);
        this.webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The progress view and the buttons are looked up by id on every callback rather
                // than kept in fields.
                ShopActivity.this.findViewById(ViewIds.shopProgress).setVisibility(View.GONE);
                // Exactly one of each enabled/disabled pair is visible after a load. For example,
                // on the first page canGoBack is false, so only shopBackDisabled shows.
                if (view.canGoBack()) {
                    ShopActivity.this.findViewById(ViewIds.shopBackButton).setVisibility(View.VISIBLE);
                    ShopActivity.this.findViewById(ViewIds.shopBackDisabled).setVisibility(View.GONE);
                } else {
                    ShopActivity.this.findViewById(ViewIds.shopBackButton).setVisibility(View.GONE);
                    ShopActivity.this.findViewById(ViewIds.shopBackDisabled).setVisibility(View.VISIBLE);
                }
                if (view.canGoForward()) {
                    ShopActivity.this.findViewById(ViewIds.shopForwardButton).setVisibility(View.VISIBLE);
                    ShopActivity.this.findViewById(ViewIds.shopForwardDisabled).setVisibility(View.GONE);
                } else {
                    ShopActivity.this.findViewById(ViewIds.shopForwardButton).setVisibility(View.GONE);
                    ShopActivity.this.findViewById(ViewIds.shopForwardDisabled).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                ShopActivity.this.findViewById(ViewIds.shopProgress).setVisibility(View.VISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Markers are found with contains anywhere in the URL and checked in this order,
                // so only the first match acts. A URL holding both formsubmit=1 and ext=1 sets the
                // opt-in flag and still loads inside the view.
                if (url.contains("formsubmit=1")) {
                    EventLogger.setFlag(ShopActivity.this.getApplicationContext(), SettingsConstants.optInKey);
                } else if (url.contains("nothanks=1")) {
                    EventLogger.setFlag(ShopActivity.this.getApplicationContext(), SettingsConstants.noThanksKey);
                } else if (url.contains("ext=1")) {
                    // launch this in an external browser window
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    ShopActivity.this.startActivity(intent);
                    // Returning true tells the WebView not to load this URL itself, because it has
                    // been handed to another app.
                    return true;
                }

                // stay in this web view
                return false;

            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
