/*
 * Holds process-wide state that every screen reaches through the static getApp(): one cached
 * thread pool for background work, the logged-in user, and a database helper built on first use.
 * onCreate stores the instance and initialises the image loader, so getApp(), the pool and the
 * loader are only ready once the application has been created.
 */
package activity;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import db.DatabaseHelper;
import model.UserInfo;

/**
 * 全局Application：线程池、登入用户、数据库
 */
public class AppApplication extends Application {
	private static AppApplication app;
	private ExecutorService threadPool;
	private UserInfo userInfo;
	private DatabaseHelper sqlHelper;

	@Override
	public void onCreate() {
		super.onCreate();
		app = this;
		threadPool = Executors.newCachedThreadPool();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	public static AppApplication getApp() {
		return app;
	}

	public ExecutorService getThreadPool() {
		return threadPool;
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	/**
	 * Synchronized so that several pool threads asking at once still create only one helper, which
	 * all callers then share.
	 */
	public synchronized DatabaseHelper getSQLHelper() {
		if (sqlHelper == null) {
			sqlHelper = new DatabaseHelper(this);
		}
		return sqlHelper;
	}
}
