/*
 * Carries a server reply's code and message. The code starts at -1 rather than 0, so an unfilled
 * result differs from a reply that carries 0.
 */
package model;

/**
 * 服务器返回结果
 */
public class Result {
	private int resultCode = -1;
	private String resultMsg;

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
}
