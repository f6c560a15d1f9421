/*
 * Shows the settings screen, whose one control is a switch bound to JPush. The switch starts as
 * the opposite of isPushStopped, and each change calls resumePush or stopPush, so the switch and
 * the push service stay in step.
 */
package activity.set;

import activity.BaseActivity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.dalretra.qzt.R;

import view.SwitchButton;

public class setActivity extends BaseActivity {
	private Activity activity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set); 
		activity=this;
		((TextView) findViewById(R.id.page_head_title)).setText("设置");
		
		initPushSwichBtn();
	}
	
	/**
	 * 初始化 推送开关
	 */
	private void initPushSwichBtn(){
		SwitchButton sb = (SwitchButton) findViewById(R.id.pushSwichBtn);
		// This runs before the listener is attached, so setting the initial state cannot trigger
		// stopPush or resumePush.
		sb.setState(!JPushInterface.isPushStopped(this));
		sb.setOnChangeListener(new SwitchButton.OnChangeListener() {
			public void onChange(SwitchButton sb, boolean state) {
				if(state){
					JPushInterface.resumePush(getApplicationContext());
				}else{
					JPushInterface.stopPush(activity);
				}
			}
		});

	}
}
