/*
 * Hosts a WebView that loads the URL passed in the intent and exposes JSInf to its pages under
 * JSInf's interface name. Links to other hosts go to the system browser, while same-host links
 * stay here. Page file-upload requests and JSInf's image picks both return through
 * onActivityResult, which routes them by request code. Intent extras also set the title, choose
 * between a dial button and a share button, and supply the share text and URL.
 */
package activity.browser;

import activity.BaseActivity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import com.dalretra.qzt.R;

public class BrowserActivity extends BaseActivity {

	/**
	 * Request code for the page's file chooser; onActivityResult passes any other code on to
	 * JSInf.
	 */
	public final static int FILECHOOSER_RESULTCODE = 10;
	private Activity activity;
	private WebView webView;
	private EditText urlBox;
	private ProgressBar progressBar;
	private TextView page_title;
	private ImageButton btnShare;
	private JSInf jsInf;
	public Handler handler;
	/**
	 * Pending WebView upload callback. It is held until onActivityResult answers it, then cleared
	 * so a later result is not delivered twice.
	 */
	ValueCallback<Uri> mUploadMessage;
	private String name;
	private String shareText;
	private String shareUrl;

	private WebViewClient myWebViewClient = new WebViewClient() { 
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// 其他网站的页面不在带natrue接口的本页打开，交给系统浏览器
			if (!String.valueOf(Uri.parse(url).getHost()).equals(Uri.parse(getIntent().getStringExtra("url")).getHost())) {
				// The host is compared with the launch URL's host. String.valueOf turns a missing
				// host into text rather than throwing, so an opaque link such as tel: compares
				// unequal and opens externally.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				return true;
			}
			// Returning true after loading the URL here keeps every same-host navigation in this
			// WebView, where the JS interface is registered.
			view.loadUrl(url);
			return true;
		}
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// The page stays hidden behind the spinner until a load finishes.
			progressBar.setVisibility(View.GONE);
			webView.setVisibility(View.VISIBLE);
		}
	};

	private WebChromeClient myWebChromeClient = new WebChromeClient() {
		public void onProgressChanged(WebView view, int progress) {
			// The window progress feature takes 0 to 10000, so the WebView's 0 to 100 is scaled by
			// 100: 45 becomes 4500.
			setProgress(progress * 100);
		}
		// Each overload stores the callback and starts the same image chooser, so whichever
		// signature the WebView calls, the pick comes back to onActivityResult under
		// FILECHOOSER_RESULTCODE.
		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
			mUploadMessage = uploadMsg;
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("image/*");
			activity.startActivityForResult(Intent.createChooser(intent,"完成操作需要使用"), FILECHOOSER_RESULTCODE);
		}
		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType){
			mUploadMessage = uploadMsg;
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("image/*");
			activity.startActivityForResult(Intent.createChooser(intent,"完成操作需要使用"), FILECHOOSER_RESULTCODE);
		}
		public void openFileChooser(ValueCallback<Uri> uploadMsg){
			mUploadMessage = uploadMsg;
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("image/*");
			activity.startActivityForResult(Intent.createChooser(intent,"完成操作需要使用"), FILECHOOSER_RESULTCODE);
		}
		@Override
		public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> filePathCallback, FileChooserParams params) {
			openFileChooser(new ValueCallback<Uri>() {
				public void onReceiveValue(Uri value) {
					filePathCallback.onReceiveValue(value == null ? null : new Uri[] { value });
				}
			});
			return true;
		}
	
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be requested before setContentView for setProgress to draw in the title bar.
		requestWindowFeature(Window.FEATURE_PROGRESS);
		setContentView(R.layout.browser);
		setProgressBarVisibility(true);
		activity = this;
		handler= new Handler();

		name=getIntent().getStringExtra("name");
		
		page_title = (TextView)findViewById(R.id.page_head_title);
		page_title.setText(name);
		
		// The title text picks the mode. The exact hotline name shows only the dial button, and
		// any other name shows the share button, so btnShare stays null on the hotline page.
		if("热线".equals(name)){
			((ImageButton) findViewById(R.id.btn_phone)).setVisibility(View.VISIBLE);
		}else{
			((ImageButton) findViewById(R.id.btn_phone)).setVisibility(View.GONE);
			btnShare = (ImageButton)findViewById(R.id.btn_share);
			btnShare.setVisibility(View.VISIBLE);
		}
		
		progressBar=(ProgressBar)findViewById(R.id.browser_progressBar);
		progressBar.setVisibility(View.VISIBLE);

		// webView is not yet assigned at this point; JSInf's callbacks look the view up by id when
		// they run.
		jsInf = new JSInf(this,webView,handler);
		initWebView();
		loadUrl();
		initJSinf();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		webView = (WebView) findViewById(R.id.browser_webview);
		webView.setVisibility(View.GONE);
		webView.setWebViewClient(myWebViewClient);
		webView.setWebChromeClient(myWebChromeClient);
		webView.getSettings().setJavaScriptEnabled(true);
	}

	private void loadUrl() {
		String url = getIntent().getStringExtra("url");
		
		// The share extras are read here and used only by doShare.
		shareText=getIntent().getStringExtra("shareText");
		shareUrl=getIntent().getStringExtra("shareUrl");

		if (url != null) {
			webView.loadUrl(url);
		}
	}

	
	private void initJSinf(){
		webView.addJavascriptInterface(jsInf, jsInf.getInfName());
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode == FILECHOOSER_RESULTCODE) {
			if (null == mUploadMessage)
				return;
			// A cancel or missing data yields null, which still answers the pending callback so
			// the page can pick again.
			Uri result = (intent == null||resultCode != RESULT_OK? null: intent.getData());
			mUploadMessage.onReceiveValue(result);
			mUploadMessage = null;
		}else{
			// Other request codes, such as JSInf's LOAD_IMAGE pick, go to the interface object.
			jsInf.activityResult(requestCode, resultCode, intent);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	
	public void exit(View v) {
		onBackPressed();
	}

	public void go(View v) {
		webView.loadUrl(urlBox.getText().toString());
		InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);  
		inputManager.hideSoftInputFromWindow(urlBox.getWindowToken(),0);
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
	 * Shares shareUrl and shareText from the launch intent; ShareContentCustomizeDemo then adds an
	 * image per platform.
	 */
	public void doShare(View v){
		  ShareSDK.initSDK(this);
	      OnekeyShare oks = new OnekeyShare();
	      oks.disableSSOWhenAuthorize();
	      oks.setNotification(R.drawable.ic_launcher, getString(R.string.app_name));
	      oks.setTitle(getString(R.string.app_name));
	      oks.setTitleUrl(shareUrl);
	      oks.setText(shareText);
	      oks.setSite(getString(R.string.app_name));
	      
	      oks.setShareContentCustomizeCallback(new ShareContentCustomizeDemo());
	   
	      oks.show(this);
	}
	
	public void doPhone(View v){
		Intent intent=new Intent("android.intent.action.DIAL",Uri.parse("tel:5550100"));
	    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    startActivity(intent);
	}
	
	public class ShareContentCustomizeDemo implements ShareContentCustomizeCallback {
	    public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
	         // Every platform except the one named Wechat gets a fixed image URL attached to the
	         // share.
	         if (!platform.getName().equals("Wechat")) {
	            paramsToShare.setImageUrl("https://mmbiz.qlogo.cn/mmbiz/o9Qm0jvsmoIC16bsJwibYoeAEDly7S4CMyx8eZQ9K3O9rFwwxXVfFmVH0d9lt1D8JcxsEW4rGndLjQK265yhxWQ/0");
	         }
	      }
	 }
}
