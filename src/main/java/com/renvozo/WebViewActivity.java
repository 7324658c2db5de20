/*
 * Shows a page in a WebView under a title bar. The title and URL come from the launching intent's
 * "title" and "url" extras, and tapping the left-menu view finishes the activity.
 */
package com.renvozo;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.nine.pic.R;

public class WebViewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_layout);
        findViewById(R.id.tvw_leftmenu).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                WebViewActivity.this.finish();
            }
        });
        String title = getIntent().getStringExtra("title");
        TextView tvw = (TextView) findViewById(R.id.tvw_title);
        tvw.setText(title);
        String url = getIntent().getStringExtra("url");
        WebView webView = (WebView) findViewById(R.id.web_view);
        webView.loadUrl(url);
    }
}
