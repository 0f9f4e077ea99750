/*
 * onCreate inflates the layout and passes the privacy_link string to the WebView's loadUrl. No
 * WebView client or settings are changed, so the page loads with the WebView's defaults.
 */
package com.dalnovia.autocutoutautophotocutpaste;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows the privacy policy that privacy_link names.
 */
public class DALNOVIA_Priv_policyActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dalnovia_activity_priv_policy);
        ((WebView) findViewById(R.id.webview)).loadUrl(getString(R.string.privacy_link));
    }
}
