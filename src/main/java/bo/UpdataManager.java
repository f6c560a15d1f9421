/*
 * Fetches update information from the server and parses it into an UpdataInfo, through one shared
 * instance bound to the first context.
 */
package bo;

import android.content.Context;

import json.UpdataInfoJson;

import model.UpdataInfo;

import util.FileUtil;
import util.netUtil;

public class UpdataManager {
	private Context context;

	private UpdataManager(Context context) {
		this.context = context;
	}

	public static UpdataManager updataManager = null;
	private UpdataInfo info;

	public static UpdataManager getManage(Context context) {
		if (updataManager == null) {
			updataManager = new UpdataManager(context);
		}
		return updataManager;
	}

	public UpdataInfo getUpdataInfo() {
		info = null;
		String path = "http://203.0.113.10:8033/m/?act=update";
		String fileName = "updataInfo";
		String result = netUtil.HttpGet(path);
		if (result != null && result.length() > 0) {
			info = UpdataInfoJson.toObj(result);
		}
		// The raw reply is saved to updataInfo only when parsing gives result code 0. This class
		// writes that file but never reads it, and it returns null when there is no reply.
		if (info != null && info.getResultCode() == 0) {
			FileUtil.saveString(result, fileName, context);
		} 
		return info;
	}

}
