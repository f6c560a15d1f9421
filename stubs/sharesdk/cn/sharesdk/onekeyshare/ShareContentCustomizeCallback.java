/*
 * A plain stand-in, written for this app, for the outside ShareSDK social sharing
 * library (cn.sharesdk.onekeyshare), which no registry here serves. A screen's hook
 * to change what is shared with the chosen platform.
 */
package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

public interface ShareContentCustomizeCallback {
	void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
