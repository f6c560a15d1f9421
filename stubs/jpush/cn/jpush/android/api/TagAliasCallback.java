/*
 * A plain stand-in, written for this app, for the outside JPush push service
 * library (cn.jpush.android.api), which no registry here serves. The answer to
 * JPushInterface.setAliasAndTags; code 0 means success.
 */
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
	void gotResult(int code, String alias, Set<String> tags);
}
