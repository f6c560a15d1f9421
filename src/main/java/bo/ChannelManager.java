/*
 * Keeps the channel list in the database's channel table. A default or server-supplied list
 * replaces the table contents wholesale inside one transaction, and reads return only rows whose
 * selected column is 1, ordered by orderId. A single instance is created lazily by getManage and
 * kept in a public static field. getChannel makes a blocking HTTP GET through netUtil, so it has
 * to run off the main thread.
 */
package bo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import db.DatabaseHelper;

import java.util.ArrayList;

import json.ChannelsJson;

import model.Channel;

import util.netUtil;

/**
 * 频道管理：频道保存在数据库的channel表中，可从服务器更新
 */
public class ChannelManager {
	private Context context;
	private DatabaseHelper dbHelper;
	public static ChannelManager channelManager = null;

	private ChannelManager(DatabaseHelper dbHelper, Context context) {
		this.dbHelper = dbHelper;
		this.context = context;
	}

	public static ChannelManager getManage(DatabaseHelper dbHelper,
			Context context) {
		// Only the first call's helper and context are kept; later calls return that same instance
		// and ignore their arguments.
		if (channelManager == null) {
			channelManager = new ChannelManager(dbHelper, context);
		}
		return channelManager;
	}

	/**
	 * 写入默认频道（版本升级时调用），替换表中原有的频道
	 */
	public void initDefaultChannel() {
		ArrayList<Channel> channels = new ArrayList<Channel>();
		// All three defaults are selected, and their orderIds 1 to 3 fix the display order.
		channels.add(newChannel(1, "头条", "news", 1));
		channels.add(newChannel(2, "本地", "news", 2));
		channels.add(newChannel(6, "图片", "pic", 3));
		saveChannels(channels);
	}

	/**
	 * 从服务器获取频道，有数据时替换本地频道；返回按orderId排序的已选频道
	 */
	public ArrayList<Channel> getChannel() {
		String serverUrl = "http://203.0.113.10:8033/m/";
		String path = serverUrl + "?act=channel";
		String result = netUtil.HttpGet(path);
		// A failed request (null) or an empty body leaves the table untouched, and an empty parsed
		// list never wipes the stored channels; either way the stored selected channels are
		// returned.
		if (result != null && result.length() > 0) {
			ArrayList<Channel> channels = ChannelsJson.getChannelList(result);
			if (channels.size() > 0) {
				saveChannels(channels);
			}
		}
		return getSelectedChannel();
	}

	private Channel newChannel(int id, String name, String type, int orderId) {
		Channel channel = new Channel();
		channel.setId(id);
		channel.setName(name);
		channel.setType(type);
		channel.setOrderId(orderId);
		// Channels built here are always marked selected, so every default comes back from
		// getSelectedChannel.
		channel.setSelected(1);
		return channel;
	}

	/**
	 * The delete and the inserts share one transaction: if any step throws, endTransaction runs
	 * without setTransactionSuccessful, which rolls back so the old rows stay. Being synchronized
	 * on the instance keeps it from interleaving with getSelectedChannel.
	 */
	private synchronized void saveChannels(ArrayList<Channel> channels) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			db.delete(DatabaseHelper.TABLE_CHANNEL, null, null);
			for (Channel channel : channels) {
				ContentValues values = new ContentValues();
				values.put(DatabaseHelper.CHANNEL_ID, channel.getId());
				values.put(DatabaseHelper.CHANNEL_NAME, channel.getName());
				values.put(DatabaseHelper.CHANNEL_TYPE, channel.getType());
				values.put(DatabaseHelper.CHANNEL_ORDERID, channel.getOrderId());
				values.put(DatabaseHelper.CHANNEL_SELECTED, channel.getSelected());
				db.insert(DatabaseHelper.TABLE_CHANNEL, null, values);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	private synchronized ArrayList<Channel> getSelectedChannel() {
		ArrayList<Channel> channels = new ArrayList<Channel>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// The argument "1" binds to the selected placeholder, rows come back ascending by orderId,
		// and the column order here fixes the indexes 0 to 4 read below.
		Cursor cursor = db.query(DatabaseHelper.TABLE_CHANNEL, new String[] {
				DatabaseHelper.CHANNEL_ID, DatabaseHelper.CHANNEL_NAME,
				DatabaseHelper.CHANNEL_TYPE, DatabaseHelper.CHANNEL_ORDERID,
				DatabaseHelper.CHANNEL_SELECTED }, DatabaseHelper.CHANNEL_SELECTED
				+ " = ?", new String[] { "1" }, null, null,
				DatabaseHelper.CHANNEL_ORDERID + " ASC");
		try {
			while (cursor.moveToNext()) {
				Channel channel = new Channel();
				channel.setId(cursor.getInt(0));
				channel.setName(cursor.getString(1));
				channel.setType(cursor.getString(2));
				channel.setOrderId(cursor.getInt(3));
				channel.setSelected(cursor.getInt(4));
				channels.add(channel);
			}
		} finally {
			// Closed in finally, so an exception while reading still releases the cursor.
			cursor.close();
		}
		return channels;
	}
}
