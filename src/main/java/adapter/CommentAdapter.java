/*
 * A list adapter for comments that reuses each inflated comment_item row through a view holder
 * kept in the view's tag. Each row shows a user label, a time relative to now from
 * UnixTimeUtil.beforCurTime, and the comment text.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalretra.qzt.R;

import java.util.ArrayList;

import model.Comment;

import util.UnixTimeUtil;

public class CommentAdapter extends BaseAdapter{

	LayoutInflater inflater = null;
	ArrayList<Comment> commentList;
	
	private static final int TYPE_NORMAL = 0;
	private static final int TYPE_ICON = 1;
	private static final int TYPECOUNT = 2;
	
	@Override
	public int getItemViewType(int position) {
		// Every row reports the same type, so any recycled view can be reused for any position.
		return TYPE_NORMAL;
	}

	@Override
	public int getViewTypeCount() {
		return TYPECOUNT;
	}
	
	
	public CommentAdapter(Context ctx, ArrayList<Comment> cl){
		commentList=cl;
		inflater = LayoutInflater.from(ctx); 
	}

	@Override
	public int getCount() {
		return commentList.size();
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
		commentViewHolder holder;
		// Finds the three text views only when a new row is inflated; recycled rows get them back
		// from the holder.
		if (convertView == null) {
			holder = new commentViewHolder();
			
			convertView = inflater.inflate(R.layout.comment_item, null);
			holder.user = (TextView)convertView.findViewById(R.id.comment_user);
			holder.data = (TextView)convertView.findViewById(R.id.comment_time);
			holder.text  = (TextView)convertView.findViewById(R.id.comment_text);
			convertView.setTag(holder);
		} else {
			// 由于 Tag会保留，接下来的设置会相互影响
			holder = (commentViewHolder) convertView.getTag();
		}

		String user;
		// The label is built from getAdd() plus "用户", and the name is appended after ": " when it
		// is not empty. For example, "A" with name "bob" gives "A用户: bob", and "A" with an empty
		// name gives "A用户".
		if (commentList.get(position).getUserName().length()>0) {
			user = commentList.get(position).getAdd()+"用户: "+commentList.get(position).getUserName();
		}
		else {
			user = commentList.get(position).getAdd()+"用户";
		}
		holder.user.setText(user);
		// The stored date is passed as a Unix time, and the helper turns it into text relative to
		// the current time.
		long unixtime = commentList.get(position).getDate();
		holder.data.setText(UnixTimeUtil.beforCurTime(unixtime));
		holder.text.setText(commentList.get(position).getText());
		return convertView;
	}
}
