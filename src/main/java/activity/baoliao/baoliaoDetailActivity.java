/*
 * Shows one citizen report passed in the launching Intent as a serialized NewsEntity: its title,
 * date, description and reporter, a picture or video thumbnail depending on its type, and an
 * official reply when there is one. Comment loading and posting run on the app-wide thread pool
 * and report back through hander as MsgType codes, so setComm and the dialogs always run on the
 * main thread. A post goes from commSubmit to doComm to a worker thread and then to
 * DETAIL_DOCOMM_SUCCESS, and a successful post triggers a delayed reload of the first three
 * comments. initData must run before initView and setLoadMoreCommnetBtn, because both depend on
 * news and on the views that initView binds. Sharing uses ShareSDK's OnekeyShare, and
 * ShareContentCustomizeDemo adjusts the content for each platform.
 */
package activity.baoliao;

import activity.AppApplication;
import activity.BaseActivity;
import activity.news.CommentActity;
import activity.user.LoginActivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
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

import model.Comment;
import model.NewsEntity;
import model.Result;
import model.UserInfo;

import option.MsgType;

import util.UnixTimeUtil;

import view.CustomDialog;

public class baoliaoDetailActivity  extends BaseActivity {
	
	 private Activity activity;
	 private Context context;
	 
	 private TextView titleTv;//新闻标题
	 private TextView	dateTv;//日期属性
	 private TextView descTv;//描述属性
	 private TextView autherTv;//新闻作者
	 private TextView replyAutherTv;//新闻回复人
	 private TextView replyTextTv;//新闻回复内容
	 private TextView replyDateTv;//新闻回复时间
	 private View picView;//新闻图片布局
	 private ImageView picImg;//新闻图片预览
	 private ImageView picPlay;//视频播标志
	 private View replyView;//新闻回复布局
	 private NewsEntity news;//产看的新闻
	 private UserInfo userInfo;//登入用户信息
	 protected ImageLoader imageLoader = ImageLoader.getInstance();
	 DisplayImageOptions options ;
	 private AlertDialog loadingDialog;//加载动画
	 private CustomDialog loginDialog;//是否未登入Dialog
	 private EditText commEdit;//评论的输入框
	 private ProgressBar comm_progressBar;//评论的进度条
	 private ImageButton commSubmit;//提交评论按钮
	 /**
	  * Worker threads in getComm replace this list as a whole, and setComm reads it on the main
	  * thread only after the matching message arrives.
	  */
	 ArrayList<Comment> commentLsit = new ArrayList<Comment>();//新闻显示的评论内容
	 private Button moreCommbtn;//显示更多跟帖按钮
	 private LinearLayout detailComm;
	 private View commNo;//暂无评论
	 private ImageButton btnShare;
	 private String result;//提交评论返回值
	 private Result doCommResult;//评论返回结果
	 private ExecutorService threadPool;
	 private String news_title;
	 /**
	  * Built with the no-argument constructor while the activity is constructed, so it is bound to
	  * the main looper and every case below may touch views.
	  */
	 Handler hander = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case MsgType.DETAIL_GETCOMM_FAIL:
					setComm(false);
					break;
				case MsgType.DETAIL_GETCOMM_SUCCESS:
					setComm(true);
					break;
				// This code is sent after every post attempt, whatever the outcome; the result
				// code in doCommResult decides the branch: 0 is success, 1 is an expired login,
				// and any other value is a failure.
				case MsgType.DETAIL_DOCOMM_SUCCESS:
					// initLoadingDialog ran in doComm before the worker started, so the dialog
					// already exists when this message arrives.
					loadingDialog.dismiss();
					if(doCommResult.getResultCode() == 0){
					Toast.makeText(activity.getApplicationContext(),"评论成功", Toast.LENGTH_SHORT).show();
						commSubmit.setEnabled(true);
						commEdit.setText("");
						//将评论框清空
						loadingDialog.dismiss();
						//关闭进度条
						moreCommbtn.setVisibility(View.GONE);
						// The spinner stays up during the one-second delayed reload that follows,
						// and setComm hides it again in both of its branches.
						comm_progressBar.setVisibility(View.VISIBLE);
						//显示评论加载进度条
						getComm(true);
					}else if(doCommResult.getResultCode() == 1){
						// Code 1 opens a dialog whose confirm button leads to LoginActivity.
						commSubmit.setEnabled(true);
						initTosttDialog("用户登入状态失效，请重新登入！");
					}else{
						commSubmit.setEnabled(true);
						Toast.makeText(activity.getApplicationContext(),"评论失败，请重试", Toast.LENGTH_SHORT).show();
					}
					break;
				default:
					break;
				}
			}};
	
	 
	@Override
	protected void onCreate(Bundle savedInstanceState)
	    {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.baoliao_detail);
	        activity = this;
	        context = this.getBaseContext();
	        this.setNeedBackGesture(true);
	       // Each background fetch and post on this screen runs on this shared pool instead of on
	       // a thread of its own.
	       threadPool = AppApplication.getApp().getThreadPool();
		
			initData();
			//从Intent获取news内容
			initView();
			//初始化UI视图内容
			setLoadMoreCommnetBtn();
			// The first load runs without the one-second delay that is used after a successful
			// post.
			getComm(false);	
	    }

	private void initData() {
		// Precondition: the launching Intent must carry a NewsEntity under "news", as
		// baoliaoListActivity sets it. Without it, news is null and the next line throws.
		news = (NewsEntity) this.getIntent().getSerializableExtra("news");
		 // Cached for the share text built in doShare and ShareContentCustomizeDemo.
		 news_title = news.getTitle();
	}
	
	private void initView() {
		titleTv = (TextView) findViewById(R.id.baoliao_detail_title);
		titleTv.setText(news.getTitle());
		
		dateTv = (TextView) findViewById(R.id.baoliao_detail_date);
		String dateStr = UnixTimeUtil.formatTime(news.getDate());
		dateTv.setText(dateStr);
		
		descTv = (TextView) findViewById(R.id.baoliao_detail_desc);
		descTv.setText(news.getDesc());
		
		autherTv = (TextView) findViewById(R.id.baoliao_detail_auther);
		autherTv.setText("爆料人：【"+news.getAuther()+"】");
	
		picView = findViewById(R.id.baoliao_detial_pic);//视图布局
		picImg = (ImageView) findViewById(R.id.baoliao_detial_pic_content);//视图内容
		picPlay = (ImageView) findViewById(R.id.baoliao_detial_pic_play);//小图视频标志
		// "text" hides the media block. "photo" loads getUrl() into the preview. "video" loads the
		// getImg() thumbnail, shows the play marker and opens getUrl() on click. Any other type
		// leaves the block as the layout defines it.
		if(news.getType().equals("text")){
			picView.setVisibility(View.GONE);
		}else if(news.getType().equals("photo")){
			imageLoader.displayImage(news.getUrl(), picImg, options);
			picView.setVisibility(View.VISIBLE);
			picImg.setVisibility(View.VISIBLE);
			picPlay.setVisibility(View.GONE);
		}else if(news.getType().equals("video")){
			imageLoader.displayImage(news.getImg(), picImg, options);
			picView.setVisibility(View.VISIBLE);
			picImg.setVisibility(View.VISIBLE);
			picPlay.setVisibility(View.VISIBLE);
			picImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//视频点击事件，系统方法调用视频播放器
					Uri uri = Uri.parse(news.getUrl());
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(uri, "video/*");
					startActivity(intent);
				}});
		}
		
		replyView = findViewById(R.id.baoliao_detail_reply);
		replyTextTv = (TextView) findViewById(R.id.baoliao_detail_reply_text);
		replyDateTv = (TextView) findViewById(R.id.baoliao_detail_reply_time);
		replyAutherTv = (TextView) findViewById(R.id.baoliao_detail_reply_auther);
		// The reply block appears only when the reply text is longer than one character, so an
		// empty or single-character reply hides it.
		if(news.getReply().length()>1){
			replyAutherTv.setText(news.getReplyUser() + " 回复");
			replyTextTv.setText(news.getReply());
			replyDateTv.setText(news.getReplyTime());
			replyView.setVisibility(View.VISIBLE);
		}else{
			replyView.setVisibility(View.GONE);
		}
		moreCommbtn = (Button) findViewById(R.id.baoliao_detail_more_comm);
		detailComm = (LinearLayout) findViewById(R.id.baoliao_detail_comm);
		commNo = findViewById(R.id.baoliao_detail_comm_no);
		comm_progressBar = (ProgressBar) findViewById(R.id.baoliao_detail_comm_progressBar);
		commEdit = (EditText) findViewById(R.id.commbar_text);
		commSubmit = (ImageButton) findViewById(R.id.commbar_submit);
		btnShare = (ImageButton) findViewById(R.id.btn_share);
		btnShare.setVisibility(View.VISIBLE);
	}
	 //获取新闻的前3条评论
	 private void getComm(final boolean isDelay){
			// The Thread is only used as a Runnable: threadPool.execute calls run() on a pool
			// thread, and start() is never called.
			Thread thread = new Thread(){
				public void run() {
					super.run();
					// Only the reload after a successful post passes true; the first load in
					// onCreate passes false.
					if(isDelay){
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					CommentManager cm = CommentManager.getManage(getBaseContext());
					// Offset 0 and count 3 match the three-row check in setComm that decides
					// whether to show the more-comments button.
					commentLsit = cm.getComment(news.getId(), news.getClassid(), 0, 3);
					Message msg = hander.obtainMessage();
					// An empty result is sent as FAIL, which makes setComm show the no-comments
					// placeholder.
					if(commentLsit.size()>0){
						msg.what = MsgType.DETAIL_GETCOMM_SUCCESS;
					}else{
						msg.what = MsgType.DETAIL_GETCOMM_FAIL;
					}
					hander.sendMessage(msg);
				}
			};
			threadPool.execute(thread);
		}
	 
		 //点击评论发送按钮事件
	//评论系列处理	
		public void commSubmit(View v){
			//隐藏键盘
			InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);  
			// Flag 0 hides the keyboard unconditionally before the text is checked.
			imm.hideSoftInputFromWindow(commEdit.getWindowToken(), 0);
			
			//伪判断非空
			String commText = commEdit.getText().toString().trim();
			// The text is trimmed first, so input such as "   " becomes empty and gets the field
			// error instead of being posted.
			if(commText.length()>0){
				// Disabled against double posting; doComm's no-user branch and all three result
				// branches in hander enable it again.
				commSubmit.setEnabled(false);
				doComm(commText);
			}else{
				commEdit.requestFocus();
				commEdit.setError("请输入评论");
			}
		}
		//分享
		public void doShare(View v){
			// The SDK is initialised on every share before OnekeyShare is built.
			ShareSDK.initSDK(this);
			OnekeyShare oks = new OnekeyShare();
			
			oks.disableSSOWhenAuthorize();
			oks.setNotification(R.drawable.ic_launcher, this.getString(R.string.app_name));

			oks.setTitle(this.getString(R.string.app_name));
			oks.setTitleUrl("http://203.0.113.10:8033/m/about/");
			oks.setText("市民报料："+news_title+" 【泉州通客户端: http://203.0.113.10:8033/m/about/ 】");
			oks.setUrl("http://203.0.113.10:8033/m/about/");
			oks.setSite(this.getString(R.string.app_name));
			oks.setSiteUrl("http://203.0.113.10:8033/m/about/");
			// The callback runs once the user has picked a platform, so it can override the
			// generic text and image set above.
			oks.setShareContentCustomizeCallback(new ShareContentCustomizeDemo());

			// 启动分享GUI
			oks.show(this);
		}
		
		//执行评论事件
		private void doComm(final String commText){
			// With no logged-in user nothing is posted. The button is re-enabled here because no
			// DETAIL_DOCOMM_SUCCESS will arrive to do it.
			userInfo = AppApplication.getApp().getUserInfo();
			if(userInfo != null){
				// The dialog is shown before the worker starts, and hander dismisses it once
				// DETAIL_DOCOMM_SUCCESS arrives.
				initLoadingDialog();//加载动画
				Thread thread = new Thread(){
					public void run() {
						super.run();
						CommentManager cm = CommentManager.getManage(getBaseContext());
						// doCommResult is written on the worker thread and only read by hander
						// after DETAIL_DOCOMM_SUCCESS.
						doCommResult = cm.doCommen(news.getId(), news.getClassid(), userInfo.getToken(),userInfo.getSessionid(),commText);
						Message msg = hander.obtainMessage();
						// Sent whatever cm.doCommen returned; hander reads the outcome from
						// doCommResult.
						msg.what = MsgType.DETAIL_DOCOMM_SUCCESS;
						hander.sendMessage(msg);
					}
				};
				threadPool.execute(thread);
			}else{
				commSubmit.setEnabled(true);
				//提示登入系统
				initLoginDialog();
			}
		}
		
		/***
		 * 初始化等待结果显示
		 */
		private void initLoadingDialog(){
			loadingDialog = new AlertDialog.Builder(this).create();
			loadingDialog.show();
		    // The custom layout is set after show() so that it replaces the dialog's default
		    // content.
		    loadingDialog.getWindow().setContentView(R.layout.dialog_loading);
		}
		
		 //评论是否登入确认
		 private void initLoginDialog(){
				loginDialog = new CustomDialog(this);
				loginDialog.setYseBtnListen(new CustomDialog.DialogBtnListener(){
					@Override
					public void onClick() {
						// Confirming leads to LoginActivity with a slide-in transition. The cancel
						// listener below does nothing.
						Intent intent = new Intent(activity, LoginActivity.class);
						startActivity(intent);
						overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
					}
				});
				loginDialog.setNoBtnListen(new CustomDialog.DialogBtnListener(){
					@Override
					public void onClick() {
						
					}
				});
			}
		 
		 //提示登入状态失效
		 private void initTosttDialog(String text){
				CustomDialog toastDialog = new CustomDialog(this);
				toastDialog.setText(text);
				toastDialog.setYseBtnListen(new CustomDialog.DialogBtnListener(){
					@Override
					public void onClick() {
						// doCommResult is read again when the button is pressed, not when the
						// dialog is built.
						if(doCommResult.getResultCode() == 1){
							Intent intent = new Intent(activity, LoginActivity.class);
							startActivity(intent);
							overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
						}
					}
				});
				toastDialog.setNoBtnListen(new CustomDialog.DialogBtnListener(){
					@Override
					public void onClick() {
						
					}
				});
			}
		 	/**
		 	 * Rebuilds the comment rows from commentLsit each time. The no-comments placeholder sits
		 	 * in detailComm: the comment rows replace it, and an empty reload puts it back alone.
		 	 */
		 	private void setComm(boolean hasComm){
				comm_progressBar.setVisibility(View.GONE);
				if(hasComm){
					// This also removes commNo, so the placeholder disappears once comments exist.
					detailComm.removeAllViews();
					for(int i=0;i<commentLsit.size();i++){
						View commItem = LayoutInflater.from(this).inflate(R.layout.comment_item, null);
						TextView comment_user = (TextView)commItem.findViewById(R.id.comment_user);
						String user; 
						// For example, getAdd() "X" with name "Li" gives "X用户：Li", and an empty
						// name gives just "X用户".
						if(commentLsit.get(i).getUserName().length()>0){
							user = commentLsit.get(i).getAdd()+"用户："+commentLsit.get(i).getUserName();
						}else{
							user = commentLsit.get(i).getAdd()+"用户";
						}
						comment_user.setText(user);
						TextView comment_time = (TextView)commItem.findViewById(R.id.comment_time);
						long unixTime = commentLsit.get(i).getDate();
						comment_time.setText(UnixTimeUtil.beforCurTime(unixTime));
						TextView comment_text = (TextView)commItem.findViewById(R.id.comment_text);
						comment_text.setText(commentLsit.get(i).getText());
						detailComm.addView(commItem);
					}
					//如果取到了3条评论，显示加载更多按钮
					if(commentLsit.size()==3){
						moreCommbtn.setVisibility(View.VISIBLE);
					}
				}else{
					detailComm.removeAllViews();
					// removeAllViews has just detached commNo, so adding it back does not fail
					// because of an existing parent.
					detailComm.addView(commNo);
					commNo.setVisibility(View.VISIBLE);
					moreCommbtn.setVisibility(View.GONE);
				}
			}
		 	
			/**
			 * Called from onCreate after initView, because moreCommbtn is bound there.
			 */
			public void setLoadMoreCommnetBtn(){
				moreCommbtn.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, CommentActity.class);
						// CommentActity gets the same NewsEntity under the same "news" key this
						// screen reads.
						intent.putExtra("news", news);
						startActivity(intent);
						overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
					}
				});
			}
			
	      @Override
		public void onBackPressed() {
				super.onBackPressed();
				// The reverse slide matches the forward transition used when screens are opened.
				this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			}
	      //分享内容定制类
	      public class ShareContentCustomizeDemo implements ShareContentCustomizeCallback {

				public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
					// For every platform except "Wechat", this sets an image: the news image when
					// it is longer than one character, otherwise a fixed fallback URL. On "Wechat"
					// and "WechatMoments" it also replaces the share text with one that ends in an
					// app download link.
					if(!platform.getName().equals("Wechat")){
					//非微信平台图片可选，图片过大过小都不会进行分享
						if(news.getImg() != null && news.getImg().length()>1){
							paramsToShare.setImageUrl(news.getImg());
						}else{
							paramsToShare.setImageUrl("https://mmbiz.qlogo.cn/mmbiz/o9Qm0jvsmoIC16bsJwibYoeAEDly7S4CMyx8eZQ9K3O9rFwwxXVfFmVH0d9lt1D8JcxsEW4rGndLjQK265yhxWQ/0");
						}
					}
						if(platform.getName().equals("WechatMoments")){// 朋友圈
							paramsToShare.setText("市民报料："+news_title+" 【泉州通客户端: http://a.app.qq.com/o/simple.jsp?pkgname=com.dalretra.qzt 】");
						}
						if(platform.getName().equals("Wechat")){//微信好友
							paramsToShare.setText("市民报料："+news_title+" 【泉州通客户端: http://a.app.qq.com/o/simple.jsp?pkgname=com.dalretra.qzt 】");
						}
				}
			}
}
