/*
 * Checks whether a string is an 11-digit number beginning with 1, then 3, 5 or 8.
 */
package util;

import android.text.TextUtils;

public class CheckUtil {
	
	/**
	 * 检测是否手机号
	 * @param mobiles
	 * @return
	 */
	public static boolean isChinaPhoneNum(String mobiles){
		String telRegex = "[1][358]\\d{9}";     
		if (TextUtils.isEmpty(mobiles)) {
			return false;
		}
		else
			return mobiles.matches(telRegex);
	}

}
