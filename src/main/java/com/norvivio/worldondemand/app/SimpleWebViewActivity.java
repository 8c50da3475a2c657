/*
 * Displays a single page in a WebView. The caller passes an address in the LINK_TO_LOAD extra, and
 * onCreate loads it, falling back to a bundled privacy page.
 */
package com.norvivio.worldondemand.app;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

public class SimpleWebViewActivity extends Activity {

  public static final String LINK_TO_LOAD = "LINK_TO_LOAD";
  private WebView webView;
  private String pathToContent;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_simple_web_view);

    webView = (WebView) findViewById(R.id.simpleWebView);

    pathToContent = this.getIntent().getStringExtra(LINK_TO_LOAD);

    loadLink();
  }

  /**
   * THIS WILL LOAD A LINK
   */
  private void loadLink() {
    // Any value containing "http" anywhere is treated as a web address, and anything else, such as
    // an empty string, shows the bundled asset. The extra must be present, because indexOf is
    // called on it directly.
    if (pathToContent.indexOf("http") >=0) {
      webView.loadUrl(pathToContent);
    } else {
      webView.loadUrl("file:///android_asset/privacy.html");
    }
  }
}
