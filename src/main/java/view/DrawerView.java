/*
 * Builds a left-side sliding drawer for a host activity and fills it with a weather panel, a user
 * header and a twelve-button shortcut grid. initSlidingMenu attaches the menu and inflates its
 * layout, then initView fills the drawer's views, so every findViewById here depends on that
 * order. Weather is fetched on the shared application thread pool and handed back through a
 * Handler message, with the result kept in the weather field between the two threads. The user
 * snapshot read in initUserInfo decides where the header click goes and whether the last grid
 * button may open its page. Grid buttons open in-app pages, launch another installed app by
 * component name, or offer a download-or-web dialog.
 */
package view;

import activity.AppApplication;
import activity.browser.BrowserActivity;
import activity.browser.weikaActivity;
import activity.news.SingleActivity;
import activity.user.LoginActivity;
import activity.user.UserActivity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import bo.WeatherManager;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalretra.qzt.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;

import model.UserInfo;
import model.Weather;

import option.ImgLoaderOptions;
import option.MsgType;

public class DrawerView {

	/**
	 * Host activity: every view lookup, intent and dialog here goes through it, so the drawer is
	 * tied to its lifetime.
	 */
	private final Activity activity;
	/**
	 * Snapshot taken in initUserInfo; null means guest. The header click handler and grid case 12
	 * read this field, so they see the value from the last initUserInfo call.
	 */
	private UserInfo userInfo;
	private CustomDialog dialog;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	SlidingMenu localSlidingMenu;
	/**
	 * Written by the pool thread in initWeather and read on the handler's thread only after the
	 * success message is posted.
	 */
	private Weather weather;
	/**
	 * Shared pool from the application object; weather loading runs here instead of on the
	 * caller's thread.
	 */
	private ExecutorService threadPool;

	TextView user_name;
	ImageView user_header;

	public DrawerView(Activity activity) {
		this.activity = activity;
		this.threadPool = AppApplication.getApp().getThreadPool();
	}

	/**
	 * Returns the configured menu. initView runs last because the drawer's views are only in the
	 * activity's hierarchy once setMenu has inflated left_drawer_fragment and attachToActivity has
	 * joined the menu to the window; before that, the findViewById calls in initView would return
	 * null.
	 */
	public SlidingMenu initSlidingMenu() {

		localSlidingMenu = new SlidingMenu(activity);
		localSlidingMenu.setMode(SlidingMenu.LEFT); // 设置左侧滑动菜单
		localSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);// 设置要使菜单滑动，触碰屏幕的范围TOUCHMODE_FULLSCREEN全屏TOUCHMODE_MARGIN边缘
		localSlidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset); // 设置滑动菜单视图的宽度
		localSlidingMenu.setFadeDegree(0.35f);// 设置渐入渐出效果的值
		localSlidingMenu.attachToActivity(activity,
				SlidingMenu.SLIDING_CONTENT);
		localSlidingMenu.setMenu(R.layout.left_drawer_fragment);
		// Both listeners have empty bodies, so opening and closing the drawer trigger no extra
		// work.
		localSlidingMenu.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {
			@Override
			public void onOpened() {
			}
		});
		localSlidingMenu
				.setOnClosedListener(new SlidingMenu.OnClosedListener() {
					@Override
					public void onClosed() {

					}
				});

		initView();

		return localSlidingMenu;
	}

	/**
	 * Weather is started first so its background fetch overlaps with filling the header and grid,
	 * which happens synchronously.
	 */
	private void initView() {
		initWeather();
		initUserInfo();

		initGridview();

	}

	private void initWeather() {
		// The Thread object is only used as a Runnable: the pool calls its run method on a pool
		// thread and the thread itself is never started, so super.run() does nothing.
		Thread thread = new Thread() {

			@Override
			public void run() {
				super.run();
				WeatherManager wm = WeatherManager.getManage(activity
						.getBaseContext());
				// The city is fixed, so every call fetches the same place.
				String city = "泉州";
				weather = wm.getWeather(city);
				// The outcome is reported as a message rather than by touching views, because
				// views may only be changed on the thread that owns them; a null weather becomes
				// the fail message.
				Message msg = handler.obtainMessage();
				if (weather != null) {
					msg.what = MsgType.MAIN_WEATHER_SUCCESS;
				} else {
					msg.what = MsgType.MAIN_WEATHER_FAIL;
				}
				handler.sendMessage(msg);
			}

		};
		threadPool.execute(thread);
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			// weather is non-null here because the worker only sends this code after checking it;
			// the four TextViews are looked up in the drawer layout on each message.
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

			// On failure the panel keeps whatever text the layout gave it and only a long toast is
			// shown.
			case MsgType.MAIN_WEATHER_FAIL:
				Toast.makeText(activity.getApplicationContext(), "获取天气失败", Toast.LENGTH_LONG)
						.show();
				break;
			}
		}
	};

	/**
	 * Reads the current user from the application object and rebuilds the header; calling it again
	 * replaces both the text and the click listener.
	 */
	public void initUserInfo() {

		user_name = (TextView) activity.findViewById(R.id.main_user_name);
		user_header = (ImageView) activity.findViewById(R.id.main_user_icon);
		userInfo = AppApplication.getApp().getUserInfo();
		if (userInfo != null) {
			user_name.setText(userInfo.getName());
			// An image string longer than ten characters is treated as a loadable address. Shorter
			// ones, such as an empty string of length 0, fall back to a bundled picture chosen by
			// the sex field, and any value other than "女" gets the male one.
			if (userInfo.getImg().length() > 10) {
				imageLoader.displayImage(
						userInfo.getImg(),
						user_header,
						ImgLoaderOptions.getHeadImgOptions());
			} else if (userInfo.getSex().equals("女")) {
				user_header.setImageResource(R.drawable.user_head_f);
			} else {
				user_header.setImageResource(R.drawable.user_head_m);
			}
			// Logged-in users open their profile, with the whole UserInfo passed as the "userInfo"
			// extra, so UserInfo must be a type putExtra accepts.
			user_header.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(activity, UserActivity.class);
					intent.putExtra("userInfo", userInfo);
					activity.startActivity(intent);
					activity.overridePendingTransition(
							R.anim.slide_in_right,
							R.anim.slide_out_left);
				}
			});

		} else {
			user_name.setText("游客");
			user_header.setImageResource(R.drawable.user_head);
			// Guests go to login through startActivityForResult, so the result arrives in the host
			// activity's onActivityResult under REQUEST_CODE_LOGIN.
			user_header.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(activity, LoginActivity.class);
					activity.startActivityForResult(intent, MsgType.REQUEST_CODE_LOGIN);
				}
			});
		}
	}

	private void initGridview() {

		GridView gridview = (GridView) activity.findViewById(R.id.gridView1);
		// List order is grid order: the nth map added is position n-1. The click switch below
		// relies on this, so adding or reordering icons needs the same change in the switch.
		ArrayList<HashMap<String, Object>> meumList = new ArrayList<HashMap<String, Object>>();

		HashMap<String, Object> map1 = new HashMap<String, Object>();
		map1.put("ItemImage", R.drawable.btn_qzxw);// 添加图像资源的ID
		meumList.add(map1);

		HashMap<String, Object> map2 = new HashMap<String, Object>();
		map2.put("ItemImage", R.drawable.btn_smbl);
		meumList.add(map2);

		HashMap<String, Object> map3 = new HashMap<String, Object>();
		map3.put("ItemImage", R.drawable.btn_msyy);
		meumList.add(map3);

		HashMap<String, Object> map4 = new HashMap<String, Object>();
		map4.put("ItemImage", R.drawable.btn_wdqz);
		meumList.add(map4);

		HashMap<String, Object> map5 = new HashMap<String, Object>();
		map5.put("ItemImage", R.drawable.btn_qwsp);
		meumList.add(map5);

		HashMap<String, Object> map6 = new HashMap<String, Object>();
		map6.put("ItemImage", R.drawable.btn_wk);
		meumList.add(map6);

		HashMap<String, Object> map7 = new HashMap<String, Object>();
		map7.put("ItemImage", R.drawable.btn_wqz);
		meumList.add(map7);

		HashMap<String, Object> map8 = new HashMap<String, Object>();
		map8.put("ItemImage", R.drawable.btn_wzcx);
		meumList.add(map8);

		HashMap<String, Object> map9 = new HashMap<String, Object>();
		map9.put("ItemImage", R.drawable.btn_zsgj);
		meumList.add(map9);

		HashMap<String, Object> map10 = new HashMap<String, Object>();
		map10.put("ItemImage", R.drawable.btn_hsh);
		meumList.add(map10);

		HashMap<String, Object> map11 = new HashMap<String, Object>();
		map11.put("ItemImage", R.drawable.btn_gzfw);
		meumList.add(map11);

		HashMap<String, Object> map12 = new HashMap<String, Object>();
		map12.put("ItemImage", R.drawable.btn_zqbb);
		meumList.add(map12);

		// Each map holds only the ItemImage key, bound to the ItemImage view, so each cell shows
		// an icon and no label.
		SimpleAdapter saItem = new SimpleAdapter(activity,
				meumList,// 数据来源
				R.layout.gridview_item2,// 子项的XML布局

				// 动态数组与ImageItem对应的子项
				new String[] { "ItemImage" },

				// 子项布局中ImageView的ID
				new int[] { R.id.ItemImage });
		// 添加并且显示
		gridview.setAdapter(saItem);

		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// Positions are shifted by one so the cases read 1 to 12. Tapping the first cell
				// (position 0, case 1) only closes the drawer and shows the content.
				switch (position + 1) {
				case 1:
					localSlidingMenu.showContent();
					break;
				case 2:
					// The web entries all open BrowserActivity with three extras: url to load,
					// plus shareText and shareUrl for sharing.
					Intent intent2 = new Intent(activity,
							BrowserActivity.class);
					intent2.putExtra("url",
							"http://app.portal.example/yhfk/wap/ask.jsp");
					intent2.putExtra(
							"shareText",
							"市民报料 【分享自泉州通客户端 http://203.0.113.10:8033/m/about/ 】");
					intent2.putExtra("shareUrl",
							"http://203.0.113.10:8033/m/about/");
					activity.startActivity(intent2);
					activity.overridePendingTransition(
							R.anim.slide_in_right,
							R.anim.slide_out_left);
					break;
				case 3:
					Intent intent3 = new Intent(activity,
							BrowserActivity.class);
					intent3.putExtra("url",
							"http://app.portal.example/yhfk/wap/index.jsp");
					intent3.putExtra(
							"shareText",
							"民生有约 【分享自泉州通客户端 http://203.0.113.10:8033/m/about/ 】");
					intent3.putExtra("shareUrl",
							"http://203.0.113.10:8033/m/about/");
					activity.startActivity(intent3);
					activity.overridePendingTransition(
							R.anim.slide_in_right,
							R.anim.slide_out_left);
					break;
				case 4:
					// These two open SingleActivity with a display name and a numeric id;
					// SingleActivity decides what the id selects.
					Intent intent4 = new Intent(activity,
							SingleActivity.class);
					intent4.putExtra("name", "文都泉州");
					intent4.putExtra("id", 9);
					activity.startActivity(intent4);
					activity.overridePendingTransition(
							R.anim.slide_in_right,
							R.anim.slide_out_left);
					break;
				case 5:
					Intent intent5 = new Intent(activity,
							SingleActivity.class);
					intent5.putExtra("name", "泉网视频");
					intent5.putExtra("id", 4);
					activity.startActivity(intent5);
					activity.overridePendingTransition(
							R.anim.slide_in_right,
							R.anim.slide_out_left);
					break;

				case 6:
					// Same three extras as the browser cases, but handled by weikaActivity.
					Intent intent6 = new Intent(activity, weikaActivity.class);

					intent6.putExtra("url",
							"http://203.0.113.10:8033/m/sdk/");
					intent6.putExtra("shareText",
							"微卡 ");
					intent6.putExtra("shareUrl",
							" http://203.0.113.10:8033/m/sdk/");
					activity.startActivity(intent6);
					activity.overridePendingTransition(
							R.anim.slide_in_right,
							R.anim.slide_out_left);
					break;
				case 7:
					Intent intent7 = new Intent(activity,
							BrowserActivity.class);
					intent7.putExtra("url",
							"http://app.portal.example/mtjz/");
					intent7.putExtra("shareText",
							"微泉州 【分享自泉州通客户端 http://203.0.113.10:8033/m/about/ 】");
					intent7.putExtra("shareUrl",
							"http://203.0.113.10:8033/m/about/");
					activity.startActivity(intent7);
					activity.overridePendingTransition(
							R.anim.slide_in_right,
							R.anim.slide_out_left);
					break;

				case 8:
					Intent intent8 = new Intent(activity,
							BrowserActivity.class);
					intent8.putExtra("url",
							"http://jjcx.fjgat.gov.cn:800/jdcwfcx.aspx");
					intent8.putExtra(
							"shareText",
							"违章查询 【分享自泉州通客户端  http://203.0.113.10:8033/m/about/ 】");
					intent8.putExtra("shareUrl",
							" http://203.0.113.10:8033/m/about/");
					activity.startActivity(intent8);
					activity.overridePendingTransition(
							R.anim.slide_in_right,
							R.anim.slide_out_left);
					break;

				case 9:
					// External app entries: if the package is installed it is launched by explicit
					// component, otherwise the appName key picks the download-or-web dialog, so
					// the key must match one handled in initVisitAPPDialog.
					String appName9 = "mybus";
					String packageName9 = "com.mygolbs.mybus";
					String activityName9 = "com.mygolbs.mybus.LoginActivity";
					boolean appIsInstalled9 = checkAPP(packageName9);
					if (appIsInstalled9) {
						startApp(packageName9, activityName9);
					} else {
						initVisitAPPDialog(appName9);
					}
					break;

				case 10:
					String appName10 = "fj12580";
					String packageName10 = "com.cmcc.fj12580";
					String activityName10 = "com.cmcc.fj12580.LoadingPageActivity";
					boolean appIsInstalled10 = checkAPP(packageName10);
					if (appIsInstalled10) {
						startApp(packageName10, activityName10);
					} else {
						initVisitAPPDialog(appName10);
					}

					break;
				case 11:
					Intent inten11 = new Intent(activity,
							BrowserActivity.class);
					inten11.putExtra("url",
							"http://wx.96339.com.cn/");
					inten11.putExtra("shareText",
							"家政服务 【泉州通客户端  http://203.0.113.10:8033/m/about/ 】");
					inten11.putExtra("shareUrl",
							"http://203.0.113.10:8033/m/about/");

					activity.startActivity(inten11);
					activity.overridePendingTransition(
							R.anim.slide_in_right,
							R.anim.slide_out_left);
					break;
				case 12:
					// Needs a logged-in snapshot because the page address carries the user's token
					// and sessionid as query parameters, appended as they are. Guests get the
					// login dialog instead.
					if (userInfo != null) {
						Intent intent12 = new Intent(activity,
								BrowserActivity.class);
						String url = "http://203.0.113.10:8033/m/bo/?token="
								+ userInfo.getToken() + "&sessionid="
								+ userInfo.getSessionid();
						intent12.putExtra("shareText",
								"一点通泉州，分享齐欢乐！泉州通邀您中秋博饼赢大奖啦！ http://203.0.113.10:8033/m/bo/event.php 【泉州通客户端】");
						intent12.putExtra("shareUrl",
								"http://203.0.113.10:8033/m/bo/event.php");
						intent12.putExtra("url", url);
						activity.startActivity(intent12);
						activity.overridePendingTransition(
								R.anim.slide_in_right,
								R.anim.slide_out_left);
					} else {
						initLoginDialog();
					}
					break;

				}
			}
		});

	}

	/**
	 * Returns false for a null or empty name without asking the system. Otherwise
	 * getApplicationInfo succeeds for a known package and throws NameNotFoundException for an
	 * unknown one, which becomes false. GET_UNINSTALLED_PACKAGES also matches packages that were
	 * removed but kept their data.
	 */
	private boolean checkAPP(String packageName) {
		boolean installed = false;
		if (packageName == null || "".equals(packageName))
			return installed;
		try {
			activity.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
			installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			installed = false;
		}
		return installed;
	}

	/**
	 * Only the two keys the grid uses are recognized; any other name returns before a dialog is
	 * created. The yes button downloads the app and the no button falls back to the mobile site.
	 */
	private void initVisitAPPDialog(String appName) {

		String name = "";
		String wapUrl = "";
		String downLoadUrl = "";

		if (appName.equals("mybus")) {
			name = "掌上公交";
			wapUrl = "http://wap.bus.qzjtjt.com/";
			downLoadUrl = "http://m.mygolbs.com/dl/MyBus.apk";
		} else if (appName.equals("fj12580")) {
			name = "慧生活";
			wapUrl = "http://m.12580buy.cn/";
			downLoadUrl = "http://203.0.113.20/qz/fj12580.apk";
		}else{
			return;
		}

		CustomDialog toastDialog = new CustomDialog(activity);
		toastDialog.setYesBtnTest("下载");
		toastDialog.setNoBtnTest("Wap访问");
		toastDialog.setTitle("提示");
		toastDialog.setText("下载" + name + "客户端，使用更加方便快捷！是否立即下载使用？");
		// Copied into final locals because anonymous listener classes can only capture final or
		// effectively final variables, and name and the URLs are reassigned above.
		final String finalDownLoadUrl = downLoadUrl;
		toastDialog.setYseBtnListen(new CustomDialog.DialogBtnListener() {

			@Override
			public void onClick() {
				downloadAPP(finalDownLoadUrl);

			}
		});
		final String finalName = name;
		final String finalWapUrl = wapUrl;
		toastDialog.setNoBtnListen(new CustomDialog.DialogBtnListener() {

			@Override
			public void onClick() {
				visitWeb(finalName, finalWapUrl);
			}
		});
	}

	/**
	 * Opens the fallback site in BrowserActivity, with the app name at the start of the share
	 * text.
	 */
	private void visitWeb(String name, String url) {
		Intent intent = new Intent(activity, BrowserActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("shareText", name
				+ " 【泉州通客户端  http://203.0.113.10:8033/m/about/ 】");
		intent.putExtra("shareUrl", "http://203.0.113.10:8033/m/about/");
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.slide_in_right,
				R.anim.slide_out_left);
	}

	/**
	 * Hands the URL to the system as a VIEW intent, so whichever installed app handles the link,
	 * usually a browser, does the download; if no app can, startActivity throws
	 * ActivityNotFoundException.
	 */
	private void downloadAPP(String url) {

		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		Uri content_url = Uri.parse(url);
		intent.setData(content_url);
		activity.startActivity(intent);

	}

	/**
	 * Targets an exact package and activity class, so it only works if the other app exports that
	 * activity; NEW_TASK starts it in its own task instead of the host's.
	 */
	private void startApp(String pkg, String cls) {
		ComponentName componet = new ComponentName(pkg, cls);
		Intent intent = new Intent();
		intent.setComponent(componet);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(intent);
	}

	/**
	 * Kept in the dialog field. Yes opens LoginActivity with a plain startActivity, so unlike the
	 * header click no login result comes back to the host; no does nothing.
	 */
	private void initLoginDialog() {
		dialog = new CustomDialog(activity);
		dialog.setYseBtnListen(new CustomDialog.DialogBtnListener() {

			@Override
			public void onClick() {
				Intent intent = new Intent(activity,
						LoginActivity.class);
				activity.startActivity(intent);
				activity.overridePendingTransition(
						R.anim.slide_in_right,
						R.anim.slide_out_left);
			}
		});
		dialog.setNoBtnListen(new CustomDialog.DialogBtnListener() {

			@Override
			public void onClick() {

			}
		});

	}
}
