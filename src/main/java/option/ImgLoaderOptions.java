/*
 * Builds Universal Image Loader display options that show one placeholder drawable while loading,
 * for an empty URI and on failure, and that cache images both in memory and on disk.
 */
package option;

import com.dalretra.qzt.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * 图片加载的显示设置
 */
public class ImgLoaderOptions {

	/** 用户头像 */
	public static DisplayImageOptions getHeadImgOptions() {
		return getOptions(R.drawable.user_head);
	}

	/** 新闻列表图片 */
	public static DisplayImageOptions getListOptions() {
		return getOptions(R.drawable.welcome_1);
	}

	/** 爆料图片 */
	public static DisplayImageOptions getBaoliaoOptions() {
		return getOptions(R.drawable.welcome_1);
	}

	/**
	 * Each call builds a new options object. getListOptions and getBaoliaoOptions pass the same
	 * drawable, so they give equal settings.
	 */
	private static DisplayImageOptions getOptions(int placeholder) {
		return new DisplayImageOptions.Builder().showImageOnLoading(placeholder).showImageForEmptyUri(placeholder)
				.showImageOnFail(placeholder).cacheInMemory(true).cacheOnDisk(true).build();
	}
}
