/*
 * Shows the page named by the KEY_URL argument in a WebView. The view is inflated once and reused,
 * links open inside the WebView, and the back key walks page history. The activity title follows
 * the page title; if loading finishes with no title, it uses the KEY_DEF_TITLE argument or the app
 * name.
 */
package com.torriza.nurse.fragment;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torriza.nurse.R;
import com.mylib.BaseActivity;

/** 用WebView形式打开网页链接 */
public class WebFragment extends MyBaseFragment {
	/** 传递URL地址储存的KEY */
	public static final String KEY_URL = "URL";
	/** 页面如果没有标题，使用此默认标题，需要在bundle里先有值 */
	public static final String KEY_DEF_TITLE = "TITLE";

	private View view;
	private WebView webView;
	private String url = "";
	private boolean setTitled = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Reusing the cached view keeps the loaded page. The view must be detached from its old
		// parent before it is returned again.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_webview, container,
					false);
			initView();
		} else {
			removeFromParent(view);
		}
		return view;
	}

	@Override
	public void initTitle() {
		setLeftIsBack();
		mActivity.setLeftIcon(R.drawable.icon_del);
		// This is set after setLeftIsBack(), so it replaces the listener installed there; both end
		// in back().
		mActivity.setOnLeftClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				WebFragment.this.back();
			}
		});
		mActivity.setRightVisibility(View.INVISIBLE);
		mActivity.setOnBackPressedListener(new BaseActivity.OnBackPressedListener() {

			@Override
			public void onBackPressed() {
				WebFragment.this.back();
			}
		});
	}

	private void initView() {
		Bundle bundle = getArguments();
		if (bundle != null) {
			url = bundle.getString(KEY_URL);
			if (url != null && !"".equals(url)) {
				mActivity.setTitle("加载中...");
			}
		}
		webView = (WebView) view.findViewById(R.id.webview);
		WebChromeClient wcc = new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				WebFragment.this.mActivity.setTitle(title);
				setTitled = true;
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// setTitled stays true once any page reports a title, so the fallback title
				// applies only while no title has arrived.
				if (newProgress == 100 && !setTitled) {
					String title = getArguments().getString(KEY_DEF_TITLE);
					if (title == null) {
						WebFragment.this.mActivity.setTitle(R.string.app_name);
					} else {
						WebFragment.this.mActivity.setTitle(title);
					}
				}
			}
		};
		webView.setWebChromeClient(wcc);
		WebViewClient wvc = new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the URL here and returning true keeps navigation inside this WebView.
				WebFragment.this.webView.loadUrl(url);
				return true;
			}
		};
		webView.setWebViewClient(wvc);
		// 实现返回键监听，
		webView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only a back key-down is consumed, and only while there is history; otherwise
				// false lets the event go on to other handlers.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (keyCode == KeyEvent.KEYCODE_BACK
							&& webView.canGoBack()) {
						webView.goBack();
						return true;
					}
				}
				return false;
			}
		});
		webView.loadUrl(url);
	}
}
