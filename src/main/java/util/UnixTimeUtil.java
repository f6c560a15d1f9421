/*
 * Formats Unix timestamps given in seconds, either as a date string or as the minutes, hours or
 * days that have passed since then.
 */
package util;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class UnixTimeUtil 
{
//	 @param 秒为单位的时间
	public static String formatTime(long time) 
	{
		Timestamp unixTime = new Timestamp(time * 1000);
		DateFormat format1 = new SimpleDateFormat("yyyy-MM-dd  HH:mm");
		return format1.format(unixTime);
	}
	
	/**
	 * 返回给定时间与当前时间相差多久，以天，小时，分钟为单位
	 * @param creatTime 一个发布时间
	 * @return 
	 */
	public static String beforCurTime(long creatTime)
	{
		long curTime=System.currentTimeMillis()/1000;//当前时间
		long timeDValue=curTime-creatTime;	//时间差
		// Integer division already drops fractions before floor runs; for example 7500 seconds
		// gives 125 minutes, 2 hours and 0 days, so "2小时前" is returned.
		long minutes=(long) Math.floor(timeDValue/60);
		int hours=(int) Math.floor(minutes/60);
		int days=(int) Math.floor(hours/24);
		String timeBefor="";
		if(minutes<60){
			timeBefor=minutes+"分钟前";
		}else if(hours<24){
			timeBefor=hours+"小时前";
		}else {
			timeBefor=days+"天前";
		}
	
		return timeBefor;
	}
}
