package com.evterix.priritix;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.FrameLayout;

import java.io.File;

//TBS 不支持的文件（图片、html 等）用 WebView 显示，上面覆盖水印
public class webviewactivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getIdByName(this, "layout", "activity_webview"));
        String filePath = getIntent().getStringExtra("filePath");
        String watermark = getIntent().getStringExtra("watermark");

        WebView webView = findViewById(MResource.getIdByName(this, "id", "webView"));
        // File access must be on for the WebView to load a file URL.
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setBuiltInZoomControls(true);
        FrameLayout webFrame = findViewById(MResource.getIdByName(this, "id", "webFrame"));
        webFrame.setForeground(new WaterMarkBg(this, watermark, -30, 14));
        webView.loadUrl(Uri.fromFile(new File(filePath)).toString());
    }
}
