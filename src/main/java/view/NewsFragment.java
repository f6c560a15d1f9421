/*
 * Shows one news channel as a pull-to-refresh list with a banner header and a load-more footer.
 * initData runs when the view is created and on every pull; it fetches banner and first-page items
 * on the pool and posts NEWS_LIST_SUCCESS, and the handler then builds a fresh adapter and decides
 * from a full page of 20 whether more exist. Reaching the last item calls moreData, which fetches
 * the next page and posts NEWS_MORE_SUCCESS to append it. The fetched lists live in fields written
 * on pool threads and read by the handler on the main thread.
 */
package view;

import activity.AppApplication;
import activity.browser.BrowserActivity;
import activity.news.DetailActivity;

import adapter.NewsListAdapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

/**
 * 首页fragement
 * 
 */
public class NewsFragment extends Fragment {
	private static final String TAG = "NewsFragment";
	String text;
	int channel_id;
	BannerView banner;
	Activity activity;

	ProgressBar detail_loading;

	private PullToRefreshListView mPullRefreshListView;
	private ListView mListView;
	NewsListAdapter mAdapter;

	private ExecutorService threadPool;

	private Thread initThread;
	ArrayList<NewsEntity> bannerData;
	ArrayList<NewsEntity> newsList = new ArrayList<NewsEntity>();

	// 上拉加载更多
	View list_bottom;
	View list_bottom_loading;
	View list_bottom_text;
	ArrayList<NewsEntity> moreList = new ArrayList<NewsEntity>();
	/**
	 * Set by moreData and cleared when its result arrives; together with hasMore it keeps the
	 * last-item listener from starting overlapping loads.
	 */
	Boolean isLoadingMore = false;
	private Thread moreThread;
	Boolean hasMore = true;

	private Thread listThread;
    private Thread bannerThread;
	// 消息处理
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			// Sent by setUserVisibleHint only after data has loaded, to hide the spinner when the
			// page becomes visible again.
			case SET_Visible:
				detail_loading.setVisibility(View.GONE);

				break;
				case MsgType.NEWS_LIST_SUCCESS: //初始化列表
					
					// Up to three recommended items fill the banner; with none the banner header
					// is hidden but stays in the list, so item positions do not shift.
					if (bannerData.size() > 0) {
						banner.initBanner(bannerData);
					} else {
						banner.setVisibility(View.GONE);
					}
					
					// 新闻列表
					mAdapter = new NewsListAdapter(activity, newsList);
					mListView.setAdapter(mAdapter);		
				
					detail_loading.setVisibility(View.GONE);
					mListView.setVisibility(View.VISIBLE);
					
					mAdapter.notifyDataSetChanged();
					// 刷新完成
					mPullRefreshListView.onRefreshComplete();
	
					// A first page shorter than 20 means there is no further page, so the footer
					// switches from spinner to end text and hasMore blocks load-more; for example,
					// 12 items set hasMore to false.
					if (newsList.size() < 20) {
						hasMore = false;
						// 不显示底部进度条！！！
						list_bottom_loading.setVisibility(View.GONE);
						list_bottom_text.setVisibility(View.VISIBLE);
					} else {
						hasMore = true;
						// 显示底部进度条！！！
						list_bottom_loading.setVisibility(View.VISIBLE);
						list_bottom_text.setVisibility(View.GONE);
					}
					break;
				case MsgType.NEWS_MORE_SUCCESS: // 列表更多

					// Cleared before the checks so loading can resume even when this result is
					// dropped.
					isLoadingMore = false;
					// Drops the page if the view was destroyed (adapter nulled) or a refresh
					// replaced newsList after the request started; msg.obj is the list reference
					// moreData captured, compared by identity.
					if (mAdapter == null || msg.obj != newsList)
						break;
					// 加载到的数据添加到容器
					newsList.addAll(moreList);

					// 更新列表
					mAdapter.notifyDataSetChanged();
					
					if (moreList.size() < 20) {
						hasMore = false;
						// 不显示底部进度条！！！
						list_bottom_loading.setVisibility(View.GONE);
						list_bottom_text.setVisibility(View.VISIBLE);
					}

					break;

				}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		// Missing arguments give empty text and channel 0.
		text = args != null ? args.getString("text") : "";
		channel_id = args != null ? args.getInt("id", 0) : 0;
		threadPool = AppApplication.getApp().getThreadPool();
	}

	@Override
	public void onAttach(Activity activity) {
		this.activity = activity;
		super.onAttach(activity);
	}

	/**
	 * 判断当前的Fragement是否可见
	 */
	public static final int SET_Visible = 0;
	public static final int SET_GetData = 1;

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// This can be called before the view exists; the non-empty check means the message is sent
		// only after a load has filled newsList, which happens after detail_loading is assigned.
		if (isVisibleToUser && newsList != null && newsList.size() != 0) {
			handler.obtainMessage(SET_Visible).sendToTarget();
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.news_fragment, null);

		TextView item_textview = (TextView) view
				.findViewById(R.id.item_textview);
		detail_loading = (ProgressBar) view.findViewById(R.id.detail_loading);
		item_textview.setText(text);
		initListView(view);
		// Every new view starts a fresh load, so coming back after the view was destroyed fetches
		// the first page again.
		initData();

		return view;
	}

	private void initListView(View view) {
		mPullRefreshListView = (PullToRefreshListView) view
				.findViewById(R.id.mListView);
		// 下拉刷新
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						// 更新视图显示
						String label = DateUtils.formatDateTime(activity,
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
								label);
						// 开始获取数据
						initData();
					}
				});
		// 上拉加载更多
		mPullRefreshListView
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
					@Override
					public void onLastItemVisible() {
						if (!isLoadingMore && hasMore) {
							moreData();
						}
					}
				});

		mListView = mPullRefreshListView.getRefreshableView();
		// banner
		View bannerView = LayoutInflater.from(activity).inflate(
				R.layout.newslist_banner, null);
		banner = (BannerView) bannerView.findViewById(R.id.newsbanner2);
		mListView.addHeaderView(bannerView);

		// 更多
		list_bottom = LayoutInflater.from(activity).inflate(
				R.layout.newslist_botton, null);
		list_bottom_loading = list_bottom
				.findViewById(R.id.list_botton_progressbar);
		list_bottom_text = list_bottom.findViewById(R.id.list_botton_text);
		list_bottom_loading.setVisibility(View.VISIBLE);
		list_bottom_text.setVisibility(View.GONE);

		mListView.addFooterView(list_bottom);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// The first two list positions are treated as non-news rows, so position 2 maps to
			// newsList index 0, and the footer at newsList.size() + 2 fails the upper bound and is
			// ignored. An item of type "url" opens in the browser with its title as share text;
			// any other type opens DetailActivity with the whole entity.
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 因为增加了头部和底部，position会加上头部的数量，以此为依据来判断是否点中头部或底部！
				if (position - 2 >= 0 && position - 2 < newsList.size()) {
					// 如果点击的是 URL
					if (newsList.get(position - 2).getType()
							.equals("url")) {
						// 这里要跳转到浏览器
						Intent intent = new Intent(activity,
								BrowserActivity.class);
						intent.putExtra("name", "泉州通");
						intent.putExtra("url", newsList.get(position - 2)
								.getUrl());
						intent.putExtra("shareText", newsList.get(position - 2)
								.getTitle());
						intent.putExtra("shareUrl", newsList.get(position - 2)
								.getUrl());
						startActivity(intent);

					} else {
						// 跳转到详情页
						Intent intent = new Intent(activity,
								DetailActivity.class);
						intent.putExtra("news", newsList.get(position - 2));
						startActivity(intent);

					}
				}

			}
		});
		// 刚开始隐藏列表
		mListView.setVisibility(View.GONE);

	}

	/**
	 * 初始化数据
	 */
	private void initData() {

		// Both requests run in sequence on one pool task, and NEWS_LIST_SUCCESS is always sent
		// afterwards; assigning newsList swaps in a new list object, which is what makes the
		// handler drop any load-more still in flight.
		initThread = new Thread() {
			public void run() {
				super.run();
				// 获取数据
				NewsManager nm = NewsManager.getManage(activity
						.getBaseContext());
				bannerData = nm.getNews(channel_id, "recom", 0,
						3, true);
				newsList = nm.getNews(channel_id, "normal", 0,
						20, true);

				Message msg = handler.obtainMessage();
				msg.what = MsgType.NEWS_LIST_SUCCESS;
				handler.sendMessage(msg);

			}
		};
		threadPool.execute(initThread);
	}

	/**
	 * 加载更多
	 */
	private void moreData() {
		isLoadingMore = true;
		// Captures the current list reference so the handler can tell whether a refresh happened
		// in the meantime.
		final ArrayList<NewsEntity> list = newsList;
		moreThread = new Thread() {
			public void run() {
				super.run();
				// 获取列表当前项的位置
				int listNum = mListView.getLastVisiblePosition();
				// The page index comes from the last visible position, which counts header rows;
				// the division is already integral, so Math.floor changes nothing. With 20 items,
				// two headers and the footer visible at position 22, pageNum is 22 / 20 = 1, the
				// second page.
				int pageNum = (int) Math.floor(listNum / 20);

				// 获取数据
				NewsManager nm = NewsManager.getManage(activity
						.getBaseContext());
				moreList = nm.getNews(channel_id, "normal", pageNum,
						20, false);

				Message msg = handler.obtainMessage();
				msg.what = MsgType.NEWS_MORE_SUCCESS;
				msg.obj = list;
				handler.sendMessage(msg);
			}
		};
		threadPool.execute(moreThread);

	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.d("onDestroyView", "channel_id = "+channel_id);
		// With no adapter, a load-more result that arrives later is discarded by the handler's
		// null check.
		mAdapter = null;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "channel_id = "+channel_id);
	}
}
