/*
 * Creates and at once shows an AlertDialog, then replaces its window content with the loading
 * layout, so the dialog is on screen when the constructor returns. Setters store listeners for a
 * yes and a no button.
 */
package view;

import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;
import android.widget.Button;
import android.widget.TextView;

import com.dalretra.qzt.R;

public class LoadingDialog {
	
	Context context;
	private DialogBtnListener yesBtnListener;
	private DialogBtnListener noBtnListener;
	
	TextView text;
	TextView title;
	Button btnYes;
	Button btnNo;
	AlertDialog ad; 
	
	public LoadingDialog(Context ctx) {
		this.context = ctx;
		ad = new AlertDialog.Builder(context).create();
		ad.show(); 
		ad.getWindow().setContentView(R.layout.dialog_loading);
		
	}
	
	/**
	 * 设置左下按钮点击事件
	 * @param listener
	 */
	public void setYseBtnListen(DialogBtnListener listener){
		this.yesBtnListener = listener;
	}
	/**
	 * 设置右下按钮点击事件
	 * @param listener
	 */
	public void setNoBtnListen(DialogBtnListener listener){
		this.noBtnListener = listener;
	}

	/** 
	 * dialog监听器
	 */
	public static interface DialogBtnListener {
		void onClick();
	}
	
	protected void onStop() {
		Log.d("TAG", "+++++++++++++++++++++++++++");
	}
}
