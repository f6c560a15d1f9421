/*
 * Shows a horizontally paged strip of news images with a one-line caption laid over its bottom
 * edge. Both constructors build the same two children in init: a ViewPager that fills the frame
 * and a TextView aligned to the bottom. initBanner fills the pager and copies the news into
 * newsList, which showTitle and the page-change listener read to pick the caption for the selected
 * page. onMeasure gives the view a definite height even when the parent leaves its height open.
 */
package view;

import adapter.BannerViewAdapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import model.NewsEntity;

import option.ImgLoaderOptions;

/**
 * 图片轮播：一页一张推荐新闻的图片，底部显示当前一页的标题。点击一页由 BannerViewAdapter 打开。
 */
public class BannerView extends FrameLayout {
	/** 布局没有给出固定高度时使用的高度 */
	private static final int DEFAULT_HEIGHT_DP = 180;

	/**
	 * Always child 0 of this frame because init adds it first, so code outside reaches it through
	 * getChildAt(0).
	 */
	private ViewPager pager;
	private TextView title;
	/**
	 * Starts empty rather than null, so showTitle's bounds check works before any initBanner call.
	 */
	private ArrayList<NewsEntity> newsList = new ArrayList<NewsEntity>();

	public BannerView(Context context) {
		super(context);
		init(context);
	}

	public BannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * The pager is added before the caption, and FrameLayout draws later children on top, so the
	 * caption stays visible over the images.
	 */
	private void init(Context context) {
		pager = new ViewPager(context);
		addView(pager, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		title = new TextView(context);
		title.setBackgroundColor(0x88000000);
		title.setTextColor(Color.WHITE);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		title.setSingleLine(true);
		title.setEllipsize(TextUtils.TruncateAt.END);
		// pad is 8dp in pixels and top and bottom get half of it. At density 2.0, pad is 16 and
		// the vertical padding is 8.
		int pad = dip(8);
		title.setPadding(pad, pad / 2, pad, pad / 2);
		addView(title, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

		// Keeps the caption in step with swipes. Only page selection matters here.
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showTitle(position);
			}

			@Override
			public void onPageScrolled(int position, float offset, int offsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	/**
	 * 用给出的新闻重建轮播的全部页面（刷新时再次调用即替换旧的页面），并回到第一页。
	 */
	public void initBanner(ArrayList<NewsEntity> list) {
		// Copies the caller's list so that later changes to it cannot shift captions away from the
		// pages built below.
		newsList = new ArrayList<NewsEntity>(list);
		DisplayImageOptions options = ImgLoaderOptions.getListOptions();
		ArrayList<ImageView> images = new ArrayList<ImageView>();
		for (NewsEntity news : newsList) {
			ImageView image = new ImageView(getContext());
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			image.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			// Prefers the banner image and falls back to the ordinary image when the banner URL is
			// null or empty.
			String url = news.getBannerImg();
			if (url == null || url.length() == 0) {
				url = news.getImg();
			}
			ImageLoader.getInstance().displayImage(url, image, options);
			images.add(image);
		}
		// A new adapter replaces any earlier one, so each call discards the old pages.
		pager.setAdapter(new BannerViewAdapter(getContext(), images, newsList));
		pager.setCurrentItem(0);
		setVisibility(VISIBLE);
		// Sets the caption directly so it matches page 0 whether or not a page-change event fires.
		// With an empty list this hides the caption.
		showTitle(0);
	}

	private void showTitle(int position) {
		// Out-of-range positions, including 0 with an empty list, clear and hide the caption
		// instead of throwing.
		if (position >= 0 && position < newsList.size()) {
			title.setText(newsList.get(position).getTitle());
			title.setVisibility(VISIBLE);
		} else {
			title.setText("");
			title.setVisibility(GONE);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// wrap_content 或列表头部（不限高度）时给出固定高度
		int mode = MeasureSpec.getMode(heightMeasureSpec);
		// With AT_MOST 300px at density 2.0, the default 180dp becomes 360px and is capped to 300.
		// UNSPECIFIED keeps 360.
		if (mode != MeasureSpec.EXACTLY) {
			int height = dip(DEFAULT_HEIGHT_DP);
			if (mode == MeasureSpec.AT_MOST) {
				height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
			}
			// Forcing EXACTLY makes both children measure against this fixed height.
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	private int dip(float dp) {
		// Adding 0.5 before truncating rounds to the nearest pixel. For example, 15dp at density
		// 1.5 gives 22.5 + 0.5 = 23.
		return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
	}
}
