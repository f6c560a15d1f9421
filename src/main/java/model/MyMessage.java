/*
 * Holds the fields of one push message, all kept as strings: alert and title text, type, id,
 * classid and url. Nothing is validated or converted here, so id and classid stay text, and each
 * field is null until it is set.
 */
package model;

/**
 * 推送消息
 */
public class MyMessage {
	private String alert;
	private String title;
	private String type;
	private String id;
	private String classid;
	private String url;

	public String getAlert() {
		return alert;
	}

	public void setAlert(String alert) {
		this.alert = alert;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getClassid() {
		return classid;
	}

	public void setClassid(String classid) {
		this.classid = classid;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
