package com.tencent.tmgp.zpoww;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.tmgp.zpoww.util.ZPWebView;

/**
 * Shows the page ZombiePopper.openWebView asks for: the extra "title" as the title and the extra
 * "url" loaded in a ZPWebView.
 */
public class MainWebActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both extras come from the starting intent; a missing one is null.
        setTitle(getIntent().getStringExtra("title"));
        ZPWebView webView = new ZPWebView(this);
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
