/*
 * Shows a title passed in the launching intent and a local HTML page from the app assets in a
 * JavaScript-enabled WebView. The static getNewContent parses an HTML string with Jsoup and
 * returns the re-serialized document.
 */
package com.evrovel.fengzhan.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.evrovel.fengzhan.R;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class RichTextActivity  extends AppCompatActivity {
    WebView webView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rich_text);
        TextView title=findViewById(R.id.title);
        title.setText(getIntent().getStringExtra("title"));

        webView=findViewById(R.id.web);
        WebSettings webSettings = webView.getSettings();
        webSettings.setDisplayZoomControls(false);
        //如果访问的页面中要与Javascript交互，则webView必须设置支持Javascript
        webSettings.setJavaScriptEnabled(true);
        // A default WebViewClient keeps link navigation inside this WebView instead of handing it
        // to an external browser.
        webView.setWebViewClient(new WebViewClient(){

        });
        webView.loadUrl("file:///android_asset/web/yinsi.html");

    }

    /**
     * Takes a View so it can serve as a click handler.
     */
    public void back(View view) {
        finish();
    }

    public static String getNewContent(String htmltext){
        Document doc = Jsoup.parse(htmltext);
        doc.getElementsByTag("img");

        // Jsoup wraps fragments in html, head and body elements, so the output can differ in shape
        // from the input.
        return doc.toString();
    }
}
