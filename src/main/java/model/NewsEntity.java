/*
 * Holds one list item as the adapters display it, with int counters and date plus string fields
 * for type, links, images, text and replies. It is Serializable, and all its fields are plain
 * values or strings, so a whole item can be written out and read back with Java serialization.
 */
package model;

import java.io.Serializable;

/**
 * 新闻条目
 */
public class NewsEntity implements Serializable {
	/**
	 * A fixed serialVersionUID stops the JVM from deriving one from the class shape, so adding a
	 * field does not by itself make stored objects unreadable.
	 */
	private static final long serialVersionUID = 1L;
	private int classid;
	private int id;
	private int viewNum;
	private int commNum;
	/**
	 * The adapters pass this int to UnixTimeUtil for display.
	 */
	private int date;
	/**
	 * BaoliaoListAdapter compares this against "video", "photo" and "text" and calls equals on it,
	 * so it must be set before the item is bound there.
	 */
	private String type;
	private String link;
	private String title;
	private String bannerImg;
	private String img;
	/**
	 * desc and auther start as null, but BaoliaoListAdapter calls length() on both, so they must
	 * be set before the item is bound there.
	 */
	private String desc;
	private String auther;
	private String source;
	/**
	 * The reply fields start as empty strings rather than null, so they can be shown without a
	 * null check.
	 */
	private String reply = "";
	private String replyTime = "";
	private String replyUser = "";
	/**
	 * BaoliaoListAdapter loads a photo item's picture from url, and a video item's thumbnail from
	 * img.
	 */
	private String url;

	public int getClassid() {
		return classid;
	}

	public void setClassid(int classid) {
		this.classid = classid;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getViewNum() {
		return viewNum;
	}

	public void setViewNum(int viewNum) {
		this.viewNum = viewNum;
	}

	public int getCommNum() {
		return commNum;
	}

	public void setCommNum(int commNum) {
		this.commNum = commNum;
	}

	public int getDate() {
		return date;
	}

	public void setDate(int date) {
		this.date = date;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getBannerImg() {
		return bannerImg;
	}

	public void setBannerImg(String bannerImg) {
		this.bannerImg = bannerImg;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getAuther() {
		return auther;
	}

	public void setAuther(String auther) {
		this.auther = auther;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getReply() {
		return reply;
	}

	public void setReply(String reply) {
		this.reply = reply;
	}

	public String getReplyTime() {
		return replyTime;
	}

	public void setReplyTime(String replyTime) {
		this.replyTime = replyTime;
	}

	public String getReplyUser() {
		return replyUser;
	}

	public void setReplyUser(String replyUser) {
		this.replyUser = replyUser;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
