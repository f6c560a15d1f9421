/*
 * A grid adapter over a list of maps, where each map holds a String under "ItemText" and a
 * Drawable under "ItemImage". Every call to getView inflates a fresh gridview_item1 view and fills
 * its label and icon from the map at that position. Recycled views are never used, and the holder
 * is never stored on the view.
 */
package adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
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
import java.util.HashMap;

import option.ImgLoaderOptions;

public class MGridViewAdapter extends BaseAdapter{

	LayoutInflater inflater = null;
	Activity activity;
	ArrayList<HashMap<String, Object>> btnList;
	DisplayImageOptions options;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	
	private static final int TYPE_NORMAL = 0;
	private static final int TYPE_ICON = 1;
	private static final int TYPECOUNT = 2;
	
	
	@Override
	public int getItemViewType(int position) {
		// Every cell reports the same type.
		return TYPE_NORMAL;
	}

	@Override
	public int getViewTypeCount() {
		return TYPECOUNT;
	}
	
	public MGridViewAdapter(Activity act, ArrayList<HashMap<String, Object>> list){
		activity=act;
		btnList = list;
		inflater = LayoutInflater.from(act); 
		// Image options are read from the shared configuration when the adapter is built.
		options = ImgLoaderOptions.getListOptions();
	}

	@Override
	public int getCount() {
		return btnList.size();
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
		// A new holder and view are made on every call, so each cell is built from scratch, even
		// when scrolling back to it.
		ViewHolder holder = new ViewHolder();

		View menuView = inflater.inflate(R.layout.gridview_item1, null);
		holder.name = (TextView)menuView.findViewById(R.id.ItemText);
		holder.img = (ImageView)menuView.findViewById(R.id.ItemImage);
		
		// The values are cast directly, so a map holding another type under these keys throws
		// ClassCastException. A missing "ItemImage" passes null, which leaves the cell without an
		// icon.
		holder.name.setText((String)btnList.get(position).get("ItemText"));
		holder.img .setImageDrawable((Drawable)btnList.get(position).get("ItemImage"));
		
		return menuView;	
		
	}

	/**
	 * Holds the two views of one cell while getView fills them.
	 */
	class ViewHolder {
		TextView name = null;		
		ImageView img = null;
		@Override
		public String toString() {
			return "ViewHolder [time=" + ", img=" + img + ", name="+ name +"]";
		}
	}

}
