/*
 * Bridges page JavaScript to the activity under the name returned by getInfName. A page calls
 * loadImg to pick and crop an image into a temp file, then formSubmit to post form fields along
 * with that file. Results go back to the page as javascript: URLs that call loadImgCb or
 * formSubmitCb on the same name. The upload runs on the app thread pool, and its completion passes
 * through mhandler and then the activity's handler before touching the WebView.
 */
package activity.browser;

import activity.AppApplication;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.dalretra.qzt.R;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import org.json.JSONObject;

import util.FileUtil;
import util.netUtil;

public class JSInf {

	/**
	 * The name the object is registered under, which callbacks into page scripts also use as their
	 * receiver.
	 */
	private String infName = "natrue";

	public static final int MSG_UPLOAD=101;
	/**
	 * Request code loadImg passes to startActivityForResult and activityResult matches;
	 * BrowserActivity forwards every code except its own chooser code.
	 */
	public static final int LOAD_IMAGE=201;

	/**
	 * Set by loadImg as the crop output and sent as the upload's file field. formSubmit clears it
	 * after queuing, so each image goes with one submission.
	 */
	private File tempImgFile;
	private Uri tempImgUri;

	private Activity activity;
	private WebView webView;
	private ExecutorService threadPool;
	private Handler handler;
	
	Handler mhandler=new Handler(){
		// Only MSG_UPLOAD is handled; the page is told just that the post finished, through
		// formSubmitCb with no arguments.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case MSG_UPLOAD:
				String resutl=msg.getData().getString("resutl");
				handler.post(new Runnable(){
					public void run() {
						WebView wb =(WebView)activity.findViewById(R.id.browser_webview);
						wb.loadUrl("javascript:"+getInfName()+".formSubmitCb()");
					}
				});
				break;
			}
		}
	};

	public JSInf(Activity activity,WebView webView,Handler handler){
		this.activity=activity;
		this.webView=webView;
		this.handler=handler;
		threadPool=AppApplication.getApp().getThreadPool();
	}

	/**
	 * Only a RESULT_OK result reaches the page, so a cancel sends no callback. loadImgCb gets 0
	 * when tempImgUri is set and 1 otherwise.
	 */
	public void activityResult(int requestCode, int resultCode, Intent intent){
		if(resultCode==Activity.RESULT_OK){
			switch(requestCode){
			case LOAD_IMAGE:
				handler.post(new Runnable(){
					public void run() {
						WebView wb =(WebView)activity.findViewById(R.id.browser_webview);
						if(tempImgUri != null){
							wb.loadUrl("javascript:"+getInfName()+".loadImgCb(0)");
						}else{
							wb.loadUrl("javascript:"+getInfName()+".loadImgCb(1)");
						}
					}
				});
				break;
			}
		}
	}


	/**
	 * 取得接口对象名称
	 */
	@JavascriptInterface
	public String getInfName() {
		return infName;
	}
	/**
	 * alert消息
	 */
	@JavascriptInterface
	public void alert(String str) {
		Toast.makeText(activity, str, Toast.LENGTH_LONG).show();
	}

	@JavascriptInterface
	public void loadImg() {
		// The crop extras ask the picker to write a JPEG to tempImgUri instead of returning bitmap
		// data.
		tempImgFile = FileUtil.createFile("uploadimg.jpg");
		tempImgUri = Uri.fromFile(tempImgFile);
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null); 
		intent.setType("image/*"); 
		intent.putExtra("crop", "true");
		intent.putExtra("scale", true);  
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, tempImgUri);  
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", false);  
		activity.startActivityForResult(intent, LOAD_IMAGE);
	}
	/**
	 * 表单提交
	 */
	@JavascriptInterface
	public void formSubmit(String url,String josnStr) {
		final Map<String, String> params = new HashMap<String,String>(); 
		try {
			if(!TextUtils.isEmpty(josnStr)){
				JSONObject json=new JSONObject(josnStr);
				Iterator<String> i=json.keys();
				while(i.hasNext()){
					String key=i.next();
					String value=json.getString(key);
					// Values whose text starts with { or [ are dropped; other values are sent
					// trimmed, along with trimmed keys. A parse error keeps the keys already
					// added.
					if(value.indexOf("{")!=0&&value.indexOf("[")!=0){
						params.put(key.trim(), value.trim());
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		final Map<String, File> files =new HashMap<String, File>();
		if(tempImgFile!=null){
			files.put("file", tempImgFile);
		}
		// doUpload only queues the work, and the map already holds the file, so clearing
		// tempImgFile afterwards does not affect this upload.
		doUpload(url, files,params);
		tempImgFile=null;
	}
	
	private void doUpload(final String path,final Map<String, File> files, final Map<String, String> params){
		Thread thread=new Thread(){
			public void run(){
				super.run();
				String resutl=netUtil.post(path,params,files);
				Message msg = mhandler.obtainMessage(); 
				msg.what=MSG_UPLOAD;
				Bundle bundle = new Bundle(); 
				bundle.putString("resutl", resutl);            
				msg.setData(bundle);
				mhandler.sendMessage(msg);
			}
		};
		threadPool.execute(thread);
	}
	
}
