/*
 * Holds the user's details together with the server's result code and message and the token and
 * sessionid strings. Every string field starts as an empty string rather than null, so values can
 * be shown or compared without null checks, and resultCode stays -1 until a reply sets it. The
 * class is Serializable with a fixed serialVersionUID, so instances can be written out and read
 * back with Java serialization.
 */
package model;

import java.io.Serializable;

/**
 * 用户信息
 */
public class UserInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private int resultCode = -1;
	private String resultMsg = "";
	private String token = "";
	private String sessionid = "";
	/**
	 * The id is a string here, unlike the int ids of NewsEntity and Comment.
	 */
	private String id = "";
	private String username = "";
	private String phone = "";
	private String name = "";
	private String sex = "";
	private String age = "";
	private String email = "";
	private String img = "";

	public int getResultCode() {
		return resultCode;
	}

	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}

	public String getResultMsg() {
		return resultMsg;
	}

	public void setResultMsg(String resultMsg) {
		this.resultMsg = resultMsg;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getSessionid() {
		return sessionid;
	}

	public void setSessionid(String sessionid) {
		this.sessionid = sessionid;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}
}
