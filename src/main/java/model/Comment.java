/*
 * Holds a single comment: the ids of the user who wrote it and of the content it belongs to, a
 * date kept as an int, the text, the user name and a field named add. There is no behaviour beyond
 * getters and setters, and each field stays 0 or null until it is set.
 */
package model;

/**
 * 评论
 */
public class Comment {
	private int userId;
	private int contentId;
	private int date;
	private String add;
	private String text;
	private String userName;

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public int getContentId() {
		return contentId;
	}

	public void setContentId(int contentId) {
		this.contentId = contentId;
	}

	public int getDate() {
		return date;
	}

	public void setDate(int date) {
		this.date = date;
	}

	public String getAdd() {
		return add;
	}

	public void setAdd(String add) {
		this.add = add;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
