/*
 * Pairs one gallery image address with its description; both stay null until set.
 */
package model;

/**
 * 图集图片
 */
public class Pictures {
	private String url;
	private String desc;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
}
