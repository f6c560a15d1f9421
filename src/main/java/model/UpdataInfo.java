/*
 * Holds a version-update reply: a result code and message, a download url, an int version number,
 * description text and a mandatory flag kept as a string. resultCode starts at -1, so an unfilled
 * object differs from a reply carrying 0. mandatory is not parsed here.
 */
package model;

/**
 * 版本更新信息
 */
public class UpdataInfo {
	private int resultCode = -1;
	private String resultMsg;
	private String url;
	private int version;
	private String description;
	private String mandatory;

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

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getMandatory() {
		return mandatory;
	}

	public void setMandatory(String mandatory) {
		this.mandatory = mandatory;
	}
}
