/*
 * A small replacement, written for this app, of the outside SlidingMenu library
 * (com.jeremyfeinstein.slidingmenu.lib), which no registry here serves. It has only
 * the members the app calls (view.DrawerView, view.DrawerView_b, activity.news.NewsActivity):
 * a left menu laid behind the activity's content, opened by toggle() or a fling
 * to the right (anywhere, or from the left edge only, by the touch mode; not while
 * the view under the finger can still scroll back, such as a pager past its first
 * page), closed by showContent(), toggle(), a fling to the left or a tap on the
 * part of the content left in view.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Unlike the SlidingMenu library, where the content follows the finger while it is dragged and
 * then settles open or closed, this view moves only on a fling, a tap or a call, and always by the
 * same fixed 250 ms animation.
 */
public class SlidingMenu extends FrameLayout {

	/** The menu slides in from the left (the only mode there is). */
	public static final int LEFT = 0;

	/** A fling opens the menu only when it starts near the left edge. */
	public static final int TOUCHMODE_MARGIN = 0;

	/** A fling anywhere on the content opens the menu. */
	public static final int TOUCHMODE_FULLSCREEN = 1;

	/** attachToActivity: the activity's content (below the title) slides. */
	public static final int SLIDING_CONTENT = 1;

	public interface OnOpenedListener {
		void onOpened();
	}

	public interface OnClosedListener {
		void onClosed();
	}

	private static final int DURATION = 250;
	private static final int MARGIN_DP = 48;
	private static final int MIN_FLING_DP = 40;

	private final FrameLayout behind;
	private final FrameLayout above;
	private final GestureDetector detector;

	private int touchMode = TOUCHMODE_MARGIN;
	private int behindOffset;
	private float fadeDegree;
	private boolean open;
	private boolean downOnOpenContent;
	private boolean flung;
	private OnOpenedListener openedListener;
	private OnClosedListener closedListener;

	public SlidingMenu(Context context) {
		super(context);
		behind = new FrameLayout(context);
		behind.setVisibility(View.GONE);
		addView(behind, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		above = new FrameLayout(context);
		addView(above, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (e1 == null || e2 == null) {
					return false;
				}
				float dx = e2.getX() - e1.getX();
				if (Math.abs(velocityX) <= Math.abs(velocityY) || Math.abs(dx) < dp(MIN_FLING_DP)) {
					return false;
				}
				if (dx > 0 && !open && touchAllowed(e1.getX(), e1.getY())) {
					flung = true;
					openMenu();
					return true;
				}
				if (dx < 0 && open) {
					flung = true;
					showContent();
					return true;
				}
				return false;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				if (open && downOnOpenContent) {
					showContent();
					return true;
				}
				return false;
			}
		});
	}

	/** Only LEFT is known; the menu always comes in from the left. */
	public void setMode(int mode) {
		// one mode only
	}

	/**
	 * A mode of 2 is TOUCHMODE_NONE in the library, where touch never opens the menu; here it is
	 * not FULLSCREEN, so it acts like TOUCHMODE_MARGIN and a fling from the left edge still opens
	 * the menu.
	 */
	public void setTouchModeAbove(int mode) {
		touchMode = mode;
	}

	/** The part of the content, in pixels of the given dimension, left in view when open. */
	public void setBehindOffsetRes(int resId) {
		behindOffset = getResources().getDimensionPixelSize(resId);
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) behind.getLayoutParams();
		lp.rightMargin = behindOffset;
		behind.setLayoutParams(lp);
	}

	/** How faded the menu is (0 to 1) when it starts coming in. */
	public void setFadeDegree(float degree) {
		// The library darkens the menu with a black overlay that lightens as the menu comes in;
		// this stub instead starts the menu's own alpha at 1 minus the degree and animates it to
		// 1.
		fadeDegree = Math.max(0f, Math.min(1f, degree));
	}

	/**
	 * Moves the activity's content views into this view's content container and
	 * puts this view in their place, so the menu lies behind them.
	 */
	public void attachToActivity(Activity activity, int slideStyle) {
		// slideStyle is ignored here, and the content always slides. The library throws
		// IllegalArgumentException for any value other than SLIDING_WINDOW or SLIDING_CONTENT, and
		// it slides the whole window for SLIDING_WINDOW. It also throws IllegalStateException when
		// the menu already has a parent, whereas this stub detaches itself from that parent. This
		// stub moves every child of the content, not only the first.
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		while (content.getChildCount() > 0) {
			View child = content.getChildAt(0);
			ViewGroup.LayoutParams lp = child.getLayoutParams();
			content.removeViewAt(0);
			above.addView(child, lp);
		}
		TypedArray a = activity.getTheme().obtainStyledAttributes(
				new int[] { android.R.attr.windowBackground });
		int background = a.getResourceId(0, 0);
		a.recycle();
		if (background != 0) {
			above.setBackgroundResource(background);
		}
		if (getParent() != null) {
			((ViewGroup) getParent()).removeView(this);
		}
		content.addView(this, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/** Inflates the menu's layout behind the content. */
	public void setMenu(int layoutId) {
		behind.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutId, behind, true);
	}

	public void setOnOpenedListener(OnOpenedListener listener) {
		openedListener = listener;
	}

	public void setOnClosedListener(OnClosedListener listener) {
		closedListener = listener;
	}

	/** Opens the menu if it is closed, closes it if it is open. */
	public void toggle() {
		if (open) {
			showContent();
		} else {
			openMenu();
		}
	}

	/** Slides the content back over the menu and hides the menu. */
	public void showContent() {
		if (!open) {
			return;
		}
		open = false;
		above.animate().cancel();
		behind.animate().cancel();
		above.animate().translationX(0).setDuration(DURATION)
				.setListener(new AnimatorListenerAdapter() {
					private boolean cancelled;

					@Override
					public void onAnimationCancel(Animator animation) {
						cancelled = true;
					}

					@Override
					public void onAnimationEnd(Animator animation) {
						if (cancelled) {
							return;
						}
						behind.setVisibility(View.GONE);
						if (closedListener != null) {
							closedListener.onClosed();
						}
					}
				});
	}

	private void openMenu() {
		if (open) {
			return;
		}
		open = true;
		above.animate().cancel();
		behind.animate().cancel();
		if (behind.getVisibility() != View.VISIBLE) {
			behind.setAlpha(1f - fadeDegree);
			behind.setVisibility(View.VISIBLE);
		}
		behind.animate().alpha(1f).setDuration(DURATION);
		above.animate().translationX(slideDistance()).setDuration(DURATION)
				.setListener(new AnimatorListenerAdapter() {
					private boolean cancelled;

					@Override
					public void onAnimationCancel(Animator animation) {
						cancelled = true;
					}

					@Override
					public void onAnimationEnd(Animator animation) {
						if (!cancelled && openedListener != null) {
							openedListener.onOpened();
						}
					}
				});
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			flung = false;
			downOnOpenContent = open && ev.getX() >= slideDistance();
		}
		detector.onTouchEvent(ev);
		if (downOnOpenContent) {
			// the content strip left in view of an open menu only takes taps and flings
			return true;
		}
		if (flung) {
			// the fling was ours: the views under it see their gesture cancelled
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.dispatchTouchEvent(cancel);
			cancel.recycle();
			if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				flung = false;
			}
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (open && oldw > 0) {
			// turned while open: keep the same strip of content in view
			above.setTranslationX(slideDistance());
		}
	}

	private boolean touchAllowed(float x, float y) {
		if (touchMode == TOUCHMODE_FULLSCREEN) {
			// a view under the finger that can still scroll back (a pager past its first page) keeps the fling
			return !scrollsLeftAt(this, x, y);
		}
		return x <= dp(MARGIN_DP);
	}

	private static boolean scrollsLeftAt(ViewGroup group, float x, float y) {
		for (int i = group.getChildCount() - 1; i >= 0; i--) {
			View child = group.getChildAt(i);
			if (child.getVisibility() != View.VISIBLE) {
				continue;
			}
			float cx = x + group.getScrollX() - child.getLeft() - child.getTranslationX();
			float cy = y + group.getScrollY() - child.getTop() - child.getTranslationY();
			if (cx < 0 || cy < 0 || cx >= child.getWidth() || cy >= child.getHeight()) {
				continue;
			}
			if (child.canScrollHorizontally(-1) || child.getScrollX() > 0) {
				return true;
			}
			if (child instanceof ViewGroup && scrollsLeftAt((ViewGroup) child, cx, cy)) {
				return true;
			}
		}
		return false;
	}

	private int slideDistance() {
		int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
		return Math.max(0, width - behindOffset);
	}

	private float dp(int value) {
		return value * getResources().getDisplayMetrics().density;
	}
}
