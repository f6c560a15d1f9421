/*
 * Shows one news item passed in the launching Intent, fetches its body over HTTP and renders it by
 * type, then loads a short preview of comments and lets the user post a comment or share the item.
 * onCreate runs a fixed order: initData reads the entity, initView binds the widgets, initDetail
 * reveals the type-specific section and starts the content fetch, and then the comment fetch
 * starts. Network work runs on the application's shared thread pool. Each task stores its outcome
 * in a field (result, commentLsit, doCommResult) and posts a MsgType code to hander, which reads
 * that field on the main thread and updates the views. The type string ("video", "pic" or anything
 * else) picks both the layout section in initDetail and the parser in the handler, so the two
 * branches must stay in step.
 */
package activity.news;

import activity.AppApplication;
import activity.BaseActivity;
import activity.user.LoginActivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import bo.CommentManager;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalretra.qzt.R;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;

import json.PicturesJson;

import model.Comment;
import model.NewsEntity;
import model.Pictures;
import model.Result;
import model.UserInfo;

import option.ImgLoaderOptions;
import option.MsgType;

import org.json.JSONException;
import org.json.JSONObject;

import util.BASE64;
import util.UnixTimeUtil;
import util.netUtil;

import view.CustomDialog;

public class DetailActivity extends BaseActivity {
	
	private String news_title;
	private String news_date;
	private String news_souce;
	private String news_auther;
	private String news_url;
	private String news_time;
	/**
	 * Raw response body from getData; written on a worker thread and read by the handler only
	 * after DETAIL_GETDATE_SUCCESS has been posted.
	 */
	private String result;
	
	private TextView titleTv;
	private TextView dateTv;
	private TextView autherTv;
	private WebView webView;
	private ProgressBar progressBar;
	private ScrollView scrollview;
	
	private Context context;
	private NewsEntity news;
	private View type_pic;
	private ImageView picImg;
	private TextView viewNumTv;
	private TextView commNumTv;
	private String view_num;
	private String comm_num;
	private View type_video;
	private ImageView videoImg;
	private ExecutorService threadPool;
	private View type_news;
	
	DisplayImageOptions options;
	private Button moreCommbtn;
	private LinearLayout detailComm;
	private Activity activity;
	private EditText commEdit;
	private ImageButton commSubmit;
	/**
	 * Set by the comment-posting task before it posts its message; both the handler and the
	 * re-login dialog read its result code.
	 */
	private Result doCommResult;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Holds at most three comments, because getComment is asked for offset 0 and count 3; each
	 * getComm run replaces it and setComm reads it.
	 */
	ArrayList<Comment> commentLsit = new ArrayList<Comment>();
	private ProgressBar detail_comm_progressBar;
	private AlertDialog loadingDialog;
	private UserInfo userInfo;
	private CustomDialog loginDialog;
	private String news_source;
	private ImageButton btnShare;
	private String shareLink;
	
	/**
	 * Runs on the main thread that created the activity, so every view change requested by
	 * background tasks passes through here. The parsers can also re-send DETAIL_GETDATE_FAIL to
	 * this handler when a body cannot be parsed.
	 */
	Handler hander=new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MsgType.DETAIL_GETDATE_SUCCESS:				
				if(news.getType().equals("video")){
					videoHandler(result);
				}else if(news.getType().equals("pic")){
					picHandler(result);
				}else{
					newsHandler(result);
				}
				break;
			case MsgType.DETAIL_GETDATE_FAIL:
				progressBar.setVisibility(View.GONE);
				Toast.makeText(activity.getApplicationContext(), "获取新闻失败", Toast.LENGTH_SHORT).show();
				break;
			case MsgType.DETAIL_GETCOMM_FAIL:
				setComm(false);
				break;
			case MsgType.DETAIL_GETCOMM_SUCCESS:
				setComm(true);
				break;
			// Posted whether or not the comment was accepted; the server result code decides: 0
			// means posted, 1 means the login session expired, and any other value is a general
			// failure. Every branch re-enables the button that commSubmit disabled.
			case MsgType.DETAIL_DOCOMM_SUCCESS:
				loadingDialog.dismiss();
				if(doCommResult.getResultCode() == 0){
					Toast.makeText(activity.getApplicationContext(), "评论成功", Toast.LENGTH_SHORT).show();
					commSubmit.setEnabled(true);
					commEdit.setText("");
					loadingDialog.dismiss();
					moreCommbtn.setVisibility(View.GONE);
					detail_comm_progressBar.setVisibility(View.VISIBLE);
					// After a successful post the "more" button is hidden and the spinner shown,
					// and the preview is refetched after a one-second delay until setComm runs
					// again.
					getComm(true);
				}else if(doCommResult.getResultCode() == 1){
					commSubmit.setEnabled(true);
					initTosttDialog("用户登入状态失效，请重新登入！");
				}else{
					commSubmit.setEnabled(true);
					Toast.makeText(activity.getApplicationContext(), "评论失败，请重试", Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.detail);
		activity = this;
		context = getBaseContext();
		setNeedBackGesture(true);
		threadPool = AppApplication.getApp().getThreadPool();
		// Order matters: initView shows the strings that initData builds, and initDetail must bind
		// webView, picImg or videoImg before the fetched content reaches the handler, which uses
		// them.
		initData();		
		initView();
		initDetail();
		setLoadMoreCommnetBtn();
		getComm(false);
	}
	

	private void initData(){
		// The "news" extra is required; every later step dereferences news.
		news = (NewsEntity)getIntent().getSerializableExtra("news");
		
		news_title = news.getTitle();
		news_date = UnixTimeUtil.formatTime(news.getDate());
		news_souce = news.getSource();
		news_auther = news.getAuther();
		view_num = new StringBuilder(String.valueOf(news.getViewNum())).toString();
		comm_num = new StringBuilder(String.valueOf(news.getCommNum())).toString();
		// A formatted date D and source S give "D  来源：S", with two spaces; this is the text shown
		// in dateTv.
		news_source = new StringBuilder(String.valueOf(news_date)).append("  来源：").append(news_souce).toString();
	}
	
	private void initView(){
		progressBar = (ProgressBar)findViewById(R.id.details_progressBar);
		progressBar.setVisibility(View.VISIBLE);		
		scrollview = (ScrollView)findViewById(R.id.details_scroll);
		// The content stays hidden behind the progress bar until a type handler or onPageFinished
		// swaps the two.
		scrollview.setVisibility(View.GONE);
		titleTv = (TextView)findViewById(R.id.detail_title);
		titleTv.setText(news_title);
		dateTv = (TextView)findViewById(R.id.detail_date);
		dateTv.setText(news_source);
		autherTv= (TextView)findViewById(R.id.detail_auther);
		autherTv.setText("责任编辑：【"+news_auther+"】");
		moreCommbtn = (Button)findViewById(R.id.detail_more_comm);
		detailComm = (LinearLayout)findViewById(R.id.detail_comm);
		detail_comm_progressBar = (ProgressBar)findViewById(R.id.detail_comm_progressBar);
		commEdit = (EditText)findViewById(R.id.commbar_text);
		commSubmit = (ImageButton)findViewById(R.id.commbar_submit);
		btnShare = (ImageButton)findViewById(R.id.btn_share);
		btnShare.setVisibility(View.VISIBLE);
	}	
	
	private void initDetail(){
		if(news.getType().equals("video")){
			initVideo();
		}else if(news.getType().equals("pic")){
			initPic();
		}else{
			initWebView();
		}
		// The request carries the item's id, class id and type, and the handler picks its parser
		// by the same type.
		news_url = "http://203.0.113.10:8033/m/?act=contenttext&cid="+news.getId()+"&classid="+news.getClassid()+"&type="+news.getType();
		getData();
	}
	
	private void initWebView(){
		
		type_news = findViewById(R.id.details_type_news);
		type_news.setVisibility(View.VISIBLE);
		
		webView = (WebView)findViewById(R.id.details_webview);
		android.view.ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// 得到设置属性
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);// 设置WebView属性,运行执行js脚本 
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN); 
		settings.setSupportZoom(false);
		settings.setBuiltInZoomControls(false);
		webView.setBackgroundResource(R.color.transparent);		
		webView.setWebChromeClient(new MyWebChromeClient());
		webView.setWebViewClient(new MyWebViewClient());
		
	}

	private void initVideo(){
		type_video = findViewById(R.id.details_type_video);
		type_video.setVisibility(View.VISIBLE);
		videoImg = (ImageView)findViewById(R.id.detial_video);		
	}
	
	private void initPic(){
		type_pic = findViewById(R.id.details_type_pic);
		type_pic.setVisibility(View.VISIBLE);
		picImg = (ImageView)findViewById(R.id.detial_pic);		
	}
	
	private void getData(){
		Thread thread = new Thread() {
			@Override
			public void run() {
				super.run();				
				result = netUtil.HttpGet(news_url);
				Message msg = hander.obtainMessage();
				// Only a null or empty body counts as failure here; a non-empty body that is not
				// the expected JSON is caught later by the type parser.
				if(result != null && result.length() > 0){
					msg.what = MsgType.DETAIL_GETDATE_SUCCESS;
				}else{
					msg.what = MsgType.DETAIL_GETDATE_FAIL;
				}
				hander.sendMessage(msg);				
			}
		};
		threadPool.execute(thread);
	}
	
	private void getComm(final boolean isDelay){
		Thread thread = new Thread() {
			@Override
			public void run() {
				super.run();
				
				// isDelay is true only when refetching after a successful post; the one-second
				// sleep comes before the fetch.
				if(isDelay){
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				CommentManager cm = CommentManager.getManage(getBaseContext());			
				commentLsit = cm.getComment(news.getId(), news.getClassid(), 0, 3);
				Message msg = hander.obtainMessage();
				// An empty list is reported as DETAIL_GETCOMM_FAIL, which setComm treats as "no
				// comments".
				if(commentLsit.size() > 0){
					msg.what = MsgType.DETAIL_GETCOMM_SUCCESS;
				}else{
					msg.what = MsgType.DETAIL_GETCOMM_FAIL;
				}				
				hander.sendMessage(msg);				
			}
		};
		threadPool.execute(thread);
	}
	
	
	/**
	 * Takes a View so it can serve as a click handler. It hides the keyboard first; text that is
	 * only whitespace trims to empty and shows an error instead of posting. Disabling the button
	 * blocks a second submit until the handler re-enables it.
	 */
	public void commSubmit(View v){
		
		InputMethodManager imm=(InputMethodManager)this.getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(commEdit.getWindowToken(), 0);
         
		String commText = commEdit.getText().toString().trim();
		if(commText.length() > 0){
			commSubmit.setEnabled(false);
			doComm(commText);
		}else{
			commEdit.requestFocus();
			commEdit.setError("请输入评论");
		}
	}
	
	public void doShare(View v){
		
		// Falls back to a fixed page when the item has no link; ShareContentCustomizeDemo also
		// reads shareLink, so it must be set before show.
		if(news.getLink() != null){
			shareLink = news.getLink();
		}else{
			shareLink = "http://203.0.113.10:8033/m/about/";
		}
		
		ShareSDK.initSDK(this);
		
		OnekeyShare oks = new OnekeyShare();
		
		// 关闭sso授权
		oks.disableSSOWhenAuthorize(); 

		// 分享时Notification的图标和文字
		oks.setNotification(R.drawable.ic_launcher, getString(R.string.app_name));
		// title标题
		oks.setTitle(getString(R.string.app_name));
		// titleUrl是标题的网络链接
		oks.setTitleUrl(shareLink);
		// text是分享文本
		oks.setText(new StringBuilder(String.valueOf(news_title)).append(shareLink).toString());
		
		// url是分享的链接
		oks.setUrl(shareLink);
		// site是分享此内容的网站名称
		oks.setSite(getString(R.string.app_name));	
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl(shareLink);
		
		// 按平台自定义分享内容
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeDemo());

		// 启动分享GUI
		oks.show(this);
	}

	
	
	private void doComm(final String commText){	
		// A null user info means no one is logged in, so no request starts: the button is
		// re-enabled and the login prompt is built instead. Otherwise the token and session id are
		// sent with the text.
		userInfo = AppApplication.getApp().getUserInfo();
		if(userInfo != null){
			initLoadingDialog();
			Thread thread = new Thread() {
				@Override
				public void run() {
					super.run();
					CommentManager cm = CommentManager.getManage(getBaseContext());	
					doCommResult = cm.doCommen(news.getId(), news.getClassid(), userInfo.getToken(), userInfo.getSessionid(), commText);					
					Message msg = hander.obtainMessage();
					msg.what = MsgType.DETAIL_DOCOMM_SUCCESS;
					hander.sendMessage(msg);				
				}
			};
			threadPool.execute(thread);
		}else{
			commSubmit.setEnabled(true);
			initLoginDialog();
		}
	}
	
	private void initLoadingDialog(){
		// The layout is put on the window after show(); the handler dismisses this dialog when the
		// post task reports back.
		loadingDialog = new AlertDialog.Builder(this).create(); 
		loadingDialog.show();		
		loadingDialog.getWindow().setContentView(R.layout.dialog_loading);
	}
	
	private void initLoginDialog(){
		loginDialog = new CustomDialog(this);
		loginDialog.setYseBtnListen(new CustomDialog.DialogBtnListener() {
			@Override
			public void onClick() {
				Intent intent = new Intent(activity,LoginActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}
		});
		loginDialog.setNoBtnListen(new CustomDialog.DialogBtnListener() {
			@Override
			public void onClick() {
			}
		});
	}
	
	/**
	 * The Yes button opens the login screen only when the last post's result code is 1, the case
	 * in which the handler shows this dialog.
	 */
	private void initTosttDialog(String text){
		CustomDialog toastDialog = new CustomDialog(this);
		toastDialog.setText(text);
		toastDialog.setYseBtnListen(new CustomDialog.DialogBtnListener() {
			@Override
			public void onClick() {
				if(doCommResult.getResultCode() == 1){
					Intent intent = new Intent(activity,LoginActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				}				
			}
		});
		toastDialog.setNoBtnListen(new CustomDialog.DialogBtnListener() {
			@Override
			public void onClick() {
			}
		});
	}
	
	
	/**
	 * The JSON "result" field holds Base64 text of an HTML fragment, which is decoded and wrapped
	 * in a body with the page's background colour. The spinner and scroll view are swapped later
	 * by MyWebViewClient.onPageFinished, not here. A parse error posts DETAIL_GETDATE_FAIL, which
	 * hides the spinner and shows a toast.
	 */
	private void newsHandler(String json){
		String data;
		try {
			JSONObject obj = new JSONObject(json);
			data = obj.getString("result");
			data = BASE64.decode(data);
			data = "<body style='background-color:#F1F1F1;'>"+data+"</body>";
			webView.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
		} catch (JSONException e) {
			e.printStackTrace();
			hander.sendEmptyMessage(MsgType.DETAIL_GETDATE_FAIL);
		}
	}	
	
	private void videoHandler(String json){
		String data = "";
		try {
			JSONObject obj = new JSONObject(json);
			data = obj.getString("result");
			data = BASE64.decode(data);
		} catch (JSONException e) {
			e.printStackTrace();
			hander.sendEmptyMessage(MsgType.DETAIL_GETDATE_FAIL);
			return;
		}	
		progressBar.setVisibility(View.GONE);
		scrollview.setVisibility(View.VISIBLE);	
		options = ImgLoaderOptions.getListOptions();
		imageLoader.displayImage(news.getImg(), videoImg, options);
		final String videoUrl = data;		
		videoImg.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				Uri uri = Uri.parse(videoUrl); 
			    Intent it = new Intent(Intent.ACTION_VIEW); 
			    it.setDataAndType(uri, "video/*"); 
			    startActivity(it);			
			}
		});
	}
	
	/**
	 * PicturesJson turns the body into a list, and an empty list counts as a fetch failure. Only
	 * the first picture is displayed in picImg.
	 */
	private void picHandler(String json){
		
		ArrayList<Pictures> picList = PicturesJson.getPicList(json);
		if(picList.size() == 0){
			hander.sendEmptyMessage(MsgType.DETAIL_GETDATE_FAIL);
			return;
		}
		
		progressBar.setVisibility(View.GONE);
		scrollview.setVisibility(View.VISIBLE);
		ArrayList<String> imgsUrl = new ArrayList<String>();
		ArrayList<String> imgeDesc = new ArrayList<String>();
		for(int i=0;i<picList.size();i++){
			imgsUrl.add(picList.get(i).getUrl());
			imgeDesc.add(picList.get(i).getDesc());
		}	
		
		options = ImgLoaderOptions.getListOptions();
		imageLoader.displayImage(picList.get(0).getUrl() , picImg, options);

	}
	
	/**
	 * Hides the comment spinner in both cases. On success it clears detailComm and inflates one
	 * comment_item per comment.
	 */
	private void setComm(boolean hasComm){
		detail_comm_progressBar.setVisibility(View.GONE);
		if(hasComm){
			detailComm.removeAllViews();
			for(int i=0;i<commentLsit.size();i++){
				View commItem = LayoutInflater.from(this).inflate(R.layout.comment_item, null);
				TextView comment_user = (TextView)commItem.findViewById(R.id.comment_user);
				String user;
				// The label starts with getAdd(): for add "A" and name "B" it reads "A用户：B"; an
				// empty name gives "A用户".
				if(commentLsit.get(i).getUserName().length() > 0){
					user = new StringBuilder(String.valueOf(commentLsit.get(i).getAdd())).append("用户：").append(commentLsit.get(i).getUserName()).toString();
				}else{
					user = new StringBuilder(String.valueOf(commentLsit.get(i).getAdd())).append("用户").toString();
				}				
				comment_user.setText(user);
				
				TextView comment_time = (TextView)commItem.findViewById(R.id.comment_time);
				long unixTime = commentLsit.get(i).getDate();
				// The time is shown relative to now by UnixTimeUtil.beforCurTime, from the
				// comment's Unix time.
				comment_time.setText(UnixTimeUtil.beforCurTime(unixTime));
				
				TextView comment_text = (TextView)commItem.findViewById(R.id.comment_text);
				comment_text.setText(commentLsit.get(i).getText());
				detailComm.addView(commItem);
			}
			// Exactly three means the fetch limit was reached and more may exist, so the button is
			// shown; fewer means every comment is already on screen.
			if(commentLsit.size() == 3){
				moreCommbtn.setVisibility(View.VISIBLE);
			}
		}else if(findViewById(R.id.detail_comm_no) != null){
			// The notice is gone from the list once comments have replaced it; those stay shown.
			findViewById(R.id.detail_comm_no).setVisibility(View.VISIBLE);
			moreCommbtn.setVisibility(View.GONE);
		}
	}
	
	
	/**
	 * Opens CommentActity with the same entity, so it can fetch the full list for this item.
	 */
	public void setLoadMoreCommnetBtn(){
		//加载更多评论按钮
		moreCommbtn.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View arg0) {			
				Intent intent = new Intent(context,CommentActity.class);
				intent.putExtra("news", news);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The slide animation runs in the opposite direction to the one used when opening screens
		// from here.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	/**
	 * Mirrors page progress on the progress bar below 100; at 100 onPageFinished hides the bar
	 * instead.
	 */
	private class MyWebChromeClient extends WebChromeClient{		
		
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			if(newProgress != 100)
				progressBar.setProgress(newProgress);
			
			super.onProgressChanged(view, newProgress);
			
		}			
	}
	
	/**
	 * Only onPageFinished reveals article content; onReceivedError hides the spinner but leaves
	 * the scroll view hidden.
	 */
	private class MyWebViewClient extends WebViewClient{		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return super.shouldOverrideUrlLoading(view, url);
		}
		@Override
		public void onPageFinished(WebView view, String url) {
			view.getSettings().setJavaScriptEnabled(true);
			super.onPageFinished(view, url);
			progressBar.setVisibility(View.GONE);	
			scrollview.setVisibility(View.VISIBLE);
		}
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			view.getSettings().setJavaScriptEnabled(true);
			super.onPageStarted(view, url, favicon);
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			progressBar.setVisibility(View.GONE);
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
		
	}
	
	/**
	 * OnekeyShare calls this before sending to each platform. Every platform other than the one
	 * named "Wechat" gets an image: the item's image when its URL is longer than one character,
	 * otherwise a fixed image. Both Wechat targets get the text as title plus link, the same text
	 * doShare sets by default.
	 */
	public class ShareContentCustomizeDemo implements ShareContentCustomizeCallback {

		@Override
		public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
			
			if(!platform.getName().equals("Wechat")){
				if(news.getImg() != null && news.getImg().length() > 1){
					paramsToShare.setImageUrl(news.getImg());
				}else{
					paramsToShare.setImageUrl("https://mmbiz.qlogo.cn/mmbiz/o9Qm0jvsmoIC16bsJwibYoeAEDly7S4CMyx8eZQ9K3O9rFwwxXVfFmVH0d9lt1D8JcxsEW4rGndLjQK265yhxWQ/0");
				}	
			}	
			
			
			if (platform.getName().equals("WechatMoments")) {
				paramsToShare.setText(new StringBuilder(String.valueOf(news_title)).append(shareLink).toString());
			}
			if (platform.getName().equals("Wechat")) {
				paramsToShare.setText(new StringBuilder(String.valueOf(news_title)).append(shareLink).toString());
			}
		}

	}
	
}
