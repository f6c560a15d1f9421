/*
 * Downloads a URL to a file in a background thread. It reports byte progress on an optional
 * ProgressDialog and the result through the Handler given at construction. The connection comes
 * from netUtil.open, the target file from FileUtil.createFile, named after the URL's last path
 * segment, and dialog changes are posted through the handler. Any exception on the way, including
 * a non-2xx status, missing storage or a short body, ends in the same catch, which deletes the
 * partial file and sends failWhat.
 */
package util;

import android.app.ProgressDialog;
import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 文件下载：在自己的线程里下载，进度显示在对话框上，结果通过Handler通知
 */
public class httpUtil {

	private Handler handler;

	public httpUtil(Handler handler) {
		this.handler = handler;
	}

	/**
	 * 下载文件到SD卡，以URL最后一段命名。成功时发送doneWhat（msg.obj为File），任何失败发送failWhat
	 */
	public void downFile(final String url, final ProgressDialog dialog,
			final int doneWhat, final int failWhat) {
		Thread thread = new Thread() {
			@Override
			public void run() {
				File file = null;
				HttpURLConnection conn = null;
				try {
					conn = netUtil.open(url);
					int code = conn.getResponseCode();
					// Any status outside 200 to 299 is treated as a failure before a file is
					// created.
					if (code < 200 || code > 299)
						throw new IOException("HTTP " + code);
					int total = conn.getContentLength();
					file = FileUtil.createFile(fileName(url));
					if (file == null)
						throw new IOException("external storage not mounted");
					// A missing Content-Length (-1) leaves the dialog's maximum unset until the
					// end, when the byte count read becomes both the maximum and the progress.
					if (total > 0)
						showMax(dialog, total);
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(file);
					int done = 0;
					try {
						byte[] buffer = new byte[8192];
						int len;
						while ((len = in.read(buffer)) != -1) {
							out.write(buffer, 0, len);
							done += len;
							// One progress post goes out per read, which is at most 8192 bytes.
							showProgress(dialog, done);
						}
					} finally {
						out.close();
						in.close();
					}
					if (total <= 0) {
						showMax(dialog, done);
						showProgress(dialog, done);
					} else if (done < total) {
						throw new IOException("download cut short");
					}
					handler.sendMessage(handler.obtainMessage(doneWhat, file));
				} catch (Exception e) {
					e.printStackTrace();
					if (file != null)
						file.delete();
					handler.sendEmptyMessage(failWhat);
				} finally {
					if (conn != null)
						conn.disconnect();
				}
			}
		};
		thread.start();
	}

	private static String fileName(String url) throws Exception {
		String path = new URL(netUtil.escape(url)).getPath();
		String name = path.substring(path.lastIndexOf('/') + 1);
		// A path that is empty or ends in '/' has no last segment, so the fixed name is used; for
		// example, a path ending in /app.apk gives app.apk.
		return name.length() > 0 ? name : "download.apk";
	}

	// The dialog belongs to the UI thread, so its changes are posted through the handler.
	private void showMax(final ProgressDialog dialog, final int max) {
		// A null dialog turns all progress reporting off.
		if (dialog == null)
			return;
		handler.post(new Runnable() {
			public void run() {
				dialog.setMax(max);
			}
		});
	}

	private void showProgress(final ProgressDialog dialog, final int progress) {
		if (dialog == null)
			return;
		handler.post(new Runnable() {
			public void run() {
				dialog.setProgress(progress);
			}
		});
	}
}
