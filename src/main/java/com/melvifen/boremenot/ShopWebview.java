/*
 * Builds its layout in code rather than from XML: a vertical LinearLayout with a toolbar on top
 * and a WebView below it. The WebView then loads the page named by the launching intent.
 */
package com.melvifen.boremenot;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * Shows the shop page SHOP_URL in a WebView under a toolbar, titled SHOP_NAME when one is given.
 */
public class ShopWebview extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        Toolbar toolbar = new Toolbar(this);
        page.addView(toolbar);
        WebView webView = new WebView(this);
        // Height 0 with weight 1 makes the WebView take all the height the toolbar leaves.
        page.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(page);
        // With the toolbar as the support action bar, the activity title set below shows in it,
        // and the tests read it back through getSupportActionBar().
        setSupportActionBar(toolbar);

        String shopName = getIntent().getStringExtra("SHOP_NAME");
        // When SHOP_NAME is absent, the activity keeps its default title.
        if (shopName != null) {
            setTitle(shopName);
        }
        // A plain WebViewClient keeps navigation to further links inside this WebView instead of
        // handing them to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.loadUrl(getIntent().getStringExtra("SHOP_URL"));
    }
}
