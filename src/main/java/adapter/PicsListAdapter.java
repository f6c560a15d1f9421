/*
 * Binds NewsEntity items to rows inflated from pics_item, each with a large image, the title, a
 * formatted date and a view count. Rows are recycled through a ViewHolder kept as the view's tag,
 * and every field is rewritten on each call, so nothing carries over between recycled rows. The
 * list is held by reference and read on each call. Images load asynchronously through the shared
 * ImageLoader with the list options.
 */
package adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalretra.qzt.R;

import java.util.ArrayList;

import model.NewsEntity;

import option.ImgLoaderOptions;

import util.UnixTimeUtil;

/**
 * 图集列表：每行一张大图、标题、时间和浏览数
 */
public class PicsListAdapter extends BaseAdapter {
	Activity activity;
	ArrayList<NewsEntity> newsList;
	LayoutInflater inflater = null;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;

	public PicsListAdapter(Activity activity, ArrayList<NewsEntity> newsList) {
		this.activity = activity;
		this.newsList = newsList;
		inflater = LayoutInflater.from(activity);
		options = ImgLoaderOptions.getListOptions();
	}

	@Override
	public int getCount() {
		return newsList.size();
	}

	@Override
	public Object getItem(int position) {
		return newsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id matches the same item only while the list order
		// stays the same.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// With no row to reuse, inflate one with a null parent and cache its four child views in
		// the holder.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.pics_item, null);
			holder.img = (ImageView) convertView.findViewById(R.id.pics_item_img);
			holder.title = (TextView) convertView.findViewById(R.id.pics_item_title);
			holder.time = (TextView) convertView.findViewById(R.id.pics_item_time);
			holder.viewNum = (TextView) convertView.findViewById(R.id.pics_item_viewnum);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		NewsEntity news = newsList.get(position);
		imageLoader.displayImage(news.getImg(), holder.img, options);
		holder.title.setText(news.getTitle());
		holder.time.setText(UnixTimeUtil.formatTime(news.getDate()));
		// The count is followed by the fixed label, so 42 shows as 42 with the label appended.
		holder.viewNum.setText(news.getViewNum() + "浏览");
		return convertView;
	}

	class ViewHolder {
		ImageView img = null;
		TextView title = null;
		TextView time = null;
		TextView viewNum = null;
	}
}
