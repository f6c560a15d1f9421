/*
 * Runs the same channel-list flow as SingleActivity, but for picture entries: it uses the
 * single_pic layout and PicsListAdapter, and a tapped row always opens ImageShowActivity. initData
 * reloads the banner and page 0, and moreData appends further pages when the last row shows.
 * handler applies both results on the main thread, where isLoadingMore, hasMore and the captured
 * list reference decide whether a page request starts and whether its result is kept.
 */
package activity.news;

import activity.AppApplication;
import activity.BaseActivity;

import adapter.PicsListAdapter;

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

public class SinglePicsActivity extends BaseActivity {
	Activity activity;
	private PullToRefreshListView mPullRefreshListView;
	private ListView mListView;
	private ProgressBar progressBar;
	
	private int channelID;
	private String channelName;
	/**
	 * Set only by initData's pool task and null until the first NEWS_LIST_SUCCESS arrives.
	 */
	ArrayList<NewsEntity> bannerData;
	/**
	 * Replaced on each reload and appended to on each kept page; the adapter built in the handler
	 * shares this same object.
	 */
	ArrayList<NewsEntity> newsList = new ArrayList<NewsEntity>();
	ArrayList<NewsEntity> moreList= new ArrayList<NewsEntity>();
	private PicsListAdapter mAdapter;
	private Thread listThread;
	private Thread moreThread;
	private ExecutorService threadPool;
	private BannerView banner;
	private TextView page_title;
	/**
	 * isLoadingMore blocks a second page request while one is pending, and hasMore stops requests
	 * after a page of fewer than 20.
	 */
	Boolean isLoadingMore = false;
	Boolean hasMore = true;

	View list_bottom;
	View list_bottom_loading;
	View list_bottom_text;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.single_pic);
	    activity = this;

	    // Requires the id and name extras in the launching intent; id selects the channel passed
	    // to every NewsManager call.
	    channelID = getIntent().getExtras().getInt("id");
	    channelName = getIntent().getExtras().getString("name");
	    
	    threadPool = AppApplication.getApp().getThreadPool();
	    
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
				initData();
			}
		});
		mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener(){
			@Override
			public void onLastItemVisible() {
				// Only one page request is in flight at a time, and none is made once the end of
				// the channel is reached.
				if ((!isLoadingMore)&&(hasMore))
					moreData();
			}
		});
		mListView = mPullRefreshListView.getRefreshableView();
		
				
		View bannerView = LayoutInflater.from(activity).inflate(R.layout.newslist_banner, null);
		banner = (BannerView) bannerView.findViewById(R.id.newsbanner2);
		// Added before any adapter is set; together with the refresh header it shifts rows so the
		// first entry is at position 2.
		mListView.addHeaderView(bannerView);
		
		list_bottom = LayoutInflater.from(activity).inflate(R.layout.newslist_botton, null);
		list_bottom_loading = list_bottom.findViewById(R.id.list_botton_progressbar);
		list_bottom_text = list_bottom.findViewById(R.id.list_botton_text);
		list_bottom_loading.setVisibility(View.VISIBLE);
		list_bottom_text.setVisibility(View.GONE);
		mListView.addFooterView(list_bottom);
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// list positions are shifted by the refresh header and the banner header
				if (position-2>=0 && position-2<newsList.size()){
					// Every row in range opens ImageShowActivity with the entity as an extra;
					// there is no url branch as in SingleActivity.
					Intent intent2 = new Intent(activity,ImageShowActivity.class);
					intent2.putExtra("news", newsList.get(position-2));
					startActivity(intent2);
					activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				}
			}
	    	
	    });		
		// Stays hidden behind progressBar until the first load result is applied.
		mListView.setVisibility(View.GONE);
	}
	
	/**
	 * Fetches the banner and page 0 off the main thread, then hands them over with NEWS_LIST_SUCCESS.
	 */
	private void initData() {
		listThread = new Thread() {
			@Override
			public void run() {
				super.run();

				NewsManager nm = NewsManager.getManage(activity
						.getBaseContext());
				bannerData = nm.getNews(channelID,"recom",0,3,true);
				// Page 0 with 20 entries, the same size the handler compares against to decide
				// whether more pages exist.
				newsList = nm.getNews(channelID,"normal",0,20,true);
				Message msg = handler.obtainMessage();
				msg.what = MsgType.NEWS_LIST_SUCCESS;
				handler.sendMessage(msg);
			}
		};
		threadPool.execute(listThread);
	}
	
	private void moreData() {
		// Raised before the task is queued and lowered only in NEWS_MORE_SUCCESS.
		isLoadingMore = true;
		// The handler keeps the fetched page only if newsList is still this object when the result
		// arrives.
		final ArrayList<NewsEntity> list = newsList;
		moreThread = new Thread() {
			@Override
			public void run() {
				super.run();

				int listNum = mListView.getLastVisiblePosition(); 
				// For example, a last visible position of 45 gives 45/20 = 2, so page 2 is
				// requested; integer division already truncates before Math.floor.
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
	 * NEWS_LIST_SUCCESS follows initData and NEWS_MORE_SUCCESS follows moreData. Both sides must use the same
	 * values.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MsgType.NEWS_LIST_SUCCESS:
				// With no banner entries the header view is hidden rather than initialised.
				if (bannerData.size()>0){
					banner.initBanner(bannerData);
				}
				else{
					banner.setVisibility(View.GONE);
				}
				
				// Rebuilt each reload, since newsList now refers to a different list than the old
				// adapter holds.
				mAdapter = new PicsListAdapter(activity, newsList);
				mListView.setAdapter(mAdapter);
				progressBar.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
				mAdapter.notifyDataSetChanged();
				mPullRefreshListView.onRefreshComplete();
				
				// Decides from the first page alone: 20 entries keep paging on with the spinner
				// visible, and fewer switch the footer to its end text.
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
				// Lowered before the stale check, so a dropped page still allows the next request.
				isLoadingMore = false;
				if (msg.obj != newsList)
					break;
				// Appended in place, so the adapter created for this same list object only needs
				// notifying.
				newsList.addAll(moreList);
				mAdapter.notifyDataSetChanged();
				// A short page marks the end; a full page keeps hasMore as it was.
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
