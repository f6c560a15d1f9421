/*
 * Loads news data from the server: topic lists, index banners, channel lists, search results,
 * single articles and a baoliao list. Every method builds a GET query, fetches it through netUtil
 * and parses the text with the json helpers. Most list methods also keep the last good raw reply
 * in a local file through FileUtil. When the network gives nothing parseable, they read that file
 * back, so they return earlier data instead of nothing. getManage keeps one shared instance bound
 * to the first context given.
 */
package bo;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import json.NewsJson;
import json.NewsListJson;
import json.TopicJson;

import model.NewsEntity;
import model.Topic;

import util.FileUtil;
import util.netUtil;

/**
 * 处理新闻实体类的管理类
 */
public class NewsManager {
	private Context context;
	public static NewsManager newsEntityManager = null;
	public static List<NewsEntity> newsList;

	private NewsManager(Context context) {
		super();
		this.context = context;
	}

	public static NewsManager getManage(Context context) {
		if (newsEntityManager == null) {
			newsEntityManager = new NewsManager(context);
		}
		return newsEntityManager;
	}

	/**
	 * 获取专题列表
	 */
	public ArrayList<Topic> getTopic() {
		ArrayList<Topic> topicList;
		String serverUrl = "http://203.0.113.10:8033/m/";
		String path = serverUrl + "?act=zt";
		String fileName = "topics";
		String result = netUtil.HttpGet(path);
		if (result != null && result.length() > 0)
			topicList = TopicJson.getTopicList(result);
		else
			topicList = new ArrayList<Topic>();
		// A non-empty parse counts as a good reply, so its raw text overwrites the topics cache;
		// otherwise the text cached from an earlier success is parsed instead. Example: with no
		// network the reply is null, giving an empty list, then the cached list, or an empty list
		// when loadString gives nothing.
		if (topicList.size() > 0) {
			FileUtil.saveString(result, fileName, context);
		} else {
			result = FileUtil.loadString(fileName, context);
			if (result != null && result.length() > 0)
				topicList = TopicJson.getTopicList(result);
			else
				topicList = new ArrayList<Topic>();
		}
		return topicList;
	}

	/**
	 * 获取首页轮播图
	 */
	public ArrayList<NewsEntity> getIndexBanner() {
		ArrayList<NewsEntity> news;
		String serverUrl = "http://203.0.113.10:8033/m/";
		// Always asks for three banner items; caching works as in getTopic, under the name
		// indexBanner.
		String path = serverUrl + "?act=content&type=index&num=3";
		String fileName = "indexBanner";
		String rusult = netUtil.HttpGet(path);
		if (rusult != null && rusult.length() > 0)
			news = NewsListJson.getNewsEntityList(rusult);
		else
			news = new ArrayList<NewsEntity>();
		if (news.size() > 0) {
			FileUtil.saveString(rusult, fileName, context);
		} else {
			rusult = FileUtil.loadString(fileName, context);
			if (rusult != null && rusult.length() > 0)
				news = NewsListJson.getNewsEntityList(rusult);
			else
				news = new ArrayList<NewsEntity>();
		}
		return news;
	}

	/**
	 * 列表新闻列表，formCach为true时读写本地缓存
	 */
	public ArrayList<NewsEntity> getNews(int ChannelID, String type,
			int pageNum, int pageSize,boolean formCach) {
		ArrayList<NewsEntity> news;
		String serverUrl = "http://203.0.113.10:8033/m/";
		String path = serverUrl + "?act=content&cid=" + ChannelID + "&type="
				+ type + "&page=" + pageNum + "&num=" + pageSize;
		// There is one cache file per type and channel pair; for example, type "news" with
		// ChannelID 5 gives the file news5.
		String fileName = type + ChannelID;
		String rusult = netUtil.HttpGet(path);
		if (rusult != null && rusult.length() > 0)
			news = NewsListJson.getNewsEntityList(rusult);
		else
			news = new ArrayList<NewsEntity>();
		// With formCach false, the network result is returned as is and the file is neither
		// written nor read.
		if (news.size() > 0&&formCach) {
			FileUtil.saveString(rusult, fileName, context);
		} else if(formCach){
			rusult = FileUtil.loadString(fileName, context);
			if (rusult != null && rusult.length() > 0)
				news = NewsListJson.getNewsEntityList(rusult);
			else
				news = new ArrayList<NewsEntity>();
		}
		return news;
	}

	/**
	 * 搜索新闻列表
	 */
	public ArrayList<NewsEntity> search(String key, int pageNum, int pageSize) {
		ArrayList<NewsEntity> news;
		String serverUrl = "http://203.0.113.10:8033/m/";
		String path = serverUrl + "?act=content&page=" + pageNum + "&num="
				+ pageSize + "&key=" + Uri.encode(key);
		// Search results are not cached, and the full query URL is logged at verbose level.
		Log.v("111", path);
		String rusult = netUtil.HttpGet(path);
		if (rusult != null && rusult.length() > 0)
			news = NewsListJson.getNewsEntityList(rusult);
		else
			news = new ArrayList<NewsEntity>();
		return news;
	}

	/**
	 * 获取单个新闻对象（详情用）
	 * 
	 * @param id
	 *            新闻id
	 * @param classid
	 *            栏目id
	 * @return 新闻对象，请求失败时为null
	 */
	public NewsEntity getSingelNews(String id, String classid) {
		NewsEntity news;
		String path = "http://203.0.113.10:8033/m/?act=contenttext"
				+ "&classid=" + classid + "&cid=" + id;

		String rusult = netUtil.HttpGet(path);
		if (rusult != null && rusult.length() > 0)
			news = NewsJson.getNews(rusult);
		else
			news = null;
		return news;
	}

	public ArrayList<NewsEntity> getBaoliao(int pageNum, int pageSize) {
		ArrayList<NewsEntity> news;
		String serverUrl = "http://203.0.113.10:8033/m/";
		String path = serverUrl + "?act=baoliao&page=" + pageNum + "&num="
				+ pageSize;
		String fileName = "baoliao";
		String rusult = netUtil.HttpGet(path);
		// Any non-null reply is parsed here, even an empty one. formCach is fixed to true, so one
		// of the two caching branches always runs, under the name baoliao.
		if (rusult != null)
			news = NewsListJson.getNewsEntityList(rusult);
		else
			news = new ArrayList<NewsEntity>();
		Boolean formCach;
		formCach = true;
		if (news.size() > 0 && formCach) {
			FileUtil.saveString(rusult, fileName, context);
		} else if (formCach) {
			news = NewsListJson.getNewsEntityList(FileUtil.loadString(fileName,
					context));
		}
		return news;
	}
}
