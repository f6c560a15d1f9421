/*
 * Binds a list of NewsEntity items to list rows for an Activity, choosing per row between a layout
 * with a thumbnail and a text-only layout. The constructor stores the caller's list and prepares
 * an inflater and image-loading options. getCount sizes the list from that list, and getView
 * builds each row by filling in the title, the formatted time and a count. For image rows, getView
 * also hands the URL to the shared ImageLoader, which loads the picture into the row's ImageView.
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

public class NewsListAdapter extends BaseAdapter {
	Activity activity;
	ArrayList<NewsEntity> newsList ;
	private static final int TYPE_NORMAL = 0; //表示normal值，
	private static final int TYPE_ICON= 1;//表示icon值
	private static final int TYPECOUNT = 2;//总共几个类型
	LayoutInflater  inflater = null;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options ;
	
	
	public NewsListAdapter(Activity activity,ArrayList<NewsEntity> newsList){
		this.activity = activity;
		// The list is kept by reference, not copied, so changes the caller makes appear once the
		// adapter is told its data changed.
		this.newsList = newsList;
		inflater = LayoutInflater.from(activity);
		 options = ImgLoaderOptions.getListOptions();
	}
	@Override
	public int getItemViewType(int position) {
		return TYPE_NORMAL;
	}

	@Override
	public int getViewTypeCount() {
		return TYPECOUNT;
	}

	@Override
	public int getCount() {
		return newsList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder ;
		View view ;
		// A non-empty image URL selects the thumbnail layout and an empty one the text-only
		// layout. getImg must not return null, because length() is called on it. A fresh view and
		// holder are built on every call, whatever convertView holds.
		if (newsList.get(position).getImg().length()>0) {
			viewHolder = new ViewHolder();
			view = inflater.inflate(R.layout.newslist_item, null);
			viewHolder.title = (TextView) view
					.findViewById(R.id.items_title);
			viewHolder.time = (TextView) view
					.findViewById(R.id.items_time);
			viewHolder.img = (ImageView) view
					.findViewById(R.id.items_img);
			viewHolder.commNum = (TextView) view
					.findViewById(R.id.items_comm_num);
			imageLoader.displayImage(newsList.get(position).getImg(),
					viewHolder.img, options);
			
		}else{//普通样式
			viewHolder = new ViewHolder();
			view = inflater.inflate(R.layout.newslist_item_noimg, null);
			viewHolder.title = (TextView) view
					.findViewById(R.id.items_title);
			viewHolder.time = (TextView) view
					.findViewById(R.id.items_time);
			viewHolder.commNum = (TextView) view
					.findViewById(R.id.items_comm_num); 
		}
		viewHolder.title.setText(newsList.get(position).getTitle());
		String timeStr = UnixTimeUtil.formatTime(newsList.get(position).getDate());
		viewHolder.time.setText(timeStr);
		// Appending the trailing space turns the numeric getViewNum value into text that setText
		// can take.
		viewHolder.commNum.setText(newsList.get(position).getViewNum()+" ");
		return view;
	}
	/**
	 * Holds the child views found once per inflate; img stays null for text-only rows.
	 */
	class ViewHolder {
		TextView title = null;
		TextView time = null;
		TextView viewNum = null;
		TextView commNum = null;
		ImageView img = null;

		@Override
		public String toString() {
			return "ViewHolder [time=" + time + ", img=" + img + ", title="
					+ title + "]";
		}

	}

}
