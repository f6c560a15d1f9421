/*
 * Shows citizen reports in a pull-to-refresh list that loads pages of 20. initData fetches the
 * first page on the shared pool and posts message 1, which replaces the list and binds a new
 * adapter. Reaching the last item calls moreData, which fetches another page into moreList and
 * posts message 2, and the handler appends that page on the main thread. isLoadingMore and hasMore
 * gate moreData, so only one extra-page fetch runs at a time and none after a short page. Tapping
 * a row opens baoliaoDetailActivity with that NewsEntity.
 */
package activity.baoliao;

import activity.AppApplication;
import activity.BaseActivity;

import adapter.BaoliaoListAdapter;

import android.app.Activity;
import android.content.Intent;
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

public class baoliaoListActivity  extends BaseActivity {
	
	private Activity activity;
	
	private ProgressBar progressBar;//加载进度条
	
	private PullToRefreshListView mPullRefreshListView;
	private ListView mListView;
	View list_bottom;
	View list_bottom_loading;
	View list_bottom_text;
	BaoliaoListAdapter mAdapter;
	ViewSwitcher bottom_switcher;
	
	private ExecutorService threadPool;
	
	/**
	 * Only the handler assigns or extends this list, so it changes on the main thread alone.
	 */
	ArrayList<NewsEntity> newsList = new ArrayList<NewsEntity>();
	/**
	 * Written by the moreData worker and read by the handler when message 2 arrives.
	 */
	ArrayList<NewsEntity> moreList = new ArrayList<NewsEntity>();
	/**
	 * Set in moreData and cleared by message 2; a second last-item event during a fetch is
	 * ignored.
	 */
	Boolean isLoadingMore = false;
	/**
	 * Cleared by any page shorter than 20. Only a full first page in message 1 sets it back to
	 * true.
	 */
	Boolean hasMore = true;
	 
	Handler handler = new Handler() {
      	@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Message 1 carries the first page that initData fetched; it replaces newsList here,
			// on the main thread. A new adapter is bound every time. A page smaller than 20 means
			// there is nothing more to load, so the footer switches from the spinner to its text.
			case 1:
				newsList = (ArrayList<NewsEntity>) msg.obj;
				mAdapter = new BaoliaoListAdapter(activity,newsList);
				mListView.setAdapter(mAdapter);
				progressBar.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
				mAdapter.notifyDataSetChanged();
				// 数据刷新结束
				mPullRefreshListView.onRefreshComplete();
				if(newsList.size()<20){
					hasMore = false;
					list_bottom_loading.setVisibility(View.GONE);
					list_bottom_text.setVisibility(View.VISIBLE);
				}else{
					hasMore = true;
					list_bottom_loading.setVisibility(View.VISIBLE);
					list_bottom_text.setVisibility(View.GONE);
				}
				break;
			// Message 2 appends to the list and never sets hasMore back to true, so after a short
			// page only a pull-to-refresh can resume paging.
			case 2:
				isLoadingMore = false;
				newsList.addAll(moreList);
				mAdapter.notifyDataSetChanged();
				if(moreList.size()<20){
					hasMore = false;
					list_bottom_loading.setVisibility(View.GONE);
					list_bottom_text.setVisibility(View.VISIBLE);
				}
				break;
			default:
				break;
			} 
		}};

	@Override
	public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.baoliao_list);
        activity = this;
        this.setNeedBackGesture(true);
        ((TextView) findViewById(R.id.page_head_title)).setText("民声有约");
        threadPool = AppApplication.getApp().getThreadPool();
        // iniView must run first, because the handler that initData's message reaches uses
        // mListView, progressBar and the footer views.
        iniView();
        initData();
    }
    
	public void iniView(){
		progressBar =(ProgressBar) findViewById(R.id.baoliaolist_progressBar);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.baoliaolist);
		// Set a listener to be invoked when the list should be refreshed.
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(
								activity, System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						// Update the LastUpdatedLabel
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						// 刷新数据
						initData();
					}

				});
		// Fires each time the last row shows; the flags keep it from starting overlapping or
		// useless fetches.
		mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
					@Override
					public void onLastItemVisible() {
						if(!isLoadingMore && hasMore){
							moreData();
						}
					}
				});
		mListView = mPullRefreshListView.getRefreshableView();
		mListView.setVisibility(View.GONE);
		
		// The footer holds both a spinner and a text; the handler shows one and hides the other
		// depending on hasMore.
		list_bottom = LayoutInflater.from(activity).inflate(R.layout.newslist_botton, null);
		list_bottom_loading = list_bottom.findViewById(R.id.list_botton_progressbar);
		list_bottom_text = list_bottom.findViewById(R.id.list_botton_text);
		list_bottom_loading.setVisibility(View.VISIBLE);
		list_bottom_text.setVisibility(View.GONE);
		mListView.addFooterView(list_bottom);
		
		
		// 添加点击事件
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
					@Override
					public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
						// The adapter position is shifted down by one to index newsList, and rows
						// past its end are ignored. With 20 entries, position 21 gives index 20,
						// which fails the check.
						if ((position-1) < newsList.size()) {
							Intent intent = new Intent(activity,baoliaoDetailActivity.class);
							intent.putExtra("news",newsList.get(position-1));
							startActivity(intent);
						}
					}
				});
	}
		
	public void initData(){
		Thread thread = new Thread(){
			public void run() {
				super.run();
				NewsManager nm = NewsManager.getManage(getBaseContext());
				Message msg = handler.obtainMessage();
				msg.what = 1;
				// Page 0 with size 20; the result goes back in msg.obj instead of a field.
				msg.obj = nm.getBaoliao(0, 20);
				handler.sendMessage(msg);
			}
		};
		threadPool.execute(thread);
	}
	private void moreData(){
		isLoadingMore = true;
		Thread moreThread = new Thread(){
			public void run() {
				super.run();
				// The page comes from the last visible position: position 39 gives 39/20 = 1, so
				// page 1 is requested.
				int listNum = mListView.getLastVisiblePosition();
				int pageNum = (int) Math.floor(listNum/20);
				NewsManager nm = NewsManager.getManage(activity.getBaseContext());
				moreList = nm.getBaoliao(pageNum, 20);
				Message msg = handler.obtainMessage();
				msg.what = 2;
				handler.sendMessage(msg);
				}};
				threadPool.execute(moreThread);
	}
	 
    @Override
	public void onBackPressed() {
		super.onBackPressed();
		// The reverse slide matches the forward transition used when screens are opened.
		this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
}
