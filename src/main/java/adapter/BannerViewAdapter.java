/*
 * A ViewPager adapter that pairs each banner ImageView with the NewsEntity at the same index. For
 * this reason newsList needs at least as many entries as list, and the page count comes from list
 * alone. A tap opens a web page for type "url". For type "activities" it opens a web page with the
 * user's token and session attached, or the login screen when no user is stored. Any other type
 * opens the news detail screen.
 */
package adapter;

import activity.AppApplication;
import activity.browser.BrowserActivity;
import activity.news.DetailActivity;
import activity.user.LoginActivity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import model.NewsEntity;
import model.UserInfo;

public class BannerViewAdapter extends PagerAdapter {
	private Context context;
	private ArrayList<NewsEntity> newsList;
	private List<ImageView> list;

	public BannerViewAdapter(Context context, List<ImageView> list, ArrayList<NewsEntity> newsList) {
		this.context = context;
		this.list = list;
		this.newsList = newsList;
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself, so a simple identity check is enough.
		return view==object;
	}
	
	@Override
	public ImageView instantiateItem(View container, final int position) {
		((ViewPager)container).addView(list.get(position));
		
		// The listener is attached again each time the page is created, and it captures this
		// page's position to look up the matching entity.
		list.get(position).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if (newsList.get(position).getType().equals("url") ) {
					Intent intent = new Intent(context, BrowserActivity.class);
					intent.putExtra("name", "泉州通");
					intent.putExtra("url", newsList.get(position).getUrl());
					intent.putExtra("shareText", newsList.get(position).getTitle()+
							" "+newsList.get(position).getLink());
					intent.putExtra("shareUrl", newsList.get(position).getLink());
					context.startActivity(intent);
				}
				else if (newsList.get(position).getType().equals("activities")) {
					UserInfo userInfo = AppApplication.getApp().getUserInfo();
					if (userInfo!=null) {
						// 带token
						String url = newsList.get(position).getUrl();
						// Appends a new query string starting with "?". A URL such as ".../act"
						// becomes ".../act?token=T&sessionid=S", so a URL that already has a query
						// would end up with a second "?".
						url += "?token="+userInfo.getToken()+"&sessionid="+userInfo.getSessionid();
						String wenzhang = newsList.get(position).getTitle();
						
						Intent intent = new Intent(context, BrowserActivity.class);
						intent.putExtra("name", wenzhang);
						intent.putExtra("url", url);
						intent.putExtra("shareText", wenzhang+
								"http://203.0.113.10:8033/m/about/");
						intent.putExtra("shareUrl", "http://203.0.113.10:8033/m/win/");
						context.startActivity(intent);
					}
					else {
						// Without a stored user, the tap goes to the login screen instead of the
						// activity page.
						Intent intent = new Intent(context, LoginActivity.class);
						context.startActivity(intent);
					}
					
				}
				else {
					Intent intent = new Intent(context, DetailActivity.class);
					intent.putExtra("news", (Serializable)newsList.get(position));
					context.startActivity(intent);
				}
				
			}
		});
		
		return list.get(position);
	}

	@Override
	public void destroyItem(View container, int position,
			Object object) {
		((ViewPager)container).removeView((View)object);
	}

}
