/*
 * Opens from a push notification and routes by the message's type. initData copies the
 * notification extras into a MyMessage. initIntent then picks one path. The url, weika and bobing
 * types start a browser-style screen at once and finish. The news type fetches the item on the
 * shared thread pool and posts the result to the handler, which opens the item or falls back to
 * WelcomeActivity. Any other or missing type shows the title and alert in this layout. onCreate
 * must run initUserInfo and initData before initIntent, because the routing reads myMsg and the
 * bobing path reads userInfo.
 */
package activity;

import activity.browser.BrowserActivity;
import activity.browser.weikaActivity;
import activity.news.DetailActivity;
import activity.news.ImageShowActivity;
import activity.user.LoginActivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import bo.NewsManager;
import bo.UserManager;

import com.dalretra.qzt.R;

import java.util.concurrent.ExecutorService;

import model.MyMessage;
import model.NewsEntity;
import model.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理推送消息
 */
public class MsgHandlerActivity extends BaseActivity {
	MyMessage myMsg;
	Bundle bundle;
	Intent intent;
	ProgressBar progressBar;
	Activity activity;
	UserInfo userInfo;
	ExecutorService threadPool;
	/**
	 * Written by the pool thread in newsHandler and read by the handler only after that thread's
	 * message arrives.
	 */
	NewsEntity news;
	View msgView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.msg_handler);
		progressBar = (ProgressBar) findViewById(R.id.msg_progressBar);
		msgView = findViewById(R.id.msg_view);
		msgView.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);
		initUserInfo();
		initData();
		initIntent();
	}

	/**
	 * Asks UserManager to load the user, then reads the app-wide copy; bobingHandler treats a null
	 * result as not logged in.
	 */
	private void initUserInfo() {
		UserManager um = UserManager.getManage(this);
		um.getUserInfo();
		userInfo = AppApplication.getApp().getUserInfo();
	}

	/**
	 * Message code 1 means the news item loaded with a type, and 2 means the fetch failed or
	 * returned no type; both cases finish this screen.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// A news type of "pic" opens ImageShowActivity and any other type opens
				// DetailActivity, each receiving the whole NewsEntity.
				if (news.getType().equals("pic")) {
					Intent intent = new Intent(activity, ImageShowActivity.class);
					intent.putExtra("news", news);
					startActivity(intent);
				} else {
					intent = new Intent(activity, DetailActivity.class);
					intent.putExtra("news", news);
					startActivity(intent);
				}
				finish();
				break;
			case 2:
				intent = new Intent(getApplicationContext(), WelcomeActivity.class);
				startActivity(intent);
				finish();
				break;
			}
		}

	};

	private void initData() {
		bundle = getIntent().getExtras();
		myMsg = new MyMessage();
		myMsg.setAlert(bundle.getString("cn.jpush.android.ALERT"));
		myMsg.setTitle(bundle.getString("cn.jpush.android.NOTIFICATION_CONTENT_TITLE"));
		// The extra JSON is parsed only when it is longer than 3 characters, so a payload such as
		// "{}" (2 characters) leaves type, id, classid and url null. Missing keys also stay null.
		// A parse error is only logged, so initIntent then falls through to normalHandler.
		if (bundle.getString("cn.jpush.android.EXTRA").length() > 3) {
			try {
				JSONObject jsonObj = new JSONObject(bundle.getString("cn.jpush.android.EXTRA"));
				if (jsonObj.has("type")) {
					myMsg.setType(jsonObj.getString("type"));
				}
				if (jsonObj.has("id")) {
					myMsg.setId(jsonObj.getString("id"));
				}
				if (jsonObj.has("classid")) {
					myMsg.setClassid(jsonObj.getString("classid"));
				}
				if (jsonObj.has("url")) {
					myMsg.setUrl(jsonObj.getString("url"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private void initIntent() {
		// The null check must come first, because the later branches call equals on the type.
		if (myMsg.getType() == null) {
			normalHandler();
		} else if (myMsg.getType().equals("url")) {
			urlHandler();
		} else if (myMsg.getType().equals("bobing")) {
			bobingHandler();
		} else if (myMsg.getType().equals("news")) {
			newsHandler();
		} else if (myMsg.getType().equals("weika")) {
			weikaHandler();
		} else {
			normalHandler();
		}
	}

	private void normalHandler() {
		TextView title = (TextView) findViewById(R.id.msg_title);
		// The title is replaced only when it is longer than one character; otherwise the layout's
		// own title text stays.
		if (myMsg.getTitle().length() > 1) {
			title.setText(myMsg.getTitle());
		}
		TextView text = (TextView) findViewById(R.id.msg_text);
		text.setText(myMsg.getAlert());
		msgView.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);

	}

	private void urlHandler() {
		intent = new Intent(getApplicationContext(), BrowserActivity.class);
		intent.putExtra("url", myMsg.getUrl());
		intent.putExtra("shareText", myMsg.getAlert() + " 【泉州通客户端   http://203.0.113.10:8033/m/about/】");
		intent.putExtra("shareUrl", " http://203.0.113.10:8033/m/about/");

		startActivity(intent);
		finish();

	}

	private void weikaHandler() {
		intent = new Intent(getApplicationContext(), weikaActivity.class);
		intent.putExtra("url", "http://203.0.113.10:8033/m/sdk/");
		intent.putExtra("shareText", myMsg.getAlert());
		intent.putExtra("shareUrl", "http://203.0.113.10:8033/m/sdk/");

		startActivity(intent);
		finish();

	}

	private void bobingHandler() {
		// The game URL carries the user's token and session id as query parameters. Without a
		// user, a login prompt and LoginActivity are shown instead. Both paths finish this screen.
		if (userInfo != null) {
			intent = new Intent(getApplicationContext(), BrowserActivity.class);
			String url = "http://203.0.113.10:8033/m/bo/?token=" + userInfo.getToken() + "&sessionid=" + userInfo.getSessionid();
			intent.putExtra("url", url);
			intent.putExtra("shareText", "一点通泉州，分享齐欢乐！泉州通邀您中秋博饼赢大奖啦！ http://203.0.113.10:8033/m/bo/event.php 【泉州通客户端】");
			intent.putExtra("shareUrl", "http://203.0.113.10:8033/m/bo/event.php");
			startActivity(intent);
		} else {
			Toast.makeText(this, "博饼需要登入", Toast.LENGTH_SHORT).show();
			intent = new Intent(getApplicationContext(), LoginActivity.class);
			startActivity(intent);
		}
		finish();

	}

	private void newsHandler() {
		threadPool = AppApplication.getApp().getThreadPool();
		// Stored before the thread starts because the worker uses it as the NewsManager context
		// and the handler uses it to build intents.
		activity = this;
		Thread thread = new Thread() {
			public void run() {
				super.run();
				NewsManager nm = NewsManager.getManage(activity);
				news = nm.getSingelNews(myMsg.getId(), myMsg.getClassid());
				Message msg = handler.obtainMessage();
				// A news item with a null type is treated as a failure, because handler case 1
				// calls getType().equals.
				if (news != null && news.getType() != null) {
					msg.what = 1;
				} else {
					msg.what = 2;
				}
				handler.sendMessage(msg);
			}
		};
		threadPool.execute(thread);
	}

}
