/*
 * Shows a list of image URLs as pager pages, one full-size ImageView per page, which the pager
 * creates on demand and removes again when it destroys the page. Each page is built in code with a
 * black background and FIT_CENTER scaling, then filled asynchronously by the shared ImageLoader
 * using the list options. The object handed back to the pager is the view itself.
 */
package adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import option.ImgLoaderOptions;

/**
 * 图集：每个图片地址一页
 */
public class ImagePagerAdapter extends PagerAdapter {
	private Context context;
	private ArrayList<String> urls;
	private DisplayImageOptions options;

	public ImagePagerAdapter(Context context, ArrayList<String> urls) {
		this.context = context;
		this.urls = urls;
		options = ImgLoaderOptions.getListOptions();
	}

	@Override
	public int getCount() {
		// A null list counts as zero pages.
		return urls == null ? 0 : urls.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the ImageView itself as the page key, so identity comparison is
		// enough.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView image = new ImageView(context);
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		image.setBackgroundColor(Color.BLACK);
		// The pager does not add the view itself, so the page has to be in the container before it
		// is returned.
		container.addView(image, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		ImageLoader.getInstance().displayImage(urls.get(position), image, options);
		return image;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
