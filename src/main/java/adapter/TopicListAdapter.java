/*
 * Binds Topic items to rows inflated from topic_item, each showing the topic's image and name.
 * Rows are recycled through a ViewHolder kept as the view's tag, and both views are rewritten on
 * each call. The list is held by reference and read on each call; images load asynchronously
 * through the shared ImageLoader with the list options.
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

import model.Topic;

import option.ImgLoaderOptions;

/**
 * 专题列表：每行专题图片和名称
 */
public class TopicListAdapter extends BaseAdapter {
	Activity activity;
	ArrayList<Topic> topicList;
	LayoutInflater inflater = null;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;

	public TopicListAdapter(Activity activity, ArrayList<Topic> topicList) {
		this.activity = activity;
		this.topicList = topicList;
		inflater = LayoutInflater.from(activity);
		options = ImgLoaderOptions.getListOptions();
	}

	@Override
	public int getCount() {
		return topicList.size();
	}

	@Override
	public Object getItem(int position) {
		return topicList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids stay meaningful only while the list order does
		// not change.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// With no row to reuse, inflate one and keep its image and name views in the holder.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.topic_item, null);
			holder.img = (ImageView) convertView.findViewById(R.id.topic_item_img);
			holder.name = (TextView) convertView.findViewById(R.id.topic_item_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Topic topic = topicList.get(position);
		// The image is loaded without blocking, and the placeholder from the list options shows
		// until it arrives.
		imageLoader.displayImage(topic.getImg(), holder.img, options);
		holder.name.setText(topic.getName());
		return convertView;
	}

	class ViewHolder {
		ImageView img = null;
		TextView name = null;
	}
}
