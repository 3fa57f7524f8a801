package com.melvifen.boremenot;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the shop page SHOP_URL in a WebView, titled SHOP_NAME when one is given.
 */
public class ShopWebview extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        String shopName = getIntent().getStringExtra("SHOP_NAME");
        if (shopName != null) {
            setTitle(shopName);
        }
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.loadUrl(getIntent().getStringExtra("SHOP_URL"));
    }
}
