/*
 * Shows a web page in a WebView with JavaScript enabled. It loads the URL passed in the launching
 * intent, or a fixed FAQ address when none is given. A Google Analytics tracker created in
 * onCreate records a screen view on every start and stop, so onCreate has to run before those
 * callbacks.
 */
package com.evrabex.fantasyNFL.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.evrabex.fantasyNFL.R;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

public class WebViewActivity extends Activity {

    private GoogleAnalytics mGaInstance;
    private Tracker mGaTracker;
    private WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview);

        mGaInstance = GoogleAnalytics.getInstance(this);
        mGaTracker = mGaInstance.getTracker("UA-00000000-0");

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowTitleEnabled(true);

        webView = (WebView) findViewById(R.id.webView1);
        webView.getSettings().setJavaScriptEnabled(true);

        //pass the URL and title via intent otherwise defaults to FAQ
        if (getIntent().getStringExtra("webViewURL") != null) {
            webView.loadUrl(getIntent().getStringExtra("webViewURL"));
            // The title extra is read only when a URL extra is present. A title passed without a
            // URL is ignored, and the default page loads under the activity's own title.
            if (getIntent().getStringExtra("webViewTitle") != null) {
                getActionBar().setTitle(getIntent().getStringExtra("webViewTitle"));
            }
        } else {
            webView.loadUrl("http://splash.example/faq");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The same view names are sent whatever URL was loaded.
        mGaTracker.sendView("FAQ (Start)");
    }

    @Override
    public void onStop() {
        super.onStop();
        mGaTracker.sendView("FAQ (Stop)");
    }

}
