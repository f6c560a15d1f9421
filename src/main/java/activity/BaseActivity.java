/*
 * Gives every screen an opt-in swipe-right gesture that goes back: setNeedBackGesture builds the
 * detector once, and dispatchTouchEvent feeds each touch to it before normal dispatch.
 */
package activity;

import android.support.v4.app.FragmentActivity;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * 所有页面的基类：可选的右滑返回手势
 */
public class BaseActivity extends FragmentActivity {
	private boolean needBackGesture = false;
	private GestureDetector gestureDetector;

	public void setNeedBackGesture(boolean needBackGesture) {
		this.needBackGesture = needBackGesture;
		if (needBackGesture && gestureDetector == null) {
			gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
				@Override
				public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
					// 从左向右横扫超过屏幕宽度的三分之一时返回
					if (e1 != null && e2.getX() - e1.getX() > getWindow().getDecorView().getWidth() / 3
							&& Math.abs(e2.getY() - e1.getY()) < Math.abs(e2.getX() - e1.getX())) {
						onBackPressed();
						return true;
					}
					return false;
				}
			});
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The flag is checked first, so the detector, which only exists once the gesture has been
		// enabled, is not touched while it is off. A fling that goes back is consumed and reaches
		// no view.
		if (needBackGesture && gestureDetector.onTouchEvent(ev)) {
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}
}
