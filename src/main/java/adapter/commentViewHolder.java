/*
 * Holds the three TextViews of one comment row: user, data and text.
 */
package adapter;

import android.widget.TextView;

class commentViewHolder {
	TextView user = null;// 用户人
	TextView data = null;// 数据
	TextView text = null;// 内容

	@Override
	public String toString() {
		return "";
	}
}
