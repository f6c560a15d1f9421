/*
 * Opens and creates the local SQLite database through SQLiteOpenHelper, defining a channel table
 * and a news table whose column names are exposed as constants for other code to use. The
 * framework calls onCreate the first time the database is opened and onUpgrade when the stored
 * version is below VERSION; both run the same create statements.
 */
package db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

	/**
	 * 数据库版本号
	 */
	public static final int VERSION = 1;
	/**
	 * 数据库名
	 */
	public static final String DB_NAME = "database.db";

	// 频道属性
	public static final String TABLE_CHANNEL = "channel";
	/**
	 * ID 编号
	 */
	public static final String CHANNEL_ID = "id";
	/**
	 * 频道名
	 */
	public static final String CHANNEL_NAME = "name";
	/**
	 * 类型
	 */
	public static final String CHANNEL_TYPE = "type";
	/**
	 * 排序ID
	 */
	public static final String CHANNEL_ORDERID = "orderId";
	/**
	 * 被选中的频道
	 */
	public static final String CHANNEL_SELECTED = "selected";

	// 文章属性
	public static final String TABLE_NEWS = "news";
	/**
	 * ID编号
	 */
	public static final String NEWS_ID = "id";
	/**
	 * bannerImg
	 */
	public static final String NEWS_BANNER = "banner";
	/**
	 * 查看数
	 */
	public static final String NEWS_VIEWNUM = "viewNum";
	/**
	 * 评论数
	 */
	public static final String NEWS_COMMNUM = "commNum";
	/**
	 * 标题
	 */
	public static final String NEWS_TITLE = "title";
	/**
	 * 首图
	 */
	public static final String NEWS_IMG = "img";
	/**
	 * 描述
	 */
	public static final String NEWS_DESC = "desc";
	/**
	 * 作者
	 */
	public static final String NEWS_AUTHER = "auther";
	/**
	 * 来源
	 */
	public static final String NEWS_SOURCE = "source";
	/**
	 * 发布时间
	 */
	public static final String NEWS_DATE = "date";

	/**
	 * Kept so callers can reach the context the helper was built with through getContext.
	 */
	private Context context;

	public DatabaseHelper(Context context) {
		// 创建数据库
		super(context, DB_NAME, null, VERSION);
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {// 初始化建表

		// Each table gets its own autoincrement _id key, separate from the id column, so several
		// rows may share the same id value.
		String channel_sql = "create table if not exists " + TABLE_CHANNEL
				+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " + CHANNEL_ID
				+ " INTEGER , " + CHANNEL_NAME + " TEXT , " + CHANNEL_TYPE
				+ " TEXT , " + CHANNEL_ORDERID + " INTEGER , "
				+ CHANNEL_SELECTED + " SELECTED)";

		String news_sql = "create table if not exists " + TABLE_NEWS
				+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +

				NEWS_ID + " INTEGER , " + NEWS_VIEWNUM + " INTEGER , "
				+ NEWS_DESC + " TEXT , " + NEWS_BANNER + " TEXT , " + NEWS_COMMNUM + " TEXT , " + NEWS_IMG
				+ " TEXT , " + NEWS_AUTHER + " TEXT , " + NEWS_SOURCE + " TEXT , "
				+ NEWS_DATE + " INTEGER(10) , " + NEWS_TITLE + " TEXT" + ")";

		db.execSQL(channel_sql);
		db.execSQL(news_sql);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// Both create statements use if not exists, so on a version bump existing tables keep
		// their columns and rows and only missing tables are created.
		onCreate(db);
	}
}
