package org.draviren.help;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows the help page named by the "url" extra, from the app's assets.
 */
public class HelpContentActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView page = new WebView(this);
		setContentView(page);
		page.loadUrl("file:///android_asset/" + getIntent().getStringExtra("url"));
	}
}
