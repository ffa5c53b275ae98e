/*
 * Opens a screen whose WebView loads, with JavaScript enabled, the URL that start places in the
 * KEY_HTML_URL extra.
 */
package pro.elrevio.fumiad.web;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import pro.elrevio.fumiad.R;

public class FumiWebActivity extends AppCompatActivity {

	public WebView webView;

	/**
	 * The extra key must match the one read in onCreate; the given activity launches this screen.
	 */
	public static void start(Activity activity, String url) {
		Intent intent = new Intent(activity, FumiWebActivity.class);
		intent.putExtra("KEY_HTML_URL", url);
		activity.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fumi_activity_web);
		// Read from the launching intent's extras.
		String url = getIntent().getStringExtra("KEY_HTML_URL");
		webView = findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(url);
	}
}
