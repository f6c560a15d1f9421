/*
 * Shows a pull-to-refresh list of NewsEntity items fetched from NewsManager.getBaoliao in pages of
 * 20 on the app's shared thread pool. Pool tasks post their results to the handler. For message 1
 * (first page) the handler builds a new adapter; for message 2 (later page) it appends moreList to
 * newsList. isLoadingMore and hasMore gate the last-item listener, so only one page load runs at a
 * time and none starts after a short page. Tapping a row opens its URL in a video viewer or in
 * ImageShowActivity, depending on the entity's type.
 */
package activity.baoliao;

import activity.AppApplication;
import activity.BaseActivity;
import activity.news.ImageShowActivity;

import adapter.BaoliaoListAdapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import bo.NewsManager;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dalretra.qzt.R;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;

import model.NewsEntity;

public class baoliaoListActivity_bak extends BaseActivity{
	
	private Activity activity;
	private ProgressBar progressBar;
	private PullToRefreshListView mPullRefreshListView;
	private ListView mListView;
	private ExecutorService threadPool;
	BaoliaoListAdapter mAdapter;
	ViewSwitcher bottom_switcher;
	View list_bottom; 
	View list_bottom_loading;
	View list_bottom_text;
    /**
     * Replaced by the page-0 result on each refresh and appended to when a later page arrives.
     */
    ArrayList<NewsEntity> newsList = new ArrayList<NewsEntity>();
	/**
	 * Written by the load-more task and read by the handler once message 2 arrives; each page
	 * result replaces it.
	 */
	ArrayList<NewsEntity> moreList = new ArrayList<NewsEntity>();
	/**
	 * Set before a load-more task is queued and cleared when its result is handled, so repeated
	 * last-item events don't queue duplicate pages.
	 */
	Boolean isLoadingMore=false;
	/**
	 * Becomes false after a page returns fewer than 20 items; only a refresh (message 1 with a
	 * full page) sets it true again.
	 */
	Boolean hasMore=true;
	
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
    	// Created on the main thread, so every view update and list change for both message kinds
    	// happens here rather than on the pool threads.
    	public void handleMessage(Message msg) {
    		switch (msg.what) {
    		case 1://加载列表
    			newsList=(ArrayList<NewsEntity>)msg.obj;
    			mAdapter = new BaoliaoListAdapter(activity, newsList);
    			mListView.setAdapter(mAdapter);
    			progressBar.setVisibility(View.GONE);
    			mListView.setVisibility(View.VISIBLE);
    			mAdapter.notifyDataSetChanged();
    			// Ends the pull spinner; the same message serves both the initial load and a pull
    			// refresh.
    			mPullRefreshListView.onRefreshComplete();
    			// A first page shorter than 20 means nothing further exists. For example, 12 items
    			// hides the footer spinner and shows the end text, while exactly 20 keeps the
    			// spinner and allows load-more.
    			if(newsList.size()<20){
    				hasMore=false;
    				list_bottom_loading.setVisibility(View.GONE);
    				list_bottom_text.setVisibility(View.VISIBLE);
    			} else {
    				hasMore=true;
    				list_bottom_loading.setVisibility(View.VISIBLE);
    				list_bottom_text.setVisibility(View.GONE);
    			}
    			break;
    		case 2://加载更多
    			isLoadingMore=false;
    			newsList.addAll(moreList);
    			mAdapter.notifyDataSetChanged();
    			// Same short-page rule as message 1; a full page of 20 leaves the footer spinner
    			// showing for the next load.
    			if (moreList.size()<20){
    				hasMore=false;
    				list_bottom_loading.setVisibility(View.GONE);
    				list_bottom_text.setVisibility(View.VISIBLE);
    			}
    			break;
    		}
    	};
    };    

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		setContentView(R.layout.baoliao_list);
		activity=this;
		setNeedBackGesture(true);
		((TextView)findViewById(R.id.page_head_title)).setText("民声有约");	
		threadPool=AppApplication.getApp().getThreadPool();
		// Views must be bound before initData, because message 1 uses mListView, progressBar and
		// the footer views.
		iniView();
		initData();
	}

	public void iniView(){
		progressBar=(ProgressBar)findViewById(R.id.baoliaolist_progressBar);
		mPullRefreshListView = (PullToRefreshListView)findViewById(R.id.baoliaolist);
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Stamps the pull header with the refresh time, then reloads page 0, which
				// replaces the whole list.
				String label = DateUtils.formatDateTime(activity,System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME| DateUtils.FORMAT_SHOW_DATE| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				initData();
			}
		});
		mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            public void onLastItemVisible() {
            	// Runs when the footer scrolls into view; loads a page only if none is in flight
            	// and the last page was full.
            	if(!isLoadingMore){
            		if(hasMore) moreData();
            	}
            }
        });
		mListView = mPullRefreshListView.getRefreshableView();
		// Stays hidden behind progressBar until the first page reaches the handler.
		mListView.setVisibility(View.GONE);
		
		list_bottom = LayoutInflater.from(activity).inflate(R.layout.newslist_botton, null);
		list_bottom_loading  = list_bottom.findViewById(R.id.list_botton_progressbar);
		list_bottom_text  = list_bottom.findViewById(R.id.list_botton_text);
		list_bottom_loading.setVisibility(View.VISIBLE);
		list_bottom_text.setVisibility(View.GONE);
		// The footer shows a spinner while more pages may exist and switches to end text once
		// hasMore turns false.
		mListView.addFooterView(list_bottom);
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Row positions are one ahead of newsList indices, so position 1 is item 0. The
				// size check skips the footer, whose position lies past the list.
				if(position-1<newsList.size()){
					if(newsList.get(position-1).getType().equals("video")){
						String path=newsList.get(position-1).getUrl();
						Uri uri=Uri.parse(path);
						Intent intent = new  Intent(Intent.ACTION_VIEW);  
				    	intent.setDataAndType(uri, "video/*");  
				    	startActivity(intent); 						
					} else if (newsList.get(position-1).getType().equals("photo")){
						// ImageShowActivity takes parallel url and desc lists; a single photo
						// sends one-element lists.
						ArrayList<String> imgsUrl = new ArrayList<String>();
						imgsUrl.add(newsList.get(position-1).getUrl());
						ArrayList<String> imgsDesc = new ArrayList<String>();
						imgsDesc.add(newsList.get(position-1).getTitle());
					    Intent intent=new Intent();
					    intent.putStringArrayListExtra("url", imgsUrl);
					    intent.putStringArrayListExtra("desc", imgsDesc);
					    intent.setClass(activity, ImageShowActivity.class);
					    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					    activity.startActivity(intent);						
					} else if (newsList.get(position-1).getType().equals("text")){
						
					} 
				}					
			}
		});
	}
	
	public void initData(){
		// Always fetches page 0 with size 20 and delivers it as message 1, so a refresh drops any
		// pages added by load-more.
		Thread thread=new Thread(){
            public void run(){
            	super.run();
           		NewsManager nm=NewsManager.getManage(getBaseContext());
           		Message msg = handler.obtainMessage(); 
        		msg.what=1;
        		msg.obj=nm.getBaoliao(0, 20);
        		handler.sendMessage(msg);
            }
        };
        threadPool.execute(thread);
	}
	
	private void moreData(){
		isLoadingMore=true;
		Thread moreThread=new Thread(){
            public void run(){
            	super.run();
            	// The next page number comes from the last visible row. For example, position 21
            	// after one full page gives 21/20 = 1, the second page. The division is already an
            	// integer division, so Math.floor leaves it unchanged.
            	int listNum=mListView.getLastVisiblePosition();
           		int pageNum=(int)Math.floor(listNum/20);
           		NewsManager nm=NewsManager.getManage(activity.getBaseContext());
           		moreList=nm.getBaoliao(pageNum, 20);
           		Message msg = handler.obtainMessage(); 
        		msg.what=2;
        		handler.sendMessage(msg);
            }
        };
        threadPool.execute(moreThread);
	}
	
	 @Override 
	 public void onBackPressed(){
	 	super.onBackPressed();
	 	overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
	 }
}
