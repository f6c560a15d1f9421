/*
 * Renders an on/off toggle as a TextView whose text and background colour follow the boolean
 * state. performClick flips the state, repaints through show, notifies the listener, and then runs
 * the normal click handling. setState repaints without notifying, so programmatic changes never
 * reach the listener.
 */
package view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 开关按钮：点击一次切换开/关，并通知监听者。
 */
public class SwitchButton extends TextView {
	private static final int COLOR_ON = 0xFF4CAF50;
	private static final int COLOR_OFF = 0xFF9E9E9E;

	private boolean state = false;
	private OnChangeListener listener;

	public interface OnChangeListener {
		void onChange(SwitchButton sb, boolean state);
	}

	public SwitchButton(Context context) {
		super(context);
		init();
	}

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setClickable(true);
		setGravity(Gravity.CENTER);
		setTextColor(Color.WHITE);
		// 16dp horizontal and 6dp vertical padding, truncated to whole pixels.
		int h = (int) (16 * getResources().getDisplayMetrics().density);
		int v = (int) (6 * getResources().getDisplayMetrics().density);
		setPadding(h, v, h, v);
		show();
	}

	/** 设置开关状态（不通知监听者） */
	public void setState(boolean state) {
		this.state = state;
		show();
	}

	public void setOnChangeListener(OnChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean performClick() {
		state = !state;
		show();
		if (listener != null) {
			listener.onChange(this, state);
		}
		// The listener runs before super.performClick, so it sees the new state before any
		// OnClickListener does.
		return super.performClick();
	}

	private void show() {
		setText(state ? "开" : "关");
		setBackgroundColor(state ? COLOR_ON : COLOR_OFF);
	}
}
