/*
 * Gets weather data and keeps the last raw reply on disk per city name, falling back to it when
 * the request returns null. One shared instance holds the first context.
 */
package bo;

import android.content.Context;

import json.WeatherJson;

import model.Weather;

import util.FileUtil;
import util.netUtil;

/**
 * 处理天气信息
 */
public class WeatherManager {
	private Context context;

	private WeatherManager(Context context) {
		this.context = context;
	}

	public static WeatherManager weatherManager = null;
	public static Weather weather;

	public static WeatherManager getManage(Context context) {
		if (weatherManager == null) {
			weatherManager = new WeatherManager(context);
		}
		return weatherManager;
	}

	public Weather getWeather(String city) {
		Weather weather;
		// 请求的城市固定，city只用于缓存文件名
		String path = "http://203.0.113.10:8033/m/weather.php?city=%E6%B3%89%E5%B7%9E";
		// Example: city "abc" gives the cache file weatherabc. The reply is saved before parsing,
		// so a reply that fails to parse still replaces the cache.
		String fileName = "weather" + city;
		String rusult = netUtil.HttpGet(path);
		if (rusult != null) {
			FileUtil.saveString(rusult, fileName, context);

		} else
			rusult = FileUtil.loadString(fileName, context);
		if (rusult != null) {
			weather = WeatherJson.getWeather(rusult);
		} else
			weather = null;

		return weather;
	}

}
