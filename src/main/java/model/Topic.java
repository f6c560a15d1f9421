/*
 * Holds one topic: id, image address, name, type, url and view count. TopicListAdapter reads img
 * to load the row picture and name for the row text.
 */
package model;

/**
 * 专题
 */
public class Topic {
	private int id;
	private String img;
	private String name;
	private String type;
	private String url;
	private int viewNum;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getViewNum() {
		return viewNum;
	}

	public void setViewNum(int viewNum) {
		this.viewNum = viewNum;
	}
}
