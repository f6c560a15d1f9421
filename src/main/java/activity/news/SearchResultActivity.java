/*
 * Shows paged search results for the "key" extra in a pull-to-refresh list. initData loads page 0
 * on the shared thread pool and replaces newsList. moreData loads a further page when the last row
 * becomes visible. Both post to the handler, which binds a new adapter after a refresh or appends
 * a page. The footer then switches between a spinner and an end text. Pages hold 20 items, and a
 * short page means there are no more.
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

public class SearchResultActivity extends BaseActivity {

	private TextView page_title;

	Activity activity;

	private String searchKey;

	/**
	 * newsList is replaced as a whole on each refresh; moreList holds only the most recently
	 * fetched extra page.
	 */
	ArrayList<NewsEntity> newsList = new ArrayList<NewsEntity>();

	ArrayList<NewsEntity> moreList = new ArrayList<NewsEntity>();

	private PullToRefreshListView mPullRefreshListView;

	private ListView mListView;
	private NewsListAdapter mAdapter;

	View list_bottom;
	View list_bottom_loading;
	TextView list_bottom_text;

	private ProgressBar progressBar;

	/**
	 * isLoadingMore prevents overlapping page loads; hasMore stops paging once a short or empty
	 * page arrives.
	 */
	Boolean isLoadingMore = false;
	Boolean hasMore = true;

	private Thread listThread;
	private Thread moreThread;

	private ExecutorService threadPool;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_result);
		activity = this;
		searchKey = getIntent().getExtras().getString("key");
		threadPool = AppApplication.getApp().getThreadPool();
		initView();
		initData();
	}

	// 初始化UI
	private void initView() {
		progressBar = (ProgressBar) findViewById(R.id.single_progressBar);
		page_title = (TextView) findViewById(R.id.page_head_title);
		page_title.setText("搜索结果");
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.single_list);
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(activity,
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						initData();
					}
				});
		mPullRefreshListView
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
					@Override
					public void onLastItemVisible() {
						// Both flags are checked so that scrolling to the end again neither starts
						// a second load nor asks for pages past the last one.
						if (!isLoadingMore && hasMore) {
							moreData();
						}
					}
				});
		mListView = mPullRefreshListView.getRefreshableView();

		// The footer starts out showing its spinner. The handler hides the spinner and shows the
		// end text when no further page is expected.
		list_bottom = LayoutInflater.from(activity).inflate(
				R.layout.newslist_botton, null);
		list_bottom_loading = list_bottom
				.findViewById(R.id.list_botton_progressbar);
		list_bottom_text = (TextView) list_bottom
				.findViewById(R.id.list_botton_text);
		list_bottom_loading.setVisibility(View.VISIBLE);
		list_bottom_text.setVisibility(View.GONE);
		// The footer is added here, before any adapter is set, which older Android versions
		// require for ListView footers.
		mListView.addFooterView(list_bottom);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Item i sits at position i+1 because position 0 is a header row. The check also
				// skips the footer: with 20 items the footer is at position 21, and 21-1=20 is not
				// less than 20.
				if (position-1 < newsList.size()) {
					// Items of type "url" open in the in-app browser with the item URL shared; any
					// other type opens DetailActivity with the whole item.
					if (newsList.get(position - 1).getType().equals("url")) {
						Intent intent = new Intent(activity, BrowserActivity.class);
						intent.putExtra("name", "泉州通");

						intent.putExtra("url", newsList.get(position-1).getUrl());
						intent.putExtra("shareText", newsList.get(position-1).getTitle());
						intent.putExtra("shareUrl", newsList.get(position-1).getUrl());
						startActivity(intent);
					} else {
						Intent intent = new Intent(activity, DetailActivity.class);
						intent.putExtra("news", newsList.get(position - 1));
						startActivity(intent);
						activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
					}
				}
			}
		});

		// The list stays hidden behind the progress bar until the first results are bound.
		mListView.setVisibility(View.GONE);

	}

	private void initData() {
		listThread = new Thread() {
			@Override
			public void run() {
				super.run();
				NewsManager nm = NewsManager.getManage(activity.getBaseContext());
				// Replaces newsList with page 0. NEWS_LIST_SUCCESS then builds a new adapter around the new
				// list.
				newsList = nm.search(searchKey, 0, 20);
				Message msg = handler.obtainMessage();
				msg.what = MsgType.NEWS_LIST_SUCCESS;
				handler.sendMessage(msg);
			}
		};
		threadPool.execute(listThread);
	}

	private void moreData() {
		isLoadingMore = true;
		// The list captured here travels in msg.obj, so the handler can tell whether a refresh
		// replaced newsList while this page was loading.
		final ArrayList<NewsEntity> list = newsList;
		moreThread = new Thread() {
			@Override
			public void run() {
				super.run();
				// The page index comes from the last visible position divided by 20 in integer
				// arithmetic. For example, position 21 (the footer after 20 items plus the header)
				// gives page 1.
				int listNum = mListView.getLastVisiblePosition();
				int pageNum = (int)Math.floor(listNum / 20);
				NewsManager nm = NewsManager.getManage(activity.getBaseContext());
				moreList = nm.search(searchKey, pageNum, 20);
				Message msg = handler.obtainMessage();
				msg.what = MsgType.NEWS_MORE_SUCCESS;
				msg.obj = list;
				handler.sendMessage(msg);
			}
		};
		threadPool.execute(moreThread);
	}


	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MsgType.NEWS_LIST_SUCCESS:
				mAdapter = new NewsListAdapter(activity, newsList);
				mListView.setAdapter(mAdapter);
				progressBar.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
				mAdapter.notifyDataSetChanged();
				mPullRefreshListView.onRefreshComplete();
				// The end-of-list text is set first so the short-page branch can simply show it;
				// the empty case replaces it with the no-results text.
				list_bottom_text.setText("没有更多了");
				if (newsList.size() == 0) {
					hasMore = false;
					list_bottom_loading.setVisibility(View.GONE);
					list_bottom_text.setText("无搜索结果");
					list_bottom_text.setVisibility(View.VISIBLE);
				} else if (newsList.size() < 20) {
					hasMore = false;
					list_bottom_loading.setVisibility(View.GONE);
					list_bottom_text.setVisibility(View.VISIBLE);
				} else {
					hasMore = true;
					list_bottom_loading.setVisibility(View.VISIBLE);
					list_bottom_text.setVisibility(View.GONE);
				}
				break;

			case MsgType.NEWS_MORE_SUCCESS:
				// The flag is cleared before the staleness check, so a stale page still allows the
				// next load to start.
				isLoadingMore = false;
				// The page is dropped if newsList has been replaced by a refresh since moreData
				// began.
				if (msg.obj != newsList)
					break;
				newsList.addAll(moreList);
				mAdapter.notifyDataSetChanged();
				// A page shorter than 20 is the last one; otherwise hasMore stays true and the
				// footer spinner remains visible.
				if (moreList.size() < 20) {
					hasMore = false;
					list_bottom_loading.setVisibility(View.GONE);
					list_bottom_text.setVisibility(View.VISIBLE);
				}
				break;
			}
			super.handleMessage(msg);
		};
	};

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

}
