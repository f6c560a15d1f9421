/*
 * A comment screen for one news item passed as the serializable "news" extra. Workers on the app's
 * shared thread pool fetch pages of 20 comments through CommentManager and post a message to
 * hander, which updates views on the main thread. initData replaces the list with page 0 on start,
 * on pull-to-refresh and after a successful post. getMoreComment appends the next page when the
 * last item becomes visible, gated by isLoadingMore and hasMore. commSubmit posts trimmed text
 * when a user is logged in and otherwise shows a login dialog.
 */
package activity.news;

import activity.AppApplication;
import activity.BaseActivity;
import activity.user.LoginActivity;

import adapter.CommentAdapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import bo.CommentManager;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dalretra.qzt.R;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;

import model.Comment;
import model.NewsEntity;
import model.Result;
import model.UserInfo;

import option.MsgType;

import view.CustomDialog;

public class CommentActity extends BaseActivity  {

	private ExecutorService threadPool;
	private NewsEntity news;
	private CustomDialog loginDialog;
	private AlertDialog loadingDialog;
	private UserInfo userInfo;
	private Result doCommResult;
	private Context conetxt;
	private ProgressBar progressBar;
	/**
	 * Replaced wholesale by initData and extended by COMMENT_MORE_SUCCESS; the handler compares
	 * this reference to detect a page fetched for an older list.
	 */
	ArrayList<Comment> commentLsit = new ArrayList<Comment>();
	private PullToRefreshListView mPullRefreshListView;
	private ListView mListView;
	View list_bottom;
	View list_bottom_loading;
	View list_bottom_text;
	CommentAdapter mAdapter;
	/**
	 * Holds the last fetched extra page, written by the worker and read by the handler.
	 */
	ArrayList<Comment> moreList = new ArrayList<Comment>();
	private Thread listThread;
	private Thread moreThread;
	boolean isLoadingMore = false;
	ImageButton commSubmit;
	private EditText commEdit;
	/**
	 * Becomes false once a page returns fewer than 20 comments, which stops further last-item
	 * loads until a refresh resets it.
	 */
	boolean hasMore = true;
	ViewSwitcher bottom_switcher;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment);
		// Used for the date label, the adapter and the login Intent.
		conetxt = getBaseContext();
		threadPool = AppApplication.getApp().getThreadPool();
		setNeedBackGesture(true);
		// Views must exist before initData, because its handler message touches them, and getData
		// must set news before the worker reads it.
		iniView();
		getData();
		initData();
	}

	private void getData() {
		news = (NewsEntity) getIntent().getSerializableExtra("news");

	}

	public void iniView() {

		progressBar = (ProgressBar) findViewById(R.id.comment_progressBar);
		commSubmit = (ImageButton) findViewById(R.id.commbar_submit);
		commEdit = (EditText) findViewById(R.id.commbar_text);

		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.comment_list);
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {

						String label = DateUtils.formatDateTime(conetxt,
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);

						// Update the LastUpdatedLabel
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						initData();
					}
				});

		mPullRefreshListView
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

					@Override
					public void onLastItemVisible() {
						// isLoadingMore stops overlapping page requests while the last item stays
						// visible. It is set in getMoreComment and cleared in COMMENT_MORE_SUCCESS.
						if (!isLoadingMore && hasMore) {
							getMoreComment();

						}

					}
				});

		mListView = mPullRefreshListView.getRefreshableView();
		// The list stays hidden behind the progress bar until the first page arrives in handler
		// COMMENT_INIT_SUCCESS.
		mListView.setVisibility(View.GONE);

		list_bottom = LayoutInflater.from(this).inflate(
				R.layout.newslist_botton, null);
		list_bottom_loading = list_bottom
				.findViewById(R.id.list_botton_progressbar);
		list_bottom_text = list_bottom.findViewById(R.id.list_botton_text);
		((TextView) list_bottom_text).setText("无更多评论");
		// The footer starts as a spinner and switches to the "no more comments" text only after a
		// short page.
		list_bottom_loading.setVisibility(View.VISIBLE);
		list_bottom_text.setVisibility(View.GONE);
		mListView.addFooterView(list_bottom);

	}

	public void initData() {

		// The Thread is only used as a Runnable; the pool calls its run, so start is never needed.
		listThread = new Thread() {
			@Override
			public void run() {

				super.run();
				CommentManager cm = CommentManager
						.getManage(CommentActity.this.getBaseContext());
				// The whole list is replaced with page 0, which is why COMMENT_INIT_SUCCESS builds a new
				// adapter.
				commentLsit = cm
						.getComment(news.getId(), news.getClassid(), 0, 20);
				Message msg = hander.obtainMessage();
				msg.what = MsgType.COMMENT_INIT_SUCCESS;
				hander.sendMessage(msg);

			}
		};
		threadPool.execute(listThread);

	}

	/**
	 * COMMENT_INIT_SUCCESS follows the first page, COMMENT_MORE_SUCCESS the next page, and
	 * DETAIL_DOCOMM_SUCCESS any finished comment post, whatever its result.
	 */
	Handler hander = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case MsgType.COMMENT_INIT_SUCCESS:
				// A new adapter is built because initData replaced commentLsit with a new list
				// object.
				mAdapter = new CommentAdapter(conetxt, commentLsit);
				mListView.setAdapter(mAdapter);
				progressBar.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
				mAdapter.notifyDataSetChanged();
				mPullRefreshListView.onRefreshComplete();
				// Fewer than 20 marks the last page; for example 13 comments sets hasMore false
				// and shows the footer text. Exactly 20 keeps hasMore true, so another page is
				// requested later.
				if (commentLsit.size() < 20) {
					hasMore = false;
					list_bottom_loading.setVisibility(View.GONE);
					list_bottom_text.setVisibility(View.VISIBLE);
				} else {
					hasMore = true;
					list_bottom_loading.setVisibility(View.VISIBLE);
					list_bottom_text.setVisibility(View.GONE);
				}

				break;
			case MsgType.COMMENT_MORE_SUCCESS:
				// Cleared before the staleness check, so a dropped page still allows later loads.
				isLoadingMore = false;
				// msg.obj is the list captured when the request began. If a refresh has since
				// replaced commentLsit, the stale page is discarded instead of being appended to
				// the new list.
				if (msg.obj != commentLsit)
					break;
				commentLsit.addAll(moreList);
				mAdapter.notifyDataSetChanged();

				if (moreList.size() < 20) {
					hasMore = false;
					list_bottom_loading.setVisibility(View.GONE);
					list_bottom_text.setVisibility(View.VISIBLE);
				}

				break;
			case MsgType.DETAIL_DOCOMM_SUCCESS:
				loadingDialog.dismiss();
				// Code 0 clears the box and reloads page 0 so the new comment appears, and code 1
				// means the login expired. Every branch re-enables the submit button.
				if (doCommResult.getResultCode() == 0) {
					Toast.makeText(getApplicationContext(), "评论成功",
							Toast.LENGTH_SHORT).show();
					commSubmit.setEnabled(true);
					commEdit.setText("");
					loadingDialog.dismiss();
					initData();

				} else if (doCommResult.getResultCode() == 1) {
					commSubmit.setEnabled(true);
					Toast.makeText(getApplicationContext(), "用户登入状态失效，请重新登入！",
							Toast.LENGTH_SHORT).show();

				} else {
					commSubmit.setEnabled(true);
					Toast.makeText(getApplicationContext(), "评论失败，请重试",
							Toast.LENGTH_SHORT).show();

				}
				break;
			default:
				break;
			}

		};
	};

	public void getMoreComment() {
		isLoadingMore = true;
		final ArrayList<Comment> list = commentLsit;
		moreThread = new Thread() {
			@Override
			public void run() {
				super.run();
				int listNum = mListView.getLastVisiblePosition();
				// Integer division already truncates, so last visible position 39 gives page 1 and
				// 40 gives page 2.
				int pageNum = (int) Math.floor(listNum / 20);
				CommentManager cm = CommentManager
						.getManage(CommentActity.this.getBaseContext());
				moreList = cm.getComment(news.getId(), news.getClassid(),
						pageNum, 20);
				Message msg = hander.obtainMessage();
				msg.what = MsgType.COMMENT_MORE_SUCCESS;
				msg.obj = list;
				hander.sendMessage(msg);
			}
		};
		threadPool.execute(moreThread);
	}

	public void commSubmit(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(commEdit.getWindowToken(), 0);
		// Whitespace-only input trims to empty and shows an error on the field instead of posting.
		String commText = commEdit.getText().toString().trim();
		if (commText.length() > 0) {
			// The button stays disabled until DETAIL_DOCOMM_SUCCESS, or the no-user branch, re-enables
			// it. This prevents duplicate posts.
			commSubmit.setEnabled(false);
			doComm(commText);

		} else {
			commEdit.requestFocus();
			commEdit.setError("请输入评论");
		}

	}

	private void doComm(final String commText) {

		// The user is read on each submit, so a login completed through the dialog is picked up on
		// the next try.
		userInfo = AppApplication.getApp().getUserInfo();
		if (userInfo != null) {
			// Shown before the worker starts and dismissed when DETAIL_DOCOMM_SUCCESS arrives.
			initLoadingDialog();
			Thread thread = new Thread() {
				@Override
				public void run() {
					super.run();

					CommentManager cm = CommentManager
							.getManage(CommentActity.this.getBaseContext());
					doCommResult = cm.doCommen(news.getId(), news.getClassid(),
							userInfo.getToken(), userInfo.getSessionid(),
							commText);
					Message msg = hander.obtainMessage();
					msg.what = MsgType.DETAIL_DOCOMM_SUCCESS;
					hander.sendMessage(msg);
				}
			};
			threadPool.execute(thread);
		} else {
			commSubmit.setEnabled(true);
			initLoginDialog();
		}

	}

	private void initLoadingDialog() {
		loadingDialog = new AlertDialog.Builder(this).create();
		loadingDialog.show();
		// The layout is set after show(), since AlertDialog builds its default content on first
		// show and would overwrite an earlier setContentView.
		loadingDialog.getWindow().setContentView(R.layout.dialog_loading);
	}

	private void initLoginDialog() {
		loginDialog = new CustomDialog(this);
		// The yes button opens LoginActivity with a slide-in animation; the no button does
		// nothing.
		loginDialog.setYseBtnListen(new CustomDialog.DialogBtnListener() {

			@Override
			public void onClick() {
				Intent intent = new Intent(conetxt, LoginActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_right,
						R.anim.slide_out_left);

			}
		});

		loginDialog.setNoBtnListen(new CustomDialog.DialogBtnListener() {

			@Override
			public void onClick() {

			}
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Called after super.onBackPressed, so the finishing transition slides out to the right.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
}
