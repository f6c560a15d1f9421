/*
 * Reads resultCode and resultMsg into a Result; if parsing fails, fields not yet set keep their
 * defaults.
 */
package json;

import model.Result;

import org.json.JSONException;
import org.json.JSONObject;

public class ResultJson {

	public static Result getResult(String response) {
		Result result = new Result();
		try {
			JSONObject obj = new JSONObject(response);
			result.setResultCode(Integer.parseInt((obj.getString("resultCode"))));
			result.setResultMsg(obj.getString("resultMsg"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
}
