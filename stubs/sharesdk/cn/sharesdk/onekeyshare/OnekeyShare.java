/*
 * A plain stand-in, written for this app, for the outside ShareSDK social sharing
 * library (cn.sharesdk.onekeyshare), which no registry here serves. Only the members
 * the app calls. show() lists the platforms the screens tell apart; the chosen one's
 * ShareParams, after the screen's callback, go to Android's own share sheet
 * (ACTION_SEND, text/plain) as the text with the link and the title as subject.
 */
package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;

public class OnekeyShare {

	private static final String[] PLATFORMS = { "Wechat", "WechatMoments", "SinaWeibo" };
	private static final String[] LABELS = { "微信好友", "微信朋友圈", "新浪微博" };

	private String title;
	private String titleUrl;
	private String text;
	private String url;
	private String site;
	private String siteUrl;
	private ShareContentCustomizeCallback callback;

	/** No sign-in happens in the stand-in, so there is nothing to turn off. */
	public void disableSSOWhenAuthorize() {
	}

	/** The stand-in posts no notification. */
	public void setNotification(int icon, String title) {
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleUrl(String titleUrl) {
		this.titleUrl = titleUrl;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setSite(String site) {
		this.site = site;
	}

	public void setSiteUrl(String siteUrl) {
		this.siteUrl = siteUrl;
	}

	public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
		this.callback = callback;
	}

	/** Lets the user pick a platform, then hands the share to the system's share sheet. */
	public void show(final Context context) {
		new AlertDialog.Builder(context)
				.setTitle(site != null ? site : "分享")
				.setItems(LABELS, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						share(context, new Platform(PLATFORMS[which]));
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.show();
	}

	private void share(Context context, Platform platform) {
		// Every platform gets the same link, taken from url, else titleUrl, else siteUrl. The
		// ShareSDK library instead passes each of these fields only to the platforms that use it.
		String link = url != null ? url : titleUrl != null ? titleUrl : siteUrl;
		Platform.ShareParams params = new Platform.ShareParams(title, text, link, null);
		if (callback != null) {
			callback.onShare(platform, params);
		}
		String body = params.getText() != null ? params.getText() : "";
		if (params.getUrl() != null && !body.contains(params.getUrl())) {
			body = body.length() > 0 ? body + " " + params.getUrl() : params.getUrl();
		}
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_TEXT, body);
		if (params.getTitle() != null) {
			send.putExtra(Intent.EXTRA_SUBJECT, params.getTitle());
		}
		Intent chooser = Intent.createChooser(send, site != null ? site : "分享");
		if (!(context instanceof Activity)) {
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			context.startActivity(chooser);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(context, "没有可用的分享应用", Toast.LENGTH_SHORT).show();
		}
	}
}
