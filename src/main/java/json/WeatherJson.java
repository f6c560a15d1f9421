/*
 * Extracts a Weather summary from the Weather object of a response, adding a degree sign to each
 * temperature; fields stay unset unless resultCode is 0.
 */
package json;

import model.Weather;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 天气Json
 * 
 * 
 */
public class WeatherJson {
	public static Weather getWeather(String response) {
		Weather weather = new Weather();
		try {
			JSONObject result = new JSONObject(response);
			int resultCode = Integer.parseInt(result.getString("resultCode"));
			if (resultCode == 0) {
				JSONObject obj = result.getJSONObject("Weather");
				weather.setCity(obj.getString("city"));
				// The icon is a fixed value, not read from the response.
				weather.setIcon("icon_1");
				weather.setPm25(obj.getString("pollution_l"));
				weather.setTemp1(obj.getString("temperature1") + "°");
				weather.setTemp2(obj.getString("temperature2") + "°");
				// The combined range puts temperature2 first: temperature1 30 and temperature2 22
				// give 22°-30°.
				weather.setTemp(obj.getString("temperature2") + "°-"
						+ obj.getString("temperature1") + "°");
				weather.setStatus(obj.getString("status1"));
				weather.setSuggest(obj.getString("yd_s"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return weather;
	}
}
