/*
 * Builds the left sliding menu on an Activity and fills it: a weather panel loaded in the
 * background, a user header that leads to the profile or to login, three button rows sized from
 * the screen width, and a click dispatcher that opens list, browser and report screens.
 * initSlidingMenu must run first, because it attaches the menu layout before filling it, and
 * clickListner later relies on the slidingMenu it stores. The weather result crosses threads
 * through the weather field, which the pool task writes and the handler reads after its message
 * arrives.
 */
package view;

import activity.AppApplication;
import activity.baoliao.baoliaoActivity;
import activity.baoliao.baoliaoListActivity;
import activity.browser.BrowserActivity;
import activity.news.SingleActivity;
import activity.user.LoginActivity;
import activity.user.UserActivity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import bo.WeatherManager;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalretra.qzt.R;

import java.util.concurrent.ExecutorService;

import model.UserInfo;
import model.Weather;

import option.ImgLoaderOptions;
import option.MsgType;

import util.BaseTools;

/**
 * 侧滑菜单
 */
public class DrawerView_b {
	private final Activity activity;
	SlidingMenu slidingMenu;
	private ExecutorService threadPool;
	/**
	 * Written by the pool task in initWeather and read only after MAIN_WEATHER_SUCCESS, which is
	 * sent only when the value is non-null.
	 */
	private Weather weather;
	/**
	 * Taken by initUserInfo; clickListner checks it to decide whether the gated entry opens or
	 * falls back to initLoginDialog, and the profile click passes it along.
	 */
	private UserInfo userInfo;
	private CustomDialog dialog;
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	TextView user_name;
	ImageView user_header;

	/**
	 * 获取天气异步
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// The four weather TextViews are found through the activity, so the menu layout
			// holding them must already be attached; initSlidingMenu guarantees this before
			// initWeather runs.
			case MsgType.MAIN_WEATHER_SUCCESS:
				((TextView) activity.findViewById(R.id.weather_status))
						.setText(weather.getStatus());
				((TextView) activity.findViewById(R.id.weather_pm25))
						.setText(weather.getPm25());
				((TextView) activity.findViewById(R.id.weather_suggest))
						.setText(weather.getSuggest());
				((TextView) activity.findViewById(R.id.weather_temp))
						.setText(weather.getTemp());
				break;

			case MsgType.MAIN_WEATHER_FAIL:
				Toast.makeText(activity.getApplicationContext(), "获取天气失败", Toast.LENGTH_LONG)
						.show();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Only stores the activity and fetches the shared pool; no view is touched until
	 * initSlidingMenu.
	 */
	public DrawerView_b(Activity activity) {
		this.activity = activity;
		threadPool = AppApplication.getApp().getThreadPool();
	}

	public SlidingMenu initSlidingMenu() {
		slidingMenu = new SlidingMenu(activity);
		slidingMenu.setMode(SlidingMenu.LEFT);// 设置左右滑菜单
		slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);// 设置要使菜单滑动，触碰屏幕的范围
		slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);// 设置菜单宽度
		slidingMenu.setFadeDegree(0.35f);// 设置淡入淡出的比例
		slidingMenu.attachToActivity(activity, SlidingMenu.SLIDING_CONTENT);// 使SlidingMenu附加在Activity上
		slidingMenu.setMenu(R.layout.left_menu);// 设置SlidingMenu菜单的布局文件
		slidingMenu.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {

			@Override
			public void onOpened() {

			}
		});
		slidingMenu.setOnClosedListener(new SlidingMenu.OnClosedListener() {

			@Override
			public void onClosed() {

			}
		});
		// Runs after attachToActivity and setMenu so that the activity's findViewById calls in
		// initView can reach the menu's views.
		initView();

		return slidingMenu;
	}

	/**
	 * 初始化侧滑菜单视图数据
	 */
	private void initView() {
		initWeather();
		// 初始化用户信息
		initUserInfo();

		// 初始化菜单按钮大小
		initBtns();
	}

	/**
	 * 初始化天气
	 */
	private void initWeather() {
		Thread thread = new Thread() {
			public void run() {
				super.run();
				WeatherManager wm = WeatherManager.getManage(activity
						.getBaseContext());
				// Blocking lookup for a fixed city name, kept off the UI thread by the pool; a
				// null result is reported as failure.
				weather = wm.getWeather("泉州");
				Message msg = handler.obtainMessage();
				if (weather != null) {
					msg.what = MsgType.MAIN_WEATHER_SUCCESS;
				} else {
					msg.what = MsgType.MAIN_WEATHER_FAIL;
				}
				handler.sendMessage(msg);
			}
		};
		// The Thread is handed over only as a Runnable: the pool executes its run method, and the
		// Thread itself is never started.
		threadPool.execute(thread);
	}

	/**
	 * 初始化用户信息
	 */
	public void initUserInfo() {
		// Each call rereads the app's user info and replaces the header text, image and click
		// listener, so running it again refreshes the header.
		user_name = (TextView) activity.findViewById(R.id.main_user_name);
		user_header = (ImageView) activity.findViewById(R.id.main_user_icon);
		userInfo = AppApplication.getApp().getUserInfo();
		// 用户信息
		if (userInfo != null) {
			user_name.setText(userInfo.getName());
			// An image string longer than 10 characters is loaded through the image loader;
			// anything shorter falls back to a bundled avatar chosen by the sex field, female for
			// "女" and male otherwise.
			if (userInfo.getImg().length() > 10) {
				imageLoader.displayImage(userInfo.getImg(), user_header,
						ImgLoaderOptions.getHeadImgOptions());
			} else {
				if (userInfo.getSex().equals("女")) {
					user_header.setImageResource(R.drawable.user_head_f);
				} else {
					user_header.setImageResource(R.drawable.user_head_m);
				}
			}

			// The listener reads the userInfo field at click time, so a later initUserInfo call
			// changes what is passed to UserActivity.
			user_header.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity, UserActivity.class);
					intent.putExtra("userInfo", userInfo);
					activity.startActivity(intent);
					activity.overridePendingTransition(R.anim.slide_in_right,
							R.anim.slide_out_left);
				}
			});
		} else {
			user_name.setText("游客");
			user_header.setImageResource(R.drawable.user_head);
			user_header.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity, LoginActivity.class);
					// Started for result with REQUEST_CODE_LOGIN, so the hosting activity gets the
					// outcome in onActivityResult, unlike the plain start in initLoginDialog.
					activity.startActivityForResult(intent, MsgType.REQUEST_CODE_LOGIN);
				}
			});
		}
	}

	/**
	 * 初始化菜单按钮大小
	 */
	private void initBtns() {
		int windowWidth = BaseTools.getWindowsWidth(activity);
		// Four button heights share the width left after 102dp, and integer division floors. For
		// example, a 1080px screen where dip2px gives 306 yields (1080 - 306) / 4 = 193px.
		int btnHeight = (windowWidth - BaseTools.dip2px(activity, 102)) / 4;
		// 第一行按钮
		LinearLayout line1 = (LinearLayout) activity
				.findViewById(R.id.menu_btn_line1);
		// The cast relies on each row sitting in a LinearLayout parent; setLayoutParams is called
		// again so the changed height triggers a new layout.
		LinearLayout.LayoutParams linearParams1 = (LinearLayout.LayoutParams) line1
				.getLayoutParams();
		linearParams1.height = btnHeight;
		line1.setLayoutParams(linearParams1);
		// 第二行按钮
		LinearLayout line2 = (LinearLayout) activity
				.findViewById(R.id.menu_btn_line2);
		LinearLayout.LayoutParams linearParams2 = (LinearLayout.LayoutParams) line2
				.getLayoutParams();
		linearParams2.height = btnHeight;
		line2.setLayoutParams(linearParams2);
		// 第三行按钮
		LinearLayout line3 = (LinearLayout) activity
				.findViewById(R.id.menu_btn_line3);
		LinearLayout.LayoutParams linearParams3 = (LinearLayout.LayoutParams) line3
				.getLayoutParams();
		linearParams3.height = btnHeight;
		line3.setLayoutParams(linearParams3);
	}

	private void initLoginDialog() {
		dialog = new CustomDialog(activity);
		// Only registers listeners on a new CustomDialog: yes opens LoginActivity with the usual
		// slide transition, and no does nothing.
		dialog.setYseBtnListen(new CustomDialog.DialogBtnListener() {
			@Override
			public void onClick() {
				Intent intent = new Intent(activity, LoginActivity.class);
				activity.startActivity(intent);
				activity.overridePendingTransition(R.anim.slide_in_right,
						R.anim.slide_out_left);
			}
		});
		dialog.setNoBtnListen(new CustomDialog.DialogBtnListener() {
			@Override
			public void onClick() {
			}
		});
	}

	/**
	 * 菜单按钮点击事件
	 */
	public void clickListner(View v) {
		// Dispatches on the clicked menu view's id; it needs initSlidingMenu to have run, because
		// the news case uses slidingMenu and the gated case uses userInfo.
		switch (v.getId()) {

		// 新闻列表 (显示)
		case R.id.menu_btn_qzxw:
			// Closes the menu and returns to the current content instead of starting a new screen.
			slidingMenu.showContent();
			break;

		// 文都泉州 (列表)
		case R.id.menu_btn_wdqz:
			// The intent variable is declared in this case and reused by the later ones, which
			// compiles because each later case assigns it before use; placing this case after
			// another that uses it would break compilation.
			Intent intent = new Intent(activity, SingleActivity.class);
			// SingleActivity receives a display name and a numeric id; the video entry below uses
			// the same two extras with another pair.
			intent.putExtra("name", "文都泉州");
			intent.putExtra("id", 9);
			activity.startActivity(intent);
			activity.overridePendingTransition(R.anim.slide_in_right,
					R.anim.slide_out_left);

			break;

		// 微泉州 (浏览器)
		case R.id.menu_btn_wqz:
			// Every browser entry supplies the same three extras: the page to load, the text to
			// share and the link to share.
			intent = new Intent(activity, BrowserActivity.class);
			intent.putExtra("url", "http://app.news-portal.example/mtjz/");
			intent.putExtra("shareText",
					"微泉州 【分享自泉州通客户端 http://203.0.113.10:8033/m/about/ 】");
			intent.putExtra("shareUrl", "http://203.0.113.10:8033/m/about/");
			activity.startActivity(intent);
			activity.overridePendingTransition(R.anim.slide_in_right,
					R.anim.slide_out_left);
			break;
		// 泉网视频 (列表)
		case R.id.menu_btn_qwsp:
			intent = new Intent(activity, SingleActivity.class);
			intent.putExtra("name", "泉网视频");
			intent.putExtra("id", 4);
			activity.startActivity(intent);
			activity.overridePendingTransition(R.anim.slide_in_right,
					R.anim.slide_out_left);
			break;

		// 中秋博饼 (浏览器)
		case R.id.menu_btn_zqbb:
			// This entry needs a signed-in user, because the page URL carries the user's token and
			// session id as query parameters; without userInfo the login dialog path is taken.
			if (userInfo != null) {
				intent = new Intent(activity, BrowserActivity.class);
				String url = "http://203.0.113.10:8033/m/bo/?token="
						+ userInfo.getToken() + "&sessionid="
						+ userInfo.getSessionid();
				intent.putExtra("shareText",
						"一点通泉州，分享齐欢乐！泉州通邀您中秋博饼赢大奖啦！ http://203.0.113.10:8033/m/bo/event.php 【泉州通客户端】");
				intent.putExtra("shareUrl",
						"http://203.0.113.10:8033/m/bo/event.php");
				intent.putExtra("url", url);
				activity.startActivity(intent);
				activity.overridePendingTransition(R.anim.slide_in_right,
						R.anim.slide_out_left);
			} else {
				initLoginDialog();
			}
			break;
		// 违章查询 (浏览器)
		case R.id.menu_btn_wzcx:
			intent = new Intent(activity, BrowserActivity.class);
			intent.putExtra("url", "http://jjcx.fjgat.gov.cn:800/jdcwfcx.aspx");
			intent.putExtra(
					"shareText",
					"违章查询 【分享自泉州通客户端  http://203.0.113.10:8033/m/about/ 】");
			intent.putExtra("shareUrl", " http://203.0.113.10:8033/m/about/");
			activity.startActivity(intent);
			activity.overridePendingTransition(R.anim.slide_in_right,
					R.anim.slide_out_left);
			break;

		// 掌上公交 (浏览器)
		case R.id.menu_btn_zsgj:
			intent = new Intent(activity, BrowserActivity.class);
			intent.putExtra("url", "http://wap.bus.qzjtjt.com/");
			intent.putExtra(
					"shareText",
					"掌上公交 【泉州通客户端  http://203.0.113.10:8033/m/about/ 】");
			intent.putExtra("shareUrl", "http://203.0.113.10:8033/m/about/");
			activity.startActivity(intent);
			activity.overridePendingTransition(R.anim.slide_in_right,
					R.anim.slide_out_left);
			break;

		// 微卡 (浏览器)
		case R.id.menu_btn_wk:
			intent = new Intent(activity, BrowserActivity.class);
			intent.putExtra("url", "http://203.0.113.10:8033/m/sdk/");
			intent.putExtra("shareText",
					"微卡 【分享自泉州通客户端 http://203.0.113.10:8033/m/about/ 】");
			intent.putExtra("shareUrl", " http://203.0.113.10:8033/m/about/");
			activity.startActivity(intent);
			activity.overridePendingTransition(R.anim.slide_in_right,
					R.anim.slide_out_left);
			break;

		// 爆料
		case R.id.menu_btn_smbl:
			// The report and report-list entries pass no extras.
			intent = new Intent(activity, baoliaoActivity.class);
			activity.startActivity(intent);
			activity.overridePendingTransition(R.anim.slide_in_right,
					R.anim.slide_out_left);
			break;

		// 爆料列表
		case R.id.menu_btn_msyy:
			intent = new Intent(activity, baoliaoListActivity.class);
			activity.startActivity(intent);
			activity.overridePendingTransition(R.anim.slide_in_right,
					R.anim.slide_out_left);
			break;

		}
	}
}
