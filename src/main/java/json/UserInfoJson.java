/*
 * Builds a UserInfo from a response, always setting resultCode and resultMsg, then on resultCode 0
 * the token and sessionid from the top level and profile fields from the Userinfo object, each
 * only if present.
 */
package json;

import model.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

import util.BASE64;

/***
 * 接示用户信息
 * 
 * 
 */
public class UserInfoJson {

	public static UserInfo getUserInfo(String response) {
		// Stays null if the response is not valid JSON or lacks resultCode, since the object is
		// created only after those steps succeed.
		UserInfo userInfo = null;
		try {
			JSONObject result = new JSONObject(response);
			int resultCode = Integer.parseInt((result.getString("resultCode")));
			userInfo = new UserInfo();
			userInfo.setResultCode(resultCode);
			userInfo.setResultMsg(result.getString("resultMsg"));
			if (resultCode == 0) {
				// Userinfo itself is required; if it is missing, the JSONException leaves an
				// object holding only the code and message.
				JSONObject obj = result.getJSONObject("Userinfo");
				if(result.has("token"))
				userInfo.setToken(result.getString("token"));
				if(result.has("sessionid"))
				userInfo.setSessionid(result.getString("sessionid"));
				if(obj.has("Age"))
				userInfo.setAge(obj.getString("Age"));
				if(obj.has("username"))
				userInfo.setUsername(BASE64.decode(obj.getString("username")));
				if(obj.has("Id"))
				userInfo.setId(obj.getString("Id"));
				if(obj.has("Phone"))
				userInfo.setPhone(obj.getString("Phone"));
				if(obj.has("Name"))
				userInfo.setName(BASE64.decode(obj.getString("Name")));
				if(obj.has("Sex"))
				userInfo.setSex(BASE64.decode(obj.getString("Sex")));
				if(obj.has("Email"))
				userInfo.setEmail(BASE64.decode(obj.getString("Email")));
				if(obj.has("img"))
				userInfo.setImg(BASE64.decode(obj.getString("img")));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return userInfo;
	}
}
