/*
 * Builds and shows an alert dialog from the dialog layout as soon as it is constructed, with a
 * default title and a login prompt. Setters change the title, message and button labels
 * afterwards. Each button runs its registered listener and then dismisses the dialog. Listeners
 * are read only at click time, so they can be set any time after construction.
 */
package view;

import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.dalretra.qzt.R;

/**
 * 自定义的提示框
 */
public class CustomDialog {
	
	private DialogBtnListener yesBtnListener;
	private DialogBtnListener noBtnListener;
	
	TextView title;
	TextView text;
	Button btnYes;
	Button btnNo;
	Context context;
	AlertDialog ad;
	
	public interface DialogBtnListener{
		void onClick();
	}
	
	public CustomDialog(final Context context){
		this.context=context;
		final AlertDialog ad=new AlertDialog.Builder(context).create();
		ad.show();
		
		Window window=ad.getWindow();
		
		// The findViewById lookups below depend on this layout, so they must come after
		// setContentView.
		window.setContentView(R.layout.dialog);
		
		title=(TextView) window
				.findViewById(R.id.dialog_title);
		title.setText("提示");
		
		text=(TextView) window
				.findViewById(R.id.dialog_text);
		text.setText("您还未登入，是否现在进行登入？");
		
		 btnYes=(Button) window
				.findViewById(R.id.dialog_button_yes);
			btnYes.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener is looked up when the click happens, and the dialog is
					// dismissed after the listener returns.
					yesBtnListener.onClick();
					ad.dismiss();
				}
			});
			
		 btnNo=(Button) window
				.findViewById(R.id.dialog_button_no);
			btnNo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					noBtnListener.onClick();
					ad.dismiss();
				}
			});
			
	}
	
	public void setTitle(String t){
		title.setText(t);
	}
	
	public void setText(String t){
		text.setText(t);
	}
	
	public void setYesBtnTest(String yesText){
		btnYes.setText(yesText);
	}
	
	public void setNoBtnTest(String noText){
		btnNo.setText(noText);
	}
	
	/**
	 * 设定yes按钮的监听事件
	 * @param listener
	 */
	public void setYseBtnListen(DialogBtnListener listener){
		this.yesBtnListener=listener;
	}
	
	/**
	 * 设定no按钮的监听事件
	 * @param listener
	 */
	public void setNoBtnListen(DialogBtnListener listener){
		this.noBtnListener=listener;
	}
	protected void onStop() 
	{
		Log.d("TAG","+++++++++++++++++++++++++++");
	}

}
