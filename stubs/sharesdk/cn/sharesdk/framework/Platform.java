/*
 * A plain stand-in, written for this app, for the outside ShareSDK social sharing
 * library (cn.sharesdk.framework), which no registry here serves. A platform is
 * only a name the screens tell apart ("Wechat", "WechatMoments", "SinaWeibo");
 * ShareParams holds what is to be shared with it.
 */
package cn.sharesdk.framework;

public class Platform {

	private final String name;

	public Platform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/** What is shared with a platform; the screens may change the text and image. */
	public static class ShareParams {

		private final String title;
		private final String url;
		private String text;
		private String imageUrl;

		public ShareParams(String title, String text, String url, String imageUrl) {
			this.title = title;
			this.text = text;
			this.url = url;
			this.imageUrl = imageUrl;
		}

		public String getTitle() {
			return title;
		}

		public String getUrl() {
			return url;
		}

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}

		public void setImageUrl(String imageUrl) {
			this.imageUrl = imageUrl;
		}
	}
}
