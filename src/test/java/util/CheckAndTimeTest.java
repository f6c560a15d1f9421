package util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The phone check of register and find-password, and the times the lists and details show. */
@RunWith(RobolectricTestRunner.class)
public class CheckAndTimeTest {

	@Test
	public void chinaPhoneNumbers() {
		assertTrue(CheckUtil.isChinaPhoneNum("13900000001"));
		assertTrue(CheckUtil.isChinaPhoneNum("18912345678"));
		assertFalse(CheckUtil.isChinaPhoneNum("1390000000"));
		assertFalse(CheckUtil.isChinaPhoneNum("139000000012"));
		assertFalse(CheckUtil.isChinaPhoneNum("12900000001"));
		assertFalse(CheckUtil.isChinaPhoneNum("1390000000a"));
		assertFalse(CheckUtil.isChinaPhoneNum(""));
		assertFalse(CheckUtil.isChinaPhoneNum(null));
	}

	@Test
	public void formattedAndElapsedTimes() {
		TimeZone saved = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("GMT+8"));
		try {
			assertEquals("2024-06-11  09:30", UnixTimeUtil.formatTime(1718069400L));
		} finally {
			TimeZone.setDefault(saved);
		}
		long now = System.currentTimeMillis() / 1000;
		assertEquals("0分钟前", UnixTimeUtil.beforCurTime(now - 30));
		assertEquals("59分钟前", UnixTimeUtil.beforCurTime(now - 3590));
		assertEquals("2小时前", UnixTimeUtil.beforCurTime(now - 7250));
		assertEquals("23小时前", UnixTimeUtil.beforCurTime(now - 86390));
		assertEquals("3天前", UnixTimeUtil.beforCurTime(now - 3 * 86400 - 100));
	}
}
