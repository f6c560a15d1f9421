/*
 * A ViewPager with only the two standard constructors, so it behaves exactly like ViewPager and
 * can be named in layouts.
 */
package view.imageshow;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 图集浏览用的 ViewPager
 */
public class ImageShowViewPager extends ViewPager {

	public ImageShowViewPager(Context context) {
		super(context);
	}

	public ImageShowViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
