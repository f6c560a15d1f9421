/*
 * Adds pull-to-refresh at the top of a ListView and a callback when the last row is reached. init
 * adds a header holding a hidden TextView and installs an internal scroll listener. onTouchEvent
 * runs a small state machine, IDLE to PULLING to REFRESHING, and resizes that header through
 * setHeader as the finger moves. After onRefresh fires, the list stays in REFRESHING and passes
 * touches straight to ListView until the owner calls onRefreshComplete.
 */
package view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 新闻列表：在顶部下拉后松开即刷新，滚动到最后一行时通知加载下一页。
 * 下拉提示是列表的第一个头部。
 */
public class NewsListView extends ListView {
	private static final int IDLE = 0;
	private static final int PULLING = 1;
	private static final int REFRESHING = 2;

	private TextView headerText;
	/**
	 * Header height in pixels that a pull must reach to trigger a refresh. It is also the header
	 * height shown while refreshing.
	 */
	private int refreshHeight;
	private int state = IDLE;
	/**
	 * Y coordinate where the pull began, or -1 when no pull is under way.
	 */
	private float startY = -1;
	private OnRefreshListener refreshListener;
	private OnScrollListener scrollListener;

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnScrollListener {
		void onScrollBottom();
	}

	public NewsListView(Context context) {
		super(context);
		init(context);
	}

	public NewsListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// 60dp truncated to whole pixels, for example 90 at density 1.5.
		refreshHeight = (int) (60 * getResources().getDisplayMetrics().density);
		FrameLayout header = new FrameLayout(context);
		headerText = new TextView(context);
		headerText.setGravity(Gravity.CENTER);
		headerText.setVisibility(View.GONE);
		header.addView(headerText, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, refreshHeight));
		// Added as a non-selectable header, so list position 0 is always this header.
		addHeaderView(header, null, false);

		// The internal AbsListView listener forwards to scrollListener, which is set through
		// SetOnScrollListener.
		super.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Fires on every scroll callback while the last row is visible, so onScrollBottom
				// can arrive several times for the same position. With first 15, visible 5 and
				// total 20, it fires. The visibleItemCount check skips callbacks with nothing laid
				// out.
				if (scrollListener != null && visibleItemCount > 0
						&& firstVisibleItem + visibleItemCount >= totalItemCount) {
					scrollListener.onScrollBottom();
				}
			}
		});
	}

	public void setonRefreshListener(OnRefreshListener listener) {
		refreshListener = listener;
	}

	public void SetOnScrollListener(OnScrollListener listener) {
		scrollListener = listener;
	}

	/** 刷新结束，收起下拉提示 */
	public void onRefreshComplete() {
		// Must be called after onRefresh to leave REFRESHING. Until then, touch pulls are ignored.
		state = IDLE;
		setHeader(0, null);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (state == REFRESHING) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A pull can only start from the top of the list. Anywhere else, startY is -1.
			startY = atTop() ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			// Lets a pull begin mid-gesture once scrolling back up reaches the top.
			if (startY < 0 && atTop()) {
				startY = ev.getY();
			}
			// Halved so the header grows at half the finger's speed. With refreshHeight 90, a
			// 150px drag gives 75 and the pull prompt, while 180px gives 90 and the release
			// prompt.
			float dy = startY < 0 ? 0 : (ev.getY() - startY) / 2;
			if (dy > 0) {
				state = PULLING;
				setHeader((int) dy, dy >= refreshHeight ? "松开刷新" : "下拉刷新");
				// Consuming the move keeps the list from scrolling while the header is being
				// pulled.
				return true;
			} else if (state == PULLING) {
				state = IDLE;
				setHeader(0, null);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A refresh starts only on a real ACTION_UP with the header at full height. The check
			// reads the height last set by setHeader, and CANCEL always collapses.
			boolean refresh = state == PULLING && ev.getAction() == MotionEvent.ACTION_UP
					&& headerText.getLayoutParams().height >= refreshHeight;
			startY = -1;
			if (refresh) {
				state = REFRESHING;
				setHeader(refreshHeight, "正在刷新...");
				if (refreshListener != null) {
					refreshListener.onRefresh();
				}
				return true;
			} else if (state == PULLING) {
				state = IDLE;
				setHeader(0, null);
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	private boolean atTop() {
		// The list is at the top when the first position is visible and its top edge is not above
		// the padding. An empty list counts as at the top.
		return getFirstVisiblePosition() == 0
				&& (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
	}

	private void setHeader(int height, String text) {
		// A height of 0 or less only hides the text and keeps its last layout height, which the
		// next visible call overwrites.
		if (height <= 0) {
			headerText.setVisibility(View.GONE);
			return;
		}
		headerText.getLayoutParams().height = height;
		headerText.setText(text);
		headerText.setVisibility(View.VISIBLE);
		headerText.requestLayout();
	}
}
