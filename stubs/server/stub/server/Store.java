// Stand-in for the app's server and SMS gateway (see StandInServer): the data it serves, read
// from its data folder, and what it is sent (users, sessions, comments, reports, uploads, forms),
// kept in memory.
package stub.server;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

final class Store {
	static final class Item {
		int id, classid, views, date;
		String type, tags = "-", img, title, desc, author, source, extra;
		String reply = "", replyTime = "", replyUser = "";

		boolean tagged(String tag) {
			return ("," + tags + ",").contains("," + tag + ",");
		}
	}

	static final class Comment {
		int id, classid, userId, date;
		String ip, uname, text;
	}

	static final class User {
		int id;
		String phone, pwd, name, sex, age, email, img, referee = "";
	}

	static final class Session {
		String id, token;
		User user;
	}

	final File dir;
	final Properties site = new Properties();
	final List<String[]> channels, topics, weather;
	final int reportClass;
	final List<Item> items = new ArrayList<>(); // news items and citizen reports
	final List<Comment> comments = new ArrayList<>();
	final Map<String, User> users = new LinkedHashMap<>(); // by phone
	final Map<String, Session> sessions = new HashMap<>(); // by session id
	final Map<String, byte[]> uploads = new HashMap<>(); // by path under /m/
	final List<Map<String, String>> forms = new ArrayList<>();

	Store(File dir) throws IOException {
		this.dir = dir;
		try (Reader in = Files.newBufferedReader(new File(dir, "site.properties").toPath())) {
			site.load(in);
		}
		reportClass = Integer.parseInt(site.getProperty("reports.classid"));
		channels = rows("channels.txt", 3);
		topics = rows("topics.txt", 6);
		weather = rows("weather.txt", 6);
		for (String[] f : rows("news.txt", 12)) {
			Item it = new Item();
			it.id = Integer.parseInt(f[0]);
			it.classid = Integer.parseInt(f[1]);
			it.type = f[2];
			it.tags = f[3];
			it.date = Integer.parseInt(f[4]);
			it.views = Integer.parseInt(f[5]);
			it.img = f[6];
			it.title = f[7];
			it.desc = f[8];
			it.author = f[9];
			it.source = f[10];
			it.extra = f[11];
			items.add(it);
		}
		for (String[] f : rows("reports.txt", 12))
			items.add(report(Integer.parseInt(f[0]), f[1], Integer.parseInt(f[2]), Integer.parseInt(f[3]),
					f[4], f[5], f[6], f[7], f[8], f[9], f[10], f[11]));
		for (String[] f : rows("comments.txt", 7)) {
			Comment c = new Comment();
			c.id = Integer.parseInt(f[0]);
			c.classid = Integer.parseInt(f[1]);
			c.userId = Integer.parseInt(f[2]);
			c.date = Integer.parseInt(f[3]);
			c.ip = f[4];
			c.uname = f[5];
			c.text = f[6];
			comments.add(c);
		}
		for (String[] f : rows("users.txt", 8)) {
			User u = new User();
			u.id = Integer.parseInt(f[0]);
			u.phone = f[1];
			u.pwd = f[2];
			u.name = f[3];
			u.sex = f[4];
			u.age = f[5];
			u.email = f[6];
			u.img = f[7];
			users.put(u.phone, u);
		}
	}

	Item report(int id, String type, int date, int views, String author, String title, String say,
			String url, String img, String reply, String replyTime, String replyUser) {
		Item it = new Item();
		it.id = id;
		it.classid = reportClass;
		it.type = type;
		it.date = date;
		it.views = views;
		it.author = author;
		it.title = title;
		it.desc = say;
		it.source = "市民报料";
		it.extra = url;
		it.img = img;
		it.reply = reply;
		it.replyTime = replyTime;
		it.replyUser = replyUser;
		return it;
	}

	/** The rows of a data file: '|'-separated, blank lines and lines starting with '#' skipped. */
	private List<String[]> rows(String name, int cols) throws IOException {
		List<String[]> rows = new ArrayList<>();
		for (String line : Files.readAllLines(new File(dir, name).toPath(), StandardCharsets.UTF_8)) {
			if (line.isBlank() || line.startsWith("#"))
				continue;
			String[] f = line.split("\\|", -1);
			if (f.length != cols)
				throw new IOException(name + ": " + cols + " fields expected in: " + line);
			rows.add(f);
		}
		return rows;
	}
}
