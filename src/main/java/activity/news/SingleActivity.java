/*
 * Shows one news channel as a pull-to-refresh list with a banner header and a loading footer,
 * fetching entries through NewsManager on the shared application thread pool. initData reloads the
 * banner and first page, and moreData fetches a further page when the last row becomes visible.
 * Both report back through handler, which is the only place the adapter, the list contents and the
 * footer are changed. The isLoadingMore and hasMore flags gate page requests, and the list
 * reference that moreData captures lets the handler drop a page that arrives after a reload has
 * replaced newsList.
 */
package activity.news;

import activity.AppApplication;
import activity.BaseActivity;
import activity.browser.BrowserActivity;

import adapter.NewsListAdapter;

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

import bo.NewsManager;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dalretra.qzt.R;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;

import model.NewsEntity;

import option.MsgType;

import view.BannerView;

public class SingleActivity extends BaseActivity {
	/**
	 * Kept as a field so the anonymous listeners and pool tasks can use the activity as a Context.
	 */
	Activity activity;
	private PullToRefreshListView mPullRefreshListView;
	private ListView mListView;
	private ProgressBar progressBar;
	
	private int channelID;
	private String channelName;
	/**
	 * Filled only by initData's pool task and read in the NEWS_LIST_SUCCESS case, so it stays null
	 * until the first reload finishes.
	 */
	ArrayList<NewsEntity> bannerData;
	/**
	 * Backs the adapter; initData swaps in a new list object while NEWS_MORE_SUCCESS appends to
	 * the current one, and the handler compares references to tell the two apart.
	 */
	ArrayList<NewsEntity> newsList = new ArrayList<NewsEntity>();
	/**
	 * Holds the page most recently fetched by moreData until NEWS_MORE_SUCCESS appends it to
	 * newsList.
	 */
	ArrayList<NewsEntity> moreList= new ArrayList<NewsEntity>();
	private NewsListAdapter mAdapter;
	private Thread listThread;
	private Thread moreThread;
	private ExecutorService threadPool;
	private BannerView banner;
	private TextView page_title;
	/**
	 * Read by the last-item listener: isLoadingMore blocks overlapping page requests, and hasMore
	 * turns false once a page comes back with fewer than 20 entries.
	 */
	Boolean isLoadingMore = false;
	Boolean hasMore = true;
	
	/**
	 * Footer row: list_bottom_loading shows while more pages may exist, and list_bottom_text
	 * replaces it once the end is reached.
	 */
	View list_bottom;
	View list_bottom_loading;
	View list_bottom_text;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.single);
	    activity = this;

	    // The launching intent must carry the id and name extras, as TopicActivity's intent does.
	    channelID = getIntent().getExtras().getInt("id");
	    channelName = getIntent().getExtras().getString("name");
	    
	    threadPool = AppApplication.getApp().getThreadPool();
	    
	    // initView must run first, because the fetch result is applied to the views, list and
	    // footer it sets up.
	    initView();
	    initData();
	}
	
	private void initView(){
		progressBar = (ProgressBar) findViewById(R.id.single_progressBar);
		page_title = (TextView) findViewById(R.id.page_head_title);
		page_title.setText(channelName);
		
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.single_list);
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(activity,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// A pull reuses the full reload, so the list restarts at page 0 and paging state
				// is reset in the handler.
				initData();
			}
		});
		mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener(){
			@Override
			public void onLastItemVisible() {
				// Queues at most one page request per loading cycle, and none once a short page
				// has marked the end.
				if ((!isLoadingMore)&&(hasMore))
					moreData();
			}
		});
		mListView = mPullRefreshListView.getRefreshableView();
		
		
		// Headers are added once here, before any adapter is set, so the first news row sits after
		// the refresh header and this banner.
		View bannerView = LayoutInflater.from(activity).inflate(R.layout.newslist_banner, null);
		banner = (BannerView) bannerView.findViewById(R.id.newsbanner2);
		mListView.addHeaderView(bannerView);
		
		list_bottom = LayoutInflater.from(activity).inflate(R.layout.newslist_botton, null);
		list_bottom_loading = list_bottom.findViewById(R.id.list_botton_progressbar);
		list_bottom_text = list_bottom.findViewById(R.id.list_botton_text);
		// The footer starts in the loading state; the handler switches it once the first page size
		// is known.
		list_bottom_loading.setVisibility(View.VISIBLE);
		list_bottom_text.setVisibility(View.GONE);
		mListView.addFooterView(list_bottom);
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// list positions are shifted by the refresh header and the banner header
				if (position-2>=0 && position-2<newsList.size()){
					// Entries typed url open the in-app browser with the entry's url and title for
					// sharing; any other type opens DetailActivity with the entity itself as an
					// extra.
					if (newsList.get(position-2).getType().equals("url")){
        		  		Intent intent2 = new Intent(activity,BrowserActivity.class);
        		  		intent2.putExtra("name", "泉州通");
        	        	intent2.putExtra("url", newsList.get(position-2).getUrl());
        	        	intent2.putExtra("shareText", newsList.get(position-2).getTitle());
        	        	intent2.putExtra("shareUrl", newsList.get(position-2).getUrl());
        		  		startActivity(intent2);  
					}
					else{
						Intent intent2 = new Intent(activity,DetailActivity.class);
						intent2.putExtra("news", newsList.get(position-2));
						startActivity(intent2);
						activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
					}
				}
			}
	    	
	    });		
		// Hidden until the first NEWS_LIST_SUCCESS, so only progressBar shows during the initial
		// load.
		mListView.setVisibility(View.GONE);
	}
	
	/**
	 * Reloads the banner and page 0 on a pool thread, then posts NEWS_LIST_SUCCESS so the views change on
	 * the main thread. newsList is replaced rather than refilled, so NEWS_LIST_SUCCESS builds a new adapter.
	 */
	private void initData() {
		listThread = new Thread() {
			@Override
			public void run() {
				super.run();

				NewsManager nm = NewsManager.getManage(activity
						.getBaseContext());
				bannerData = nm.getNews(channelID,"recom",0,3,true);
				// The 20 here is the page size that the handler's size checks and moreData's page
				// arithmetic also assume.
				newsList = nm.getNews(channelID,"normal",0,20,true);
				Message msg = handler.obtainMessage();
				msg.what = MsgType.NEWS_LIST_SUCCESS;
				handler.sendMessage(msg);
			}
		};
		threadPool.execute(listThread);
	}
	
	private void moreData() {
		// Set before the task is queued, so the next scroll callback already sees it. NEWS_MORE_SUCCESS
		// clears it.
		isLoadingMore = true;
		// Captures the list this page belongs to; if a reload swaps newsList before the page
		// returns, the handler sees a different object and discards the page.
		final ArrayList<NewsEntity> list = newsList;
		moreThread = new Thread() {
			@Override
			public void run() {
				super.run();

				int listNum = mListView.getLastVisiblePosition(); 
				// The position counts the refresh header, banner and footer rows: with 20 entries
				// loaded and the footer showing it is 22, and 22/20 gives page 1. The division is
				// already integer, so Math.floor leaves it unchanged.
				int pageNum= (int) Math.floor(listNum/20);
				
				NewsManager nm = NewsManager.getManage(activity
						.getBaseContext());
				moreList = nm.getNews(channelID,"normal",pageNum,20,false);
				Message msg = handler.obtainMessage();
				msg.what = MsgType.NEWS_MORE_SUCCESS;
				msg.obj = list;
				handler.sendMessage(msg);
			}
		};
		threadPool.execute(moreThread);
	}

	/**
	 * NEWS_LIST_SUCCESS follows a full reload and NEWS_MORE_SUCCESS follows a next page. These must match the what
	 * values set in initData and moreData.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MsgType.NEWS_LIST_SUCCESS:
				// An empty banner result hides the banner header instead of initialising it.
				if (bannerData.size()>0){
					banner.initBanner(bannerData);
				}
				else{
					banner.setVisibility(View.GONE);
				}
				
				// A new adapter is needed because initData replaced newsList, so the old adapter
				// still holds the previous list.
				mAdapter = new NewsListAdapter(activity, newsList);
				mListView.setAdapter(mAdapter);
				progressBar.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
				mAdapter.notifyDataSetChanged();
				mPullRefreshListView.onRefreshComplete();
				
				// A first page shorter than 20 means nothing follows: 12 entries set hasMore false
				// and show the end text, while a full 20 re-arms paging and restores the spinner
				// after an earlier end.
				if (newsList.size()<20){
					hasMore = false;
					list_bottom_loading.setVisibility(View.GONE);
					list_bottom_text.setVisibility(View.VISIBLE);
				}else{
					hasMore = true;
					list_bottom_loading.setVisibility(View.VISIBLE);
					list_bottom_text.setVisibility(View.GONE);
				}
				break;
			case MsgType.NEWS_MORE_SUCCESS:
				// Cleared before the staleness check, so a discarded page does not leave paging
				// blocked.
				isLoadingMore = false;
				if (msg.obj != newsList)
					break;
				// Appends in place, so the existing adapter, which holds this same list object,
				// only needs notifying.
				newsList.addAll(moreList);
				mAdapter.notifyDataSetChanged();
				// A full page leaves hasMore and the footer as they were, so the next bottom
				// scroll requests another page.
				if (moreList.size()<20){
					hasMore = false;
					list_bottom_loading.setVisibility(View.GONE);
					list_bottom_text.setVisibility(View.VISIBLE);
				}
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
