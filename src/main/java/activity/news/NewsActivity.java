/*
 * Channel news screen. onCreate sets up the pager, progress bar and sliding drawer, then
 * initChannel fetches the channels on the shared pool and posts CHANNEL_LOADED. The handler swaps
 * in the loaded list and attaches ChannelPagerAdapter, which builds one fragment per channel, or
 * shows a failure toast when nothing came back. The destroyed flag and the removeMessages call in
 * onDestroy keep a late result from touching the views after the screen is gone.
 */
package activity.news;

import activity.AppApplication;
import activity.BaseActivity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import bo.ChannelManager;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.dalretra.qzt.R;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;

import model.Channel;

import view.DrawerView;
import view.NewsFragment;
import view.PicsFragment;

/**
 * 新闻频道界面：每个频道一页，左侧抽屉菜单，搜索和专题入口
 */
public class NewsActivity extends BaseActivity {
	private static final int CHANNEL_LOADED = 1;

	private Activity activity;
	private ExecutorService threadPool;
	private ViewPager viewPager;
	private ProgressBar progressBar;
	private DrawerView drawerView;
	private SlidingMenu slidingMenu;
	/**
	 * Starts empty so that the adapter methods are never called on null. It is replaced only by a
	 * non-empty loaded list.
	 */
	private ArrayList<Channel> channelList = new ArrayList<Channel>();
	/**
	 * Written on the pool thread. The handler copies it into channelList only after the message
	 * arrives, so the adapter reads a list that the manager has fully returned.
	 */
	private ArrayList<Channel> loadedList;
	/**
	 * This covers a message the worker sends after onDestroy, which removeMessages cannot remove
	 * because it is not yet queued.
	 */
	private boolean destroyed = false;

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case CHANNEL_LOADED:
				if (destroyed) {
					break;
				}
				// The bar is hidden for success and failure alike, before the branch.
				progressBar.setVisibility(View.GONE);
				if (loadedList != null && loadedList.size() > 0) {
					channelList = loadedList;
					// channelList is replaced before the adapter is attached, because getCount and
					// getItem read it directly.
					viewPager.setAdapter(new ChannelPagerAdapter(getSupportFragmentManager()));
				} else {
					Toast.makeText(getApplicationContext(), "获取频道失败", Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news);
		activity = this;
		threadPool = AppApplication.getApp().getThreadPool();

		((TextView) findViewById(R.id.page_head_title)).setText("新闻");
		viewPager = (ViewPager) findViewById(R.id.news_viewpager);
		progressBar = (ProgressBar) findViewById(R.id.news_progressBar);

		// 抽屉菜单（在setContentView之后挂到界面上）
		drawerView = new DrawerView(this);
		// slidingMenu is kept for the toggle in showMenu, and drawerView for the refresh in
		// onResume.
		slidingMenu = drawerView.initSlidingMenu();

		initChannel();
	}

	/**
	 * 在线程池中获取频道，完成后交给handler建立页面
	 */
	private void initChannel() {
		progressBar.setVisibility(View.VISIBLE);
		Thread thread = new Thread() {
			@Override
			public void run() {
				super.run();
				ChannelManager cm = ChannelManager.getManage(
						AppApplication.getApp().getSQLHelper(), activity.getBaseContext());
				loadedList = cm.getChannel();
				Message msg = handler.obtainMessage();
				msg.what = CHANNEL_LOADED;
				handler.sendMessage(msg);
			}
		};
		threadPool.execute(thread);
	}

	/**
	 * 频道页面适配器：图片频道用PicsFragment，其它用NewsFragment
	 */
	private class ChannelPagerAdapter extends FragmentPagerAdapter {

		public ChannelPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Fragments get the channel name under "text" and the id under "id". Only the type
			// "pic" selects PicsFragment. A null type gives NewsFragment, because equals is called
			// on the literal.
			Channel channel = channelList.get(position);
			Bundle args = new Bundle();
			args.putString("text", channel.getName());
			args.putInt("id", channel.getId());
			Fragment fragment;
			if ("pic".equals(channel.getType())) {
				fragment = new PicsFragment();
			} else {
				fragment = new NewsFragment();
			}
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public int getCount() {
			return channelList.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return channelList.get(position).getName();
		}
	}

	/**
	 * 打开/关闭抽屉菜单
	 * @param view
	 */
	public void showMenu(View view) {
		slidingMenu.toggle();
	}

	/**
	 * 进入搜索界面
	 * @param view
	 */
	public void toSearch(View view) {
		Intent intent = new Intent(activity, SearchActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	/**
	 * 进入专题界面
	 * @param view
	 */
	public void toTopic(View view) {
		Intent intent = new Intent(activity, TopicActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	/**
	 * 返回
	 * @param view
	 */
	public void goBack(View view) {
		onBackPressed();
	}

	@Override
	public void onResume() {
		super.onResume();
		// 从登入或用户界面返回时刷新抽屉中的用户信息
		drawerView.initUserInfo();
	}

	@Override
	protected void onDestroy() {
		destroyed = true;
		handler.removeMessages(CHANNEL_LOADED);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The reverse slide pair mirrors the enter animation used when screens are opened.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
}
