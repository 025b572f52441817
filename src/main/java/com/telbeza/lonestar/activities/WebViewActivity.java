package com.telbeza.lonestar.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.telbeza.Lonestar.pcgastro.R;

/**
 * Shows the page of the "web_view_url" extra (FAQ, USMLE/NCLEX apps, the news card). Extras:
 * "is_close_enable" shows a close button, "is_bottom_toolbar_enable" shows back/forward buttons,
 * "from_Medbeats_Card" titles the screen as the news.
 */
public class WebViewActivity extends AppCompatActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        Intent intent = getIntent();
        if (intent.getBooleanExtra("from_Medbeats_Card", false)) {
            setTitle(R.string.home_title_news);
        }

        webView = findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());

        View closeButton = findViewById(R.id.web_view_close);
        closeButton.setVisibility(intent.getBooleanExtra("is_close_enable", false) ? View.VISIBLE : View.GONE);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.web_view_toolbar).setVisibility(
                intent.getBooleanExtra("is_bottom_toolbar_enable", false) ? View.VISIBLE : View.GONE);
        findViewById(R.id.web_view_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView.canGoBack()) {
                    webView.goBack();
                }
            }
        });
        findViewById(R.id.web_view_forward).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView.canGoForward()) {
                    webView.goForward();
                }
            }
        });

        webView.loadUrl(intent.getStringExtra("web_view_url"));
    }
}
