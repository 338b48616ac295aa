/*
 * Shows an about page whose action bar carries a custom dark title view and an up arrow, with a
 * layout WebView that loads a fixed web address with JavaScript on. The up arrow finishes the
 * screen, and back keeps the default behaviour.
 */
package com.example.ruksarzsmicrotech.foxdomoticshd;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amitekhd.R;

public class AboutUs extends AppCompatActivity {
    String aboutUrl="https://www.company.example/about-us";

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        // DbHelper is built and not kept, so only its constructor runs here.
        new DbHelper(this);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#242624")));
        TextView title=new TextView(this);
        title.setTextSize(20);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        title.setLayoutParams(params);
        title.setText("ABOUT US");
        title.setTextColor(Color.parseColor("#eaeaea"));
        // DISPLAY_SHOW_CUSTOM replaces the default title with the TextView built above. The next
        // two calls add the up arrow that onOptionsItemSelected handles as android.R.id.home.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);        getSupportActionBar().setCustomView(title);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        WebView webView=findViewById(R.id.webView);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(aboutUrl);

        // Keep navigation inside this WebView
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final String url)
            {
                view.loadUrl(url);
                return false;
            }
        });

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Every item returns true, so each selection counts as handled and only home finishes the
        // screen.
        switch(item.getItemId()) {
            case android.R.id.home:
                finish();
                break;


        }

        return true;
    }
}
