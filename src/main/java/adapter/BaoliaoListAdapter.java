/*
 * Binds a list of NewsEntity items to rows inflated from baoliao_item, showing the title, an
 * optional description, the relative time, the author with an anonymous fallback, and a picture or
 * video thumbnail chosen by the item's type string. Rows are recycled through a ViewHolder kept as
 * the view's tag, so every call has to set each view's visibility again. The list passed to the
 * constructor is held by reference and read on each call. Images load asynchronously through the
 * shared ImageLoader with the options from ImgLoaderOptions.getBaoliaoOptions.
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

public class BaoliaoListAdapter extends BaseAdapter{

	LayoutInflater inflater = null;
	Activity activity;
	ArrayList<NewsEntity> newsList;
	DisplayImageOptions options;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	
	private static final int TYPE_NORMAL = 0;
	private static final int TYPE_ICON = 1;
	private static final int TYPECOUNT = 2;
	
	
	/**
	 * Every position reports TYPE_NORMAL, so any recycled row can be handed back for any item.
	 */
	@Override
	public int getItemViewType(int position) {
		return TYPE_NORMAL;
	}

	@Override
	public int getViewTypeCount() {
		return TYPECOUNT;
	}
	
	
	public BaoliaoListAdapter(Activity act, ArrayList<NewsEntity> list){
		activity=act;
		newsList=list;
		inflater = LayoutInflater.from(act); 
		options = ImgLoaderOptions.getBaoliaoOptions();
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
		ViewHolder holder;
		// A null convertView means there is no row to reuse: inflate one with a null parent and
		// look up its children once.
		if (convertView == null) {
			holder = new ViewHolder();
			
			convertView = inflater.inflate(R.layout.baoliao_item, null);
			holder.title = (TextView)convertView.findViewById(R.id.baoliao_item_title);		
			holder.desc = (TextView)convertView.findViewById(R.id.baoliao_item_desc);
			holder.time = (TextView)convertView.findViewById(R.id.baoliao_item_time);
			holder.img = (ImageView)convertView.findViewById(R.id.baoliao_item_img);
			holder.name = (TextView)convertView.findViewById(R.id.baoliao_item_name);
			holder.videoPlay = (ImageView)convertView.findViewById(R.id.baoliao_item_playbtn);
			
			// The holder travels with the view, so a recycled row needs only getTag instead of
			// repeated findViewById calls.
			convertView.setTag(holder);
		} else {
			// 由于 Tag会保留，接下来的设置会相互影响
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.title.setText(newsList.get(position).getTitle());
		
		// The description must be non-null; an empty one sets GONE so the view takes no space in
		// the row.
		if (newsList.get(position).getDesc().length()>0) {
			holder.desc.setVisibility(View.VISIBLE);
			holder.desc.setText(newsList.get(position).getDesc());
		}
		else {
			holder.desc.setVisibility(View.GONE);
		}
		
		String timeStr = UnixTimeUtil.beforCurTime(newsList.get(position).getDate());
		holder.time.setText(timeStr);
		String auther ;
		// The author must be non-null; an empty author string falls back to the fixed anonymous
		// label.
		if (newsList.get(position).getAuther().length()>0) {
			auther = newsList.get(position).getAuther();
		}
		else auther = "匿名用户";
		holder.name.setText(auther);
		
		// The type string picks the picture source: "video" shows the play overlay over getImg,
		// "photo" loads getUrl instead, and "text" hides both views. Any other type, including a
		// mismatch in case, touches neither view, so the row keeps whatever it showed for its
		// previous item.
		if (newsList.get(position).getType().equals("video")) {
			holder.videoPlay.setVisibility(View.VISIBLE);
			holder.img.setVisibility(View.VISIBLE);
			imageLoader.displayImage(newsList.get(position).getImg(), holder.img, options);
		}
		else if (newsList.get(position).getType().equals("photo")) {
			holder.videoPlay.setVisibility(View.GONE);
			holder.img.setVisibility(View.VISIBLE);
			imageLoader.displayImage(newsList.get(position).getUrl(), holder.img, options);
		}
		else if (newsList.get(position).getType().equals("text")) {
			holder.videoPlay.setVisibility(View.GONE);
			holder.img.setVisibility(View.GONE);
		}
		
	
		
		return convertView;
	}

	/**
	 * Caches the row's child views found at inflation time, so binding a recycled row costs no
	 * lookups.
	 */
	class ViewHolder {
		TextView name = null;
		TextView title = null;
		TextView desc = null;
		TextView time = null;
		ImageView img = null;
		ImageView videoPlay = null;
		
		@Override
		public String toString() {
			return "ViewHolder [time=" + time + ", img=" + img + ", title="
					+ title + "]";
		}
	}

}
