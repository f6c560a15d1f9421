/*
 * Shows one channel's news as a list with a banner header. It loads a 20-item first page, a 3-item
 * banner and further 20-item pages on worker threads. Each worker stores its result in a field and
 * posts a message, and the handler, running on the thread that created the fragment, builds the
 * adapter, fills the banner and appends pages. Refresh and scrolling to the bottom start new
 * loads, and isLoadingMore, hasMore and the list reference carried in each page message keep
 * appends in step with the current list.
 */
package view;

import activity.news.DetailActivity;

import adapter.NewsListAdapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import bo.NewsManager;

import com.dalretra.qzt.R;

import java.util.ArrayList;

import model.NewsEntity;

import option.MsgType;

public class NewsFragment_bak extends Fragment {
	/**
	 * These message codes share one switch with the MsgType codes, so each value must differ from
	 * those or the switch does not compile.
	 */
	public static final int SET_Visible = 0;
	public static final int SET_GetData = 1;
	private static final String TAG = "NewsFragment";
	NewsListView mListView;
	NewsListAdapter mAdapter;
	ProgressBar detail_loading;
	Activity activity;
	BannerView banner;
	String text;
	ArrayList<NewsEntity> newsList = new ArrayList<NewsEntity>();
	ArrayList<NewsEntity> moreList = new ArrayList<NewsEntity>();
	ArrayList<NewsEntity> bannerData;
	int channel_id;
	/**
	 * hasMore turns false once a page returns fewer than 20 items, which stops further loads at
	 * the bottom.
	 */
	Boolean isLoadingMore = false;
	Boolean hasMore = true;
	private Thread bannerThread;
	private Thread listThread;
	private Thread moreThread;
	View list_bottom;
	View list_bottom_loading;
	View list_bottom_text;

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SET_Visible:
				detail_loading.setVisibility(View.GONE);
				break;
			case SET_GetData:
				// An empty recommended list hides the banner instead of initializing it with no
				// items.
				if (bannerData.size() > 0) {
					banner.initBanner(bannerData);
				} else {
					banner.setVisibility(View.GONE);
				}
				break;
			case MsgType.NEWS_LIST_SUCCESS:
				// A fresh adapter is built on each first-page load because listData replaces
				// newsList with a new list object rather than filling the old one.
				mAdapter = new NewsListAdapter(activity, newsList);
				mListView.setAdapter(mAdapter);
				detail_loading.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
				mAdapter.notifyDataSetChanged();
				mListView.onRefreshComplete();
				// A first page shorter than the requested 20 means there is nothing more to fetch,
				// so the footer switches from its spinner to its text; a full page of 20
				// re-enables loading more.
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
				// The flag is cleared before the checks so a discarded page does not block later
				// loads. The page is dropped when the view was destroyed (mAdapter nulled) or when
				// a refresh replaced newsList after moreData captured it.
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
		Bundle args = getArguments();
		text = (args != null ? args.getString("text") : "");
		channel_id = (args != null ? args.getInt("id", 0) : 0);
		super.onCreate(savedInstanceState);

	}

	@Override
	public void onAttach(Activity activity) {
		this.activity = activity;
		super.onAttach(activity);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// The spinner is hidden only when data is already loaded; otherwise NEWS_LIST_SUCCESS hides it
		// once the first page arrives.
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

		// inflate the views
		mListView = (NewsListView) view.findViewById(R.id.mListView);

		TextView item_textview = (TextView) view
				.findViewById(R.id.item_textview);
		detail_loading = (ProgressBar) view.findViewById(R.id.detail_loading);
		item_textview.setText(text);

		// set the datas
		initViews();
		initData();
		return view;

	}

	private void initViews() {
		// add the header view
		View bannerView = LayoutInflater.from(activity).inflate(
				R.layout.newslist_banner, null);
		banner = (BannerView) bannerView.findViewById(R.id.newsbanner2);
		// Header and footer are added here, before NEWS_LIST_SUCCESS sets any adapter, which older
		// ListView versions require.
		mListView.addHeaderView(bannerView);

		// add the listview footer
		list_bottom = LayoutInflater.from(activity).inflate(
				R.layout.newslist_botton, null);
		list_bottom_loading = list_bottom
				.findViewById(R.id.list_botton_progressbar);
		list_bottom_text = list_bottom.findViewById(R.id.list_botton_text);
		list_bottom_loading.setVisibility(View.VISIBLE);
		list_bottom_text.setVisibility(View.GONE);
		mListView.addFooterView(list_bottom);
		// Set a listener to be invoked when the list should be refreshed.
		mListView.setonRefreshListener(new NewsListView.OnRefreshListener() {
			@Override
			public void onRefresh() {

				// A new list load starts only when none has been started or the last one has
				// finished, so pulls during a load do not start parallel fetches; the banner is
				// guarded the same way.
				if (listThread != null) {
					if (listThread.getState() == Thread.State.TERMINATED)
						listData();
				} else {
					listData();
				}
				
				if(bannerThread!=null){
					if (bannerThread.getState() == Thread.State.TERMINATED)
						bannerData();
				}else{
					bannerData();
				}

			}
		});
		
		mListView.SetOnScrollListener(new NewsListView.OnScrollListener() {
			@Override
			public void onScrollBottom() {
				// isLoadingMore is set in moreData and cleared in NEWS_MORE_SUCCESS, so one scroll to the
				// bottom fetches at most one page at a time.
				if (!isLoadingMore && hasMore) {
					moreData();
				}
			}
		});
		// 设置 ListViewItem 的监听事件
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Positions are shifted by two and checked on both ends, so position 2 opens
				// newsList.get(0) and any position mapping past the end of newsList, such as a
				// footer row, is ignored.
				if(position - 2 >= 0 && position - 2 < newsList.size()){
					Intent intent = new Intent(activity, DetailActivity.class);
					intent.putExtra("news", newsList.get(position-2));
					startActivity(intent);
				}	
			}
		});

	}

	private void initData() {
		// The two loads run concurrently, so the list and banner messages may arrive in either
		// order.
		listData();
		bannerData();
	}

	/**
	 * Loads page 0 with 20 items and replaces newsList; NEWS_LIST_SUCCESS then builds a new adapter on the
	 * new list.
	 */
	private void listData() {
		listThread = new Thread() {
			public void run() {
				super.run();
				NewsManager nm = NewsManager.getManage(activity
						.getBaseContext());
				newsList = nm.getNews(channel_id, "normal", 0, 20, true);
				Message msg = handler.obtainMessage();
				msg.what = MsgType.NEWS_LIST_SUCCESS;
				handler.sendMessage(msg);
			};
		};
		listThread.start();
	}
	
	private void bannerData(){
		bannerThread =  new Thread() {
			public void run() {
				super.run();
				NewsManager nm = NewsManager.getManage(activity.getBaseContext());
				bannerData = nm.getNews(channel_id, "recom", 0, 3,true);
				Message msg= handler.obtainMessage();
				msg.what=SET_GetData;
				handler.sendMessage(msg);
			};
		};
		bannerThread.start();
	}
	
	private void moreData(){
		isLoadingMore=true;
		// Captures the current list so the handler can tell whether a refresh replaced newsList
		// while this page was loading.
		final ArrayList<NewsEntity> list = newsList;
		moreThread =  new Thread() {
			@Override
			public void run() {
				super.run();
				// The page index is the last visible position divided by 20 in integer arithmetic;
				// for example, position 45 gives page 2.
				int listNum = mListView.getLastVisiblePosition();
				int pageNum = (int) Math.floor(listNum/20);
				NewsManager nm = NewsManager.getManage(activity.getBaseContext());
				moreList = nm.getNews(channel_id, "normal", pageNum, 20,false);
				Message msg= handler.obtainMessage();
				msg.what = MsgType.NEWS_MORE_SUCCESS;
				msg.obj = list;
				handler.sendMessage(msg);
			}
		};
		moreThread.start();
	}
	
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.d("onDestroyView", "channel_id = " + channel_id);
		// With the adapter nulled, a page that arrives after the view is gone is dropped in
		// NEWS_MORE_SUCCESS.
		mAdapter=null;
		
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "channel_id = " + channel_id);
	}

}
