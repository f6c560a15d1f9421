/*
 * Shows one channel's picture news in a pull-to-refresh list, loading a 20-item first page and
 * further 20-item pages as tasks on the application's shared thread pool. Each task stores its
 * result in a field and posts a message, and the handler on the fragment's creating thread builds
 * the adapter, reveals the list and appends pages. onCreate must run before onCreateView, since it
 * reads the channel and fetches the pool that initData uses. Pulling down reloads the first page,
 * reaching the last item appends the next one, and tapping a row opens ImageShowActivity with that
 * entity.
 */
package view;

import activity.AppApplication;
import activity.news.ImageShowActivity;

import adapter.PicsListAdapter;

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

public class PicsFragment extends Fragment{
	public static final int SET_Visible = 0;
	public static final int SET_GetData = 1;
	private static final String TAG = "NewsFragment";
	PicsListAdapter mAdapter;
	ProgressBar detail_loading;
	Activity activity;
	String text;
	ArrayList<NewsEntity> newsList = new ArrayList<NewsEntity>();
	ArrayList<NewsEntity> moreList = new ArrayList<NewsEntity>();
	int channel_id;
	Boolean isLoadingMore = false;
	Boolean hasMore = true;
	private Thread initThread;
	private Thread moreThread;
	View list_bottom;
	View list_bottom_loading;
	View list_bottom_text;
	private PullToRefreshListView mPullRefreshListView;
	private ListView mListView;
	/**
	 * The Thread objects below are passed to this pool only as Runnables and are never started
	 * themselves, so their run methods execute on pool threads.
	 */
	private ExecutorService threadPool;

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SET_Visible:
				detail_loading.setVisibility(View.GONE);
				break;
			case MsgType.NEWS_LIST_SUCCESS:
				// newsList is a new object after each initData, so the adapter is rebuilt rather
				// than notified; onRefreshComplete ends the pull indicator after both the first
				// load and later pulls.
				mAdapter = new PicsListAdapter(activity, newsList);
				mListView.setAdapter(mAdapter);
				detail_loading.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
				mAdapter.notifyDataSetChanged();
				mPullRefreshListView.onRefreshComplete();
				// Fewer than 20 items means no further page, so the footer shows its text instead
				// of the spinner.
				if (newsList.size() < 20) {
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
				// Cleared first so a dropped page cannot leave loading blocked; the page is
				// dropped when the view is gone or when a pull replaced newsList after moreData
				// captured it.
				isLoadingMore = false;
				if (mAdapter == null || msg.obj != newsList)
					break;
				newsList.addAll(moreList);
				mAdapter.notifyDataSetChanged();
				if (moreList.size() < 20) {
					hasMore = false;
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
		text = (args != null ? args.getString("text") : "");
		channel_id = (args != null ? args.getInt("id", 0) : 0);
		threadPool = AppApplication.getApp().getThreadPool();
	}

	@Override
	public void onAttach(Activity activity) {
		this.activity = activity;
		super.onAttach(activity);
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		if (isVisibleToUser && newsList != null && newsList.size() != 0) {
			handler.obtainMessage(SET_Visible).sendToTarget();
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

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
		initData();
		return view;
	}
	private void initListView(View view) {
		mPullRefreshListView = (PullToRefreshListView) view
				.findViewById(R.id.mListView);
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						
						// Sets the pull header's last-updated label to the current date and time,
						// abbreviated, before reloading.
						String label = DateUtils.formatDateTime(activity,
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						// Each pull submits a new first-page task without waiting for one already
						// running.
						initData();
					}
				});
		mPullRefreshListView
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
					public void onLastItemVisible() {
						// isLoadingMore stays true until NEWS_MORE_SUCCESS, so reaching the last item
						// again meanwhile does not start a second load.
						if (!isLoadingMore && hasMore) {
							moreData();
						}
					}
				});

		// The footer and click listener go on the inner ListView, not on the pull-to-refresh
		// wrapper.
		mListView = mPullRefreshListView.getRefreshableView();
		// add the listview footer
		list_bottom = LayoutInflater.from(activity).inflate(
				R.layout.newslist_botton, null);
		list_bottom_loading = list_bottom
				.findViewById(R.id.list_botton_progressbar);
		list_bottom_text = list_bottom.findViewById(R.id.list_botton_text);
		list_bottom_loading.setVisibility(View.VISIBLE);
		list_bottom_text.setVisibility(View.GONE);
		mListView.addFooterView(list_bottom);
		// 设置 ListViewItem 的监听事件
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Positions are shifted by one, so position 1 opens newsList.get(0); a position
				// that maps to newsList.size() or beyond, such as the footer's, fails the check.
				if (position - 1 < newsList.size()) {
					Intent intent = new Intent(activity,
							ImageShowActivity.class);
					intent.putExtra("news", newsList.get(position - 1));
					startActivity(intent);
				}
			}
		});
		// The list stays hidden until NEWS_LIST_SUCCESS makes it visible with the first page.
		mListView.setVisibility(View.GONE);
	}
	
	private void initData() {

		initThread = new Thread() {
			public void run() {
				super.run();
				NewsManager nm = NewsManager.getManage(activity.getBaseContext());
				newsList = nm.getNews(channel_id, "normal", 0, 20, true);
				Message msg = handler.obtainMessage();
				msg.what = MsgType.NEWS_LIST_SUCCESS;
				handler.sendMessage(msg);
			};
		};
		threadPool.execute(initThread);
	}

	private void moreData() {
		isLoadingMore = true;
		// Captured so the handler can tell whether a pull replaced newsList while this page was
		// loading.
		final ArrayList<NewsEntity> list = newsList;
		moreThread = new Thread() {
			public void run() {
				super.run();
				// The pool thread reads the list view to pick the page: the last visible position
				// divided by 20 in integer arithmetic, so position 39 gives page 1.
				int listNum = mListView.getLastVisiblePosition();
				int pageNum = (int) Math.floor(listNum / 20);
				NewsManager nm = NewsManager.getManage(activity
						.getBaseContext());
				moreList = nm.getNews(channel_id, "normal", pageNum, 20, false);
				Message msg = handler.obtainMessage();
				msg.what = MsgType.NEWS_MORE_SUCCESS;
				msg.obj = list;
				handler.sendMessage(msg);
			};
		};
		threadPool.execute(moreThread);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.d("onDestroyView", "channel_id = " + channel_id);
		// A page arriving after this is dropped in NEWS_MORE_SUCCESS because mAdapter is null.
		mAdapter = null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "channel_id = " + channel_id);
	}
}
