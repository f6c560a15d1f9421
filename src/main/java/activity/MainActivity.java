/*
 * Home screen. On creation it loads the weather and banner news on the shared pool and hands them
 * to a main-thread handler. It fills the user header from the application's logged-in user and
 * builds a fixed grid of twelve entry points. Grid clicks open news screens, the in-app browser
 * through visitWeb, or another installed app through checkAPP and startApp, with the browser as
 * the fallback. onResume reruns initUserInfo so the header follows login and logout, and onKeyDown
 * makes back need a second press within two seconds.
 */
package activity;

import activity.browser.BrowserActivity;
import activity.news.NewsActivity;
import activity.news.SingleActivity;
import activity.set.setActivity;
import activity.user.LoginActivity;
import activity.user.UserActivity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import bo.NewsManager;
import bo.WeatherManager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalretra.qzt.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;

import model.NewsEntity;
import model.UserInfo;
import model.Weather;

import option.ImgLoaderOptions;
import option.MsgType;

import view.BannerView;
import view.CustomDialog;

/**
 * 首页界面
 */
public class MainActivity extends BaseActivity  {
	/**
	 * Used as the context for intents, view lookups and the worker's getBaseContext call.
	 */
	private Activity activity;
	/**
	 * Time of the last back press that showed the exit toast. It stays 0 until the first press.
	 */
	private long mExitTime;
	private ExecutorService threadPool;
	private UserInfo userInfo;
	private CustomDialog dialog;
	ImageView user_header;
	TextView user_name;
	View view;
	BannerView banner;
	/**
	 * Written on a pool thread and read only in the handler after message 1 arrives, together with
	 * bannerData below.
	 */
	private Weather weather;
	private ArrayList<NewsEntity> bannerData;
	/**
	 * The library singleton, which AppApplication.onCreate initialises before any activity is
	 * created.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		view = View.inflate(this, R.layout.main, null);
		setContentView(view);
		activity = this;
		//通过全局应用类获取线程池
		threadPool = AppApplication.getApp().getThreadPool();
		initView();
		
	}
	
	/**
	 * 初始化控件
	 */
	private void initView(){
		initWeatherAndBanner();
		initUserInfo();
		initGridview();
	}
	/**
	 * 初始化天气预报和新闻Banner
	 */
	private void initWeatherAndBanner(){
		// banner is assigned before the task is submitted because the handler's case 1 reads it
		// when the background work posts back.
		banner = (BannerView)findViewById(R.id.main_banner);
		// This Thread is only used as a Runnable for the pool and is never started itself.
		// Thread.run with no target does nothing, so super.run() has no effect.
		Thread thread = new Thread(){
			public void run() {
				super.run();
				// Both managers get the base context, not the activity, from the worker thread.
				WeatherManager wm = WeatherManager.getManage(activity.getBaseContext());
				// A null forecast is tolerated: the handler then leaves the temperature as the
				// layout set it.
				weather = wm.getWeather("泉州");
				NewsManager nm = NewsManager.getManage(activity.getBaseContext());
				bannerData = nm.getIndexBanner();
				// The result is posted through the handler so that the widgets are updated on the
				// thread that created the handler. what = 1 must match the case in handleMessage.
				Message msg = handler.obtainMessage();
				msg.what = 1;
				handler.sendMessage(msg);
			}
		};
		threadPool.execute(thread);
	}
	/**
	 * 更新UI
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
        public void handleMessage(Message msg) {   
            super.handleMessage(msg);
            // Only what = 1 is handled. Any other message passes through untouched.
            switch (msg.what) {
            case 1:
            	// The temperature is only set when a forecast came back. The banner is only
            	// initialised when there is at least one entry.
            	if(weather!=null){
        		// The view is looked up on each message rather than cached in a field.
        		TextView weather_temp = (TextView)activity.findViewById(R.id.weather_temp1);
            	weather_temp.setText(weather.getTemp1());
            	}
            	if(bannerData.size()>0){
            		//初始化首页广告
            		banner.initBanner(bannerData);
            	}
            	break;
            }
        };
    };
	/**
	 * 初始化用户信息，头像、姓名
	 */
	public  void initUserInfo(){
		user_name = (TextView)activity.findViewById(R.id.main_user_name);
		user_header = (ImageView)activity.findViewById(R.id.main_user_icon);
		// This is read fresh from the application on every call, and onResume calls this method
		// again, so the name, avatar and click target follow login or logout when returning to
		// this screen.
		userInfo = AppApplication.getApp().getUserInfo();
		if(userInfo!=null){
			user_name.setText(userInfo.getName());
			// An image value longer than 10 characters is treated as a URL and loaded remotely.
			// Shorter values fall back to a built-in avatar.
			if(userInfo.getImg().length()>10){
				//初始化用户头像
				imageLoader.displayImage(userInfo.getImg(), user_header, ImgLoaderOptions.getHeadImgOptions());
			}else{
				// Only "女" selects the female avatar. Any other sex value gets the male one.
				if(userInfo.getSex().equals("女")){
					user_header.setImageResource(R.drawable.user_head_f);
				}else{
					user_header.setImageResource(R.drawable.user_head_m);
				}
			}
			// Each call replaces the click listener, so the header opens the user centre while
			// logged in and the login screen otherwise.
			user_header.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity,UserActivity.class);
					// The user goes as a serializable extra. UserActivity falls back to the
					// application's user when this extra is missing.
					intent.putExtra("userInfo", userInfo);
					activity.startActivity(intent);
					activity.overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
				}
			});
		}else{
			user_name.setText("未登入");
			user_header.setImageResource(R.drawable.user_head);
			user_header.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity,LoginActivity.class);
					// This is started for a result, but the header refresh after a login comes
					// from onResume calling initUserInfo again.
					activity.startActivityForResult(intent,MsgType.REQUEST_CODE_LOGIN);
				}
			});
		}
		
	}
	/**
	 * 初始化应用入口
	 */
	private void initGridview() {
		// The grid is rebuilt from scratch on each onCreate, and its content is not read from any
		// data source.
		GridView gridview = (GridView)activity.findViewById(R.id.main_gridView1);
		// 新建List
		ArrayList<HashMap<String, Object>> meumList = new ArrayList<HashMap<String, Object>>();

		// 添加项
		HashMap<String, Object> map1 = new HashMap<String, Object>();
		// Image values are drawable resource ids, which SimpleAdapter binds to the image view in
		// the item layout.
		map1.put("ItemImage", R.drawable.btn_qzxw);
		map1.put("ItemText", "新闻");
		meumList.add(map1);
		HashMap<String, Object> map2 = new HashMap<String, Object>();
		map2.put("ItemImage", R.drawable.btn_96339);
		map2.put("ItemText", "热线");
		meumList.add(map2);

		HashMap<String, Object> map3 = new HashMap<String, Object>();
		map3.put("ItemImage", R.drawable.btn_msyy);
		map3.put("ItemText", "民声有约");
		meumList.add(map3);
		
		HashMap<String, Object> map4 = new HashMap<String, Object>();
		map4.put("ItemImage", R.drawable.btn_wdqz);
		map4.put("ItemText", "文都泉州");
		meumList.add(map4);

		HashMap<String, Object> map5 = new HashMap<String, Object>();
		map5.put("ItemImage", R.drawable.btn_qwsp);
		map5.put("ItemText", "视频");
		meumList.add(map5);

		HashMap<String, Object> map6 = new HashMap<String, Object>();
		map6.put("ItemImage", R.drawable.btn_qwfb);
		map6.put("ItemText", "泉微发布");
		meumList.add(map6);
		
		HashMap<String, Object> map7 = new HashMap<String, Object>();
		map7.put("ItemImage", R.drawable.btn_wqz);
		map7.put("ItemText", "同城");
		meumList.add(map7);
		
		HashMap<String, Object> map8 = new HashMap<String, Object>();
		map8.put("ItemImage", R.drawable.btn_hsh);
		map8.put("ItemText", "惠生活");
		meumList.add(map8);
		
		HashMap<String, Object> map9 = new HashMap<String, Object>();
		map9.put("ItemImage", R.drawable.btn_dy);
		map9.put("ItemText", "电影票");
		meumList.add(map9);
		
		HashMap<String, Object> map10 = new HashMap<String, Object>();
		map10.put("ItemImage", R.drawable.btn_zsgj);
		map10.put("ItemText", "掌上公交");
		meumList.add(map10);
		
		HashMap<String, Object> map11 = new HashMap<String, Object>();
		map11.put("ItemImage", R.drawable.btn_jzfw);
		map11.put("ItemText", "家政服务");
		meumList.add(map11);
		
		HashMap<String, Object> map12 = new HashMap<String, Object>();
		map12.put("ItemImage", R.drawable.btn_wzcx);
		map12.put("ItemText", "违章查询");
		meumList.add(map12);


		// 创建适配器
		SimpleAdapter saItem = new SimpleAdapter(this, meumList, R.layout.gridview_item2, new String[] {"ItemImage", "ItemText" }, new int[] { R.id.ItemImage, R.id.ItemText });
		// The from keys and to ids pair up by position: ItemImage fills R.id.ItemImage and
		// ItemText fills R.id.ItemText in gridview_item2.
		gridview.setAdapter(saItem);
		// 设置点击事件
		gridview.setOnItemClickListener( new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// position is zero-based, so position+1 matches the 1-based order in which items
				// were added to meumList above. Reordering, adding or removing a menu entry means
				// renumbering these cases to match.
				switch (position+1) {
				case 1:
					// Case 1 opens the channel list, using the same right-to-left transition as
					// the other in-app screens.
					Intent intent11  = new Intent(activity,NewsActivity.class);
					activity.startActivity(intent11);
					activity.overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
					break;
				case 2:
					visitWeb("热线","file:///android_asset/96339/index.html");
					break;
				case 3:
					visitWeb("民声有约","http://app.citynews.example/yhfk/wap/index.jsp");
					break;
				case 4:
					// SingleActivity receives a title and a numeric id as extras. The ids are
					// passed through unchanged.
					Intent intent13  = new Intent(activity,SingleActivity.class);
					intent13.putExtra("name", "文都泉州");
					intent13.putExtra("id", 9);
					activity.startActivity(intent13);
					activity.overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
					break;
				case 5:
					Intent intent14 = new Intent(activity,SingleActivity.class);
					intent14.putExtra("name", "视频");
					intent14.putExtra("id", 4);
					activity.startActivity(intent14);
					activity.overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
					break;
				case 6:
					// Cases 3, 6, 7, 9 and 11 only differ in the title and URL passed to visitWeb.
					visitWeb("泉微发布 ", "http://app.citynews.example/mtjz/index.jsp");
					break;
				case 7:
					visitWeb("同城 ", "http://classifieds.citynews.example/wap/");
					break;
				case 8:
					String packageName1 = "com.cmcc.fj12580";
					String activityName1 = "com.cmcc.fj12580.LoadingPageActivity";
					boolean hasApp1 = checkAPP(packageName1);
					// When the other app is installed it is launched directly. Otherwise its web
					// page opens in the in-app browser.
					if (hasApp1) {
						startApp(packageName1,activityName1);
					} else {
						visitWeb("惠生活", "http://m.12580buy.cn/");
					}
					
					break;
				case 9:
					visitWeb("电影票", "http://203.0.113.30:88/NewMovieH5/index.do");
					break;
				case 10:
					String packageName = "com.mygolbs.mybus";
					String activityName = "com.mygolbs.mybus.LoginActivity";
					// Same installed-app check and browser fallback as case 8, for a different
					// package and launch activity.
					boolean hasApp = checkAPP(packageName);
					if (hasApp) {
						startApp(packageName,activityName);
					} else {
						visitWeb("掌上公交", "http://0595.mygolbs.com");
					}
					break;
				case 11:
					visitWeb("家政服务 ", "http://wx.96339.com.cn/");
					break;
				case 12:
					// Case 12 builds the browser intent itself instead of calling visitWeb, so its
					// share text and share URL are spelled out here rather than derived from the
					// name.
					Intent intent12  = new Intent(activity,BrowserActivity.class);
					intent12.putExtra("name","违章查询 ");
					intent12.putExtra("url","http://jjcx.fjgat.gov.cn:800/jdcwfcx.aspx");
					intent12.putExtra("shareText","违章查询 【分享自泉州通客户端  http://203.0.113.10:8033/m/about/ 】");
					intent12.putExtra("shareUrl", " http://203.0.113.10:8033/m/about/");
					activity.startActivity(intent12);
					activity.overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
					break;
				}

			}
		});
	}
	/**
	 * 检测是否安装APP
	 * 
	 * @param packageName
	 */
	private boolean checkAPP(String packageName) {
		// getApplicationInfo throws NameNotFoundException for a package that is not on the device.
		// Reaching hasApp = true means the lookup succeeded, and the catch turns the exception
		// into false.
		boolean hasApp = false;
		try {
			// A null or empty package name returns false without querying the package manager.
			if (null != packageName && !"".equals(packageName)) {
				activity.getPackageManager().getApplicationInfo(packageName,
						PackageManager.GET_UNINSTALLED_PACKAGES);
				hasApp = true;
			}
		} catch (PackageManager.NameNotFoundException e) {
			hasApp = false;
		}
		return hasApp;
	}
	/**
	 * 初始化APP访问提示框
	 * 
	 * @param appName
	 */
	private void initVisitAPPDialog(String appName) {
		// These empty defaults are replaced in both recognised branches, so they never reach the
		// dialog text or the listeners.
		String name = "";
		String wapUrl = "";
		String downLoadUrl = "";
		// Only "mybus" and "fj12580" are recognised. Any other name returns before a dialog is
		// built.
		if (appName.equals("mybus")) {
			name = "掌上公交";
			wapUrl = "http://wap.bus.qzjtjt.com/";
			downLoadUrl = "http://m.mygolbs.com/dl/MyBus.apk";
		} else if (appName.equals("fj12580")) {
			name = "慧生活";
			wapUrl = "http://m.12580buy.cn/";
			downLoadUrl = "http://203.0.113.20/qz/fj12580.apk";
		} else {
			return;
		}
		// The Yes button is labelled as download and calls downloadAPP. The No button is labelled
		// as wap access and opens the page through visitWeb.
		CustomDialog toastDialog = new CustomDialog(activity);
		toastDialog.setYesBtnTest("下载");
		toastDialog.setNoBtnTest("Wap访问");
		toastDialog.setTitle("提示");
		toastDialog.setText("下载" + name + "客户端，使用更加方便快捷！是否立即下载使用？");
		// These final copies exist because the anonymous listeners can only capture final locals.
		final String downLoadUrlFinal = downLoadUrl;
		toastDialog
				.setYseBtnListen(new CustomDialog.DialogBtnListener() {
					public void onClick() {
						downloadAPP(downLoadUrlFinal);
					}
				});
		final String nameFinal = name;
		final String wapUrlFinal = wapUrl;
		toastDialog
				.setNoBtnListen(new CustomDialog.DialogBtnListener() {
					public void onClick() {
						visitWeb(nameFinal, wapUrlFinal);
					}
				});
	}
	/**
	 * 跳转访问网页
	 * 
	 * @param name
	 * @param url
	 */
	private void visitWeb(String name, final String url) {
		// The extras go under the keys name, url, shareText and shareUrl. Case 12 in the grid uses
		// the same keys.
		Intent intent = new Intent(activity,BrowserActivity.class);
		intent.putExtra("name",name);
		intent.putExtra("url", url);
		// The share text is the page name followed by the client's about link.
		intent.putExtra("shareText",name+" 【泉州通客户端  http://203.0.113.10:8033/m/about/ 】");
		intent.putExtra("shareUrl", "http://203.0.113.10:8033/m/about/");
		activity.startActivity(intent);
		// Screens are entered sliding in from the right. The screens shown here leave with the
		// reverse pair in their onBackPressed.
		activity.overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
	}
	/**
	 * 跳转下载APP客户端
	 * 
	 * @param url
	 */
	private void downloadAPP(String url){
		Intent intent= new Intent(); 
        // ACTION_VIEW with the URL lets the system pick an app that can open it.
        intent.setAction("android.intent.action.VIEW"); 
        // The URL is passed as it is. Which app opens it is left to the system's resolution of the
        // view intent.
        Uri content_url = Uri.parse(url); 
        intent.setData(content_url);
        activity.startActivity(intent);
	}
	/**
	 * 启动手机中应用
	 * 
	 * @param pkg
	 * @param cls
	 */
	private void startApp(String pkg, String cls) {
		// The launch names an exact package and class, so it only works when that activity exists
		// in the installed app and may be started from outside it.
		ComponentName componet = new ComponentName(pkg, cls);
		Intent intent = new Intent();
		intent.setComponent(componet);
		// NEW_TASK starts the other application's activity in its own task rather than on top of
		// this one.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(intent);
	}
	/**
	 * 登入提示框
	 * 
	 */
	private void initLoginDialog(){
		// The dialog is kept in the field. Its Yes button opens the login screen with a plain
		// startActivity, not for a result.
		dialog = new CustomDialog(activity);
		dialog.setYseBtnListen(new CustomDialog.DialogBtnListener() {
					public void onClick() {
						Intent intent = new Intent(activity,LoginActivity.class);
						activity.startActivity(intent);
						activity.overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
					}
				});
		// The No button has an empty listener.
		dialog.setNoBtnListen(new CustomDialog.DialogBtnListener() {
					public void onClick() {
					}
				});
	}
	/**
	 * 返回界面时刷新用户信息
	 */
	public void onResume() {
		super.onResume();
		// This refreshes the user header after returning from the login or user screens.
		this.initUserInfo();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the key. Back and menu are handled here, and only other keys
		// reach the default handling.
		boolean result = true;
		// With keyCode as back, for example, the method always returns true, whether it shows the
		// toast or finishes.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// mExitTime starts at 0, so the first back press always shows the toast. A second
			// press within 2000 ms finishes the activity. For example, a press at 6500 after one
			// stored at 5000 gives 1500 and exits, while one at 7200 gives 2200 and only shows the
			// toast again.
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
				mExitTime = System.currentTimeMillis();
			} else {
				finish();
			}
			break;

		// Menu is consumed here and does nothing of its own.
		case KeyEvent.KEYCODE_MENU:
			break;

		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}
	/**
	 * 进入设置界面
	 * @param view
	 */
	public void setting(View view){
		// The public (View) signature is the form that an XML onClick attribute needs.
		Intent intent = new Intent(activity,setActivity.class);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
	}
}
