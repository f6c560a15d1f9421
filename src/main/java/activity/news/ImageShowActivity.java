/*
 * Shows the pictures of one news item as a swipeable gallery, with a page counter and a caption
 * for each picture. onCreate binds the views, takes the app's shared thread pool and the
 * NewsEntity passed as the "news" extra, then getDate fetches the picture list on a pool thread.
 * That thread fills the URL and caption lists and posts a success or failure message to the
 * handler, which updates the views on the main thread. doShare and doMoreComm take a View, the
 * signature Android uses for click handlers named in a layout.
 */
package activity.news;

import activity.AppApplication;
import activity.BaseActivity;

import adapter.ImagePagerAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import com.dalretra.qzt.R;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;

import json.PicturesJson;

import model.NewsEntity;
import model.Pictures;

import option.MsgType;

import util.netUtil;

import view.imageshow.ImageShowViewPager;

public class ImageShowActivity extends BaseActivity {

	private NewsEntity news;
	private ImageShowViewPager image_pager;
	private TextView page_number;
	private TextView page_desc;

	private ExecutorService threadPool;

	/**
	 * imgsUrl and imgsDesc are parallel lists: index i in each belongs to the same picture, so a
	 * pager position picks its caption by the same index.
	 */
	private ArrayList<String> imgsUrl = new ArrayList<String> ();
	private ArrayList<String> imgsDesc = new ArrayList<String> ();

	private String shareLink;

	private ImagePagerAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.details_imageshow);
		initView();
		threadPool = AppApplication.getApp().getThreadPool();
		// news must be read before getDate, because the request query is built from its id,
		// classid and type.
		news = (NewsEntity)getIntent().getSerializableExtra("news");
		getDate();
	}

	private void initView() {
		page_number = (TextView) findViewById(R.id.page_number);
		page_desc = (TextView) findViewById(R.id.page_desc);
		image_pager = (ImageShowViewPager) findViewById(R.id.image_pager);
		image_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				// Pager positions start at 0, so with 5 pictures, selecting position 2 shows "3/5"
				// and the caption at index 2.
				page_number.setText((arg0 + 1) + "/" + imgsUrl.size());
				page_desc.setText(imgsDesc.get(arg0));
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	private void getDate() {
		Thread thread = new Thread() {
			@Override
			public void run() {
				super.run();
				String news_url = "http://203.0.113.10:8033/m/?act=contenttext&cid=" + news.getId() + "&classid="
						+ news.getClassid() + "&type=" + news.getType();

				String result = netUtil.HttpGet(news_url);
				// The message comes from the handler, so it is delivered to handleMessage on the
				// thread that created the handler, where the views can be changed.
				Message msg = hander.obtainMessage();
				// A null or empty response counts as failure; otherwise each parsed picture adds
				// its URL and its caption in the same order.
				if (result != null && result.length() > 0) {
					ArrayList<Pictures> picList = PicturesJson.getPicList(result);
					for (int i = 0; i < picList.size(); i++) {
						imgsUrl.add(picList.get(i).getUrl());
						imgsDesc.add(picList.get(i).getDesc());
					}
					msg.what = MsgType.DETAIL_GETDATE_SUCCESS;
				} else {
					msg.what = MsgType.DETAIL_GETDATE_FAIL;
				}
				hander.sendMessage(msg);
			}
		};
		threadPool.execute(thread);
	}

	/**
	 * Runs on the main thread: success fills the pager, failure hides the spinner and shows a
	 * short toast.
	 */
	Handler hander = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MsgType.DETAIL_GETDATE_SUCCESS:
				setImageView();
				break;
			case MsgType.DETAIL_GETDATE_FAIL:
				findViewById(R.id.full_image_area_progressBar).setVisibility(View.GONE);
				Toast.makeText(getApplicationContext(), "获取图片失败", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};


	private void setImageView() {
		findViewById(R.id.full_image_area_progressBar).setVisibility(View.GONE);
		findViewById(R.id.full_image_area).setVisibility(View.VISIBLE);
		// The page listener fires only on a page change, so the first page's counter and caption
		// are set here. With no pictures this shows "1/0" and an empty caption.
		page_number.setText("1/" + imgsUrl.size());
		page_desc.setText(imgsDesc.size() > 0 ? imgsDesc.get(0) : "");
		if (null == imgsUrl || imgsUrl.size() == 0) {
		} else {
			// The adapter is built only when at least one URL came back; otherwise the area stays
			// visible but has no pages.
			mAdapter = new ImagePagerAdapter(getApplicationContext(), imgsUrl);
			image_pager.setAdapter(mAdapter);
			mAdapter.notifyDataSetChanged();
		}
	}

	public void doShare(View v) {
		// When the news has no link, a fixed page of the site is shared instead.
		if (news.getLink() != null) {
			shareLink = news.getLink();
		} else {
			shareLink = "http://203.0.113.10:8033/m/about/";
		}
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		oks.disableSSOWhenAuthorize();
		// 分享时Notification的图标和文字
		oks.setNotification(R.drawable.ic_launcher, getString(R.string.app_name));
		// 标题
		oks.setTitle(getString(R.string.app_name));
		// 标题的链接
		oks.setTitleUrl(shareLink);
		// text是分享文本
		oks.setText(news.getTitle() + shareLink);
		// 分享的链接
		oks.setUrl(shareLink);
		// site是分享此内容的网站名称
		oks.setSite(getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl(shareLink);
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeDemo());
		// 启动分享GUI
		oks.show(this);
	}

	/**
	 * Adjusts parameters per platform before sending. Every platform not named "Wechat" (this
	 * includes "WechatMoments") gets an image: the news image if its string is longer than one
	 * character, otherwise a fixed image URL. Both Wechat targets get the title followed by the
	 * link as their text.
	 */
	public class ShareContentCustomizeDemo  implements ShareContentCustomizeCallback {

		@Override
		public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
			if (!platform.getName().equals("Wechat")) {
				if (news.getImg() != null && news.getImg().length() > 1) {
					paramsToShare.setImageUrl(news.getImg());
				} else {
					paramsToShare.setImageUrl("https://mmbiz.qlogo.cn/mmbiz/o9Qm0jvsmoIC16bsJwibYoeAEDly7S4CMyx8eZQ9K3O9rFwwxXVfFmVH0d9lt1D8JcxsEW4rGndLjQK265yhxWQ/0");
				}
			}
			if(platform.getName().equals("WechatMoments")) {
				paramsToShare.setText(news.getTitle() + shareLink);
			}
			if(platform.getName().equals("Wechat")) {
				paramsToShare.setText(news.getTitle() + shareLink);
			}
		}
	}

	/**
	 * Opens the comment screen for the same news item, with the same slide-in animation used for
	 * forward navigation elsewhere.
	 */
	public void doMoreComm(View v) {
		Intent intent = new Intent(this, CommentActity.class);
		intent.putExtra("news", news);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}
}
