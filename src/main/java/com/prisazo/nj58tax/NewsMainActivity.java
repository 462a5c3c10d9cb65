/*
 * Displays the page named by the launching intent's news_url extra in a WebView, with a header
 * image that closes the screen.
 */
package com.prisazo.nj58tax;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;

public class NewsMainActivity extends Activity  implements View.OnClickListener{

	WebView webView;
	ImageView headerLeftImage;
 
	@Override
	public void onClick(View v) {
		
		if(v.getId() == R.id.news_header_left_img){
			
			finish();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.news_activity);

		Intent mainIntent =getIntent(); 	
		// Null when the extra is absent; it is passed straight to loadUrl.
		String url = mainIntent.getStringExtra("news_url");
		
		this.headerLeftImage = (ImageView)this.findViewById(R.id.news_header_left_img);
		this.headerLeftImage.setOnClickListener(this);
		
		// Set and display body of the news
		webView = (WebView) this.findViewById(R.id.news_webview);
        // Overview mode together with a wide viewport makes the page start zoomed out to fit the
        // screen width.
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
		
		webView.loadUrl(url);		
	}
}
