/*
 * Hosts one web page in a WebView. Subclasses supply the address through getUrl and a fallback
 * title through getTitleName. The page's own title takes priority; the fallback is applied only
 * when loading reaches 100 without a title being reported. Links open inside the same view, and
 * the back key walks its history before closing the activity.
 */
package com.torriza.nurse;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mylib.BaseActivity;

public abstract class WebviewActivity extends MyBaseActivity {

	public static final String KEY_DEF_TITLE = "TITLE";
	public static final String KEY_URL = "URL";
	
	private String url = "";

	private WebView webView;
	/**
	 * Once set, this stops onProgressChanged from replacing the title the page reported.
	 */
	private boolean setTitled = false;

	@Override
	protected void onCreateView() {
		super.onCreateView();
		setContent(R.layout.fragment_webview);
		initView();
	}

	@Override
	protected void onResume() {
		initTitle();
		super.onResume();
	}

	private void initTitle() {
		setLeftIsBack();
		setOnLeftClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		setRightVisibility(View.INVISIBLE);
		
		setOnBackPressedListener(new BaseActivity.OnBackPressedListener() {
			
			@Override
			public void onBackPressed() {
				finish();
			}
		});
	}

	private void initView() {
		url = getUrl();
		// The loading title appears only for a non-empty URL.
		if(url!=null&&!"".equals(url)){
			setTitle("加载中...");
		}
		webView = (WebView) findViewById(R.id.webview);

		WebChromeClient wvcc = new WebChromeClient() {

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				setTitle(title);
				setTitled = true;
			}

			// When progress changed
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// Example: a page that never reports a title shows getTitleName, or the app name
				// when that is null or empty.
				if (newProgress == 100&&!setTitled) {
					String title = getTitleName();
					if(TextUtils.isEmpty(title)){
						setTitle(R.string.app_name);
					}else{
						setTitle(title);
					}					
				}
			}
		};
		webView.setWebChromeClient(wvcc);
		WebViewClient client = new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				webView.loadUrl(url);
				return true;
			}
		};
		webView.setWebViewClient(client);

		webView.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// The key is consumed only while there is history to go back to. Returning false
				// leaves the event unhandled so other back handling can run.
				if ((event.getAction() == KeyEvent.ACTION_DOWN)
						&& (keyCode == KeyEvent.KEYCODE_BACK)
						&& webView.canGoBack()) {
					webView.goBack();
					return true;
				}
				return false;
			}
		});
		webView.loadUrl(url);
	}

	public abstract String getUrl();
	
	public abstract String getTitleName();

}
