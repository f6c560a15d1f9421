/*
 * An in-app browser screen. A WebView keeps every followed link inside itself and reports load
 * progress to the window's progress bar. It loads the address typed in an EditText when Enter is
 * pressed or go is called. The intent extras are read once in onCreate. When "url" is absent, the
 * box's existing text is loaded instead. Layout-bound handlers drive back, forward, reload, stop
 * and exit, and doShare builds a ShareSDK one-key share from shareText and the page currently
 * shown.
 */
package activity.browser;

import activity.BaseActivity;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import com.dalretra.qzt.R;

public class weikaActivity extends BaseActivity {
	private WebView webView;
	private EditText urlBox;
	private String shareText;
	private String shareUrl;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds content, or Android throws,
		// so this order cannot be swapped.
		requestWindowFeature(Window.FEATURE_PROGRESS);
		setContentView(R.layout.weika);
		setProgressBarVisibility(true);
		webView = (WebView) findViewById(R.id.browser_webview);
		webView.setWebViewClient(new WebViewClient() {	
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the URL in the same view and returning true keeps navigation inside this
				// WebView instead of handing the link to another app.
				view.loadUrl(url);
				return true;
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				// WebView reports 0–100 while the window progress bar runs 0–10000, so 50 percent
				// becomes 5000.
				weikaActivity.this.setProgress(progress * 100);
			}
		});
		WebSettings websettings = webView.getSettings();
		websettings.setJavaScriptEnabled(true);
		websettings.setBuiltInZoomControls(false);
		urlBox = (EditText) findViewById(R.id.browser_url);
		urlBox.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only key-down is handled, so one Enter press loads the page once rather than
				// again on key-up.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					switch (keyCode) {
					case KeyEvent.KEYCODE_ENTER:
						webView.loadUrl(urlBox.getText().toString());
						//隐藏键盘
						InputMethodManager inputManager =
						(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);  
		                 inputManager.hideSoftInputFromWindow(urlBox.getWindowToken(), 0); 

						// Returning true consumes Enter, so the EditText never receives it as
						// input.
						return true;
					default:
						break;
					}
				}
				return false;
			}
		});
		String bookmarkUrl = getIntent().getStringExtra("url");
		shareText = getIntent().getStringExtra("shareText");
		shareUrl=getIntent().getStringExtra("shareUrl");

		// Without a "url" extra, whatever text the box already holds is loaded.
		if (bookmarkUrl == null) {
			webView.loadUrl(urlBox.getText().toString());
			urlBox.clearFocus();
		} else {
			urlBox.setText(bookmarkUrl);
			webView.loadUrl(bookmarkUrl);
			urlBox.clearFocus();
		}
		 //隐藏键盘
		InputMethodManager inputManager =
		(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);  
         inputManager.hideSoftInputFromWindow(urlBox.getWindowToken(), 0); 
		
	}

	@Override
	public void onResume() {
		super.onResume();
	
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Routes through onBackPressed, so the exit button behaves exactly like the hardware back key.
	 */
	public void exit(View v) {
		this.onBackPressed();
	}

	public void go(View v) {
		webView.loadUrl(urlBox.getText().toString());
		 //隐藏键盘
		InputMethodManager inputManager =
		(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);  
         inputManager.hideSoftInputFromWindow(urlBox.getWindowToken(), 0); 
	}

	public void reload(View v) {
		webView.reload();
	}

	public void stop(View v) {
		webView.stopLoading();
	}

	public void back(View v) {
		webView.goBack();
	}

	public void forward(View v) {
		webView.goForward();
	}
	
	 /**
	  * ShareSDK is initialised before the share dialog is built. Title URL and text use
	  * webView.getUrl(), the page now shown rather than the start page; the text is shareText, two
	  * spaces, then that URL.
	  */
	 public void doShare(View v) { 
		 ShareSDK.initSDK(this);
		 OnekeyShare oks = new OnekeyShare();
		 //关闭sso授权
		 oks.disableSSOWhenAuthorize(); 
		 oks.setNotification(R.drawable.ic_launcher, getString(R.string.app_name));
        // title标题
		 oks.setTitle(getString(R.string.app_name));

		 oks.setTitleUrl(webView.getUrl());
		 // text是分享文本
		 oks.setText(shareText+"  "+webView.getUrl());
		 
		 //site是分享此内容的网站名称
		 oks.setSite(getString(R.string.app_name));
		 oks.setShareContentCustomizeCallback(new ShareContentCustomizeDemo());
	    // 启动分享GUI
		 oks.show(this); 
	 } 
	 
		/**
		 * Runs for each chosen platform before sending. Every platform whose name is not exactly
		 * "Wechat" gets a fixed image URL added, while Wechat keeps the parameters unchanged.
		 */
		public class ShareContentCustomizeDemo implements ShareContentCustomizeCallback {

		 	 @Override
		 	 public void onShare(Platform platform, Platform.ShareParams paramsToShare) {

		 		  if(!platform.getName().equals("Wechat")){ 
		 			  paramsToShare.setImageUrl("https://mmbiz.qlogo.cn/mmbiz/o9Qm0jvsmoIC16bsJwibYoeAEDly7S4CMyx8eZQ9K3O9rFwwxXVfFmVH0d9lt1D8JcxsEW4rGndLjQK265yhxWQ/0");
		 		  }

		 	 }
		 	}
}
