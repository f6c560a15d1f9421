/*
 * A plain stand-in, written for this app, for the outside ShareSDK social sharing
 * library (cn.sharesdk.framework), which no registry here serves. Only the member
 * the app calls; sharing itself goes through Android's share sheet (see OnekeyShare).
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	private ShareSDK() {
	}

	/** Nothing to set up: the stand-in needs no keys or service. */
	public static void initSDK(Context context) {
	}
}
