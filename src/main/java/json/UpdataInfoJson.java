/*
 * Converts an update response into UpdataInfo, filling url, version, description and the optional
 * mandatory flag only when resultCode is 0.
 */
package json;

import model.UpdataInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdataInfoJson {

	public static UpdataInfo toObj(String response) {
		try {
			UpdataInfo info = new UpdataInfo();
			JSONObject result = new JSONObject(response);
			int resultCode = Integer.parseInt(result.getString("resultCode"));
			info.setResultCode(resultCode);
			info.setResultMsg(result.getString("resultMsg"));
			if (resultCode == 0) {
				JSONObject infoJSON = result.getJSONObject("result");
				info.setUrl(infoJSON.getString("url"));
				info.setVersion(Integer.parseInt(infoJSON.getString("version")));
				info.setDescription(infoJSON.getString("description"));
				if (infoJSON.has("mandatory"))
					info.setMandatory(infoJSON.getString("mandatory"));
			}
			return info;
		} catch (JSONException e) {
			e.printStackTrace();
			// Unlike the other parsers here, a JSON error returns null rather than a partly filled
			// object, so callers must check for null.
			return null;
		}
	}
}
