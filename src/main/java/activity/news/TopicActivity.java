/*
 * Lists topics in a pull-to-refresh list, loading them with NewsManager.getTopic on the shared
 * pool and rebuilding the adapter in handler on the main thread; a pull repeats the same load.
 * There is no paging or banner here, so only the refresh header comes before the rows. A tapped
 * topic opens the in-app browser when its type is url, and otherwise opens SingleActivity for that
 * topic.
 */
package activity.news;

import activity.AppApplication;
import activity.BaseActivity;
import activity.browser.BrowserActivity;

import adapter.TopicListAdapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import bo.NewsManager;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dalretra.qzt.R;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;

import model.Topic;

import option.MsgType;

public class TopicActivity extends BaseActivity {
	Activity activity;
	private PullToRefreshListView mPullRefreshListView;
	private ListView mListView;
	private ProgressBar progressBar;
	
	/**
	 * Replaced wholesale by each load, which is why the handler creates a new adapter rather than
	 * notifying the old one.
	 */
	ArrayList<Topic> topicList = new ArrayList<Topic>();
	ArrayList<Topic> moreList= new ArrayList<Topic>();
	private TopicListAdapter mAdapter;
	private Thread listThread;
	
	private ExecutorService threadPool;
	private TextView page_title;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.single);
	    activity = this;
	    
	    threadPool = AppApplication.getApp().getThreadPool();
	    
	    initView();
	    initData();
	}
	
	private void initView(){
		progressBar = (ProgressBar) findViewById(R.id.single_progressBar);
		page_title = (TextView) findViewById(R.id.page_head_title);
		// A fixed title is used, because this screen reads no extras from its launching intent.
		page_title.setText("专题");
		
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.single_list);
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(activity,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				initData();
			}
		});


		mListView = mPullRefreshListView.getRefreshableView();
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// list positions are shifted by the refresh header
				if (topicList.get(position-1).getType().equals("url")){
					Intent urlIntent = new Intent(activity,BrowserActivity.class);
					// The browser gets a fixed share text and share link rather than the topic's
					// own title.
					urlIntent.putExtra("name", "专题");
					urlIntent.putExtra("url", topicList.get(position-1).getUrl());
					urlIntent.putExtra("shareText", "泉州通 【分享自泉州通客户端 http://203.0.113.10:8033/m/about/ 】");
					urlIntent.putExtra("shareUrl", "http://203.0.113.10:8033/m/about/");
					startActivity(urlIntent);
					overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				}
				else{
					// These are the name and id extras that SingleActivity reads in onCreate to
					// set its title and channel.
					Intent intent5 = new Intent(activity,SingleActivity.class);
					intent5.putExtra("name", topicList.get(position-1).getName());
					intent5.putExtra("id", topicList.get(position-1).getId());
					startActivity(intent5);
					overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				}
			}
	    	
	    });		
		// Kept hidden until the first NEWS_LIST_SUCCESS, so only progressBar shows while loading.
		mListView.setVisibility(View.GONE);
	}
	
	/**
	 * Fetches the topic list on a pool thread, then posts NEWS_LIST_SUCCESS so the list is rebuilt on the
	 * main thread.
	 */
	private void initData() {
		listThread = new Thread() {
			@Override
			public void run() {
				super.run();
				NewsManager nm = NewsManager.getManage(activity
						.getBaseContext());
				// Assigned on the pool thread; the handler reads it only after NEWS_LIST_SUCCESS
				// is delivered on the main thread.
				topicList = nm.getTopic();
				Message msg = handler.obtainMessage();
				msg.what = MsgType.NEWS_LIST_SUCCESS;
				handler.sendMessage(msg);
			}
		};
		threadPool.execute(listThread);
	}

	/**
	 * Created as a field initializer, so it binds to the looper of the thread constructing the
	 * activity, and handleMessage runs on the main thread.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MsgType.NEWS_LIST_SUCCESS:
				mAdapter = new TopicListAdapter(activity, topicList);
				mListView.setAdapter(mAdapter);
				progressBar.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
				mAdapter.notifyDataSetChanged();
				// Ends the pull animation that onRefresh started; the same message also finishes
				// the first load.
				mPullRefreshListView.onRefreshComplete();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
}
