/*
 * Shows the contact page at contactUrl in a WebView, under a fixed HELP CENTER title in the action
 * bar, with an up arrow that closes the screen.
 */
package com.example.ruksarzsmicrotech.foxdomoticshd;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amitekhd.R;

public class HelpCenter extends AppCompatActivity {
    String contactUrl="https://www.vendor.example/contact-us";
    public void onBackPressed()
    {
        super.onBackPressed();

    }
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_helpcenter);
        new DbHelper(this);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(
                Color.parseColor("#242624")));

        // A plain TextView is used as the action bar's custom view so the title can have its own
        // size and colour.
        TextView titleView = new TextView(this);
        titleView.setTextSize(20);
        titleView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        titleView.setText("HELP CENTER");
        titleView.setTextColor(Color.parseColor("#eaeaea"));
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(titleView);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        WebView webView = findViewById(R.id.webView);
        WebSettings webSettings = webView.getSettings();
        // JavaScript is enabled for pages loaded here.
        webSettings.setJavaScriptEnabled(true);
        webView.loadUrl(contactUrl);
        // Links clicked in the page load in this same WebView rather than leaving the app.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return false;
            }
        });

    }

    /**
     * The up arrow finishes the activity; every item returns true.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return true;
    }
}
