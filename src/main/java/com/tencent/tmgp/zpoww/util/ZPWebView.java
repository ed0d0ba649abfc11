/*
 * A WebView subclass whose only addition is a context constructor passed straight to WebView.
 */
package com.tencent.tmgp.zpoww.util;

import android.content.Context;
import android.webkit.WebView;

public class ZPWebView extends WebView {
    public ZPWebView(Context context) {
        super(context);
    }
}
